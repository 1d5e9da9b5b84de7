/*
 * Remembers the latest finger-up touch and, when a click follows it, hands that touch's x and y to
 * clickBlock before the normal click handling runs.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.NumberPicker

class CusNumberPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    var latestMotionUp: MotionEvent? = null

    var clickBlock: ((x: Float, y: Float) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            latestMotionUp = event
        }

        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        latestMotionUp?.let {
            clickBlock?.invoke(it.x, it.y)
            // Cleared so one touch is reported only once; a click with no new ACTION_UP before it
            // skips clickBlock.
            latestMotionUp = null
        }

        return super.performClick()
    }
}
