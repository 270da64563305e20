// Stand-in for photoedit's CropImageView (cn.jarlen.photoedit.crop.CropImageView), which no
// registry here serves: shows a picture fitted into the view with a crop frame over it (at first
// the picture less a 10% margin). Dragging inside the frame moves it, dragging near a corner
// resizes it; getCroppedImage returns the part of the picture inside the frame.
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = -1, MOVE = 4;

    private Bitmap bitmap;
    /** The crop frame in picture coordinates. */
    private final RectF crop = new RectF();
    /** Where the picture is drawn in the view. */
    private final RectF imageRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    /** NONE, MOVE, or the corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    private int dragging = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            float dx = bm.getWidth() * 0.1f;
            float dy = bm.getHeight() * 0.1f;
            crop.set(dx, dy, bm.getWidth() - dx, bm.getHeight() - dy);
        }
        updateImageRect();
        invalidate();
    }

    /** The picture inside the crop frame, or null when there is no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = clamp(Math.round(crop.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(crop.top), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round(crop.right), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round(crop.bottom), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private void updateImageRect() {
        imageRect.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    private float scale() {
        return imageRect.width() / bitmap.getWidth();
    }

    private RectF frameInView() {
        float s = scale();
        return new RectF(imageRect.left + crop.left * s, imageRect.top + crop.top * s,
                imageRect.left + crop.right * s, imageRect.top + crop.bottom * s);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF f = frameInView();
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, f.top, shade);
        canvas.drawRect(imageRect.left, f.bottom, imageRect.right, imageRect.bottom, shade);
        canvas.drawRect(imageRect.left, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, imageRect.right, f.bottom, shade);
        canvas.drawRect(f, frame);
        float r = touchRadius / 4;
        for (float[] c : corners(f)) {
            canvas.drawCircle(c[0], c[1], r, frame);
        }
    }

    private static float[][] corners(RectF f) {
        return new float[][]{{f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frameInView();
                dragging = NONE;
                float[][] corners = corners(f);
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                        dragging = i;
                        break;
                    }
                }
                if (dragging == NONE && f.contains(x, y)) {
                    dragging = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    float s = scale();
                    drag((x - lastX) / s, (y - lastY) / s);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            default:
                dragging = NONE;
                return true;
        }
    }

    /** Moves the frame or one corner by dx, dy picture pixels, inside the picture. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float min = Math.max(1f, Math.min(touchRadius / scale(), Math.min(w, h) / 10f));
        if (dragging == MOVE) {
            dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        if (dragging == 0 || dragging == 3) {
            crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
        } else {
            crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
        }
        if (dragging == 0 || dragging == 1) {
            crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
        } else {
            crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
        }
    }
}
