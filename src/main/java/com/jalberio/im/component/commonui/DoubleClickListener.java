/*
 * Click listener that tells a single tap from a double tap by the time since the previous click,
 * measured with elapsedRealtime.
 */
package com.jalberio.im.component.commonui;

import android.os.SystemClock;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DEFAULT_QUALIFICATION_SPAN = 200L;
    /**
     * Two clicks closer together than this many ms count as a double click; the no-argument
     * constructor uses 200.
     */
    private long doubleClickQualificationSpanInMillis;
    /**
     * Starts at 0, so the first click always counts as a single click.
     */
    private long timestampLastClick;

    public abstract void onDoubleClick();

    public abstract void onSingleClick();

    public DoubleClickListener(long doubleClickQualificationSpanInMillis) {
        this.doubleClickQualificationSpanInMillis = doubleClickQualificationSpanInMillis;
        this.timestampLastClick = 0L;
    }

    public DoubleClickListener() {
        this.doubleClickQualificationSpanInMillis = 200L;
        this.timestampLastClick = 0L;
    }

    /**
     * The first click of a pair still fires onSingleClick before the second fires onDoubleClick.
     * Because the timestamp updates on every click, three quick clicks give single, double,
     * double.
     */
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - this.timestampLastClick < this.doubleClickQualificationSpanInMillis) {
            this.onDoubleClick();
        } else {
            this.onSingleClick();
        }

        this.timestampLastClick = SystemClock.elapsedRealtime();
    }
}
