/*
 * Shows a full-screen recording dialog with a time label, two icons and three wave views, and
 * keeps them in step with recording progress. showDialog must run first: it inflates the layout,
 * stores the views in fields and shows the dialog. Until then updateTime, selectViews and
 * deselectViews do nothing. updateTime formats elapsed milliseconds as minutes and seconds, the
 * select methods toggle the label and icons, and dismissDialog closes and clears the dialog.
 */
package recorder;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import logging.Logger;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.audio.WaveView;
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingWithoutTimerDialog;

import kotlin.random.Random;

/**
 * The type Audio recorder dialog.
 */
public final class AudioRecorderDialog {

    public final Context context;

    /**
     * Null until showDialog runs, and null again after dismissDialog closes a dialog that was
     * showing.
     */
    public FullScreenLoadingWithoutTimerDialog dialog;

    public WaveView innerWave;

    public WaveView mediumWave;

    public WaveView outerWave;

    public ImageView triangleDown;

    public ImageView closeButton;

    public TextView timeText;

    /**
     * Upper limit in milliseconds; updateTime ignores any duration above it.
     */
    public long maxDuration;

    /**
     * Instantiates a new Audio recorder dialog.
     *
     * @param ctx the ctx
     */
    public AudioRecorderDialog(Context ctx) {
        context = ctx;
        // Default limit of 30 seconds, given in milliseconds.
        maxDuration = 30 * 1000;
    }

    /**
     * Show dialog.
     */
    public final void showDialog() {
        // The layout is inflated with no parent, because the dialog takes the view directly as its
        // content.
        View contentView = LayoutInflater.from(context).inflate(LayoutRes2.dialog_recorder_audio, null);
        dialog = new FullScreenLoadingWithoutTimerDialog(context, R.style.Theme_AppCompat_Light_NoActionBar, contentView);
        // The label and both icons start deselected, and each null check lets the layout leave
        // that view out.
        TextView timeTextView = (TextView) contentView.findViewById(ResourceIds.tv_recorder_dialog_time_tv);
        timeText = timeTextView;
        if (null != timeTextView) {
            timeTextView.setSelected(false);
        }
        ImageView triangleDownImg = (ImageView) contentView.findViewById(ResourceIds.iv_recorder_triangle_down);
        triangleDown = triangleDownImg;
        if (null != triangleDownImg) {
            triangleDownImg.setSelected(false);
        }
        ImageView closeIconImg = (ImageView) contentView.findViewById(ResourceIds.iv_recorder_cross_x);
        closeButton = closeIconImg;
        if (null != closeIconImg) {
            closeIconImg.setSelected(false);
        }
        innerWave = (WaveView) contentView.findViewById(ResourceIds.wave_recorder_inner);
        mediumWave = (WaveView) contentView.findViewById(ResourceIds.wave_recorder_medium);
        outerWave = (WaveView) contentView.findViewById(ResourceIds.wave_recorder_outer);
        // The durations differ by 100 ms, so the three rings do not animate in step.
        if (null != innerWave) {
            innerWave.setAnimDuration(700);
        }
        if (null != mediumWave) {
            mediumWave.setAnimDuration(800);
        }
        if (null != outerWave) {
            outerWave.setAnimDuration(900);
        }
        if (null != innerWave) {
            // nextInt(10, 20) excludes the upper bound, so each ring gets a ratio from 10 to 19,
            // drawn again on every show.
            innerWave.setAmplitudeRatio(Random.Default.nextInt(10, 20));
        }
        if (null != mediumWave) {
            mediumWave.setAmplitudeRatio(Random.Default.nextInt(10, 20));
        }
        if (null != outerWave) {
            outerWave.setAmplitudeRatio(Random.Default.nextInt(10, 20));
        }
        dialog.show();
    }

    /**
     * Sets max duration.
     *
     * @param duration the duration(ms)
     */
    public final void setMaxDuration(long duration) {
        maxDuration = duration;
    }

    /**
     * Update time.
     *
     * @param duration the duration
     */
    public final void updateTime(long duration) {
        // A null label means showDialog has not run yet, and durations above the limit are dropped
        // before anything is stored or logged.
        if (null == timeText || duration > maxDuration) {
            return;
        }
        maxDuration = duration;
        Logger.d("Audio dialog time(ms): " + duration);
        // The limit and the log are updated even while hidden; only the label waits for a visible
        // dialog.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Integer division drops partial seconds, so 65999 ms becomes 65 and formatElapsedTime
        // renders "01:05".
        duration = (duration / 1000);
        timeText.setText(DateUtils.formatElapsedTime(duration));
    }

    /**
     * Gets time text.
     *
     * @return the time text
     */
    public final TextView getTimeText() {
        return timeText;
    }

    /**
     * Gets inner wave.
     *
     * @return the inner wave
     */
    public final WaveView getInnerWave() {
        return innerWave;
    }

    /**
     * Gets medium wave.
     *
     * @return the medium wave
     */
    public final WaveView getMediumWave() {
        return mediumWave;
    }

    /**
     * Gets outer wave.
     *
     * @return the outer wave
     */
    public final WaveView getOuterWave() {
        return outerWave;
    }

    /**
     * On pause.
     */
    public final void onPause() {

    }

    /**
     * Dismiss dialog.
     */
    public final void dismissDialog() {
        // Clearing the field makes the later view calls no-ops until showDialog builds a new
        // dialog.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismissWithCheck();
            dialog = null;
        }
    }

    /**
     * Select views.
     */
    public final void selectViews() {
        // Acts only while the dialog is visible; deselectViews undoes exactly these three changes.
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        if (null != timeText) {
            timeText.setSelected(true);
        }
        if (null != triangleDown) {
            triangleDown.setSelected(true);
        }
        if (null != closeButton) {
            closeButton.setSelected(true);
        }
    }

    /**
     * Deselect views.
     */
    public final void deselectViews() {
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        if (null != timeText) {
            timeText.setSelected(false);
        }
        if (null != triangleDown) {
            triangleDown.setSelected(false);
        }
        if (null != closeButton) {
            closeButton.setSelected(false);
        }
    }
}
