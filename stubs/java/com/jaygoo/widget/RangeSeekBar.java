// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry here serves: a track between
// min and max with one thumb (rsb_mode="single") or two (rsb_mode="range", the default) that the
// user drags, each with an indicator text above it. Attributes (stubs/res/values/attrs_stubs.xml):
// rsb_mode, rsb_min (default 0), rsb_max (default 100).
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.wellano.watermark.R;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private static final int MODE_SINGLE = 1;

    private final boolean single;
    private float min;
    private float max;
    private float leftValue;
    private float rightValue;
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private DecimalFormat indicatorFormat = new DecimalFormat("0.##");
    private OnRangeChangedListener listener;
    /** The thumb being dragged: true left, false right, null none. */
    private Boolean dragging;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final float indicatorHeight;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only rsb_mode, rsb_min and rsb_max are read here. The library's other attributes, such
        // as those for colors, thumb drawables, steps and indicator, have no effect in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        single = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 2) == MODE_SINGLE;
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0f);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f);
        a.recycle();
        leftValue = min;
        rightValue = max;

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 3 * density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorHeight = textPaint.getFontSpacing() + 4 * density;
    }

    public void setRange(float min, float max) {
        // There is no check that max is above min here, unlike the library, which throws
        // IllegalArgumentException when max is not greater than min.
        this.min = min;
        this.max = max;
        leftValue = clamp(leftValue);
        rightValue = single ? max : Math.max(leftValue, clamp(rightValue));
        invalidate();
    }

    /** Single mode: moves the thumb to value. */
    public void setProgress(float value) {
        leftValue = clamp(value);
        if (!single) {
            rightValue = Math.max(leftValue, rightValue);
        }
        changed(false);
    }

    /** Range mode: moves both thumbs. */
    public void setProgress(float leftValue, float rightValue) {
        this.leftValue = clamp(Math.min(leftValue, rightValue));
        this.rightValue = single ? max : clamp(Math.max(leftValue, rightValue));
        changed(false);
    }

    /** Pattern of the indicator text shown when no text was set on a thumb. */
    public void setIndicatorTextDecimalFormat(String formatPattern) {
        indicatorFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    /** The pixel x where the track begins. */
    public int getProgressLeft() {
        return (int) (getPaddingLeft() + thumbRadius);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(float value) {
        float span = max - min;
        return trackLeft() + (span <= 0 ? 0 : (value - min) / span * trackWidth());
    }

    private float valueAt(float x) {
        float width = trackWidth();
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        return clamp(min + fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + indicatorHeight + 2 * thumbRadius + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + indicatorHeight + thumbRadius;
        float startX = trackLeft();
        float endX = startX + trackWidth();
        float leftX = xOf(leftValue);
        float rightX = single ? leftX : xOf(rightValue);

        // The track colors and thumb circles are fixed here, unlike the library, which takes them
        // from attributes such as rsb_progress_color.
        trackPaint.setColor(0xFFD7D7D7);
        canvas.drawRect(startX, cy - trackHeight / 2, endX, cy + trackHeight / 2, trackPaint);
        trackPaint.setColor(0xFF1E88E5);
        canvas.drawRect(single ? startX : leftX, cy - trackHeight / 2, rightX, cy + trackHeight / 2, trackPaint);

        drawThumb(canvas, leftX, cy, leftSeekBar, leftValue);
        if (!single) {
            drawThumb(canvas, rightX, cy, rightSeekBar, rightValue);
        }
    }

    private void drawThumb(Canvas canvas, float x, float cy, SeekBar seekBar, float value) {
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(thumbRadius / 6);
        thumbPaint.setColor(0xFF1E88E5);
        canvas.drawCircle(x, cy, thumbRadius - thumbRadius / 12, thumbPaint);

        String text = seekBar.getIndicatorText() != null ? seekBar.getIndicatorText() : indicatorFormat.format(value);
        float half = textPaint.measureText(text) / 2;
        float tx = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(text, tx, getPaddingTop() + indicatorHeight - textPaint.descent() - 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (single) {
                    dragging = true;
                } else {
                    float dl = Math.abs(x - xOf(leftValue));
                    float dr = Math.abs(x - xOf(rightValue));
                    dragging = dl < dr || (dl == dr && x < xOf(leftValue));
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging);
                }
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    moveTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(x);
                        performClick();
                    }
                    boolean isLeft = dragging;
                    dragging = null;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float value = valueAt(x);
        if (dragging) {
            leftValue = single ? value : Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        changed(true);
    }
}
