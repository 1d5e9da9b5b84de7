/*
 * Drives a full-screen audio recording dialog. showRecorderDialog inflates the layout, finds the
 * time label, two indicator icons and three wave views, and shows the dialog. recording and
 * wantToCancel switch the selected state of the label and icons off or on. updateCurTime writes a
 * minute:second label that can only move downward, and dismissDialog hides the dialog and drops
 * the reference.
 */
package com.jalberio.im.component.audio

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingWithoutTimerDialog
import com.jalberio.im.component.utils.DateFormatter
import java.util.Date
import kotlin.math.roundToInt
import kotlin.random.Random
import timber.log.Timber

class AudioDialogManager(val context: Context) {

    /**
     * Non-null from showRecorderDialog until a dismissDialog call that finds it showing; the
     * update methods do nothing while it is null.
     */
    private var dialog: FullScreenLoadingWithoutTimerDialog? = null

    var time: TextView? = null

    private var triangle: ImageView? = null

    private var cross: ImageView? = null

    var waveInner: WaveView? = null

    var waveMedium: WaveView? = null

    var waveOuter: WaveView? = null

    /**
     * Upper bound in ms for updateCurTime. It starts at 30000, so any time above 30 s is ignored
     * and the label never goes up.
     */
    var lastTime: Long = 30000


    fun showRecorderDialog() {

        // Reset on each show so a new session accepts times up to 30000 ms again.
        lastTime = 30000

        val contentView = LayoutInflater.from(context)
                .inflate(LayoutRes2.dialog_recorder_audio, null)

        dialog = FullScreenLoadingWithoutTimerDialog(context,
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar, contentView)

        time = contentView.findViewById(ResourceIds.tv_recorder_dialog_time_tv)
        time?.isSelected = false

        triangle = contentView.findViewById(ResourceIds.iv_recorder_triangle_down)
        triangle?.isSelected = false

        cross = contentView.findViewById(ResourceIds.iv_recorder_cross_x)
        cross?.isSelected = false

        waveInner = contentView.findViewById(ResourceIds.wave_recorder_inner)
        waveMedium = contentView.findViewById(ResourceIds.wave_recorder_medium)
        waveOuter = contentView.findViewById(ResourceIds.wave_recorder_outer)



        // The three rings use 700, 800 and 900 ms durations, so they animate out of step.
        waveInner?.setAnimDuration(700)
        waveMedium?.setAnimDuration(800)
        waveOuter?.setAnimDuration(900)

        // The upper bound is exclusive, so each ratio falls in 10..19.
        waveInner?.setAmplitudeRatio(Random.nextInt(10, 20))
        waveMedium?.setAmplitudeRatio(Random.nextInt(10, 20))
        waveOuter?.setAmplitudeRatio(Random.nextInt(10, 20))

        dialog!!.show()

    }

    fun recording() {
        if (dialog !=null) {
            if (dialog?.isShowing == true) {
                time?.isSelected = false
                triangle?.isSelected = false
                cross?.isSelected = false
            }
        }
    }

    fun wantToCancel() {
        if (dialog != null) {
            if (dialog?.isShowing == true) {
                // Selects the label and both icons; recording() clears the selection again.
                time?.isSelected = true
                triangle?.isSelected = true
                cross?.isSelected = true
            }
        }
    }

    fun tooShort() {

    }

    fun dismissDialog() {
        if (dialog != null) {
            // The reference is dropped only if the dialog was showing; a dialog that exists but is
            // hidden is kept.
            if (dialog!!.isShowing) {
                dialog!!.dismissWithCheck()
                dialog = null
            }
        }
    }

    fun updateCurTime(time: Long) {
        // The label reference is not cleared on dismiss, so after a dismiss this check passes and
        // the dialog-null check below does the guarding.
        if (this.time == null) {
            return
        }

        // Example: after 29400 is accepted, a later 29600 is rejected because it exceeds lastTime.
        if (time > lastTime) {
            return
        }

        lastTime = time

        Timber.d("Audio dialog time(ms): $time")

        if (dialog != null) {
            if (dialog!!.isShowing) {
                // round to whole seconds before formatting
                val millis = (time / 1000f).roundToInt() * 1000L
                this.time!!.text = DateFormatter.format(Date(millis),
                        DateFormatter.Template.STRING_MINUTE_SECOND)
            }
        }
    }
}
