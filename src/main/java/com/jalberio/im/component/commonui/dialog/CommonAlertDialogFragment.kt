/*
 * Gives dialog fragments a shared window setup: no title, a centered width of screen width minus
 * 45 dp per side, wrapped height, a transparent background and a configurable animation.
 * Subclasses supply the content through initView and can react to theme switches through
 * applySkin.
 */
package com.jalberio.im.component.commonui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import app.res2.StyleRes2

abstract class CommonAlertDialogFragment : DialogFragment() {
    /**
     * The handler delays restoring the window animation after resume; onDestroy clears its pending
     * callbacks.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    var animation: Int = StyleRes2.PopFadeAnimation

    private fun initEvent() {
        // Null values are ignored; either true or false triggers applySkin.
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> { isDarkMode ->
            if (isDarkMode != null) {
                applySkin()
            }
        })
    }

    abstract fun initView(inflater: LayoutInflater): View
    open fun handleBackPressed() {
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // Every key event, not only back, dismisses the dialog.
        dialog?.setOnKeyListener { dialog1, _, _ ->
            dialog1?.dismiss()
            false
        }
    }

    open fun applySkin() { }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialog = dialog!!
        // requestWindowFeature must run before the dialog's content is set, so it happens before
        // initView builds the view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window!!
        val padding = 45.dpToPx()
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        // For example, if 45.dpToPx() is 135, a 1080-pixel screen gives 810.
        layoutParams.width = DimensionUtils.getScreenWidth() - padding * 2
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        layoutParams.windowAnimations = animation
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable())

        return initView(inflater)
    }

    override fun onDestroy() {
        handler?.run {
            removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // onStop clears the animation, and it comes back 500 ms after resume, so the window does
        // not animate when it hides and reappears across stop and resume.
        handler.postDelayed({
            dialog?.window?.setWindowAnimations(animation)
        }, 500)
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvent()
    }
}
