/*
 * Turns touches on a TextView into press feedback and clicks for TouchableSpan links. Each touch
 * is hit-tested to the character under the finger. A span found on ACTION_DOWN is stored in
 * pressedSpan, marked pressed and selected, and stays that way until the finger leaves it, lifts
 * or the gesture ends. On a short lift, onSpanTouched runs and the LinkMovementMethod parent
 * performs the click; a lift after the long-press timeout gives no click. downLinkTime and
 * pressedSpan carry state between the events of one gesture.
 */
package com.jalberio.im.component.commonui.textview.link

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

open class LinkTouchMovementMethod : LinkMovementMethod() {

    private var downLinkTime = 0L

    private var pressedSpan: TouchableSpan? = null

    open var onSpanTouched: (() -> Unit)? = null

    /**
     * Converts view coordinates to layout coordinates by removing padding and adding scroll, then
     * finds the character offset on that line. For example, a touch at x=50 with 10px left padding
     * and scrollX 0 maps to x=40. The off < length check rejects the offset past the last
     * character.
     */
    private fun getPressedSpan(
        textView: TextView,
        spannable: Spannable,
        event: MotionEvent
    ): TouchableSpan? {
        var x = event.x.toInt()
        var y = event.y.toInt()
        x -= textView.totalPaddingLeft
        y -= textView.totalPaddingTop
        x += textView.scrollX
        y += textView.scrollY
        val layout = textView.layout
        val off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        val link = spannable.getSpans(off, off, TouchableSpan::class.java)
        if (link.isNotEmpty() && off < textView.text.length) {
            return link[0]
        }
        return null
    }

    override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {
        // A LinkTextView with disableClick returns false, so the view treats the touch as
        // unhandled here.
        if (textView is LinkTextView && textView.disableClick) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downLinkTime = System.currentTimeMillis()
                pressedSpan = getPressedSpan(textView, spannable, event)
                if (pressedSpan != null) {
                    pressedSpan?.setPressed(true)
                    Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
                            spannable.getSpanEnd(pressedSpan))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val span = getPressedSpan(textView, spannable, event)
                // Leaving the span cancels the press for the rest of the gesture. Moving back onto
                // it does not restore the press, because pressedSpan is set only on ACTION_DOWN.
                if (pressedSpan != null && span != pressedSpan) {
                    pressedSpan?.setPressed(false)
                    pressedSpan = null
                    Selection.removeSelection(spannable)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (pressedSpan != null) {
                    pressedSpan?.setPressed(false)
                    val currentTime = System.currentTimeMillis()
                    // A hold longer than the system long-press timeout clears the press and
                    // selection and reports the event unhandled, without calling onSpanTouched or
                    // the click.
                    if (downLinkTime + ViewConfiguration.getLongPressTimeout() < currentTime) {
                        pressedSpan = null
                        Selection.removeSelection(spannable)
                        return false
                    }
                    onSpanTouched?.invoke()
                    // The parent's ACTION_UP handling performs the click on the link under the
                    // finger.
                    super.onTouchEvent(textView, spannable, event)
                }
                pressedSpan = null
                Selection.removeSelection(spannable)
            }
            else -> {
                // Other actions, such as ACTION_CANCEL, also clear the press state and selection.
                if (pressedSpan != null) {
                    pressedSpan?.setPressed(false)
                    super.onTouchEvent(textView, spannable, event)
                }
                pressedSpan = null
                Selection.removeSelection(spannable)
            }
        }
        // Returns true even when no span was hit, so every gesture that reaches this point counts
        // as consumed.
        return true
    }
}
