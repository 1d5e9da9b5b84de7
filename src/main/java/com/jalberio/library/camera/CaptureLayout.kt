/*
 * Builds the camera's bottom bar and its round capture button. CaptureLayout stacks a tip text
 * above a fixed-height row: CaptureButton in the centre, the back arrow and the cancel button both
 * at the start, and confirm at the end. The click lambdas read typeListener and leftClickListener
 * when clicked, so the listeners can be set after construction. CaptureButton turns a tap into
 * onTakePhoto and a long press into a recording that reports progress every 100 ms until release
 * or maxDuration. Its busy flag blocks further shots until reset(), which resetCaptureLayout
 * calls; showConfirmButtons swaps the capture controls for cancel and confirm.
 */
package com.jalberio.library.camera

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.DrawableIds
import app.res2.StringResourceIds
import capture.CaptureEventListener
import com.jalberio.library.camera.listener.TypeListener

/**
 * The camera's bottom bar: the capture button (tap for a photo, hold to record up to the set
 * duration), a return button on its left, and cancel / confirm once something was shot.
 */
class CaptureLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Exposed to Java as a plain field. It is assigned near the end of init, so it is still null
     * while the row is being built.
     */
    @JvmField
    var btn_capture: CaptureButton? = null

    @JvmField
    var btn_return: ImageView? = null

    private val tipText = TextView(context)
    private val cancelButton = Button(context)
    private val confirmButton = Button(context)
    private var typeListener: TypeListener? = null
    private var leftClickListener: View.OnClickListener? = null
    private var iconRight = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        tipText.setTextColor(Color.WHITE)
        tipText.setText(StringResourceIds.TAP_AND_HOLD)
        addView(tipText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val row = FrameLayout(context)
        // 72 dp in pixels, used both as the button's side and as the row's height. For example, at
        // density 2.75 this is (72 * 2.75).toInt() = 198 px.
        val size = (72 * resources.displayMetrics.density).toInt()
        val capture = CaptureButton(context)
        capture.contentDescription = context.getString(StringResourceIds.RECORD_BUTTON)
        row.addView(capture, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        val back = ImageView(context)
        back.contentDescription = context.getString(android.R.string.cancel)
        back.setImageResource(DrawableIds.ic_arrow_left_new)
        // Forwards to whatever listener is set at click time; the click does nothing while none is
        // set.
        back.setOnClickListener { leftClickListener?.onClick(it) }
        row.addView(back, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
        cancelButton.setText(android.R.string.cancel)
        cancelButton.setOnClickListener { typeListener?.cancel() }
        // Shares the start slot of the FrameLayout with the back arrow. The visibility switches
        // below show only one of the two at a time.
        row.addView(cancelButton, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
        confirmButton.setText(StringResourceIds.CONFIRM)
        confirmButton.setOnClickListener { typeListener?.confirm() }
        row.addView(confirmButton, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, size))
        btn_capture = capture
        btn_return = back
        // Runs only after btn_capture and btn_return are assigned, so the safe calls inside reach
        // the real views. It starts with cancel and confirm gone.
        resetCaptureLayout()
    }

    /** The longest recording, in milliseconds. */
    fun setDuration(duration: Int) {
        btn_capture?.maxDuration = duration.toLong()
    }

    /** A left icon replaces the return button's look; the right one is kept for a right button. */
    fun setIconSrc(iconLeft: Int, iconRight: Int) {
        // An icon id of 0 keeps the default arrow.
        if (iconLeft != 0) btn_return?.setImageResource(iconLeft)
        this.iconRight = iconRight
    }

    fun setCaptureLisenter(listener: CaptureEventListener) {
        btn_capture?.listener = listener
    }

    fun setTypeLisenter(listener: TypeListener) {
        typeListener = listener
    }

    fun setLeftClickListener(listener: View.OnClickListener) {
        leftClickListener = listener
    }

    /** After a shot: only cancel and confirm are offered. */
    fun showConfirmButtons() {
        // INVISIBLE rather than GONE keeps the centre slot's space, so the row does not reflow.
        btn_capture?.visibility = INVISIBLE
        btn_return?.visibility = INVISIBLE
        tipText.visibility = INVISIBLE
        cancelButton.visibility = VISIBLE
        confirmButton.visibility = VISIBLE
    }

    fun resetCaptureLayout() {
        // Clears the button's busy flag, so a new photo or recording is accepted only after this
        // runs.
        btn_capture?.reset()
        btn_capture?.visibility = VISIBLE
        btn_return?.visibility = VISIBLE
        tipText.visibility = VISIBLE
        cancelButton.visibility = GONE
        confirmButton.visibility = GONE
    }

    fun setTextWithAnimation(text: String) {
        tipText.text = text
        tipText.visibility = VISIBLE
        tipText.alpha = 0f
        // Fades in from fully transparent over 500 ms. It also reshows the tip if
        // showConfirmButtons had hidden it.
        tipText.animate().alpha(1f).setDuration(500).start()
    }
}

/**
 * The round capture button: a tap reports a photo; a long press records, stopped by the release or by
 * the time limit. Presses shorter than [MIN_RECORD_MS] are reported as too short.
 */
class CaptureButton(context: Context) : View(context) {
    var listener: CaptureEventListener? = null
    var maxDuration: Long = 10_000L
    /**
     * Set by a tap or a long press and cleared only by reset(), so a second shot is ignored until
     * then.
     */
    private var busy = false
    private var recording = false
    private var recordStart = 0L
    private val circle = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.WHITE)
        setStroke(6, Color.LTGRAY)
    }
    /**
     * Runs on the UI thread through post. For example, with maxDuration 10000 and 2500 ms elapsed
     * it reports 0.25, capped at 1. It reschedules itself every 100 ms until the limit is reached,
     * then ends the recording itself.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (!recording) return
            val elapsed = SystemClock.uptimeMillis() - recordStart
            listener?.onProgress((elapsed.toFloat() / maxDuration).coerceAtMost(1f))
            if (elapsed >= maxDuration) stopRecording() else postDelayed(this, 100)
        }
    }

    init {
        background = circle
        isClickable = true
        setOnClickListener { performCapture() }
        // Returning true consumes the long press, so the release that follows does not also fire
        // the click and take a photo.
        setOnLongClickListener {
            startRecording()
            true
        }
    }

    /** Takes a photo, unless a shot is already under way. */
    fun performCapture() {
        if (busy) return
        busy = true
        listener?.onTakePhoto()
    }

    private fun startRecording() {
        if (busy) return
        busy = true
        recording = true
        recordStart = SystemClock.uptimeMillis()
        circle.setColor(Color.RED)
        listener?.onRecordStart()
        // The first tick runs at once and reports about 0 progress.
        post(tick)
    }

    private fun stopRecording() {
        // A release after a plain tap also reaches here, as does a release after the time limit
        // already stopped the recording. The guard makes sure the listener hears of each
        // recording's end once.
        if (!recording) return
        recording = false
        removeCallbacks(tick)
        circle.setColor(Color.WHITE)
        val time = SystemClock.uptimeMillis() - recordStart
        // For example, a release after 900 ms gives onRecordTooShort(900); 1500 ms or more gives
        // onRecordStop.
        if (time < MIN_RECORD_MS) listener?.onRecordTooShort(time) else listener?.onRecordStop(time)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super runs first so click and long-press detection still happen; a release or cancel
        // then ends any recording.
        val handled = super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            stopRecording()
        }
        return handled
    }

    /**
     * Ends a recording without reporting a stop to the listener.
     */
    fun reset() {
        recording = false
        busy = false
        removeCallbacks(tick)
        circle.setColor(Color.WHITE)
    }

    companion object {
        const val MIN_RECORD_MS = 1500L
    }
}
