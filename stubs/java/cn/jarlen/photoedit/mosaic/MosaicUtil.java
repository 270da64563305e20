// Stand-in for photoedit's MosaicUtil (cn.jarlen.photoedit.mosaic.MosaicUtil), which no registry
// here serves: whole-picture mosaic (square blocks) and blur ("frosted glass") layers for
// DrawMosaicView, and the brush types.
package cn.jarlen.photoedit.mosaic;

import android.graphics.Bitmap;

public class MosaicUtil {

    public enum MosaicType {
        MOSAIC, ERASER
    }

    /** The picture in square blocks, about 1/64 of its longer side each. */
    public static Bitmap getMosaic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int block = Math.max(2, Math.max(w, h) / 64);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / block), Math.max(1, h / block), true);
        return Bitmap.createScaledBitmap(small, w, h, false);
    }

    /** The picture blurred: shrunk to 1/16 and filtered back up, twice. */
    public static Bitmap getBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = bitmap;
        for (int i = 0; i < 2; i++) {
            Bitmap small = Bitmap.createScaledBitmap(result, Math.max(1, w / 16), Math.max(1, h / 16), true);
            result = Bitmap.createScaledBitmap(small, w, h, true);
        }
        return result;
    }
}
