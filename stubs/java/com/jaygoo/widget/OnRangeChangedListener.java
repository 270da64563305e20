// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry here serves: the listener of
// RangeSeekBar. onRangeChanged gets the thumbs' values (in single mode rightValue is the maximum).
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
