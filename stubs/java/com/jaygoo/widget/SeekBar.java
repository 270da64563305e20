// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry here serves: one thumb of a
// RangeSeekBar. Its indicator above the thumb shows the text set here, or else the thumb's value.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar owner;
    private String indicatorText;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        owner.invalidate();
    }

    String getIndicatorText() {
        return indicatorText;
    }
}
