// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry here serves: what
// OnSeekChangeListener.onSeeking receives.
package com.warkiz.widget;

public class SeekParams {
    /** The bar's current progress. */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
