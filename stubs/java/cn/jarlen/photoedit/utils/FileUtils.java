// Stand-in for photoedit's FileUtils (cn.jarlen.photoedit.utils.FileUtils), which no registry here
// serves: only the bitmap resize the app calls.
package cn.jarlen.photoedit.utils;

import android.graphics.Bitmap;

public class FileUtils {

    /** The bitmap scaled (filtered) to exactly w x h. */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
