// Stand-in for BubbleSeekBar (com.xw.repo), which no registry here serves: Android's own SeekBar
// over a float range, with the current value drawn above the thumb. Attributes
// (stubs/res/values/attrs_stubs.xml): bsb_min (default 0), bsb_max (default 100), bsb_progress.
// The listener gets the value as an int (rounded) and as a float: onProgressChanged on every
// change, getProgressOnActionUp when the finger lifts, getProgressOnFinally once the value settles.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.wellano.watermark.R;

import java.text.DecimalFormat;

/**
 * This stub extends Android's SeekBar, unlike the library's BubbleSeekBar, which extends View. So
 * the inherited getProgress, setProgress and getMax here count the 0..STEPS steps of the track
 * rather than the bsb_min..bsb_max float range, and only the listener and the drawn text give the
 * float value.
 */
public class BubbleSeekBar extends SeekBar {
    /** Steps of the underlying SeekBar across [min, max]. */
    private static final int STEPS = 1000;

    private final float min;
    private final float max;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("0.##");
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        float progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        a.recycle();
        setMax(STEPS);
        setProgress(max > min ? Math.round((progress - min) / (max - min) * STEPS) : 0);

        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Room for the value text above the track.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) Math.ceil(textPaint.getFontSpacing()),
                getPaddingRight(), getPaddingBottom());

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    float v = value();
                    listener.onProgressChanged(BubbleSeekBar.this, Math.round(v), v, fromUser);
                    if (!fromUser) {
                        listener.getProgressOnFinally(BubbleSeekBar.this, Math.round(v), v, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    float v = value();
                    listener.getProgressOnActionUp(BubbleSeekBar.this, Math.round(v), v);
                    listener.getProgressOnFinally(BubbleSeekBar.this, Math.round(v), v, true);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** The float value of the current position. */
    private float value() {
        return min + (max - min) * getProgress() / STEPS;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }
        Rect bounds = thumb.getBounds();
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        String text = format.format(value());
        float half = textPaint.measureText(text) / 2;
        x = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(text, x, getPaddingTop() - textPaint.descent(), textPaint);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
