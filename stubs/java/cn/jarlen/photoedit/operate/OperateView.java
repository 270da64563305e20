// Stand-in for photoedit's OperateView (cn.jarlen.photoedit.operate.OperateView), which no
// registry here serves: a picture (stretched to the view) with stickers on it. Tapping a sticker
// selects it; dragging moves it; the round handle at its bottom-right corner scales and rotates
// it, the red one at its top-left removes it. save() drops the selection so that drawing the view
// gives the picture with its stickers only.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {

    private static final int NONE = 0, MOVE = 1, TRANSFORM = 2;

    private Bitmap picture;
    private final List<ImageObject> items = new ArrayList<>();
    private boolean multiAdd;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private int mode = NONE;
    private float lastX, lastY;
    private float startAngle, startDistance, startScale, startRotation;

    public OperateView(Context context) {
        this(context, (AttributeSet) null);
    }

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(handleRadius / 6);
    }

    public OperateView(Context context, Bitmap picture) {
        this(context, (AttributeSet) null);
        this.picture = picture;
    }

    /** true: stickers add up; false: a new sticker replaces the others. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void addItem(ImageObject item) {
        if (!multiAdd) {
            items.clear();
        }
        for (ImageObject o : items) {
            o.selected = false;
        }
        item.selected = true;
        items.add(item);
        invalidate();
    }

    /** Ends editing: no sticker stays selected, so no frame or handle is drawn. */
    public void save() {
        for (ImageObject o : items) {
            o.selected = false;
        }
        mode = NONE;
        invalidate();
    }

    int pictureWidth() {
        return picture == null ? 0 : picture.getWidth();
    }

    int pictureHeight() {
        return picture == null ? 0 : picture.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(pictureWidth(), widthMeasureSpec),
                resolveSize(pictureHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        for (ImageObject o : items) {
            o.draw(canvas, bitmapPaint);
        }
        ImageObject s = selected();
        if (s != null) {
            Path outline = new Path();
            float[] c = s.corner(0);
            outline.moveTo(c[0], c[1]);
            for (int i = 1; i < 4; i++) {
                c = s.corner(i);
                outline.lineTo(c[0], c[1]);
            }
            outline.close();
            canvas.drawPath(outline, framePaint);
            drawHandle(canvas, s.corner(0), Color.RED);
            drawHandle(canvas, s.corner(2), Color.rgb(0x21, 0x96, 0xF3));
        }
    }

    private void drawHandle(Canvas canvas, float[] at, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(at[0], at[1], handleRadius, handlePaint);
        canvas.drawCircle(at[0], at[1], handleRadius, framePaint);
    }

    private ImageObject selected() {
        for (ImageObject o : items) {
            if (o.selected) {
                return o;
            }
        }
        return null;
    }

    private boolean near(float[] p, float x, float y) {
        return Math.hypot(p[0] - x, p[1] - y) <= handleRadius * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                ImageObject s = selected();
                if (s != null && near(s.corner(0), x, y)) {
                    items.remove(s);
                } else if (s != null && near(s.corner(2), x, y)) {
                    mode = TRANSFORM;
                    startAngle = angle(s, x, y);
                    startDistance = Math.max(1f, (float) Math.hypot(x - s.centerX, y - s.centerY));
                    startScale = s.scale;
                    startRotation = s.rotation;
                } else {
                    for (ImageObject o : items) {
                        o.selected = false;
                    }
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ImageObject o = items.get(i);
                        if (o.contains(x, y)) {
                            o.selected = true;
                            items.remove(i);
                            items.add(o);
                            mode = MOVE;
                            break;
                        }
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                ImageObject o = selected();
                if (o != null && mode == MOVE) {
                    o.centerX += x - lastX;
                    o.centerY += y - lastY;
                } else if (o != null && mode == TRANSFORM) {
                    float distance = (float) Math.hypot(x - o.centerX, y - o.centerY);
                    o.scale = Math.max(0.05f, startScale * distance / startDistance);
                    o.rotation = startRotation + angle(o, x, y) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    private static float angle(ImageObject o, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - o.centerY, x - o.centerX));
    }
}
