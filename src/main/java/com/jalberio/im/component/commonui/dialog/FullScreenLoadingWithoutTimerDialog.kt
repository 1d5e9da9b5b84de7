/*
 * Shows a full-screen, transparent, non-cancelable loading dialog that stays up until code
 * dismisses it, because it has no timer. The constructors pick the content view and the optional
 * label. onCreate lays the window out full screen behind a transparent status bar, sets up the
 * label and consumes every key. dismissWithCheck is the guarded way to close it: it skips
 * dismissal when the host Activity is finishing or destroyed and logs any exception the dismissal
 * throws.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.R

import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils

import statusbar.StatusBarUtils

import app.res2.LayoutRes2
import app.res2.ResourceIds

class FullScreenLoadingWithoutTimerDialog : Dialog {

    /**
     * Content view for onCreate, either the shared progress layout or a caller-supplied view.
     */
    private lateinit var view: View
    private var needLabel = false
    private var labelContent = ""

    constructor(context: Context) : super(context, R.style.Theme_AppCompat_Light_NoActionBar) {
        view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_progress_common, null)
    }

    constructor(context: Context, view: View) : super(context) {
        this.view = view
    }

    constructor(context: Context, themeResId: Int, view: View) : super(context, themeResId) {
        this.view = view
    }

    /**
     * Used only when needLabel or labelContent is passed; a context-only call resolves to the
     * one-argument constructor.
     */
    constructor(
        context: Context,
        needLabel: Boolean = false,
        labelContent: String = ""
    ) : super(
        context, R.style.Theme_AppCompat_Light_NoActionBar
    ) {
        this.needLabel = needLabel
        view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_progress_common, null)
        this.labelContent = labelContent
    }

    companion object {
        /**
         * Consumes only the back key; other keys keep their default handling.
         */
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
            keyCode == KeyEvent.KEYCODE_BACK

        /**
         * Consumes every key, so back and all other keys are ignored while the dialog is showing.
         */
        private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
            true
    }

    /**
     * Any exception thrown during dismissal is logged rather than propagated.
     */
    private fun dismissWithTryCatch() {
        try {
            @Suppress("DEPRECATION")
            dismiss()
        } catch (iae: IllegalArgumentException) {
            Logger.error(iae)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * onCreate later sets consumeKey, which replaces the listener set here.
     */
    private fun handleBackPressed() {
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        this.setOnKeyListener(::isBackKey)
    }

    @Deprecated("Use dismissWithTryCatch instead")
    override fun dismiss() {
        super.dismiss()
    }

    @Suppress("DEPRECATION")
    fun dismissWithCheck() {
        if (isShowing) {
            //走到这里 说明 isShowing 是true
            var baseActivity = false
            val context = this.context
            // One level of unwrapping gives the context the dialog was built on.
            val base = (context as ContextWrapper).baseContext
            if (base is Activity) {
                baseActivity = true
                // Returns without dismissing, and the dialog stays marked as showing.
                if (base.isFinishing || base.isDestroyed) {
                    //说明是Activity 并且 正在销毁的过程中，或者已经销毁的情况下，对其dismiss会触发异常
                    return
                } else {
                    dismissWithTryCatch()
                }
            }
            // Only reached when the base context is not an Activity.
            if (!baseActivity) {
                //说明不是activity中弹出的dialog
                dismissWithTryCatch()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(view)
        this.setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Legacy flags that lay the content out full screen behind the status bar while keeping
        // the layout stable when the bars change.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // The window must draw the system bar backgrounds for the status and navigation bar colors
        // below to apply.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = Color.TRANSPARENT
        window?.navigationBarColor = DialogWindowUtils.getBottomNavigationColor()

        // Skipped when a caller-supplied view has no label view.
        val tvLabel = view.findViewById<TextView>(ResourceIds.tv_common_full_screen_dialog_label)
        tvLabel?.let {
            tvLabel.visibility = if (needLabel) View.VISIBLE else View.GONE
            // An empty labelContent keeps the layout's own text.
            if (labelContent.isNotEmpty()) {
                tvLabel.text = labelContent
            }
        }
        // The dialog can only be closed by code, because every key is consumed.
        setOnKeyListener(::consumeKey)
    }


    override fun show() {
        // Repeated show() calls on a visible dialog do nothing.
        if (isShowing) return
        StatusBarUtils.setLightStatusBar(window, !ThemeUtils.isDarkMode())
        super.show()
    }
}
