// Stand-in for EasyFloat's FloatCallbacks (EasyFloat is not served by Maven Central): the window's event hooks.
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

class FloatCallbacks {
    val builder = Builder()

    inner class Builder {
        internal var createdResult: ((Boolean, String?, View?) -> Unit)? = null
        internal var showView: ((View) -> Unit)? = null
        // Nothing in this stub calls this hook, since it has no hide, while EasyFloat calls it
        // when a window is hidden.
        internal var hideView: ((View) -> Unit)? = null
        internal var dismissView: (() -> Unit)? = null
        internal var touchEventView: ((View, MotionEvent) -> Unit)? = null
        internal var dragView: ((View, MotionEvent) -> Unit)? = null
        internal var dragEndView: ((View) -> Unit)? = null

        fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) { createdResult = action }
        fun show(action: (View) -> Unit) { showView = action }
        fun hide(action: (View) -> Unit) { hideView = action }
        fun dismiss(action: () -> Unit) { dismissView = action }
        fun touchEvent(action: (View, MotionEvent) -> Unit) { touchEventView = action }
        fun drag(action: (View, MotionEvent) -> Unit) { dragView = action }
        fun dragEnd(action: (View) -> Unit) { dragEndView = action }
    }
}
