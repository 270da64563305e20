// Stand-in for photoedit's OperateUtils (cn.jarlen.photoedit.operate.OperateUtils), which no
// registry here serves: makes the sticker objects placed on an OperateView.
package cn.jarlen.photoedit.operate;

import android.app.Activity;
import android.graphics.Bitmap;

public class OperateUtils {
    public OperateUtils(Activity activity) {
    }

    /**
     * A sticker of srcBmp for the view, its longer side a third of the view's shorter side.
     * quadrant 5 centres it in the view; any other quadrant puts its centre at (x, y).
     */
    public ImageObject getImageObject(Bitmap srcBmp, OperateView operateView, int quadrant, int x, int y) {
        int w = operateView.getWidth() > 0 ? operateView.getWidth() : operateView.pictureWidth();
        int h = operateView.getHeight() > 0 ? operateView.getHeight() : operateView.pictureHeight();
        float scale = Math.min(w, h) / 3f / Math.max(srcBmp.getWidth(), srcBmp.getHeight());
        if (quadrant == 5) {
            return new ImageObject(srcBmp, w / 2f, h / 2f, scale);
        }
        return new ImageObject(srcBmp, x, y, scale);
    }
}
