// Stand-in for photoedit's ImageObject (cn.jarlen.photoedit.operate.ImageObject), which no
// registry here serves: one sticker on an OperateView, a bitmap with its centre, scale and
// rotation in view coordinates.
package cn.jarlen.photoedit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageObject {
    final Bitmap bitmap;
    float centerX, centerY;
    float scale = 1f;
    float rotation;
    boolean selected;

    ImageObject(Bitmap bitmap, float centerX, float centerY, float scale) {
        this.bitmap = bitmap;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    Matrix matrix() {
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(rotation);
        m.postTranslate(centerX, centerY);
        return m;
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, matrix(), paint);
    }

    /** A corner in view coordinates: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    float[] corner(int i) {
        float[] p = {i == 1 || i == 2 ? bitmap.getWidth() : 0, i >= 2 ? bitmap.getHeight() : 0};
        matrix().mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }
}
