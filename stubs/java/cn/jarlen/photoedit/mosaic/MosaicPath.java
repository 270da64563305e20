// Stand-in for photoedit's MosaicPath (cn.jarlen.photoedit.mosaic.MosaicPath), which no registry
// here serves: one brush stroke of DrawMosaicView, in picture coordinates, with its width in
// picture pixels.
package cn.jarlen.photoedit.mosaic;

import android.graphics.Path;

public class MosaicPath {
    public Path drawPath;
    public int paintWidth;
}
