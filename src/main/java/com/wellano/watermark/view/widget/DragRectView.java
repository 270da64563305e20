/*
 * Holds one rectangle in view coordinates and edits it through a small touch state machine:
 * ACTION_DOWN picks resize, move or none by where the finger lands, ACTION_MOVE applies deltas
 * once past the touch slop, and ACTION_UP reports a tap only if nothing moved. Every change passes
 * through clamp() so the rectangle stays within the view. Moving and resizing work whether or not
 * the view is selected; selection only changes the drawing.
 */
package com.wellano.watermark.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A rectangle over the picture (the watermark area). Dragging inside it moves it, dragging its
 * bottom-right corner resizes it, and a tap on it reports onClick(). When selected it is drawn
 * with a solid border and a corner handle; otherwise with a thin grey border.
 */
public class DragRectView extends View {

    public interface OnMyTouchListener {
        void onClick();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes are in pixels converted from dp: a 24 dp handle and a 40 dp minimum side, which at
     * density 3 are 72 px and 120 px.
     */
    private float handleSize;
    private float minSize;
    private int touchSlop;

    private int mode = MODE_NONE;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private OnMyTouchListener myTouchListener;

    public DragRectView(Context context) {
        this(context, null);
    }

    public DragRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        minSize = 40 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x33FFFFFF);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
    }

    public void setMyTouchListener(OnMyTouchListener listener) {
        this.myTouchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An empty rectangle means none has been placed yet; for example, an 800x600 view gets
        // 200,150 to 600,450. Later size changes keep the user's rectangle and only pull it back
        // inside.
        if (rect.isEmpty()) {
            // Starts centred, half the view in each direction.
            rect.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
        } else {
            clamp();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        if (isSelected()) {
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(2 * density);
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, borderPaint);
            canvas.drawRect(rect.right - handleSize / 2, rect.bottom - handleSize / 2,
                    rect.right + handleSize / 2, rect.bottom + handleSize / 2, handlePaint);
        } else {
            borderPaint.setColor(Color.LTGRAY);
            borderPaint.setStrokeWidth(1 * density);
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner is tested first and reaches handleSize on each side of it, a target
                // twice the size of the drawn handle, so a touch just outside the rectangle near
                // the corner still resizes.
                if (Math.abs(x - rect.right) <= handleSize && Math.abs(y - rect.bottom) <= handleSize) {
                    mode = MODE_RESIZE;
                } else if (rect.contains(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    // Touches outside the rectangle go to the views below.
                    mode = MODE_NONE;
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once this view has
                    // claimed it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    return false;
                }
                // Below the slop nothing moves and the gesture can still be a tap; lastX and lastY
                // still hold the down point, so the first real move catches up the whole distance.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                float dx = x - lastX;
                float dy = y - lastY;
                if (mode == MODE_MOVE) {
                    rect.offset(dx, dy);
                } else {
                    // Only the right and bottom edges move; with left at 100 and minSize at 120
                    // px, dragging the corner to 150 leaves right at 220.
                    rect.right = Math.max(rect.left + minSize, rect.right + dx);
                    rect.bottom = Math.max(rect.top + minSize, rect.bottom + dy);
                }
                clamp();
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a down on the rectangle or handle with no move past the slop;
                // performClick also fires any OnClickListener and the accessibility click event
                // before this listener is told.
                if (mode != MODE_NONE && !moved) {
                    performClick();
                    if (myTouchListener != null) {
                        myTouchListener.onClick();
                    }
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports no tap.
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Keeps the rectangle inside the view, shrinking it if the view got smaller. */
    private void clamp() {
        int w = getWidth();
        int h = getHeight();
        // Before layout there are no bounds to clamp to.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Shrinking comes before shifting, since a rectangle wider than the view could not be
        // shifted inside it; for example, with width 500, a rectangle from -50 to 600 becomes -50
        // to 450 and then 0 to 500. If the view is smaller than minSize, the rectangle ends up
        // smaller too.
        if (rect.width() > w) {
            rect.right = rect.left + w;
        }
        if (rect.height() > h) {
            rect.bottom = rect.top + h;
        }
        if (rect.left < 0) {
            rect.offset(-rect.left, 0);
        }
        if (rect.top < 0) {
            rect.offset(0, -rect.top);
        }
        if (rect.right > w) {
            rect.offset(w - rect.right, 0);
        }
        if (rect.bottom > h) {
            rect.offset(0, h - rect.bottom);
        }
    }
}
