/*
 * Runs once after the next layout pass: it shrinks the greeting list to its content height when
 * the content is shorter, then unregisters itself.
 */
package com.jalberio.im.component.profile.helper

import android.view.ViewTreeObserver
import com.jalberio.im.component.profile.ProfileActivity

// Shrinks the greeting list to its content height once laid out, then stops listening.
class GlobalLayoutHeightAdjuster(private val activity: ProfileActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val params = activity.greetingList.layoutParams
        val viewportHeight = activity.greetingList.measuredHeight
        val contentHeight = activity.greetingList.computeVerticalScrollRange()
        // Example: a list measured at 800 px with 300 px of content is set to 300, while taller
        // content keeps the height as it is.
        if (contentHeight < viewportHeight) {
            params.height = contentHeight
            activity.greetingList.layoutParams = params
        }
        activity.greetingList.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
