/*
 * Shows the status of a call as either a running chronometer while talking or a text label for
 * every other ConnectionState. setState is the single entry point. It stops the chronometer first,
 * then chooses which of the two views is visible and what the label says. The label text also
 * serves as state that is read back: ENDING keeps a busy message left by BUSY_CALLER. Views are
 * bound in init, so setState can be called right after construction.
 */
package com.jalberio.im.component.voip.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.TextView

import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.voip.domain.entity.ConnectionState

class RtcStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    lateinit var chronometer: Chronometer
    lateinit var stateTextView: TextView

    init {
        initViews()
    }

    fun initViews() {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_state_view, this)
        chronometer = findViewById(ResourceIds.meter_rtc_state)
        stateTextView = findViewById(ResourceIds.tv_rtc_state)
    }

    /**
     * isVideoCall only affects INCOMING_CALLEE; every other branch ignores it, so callers can
     * leave the default for those states.
     */
    fun setState(state: ConnectionState, isVideoCall: Boolean = false) {
        // Stopping first leaves the timer frozen in every non-TALKING state; only the TALKING
        // branch starts it again.
        chronometer.stop()
        when (state) {
            ConnectionState.NONE, ConnectionState.IDLE -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, false)
                // Clearing the label also clears any busy text, so a later ENDING shows the
                // call-ended message.
                stateTextView.text = ""
            }

            ConnectionState.CONNECTING -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.CONNECTING)
            }
            ConnectionState.CONNECT_FAILED -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.CONNECT_FALIED)
            }
            ConnectionState.TALKING -> {
                setVisibleIf(chronometer, true)
                // The base is reset to now, so each entry into TALKING counts from zero again,
                // even if TALKING is set twice in a row.
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                setVisibleIf(stateTextView, false)
                // The label is emptied here so that the busy check in ENDING fails and a call
                // ended after talking shows the call-ended text.
                stateTextView.text = ""
            }
            // Trace: BUSY_CALLER sets the busy text, then ENDING compares the label with it, finds
            // a match and leaves it. Coming from TALKING, the label is empty, so the call-ended
            // text replaces it.
            ConnectionState.ENDING -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                // A shown busy message is kept instead of being replaced
                if (stateTextView.text != getStringOrEmpty(StringResourceIds.BUSY)) {
                    stateTextView.text = getStringOrEmpty(StringResourceIds.CALL_ENDED)
                }
            }
            // Unlike ENDING, this always overwrites the label, even when a busy message is
            // showing.
            ConnectionState.NETWORK_ERROR -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.CALL_ENDED)
            }
            ConnectionState.REQUESTING_CALLER -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.REQUESTING)
            }
            ConnectionState.REQUEST_FAILED_CALLER -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.REQUESTED_FAILED)
            }
            ConnectionState.CALLING_CALLER -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.CALLING)
            }
            ConnectionState.NOT_ANSWERED_CALLER -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.NOT_ANSWERED)
            }
            ConnectionState.BUSY_CALLER -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                stateTextView.text = getStringOrEmpty(StringResourceIds.BUSY)
            }
            ConnectionState.INCOMING_CALLEE -> {
                setVisibleIf(chronometer, false)
                setVisibleIf(stateTextView, true)
                // Video calls get the uppercase incoming-video string and voice calls get the
                // incoming-voice string.
                stateTextView.text = if (isVideoCall) {
                    getStringOrEmpty(StringResourceIds.INCOMING_VIDEO_CALL_UPPERCASE)
                } else {
                    getStringOrEmpty(StringResourceIds.INCOMING_VOICE_CALL)
                }
            }
        }
    }
}
