/*
 * Shows a full-screen, transparent, non-cancelable loading dialog that closes itself after a
 * timeout. show() displays it, dismisses any current snackbar and starts a CountDownTimer through
 * resetTimer. When the timer finishes it notifies the host BaseActivity, closes the dialog through
 * dismissWithCheck and then calls handleLoadingTimeout. dismissWithCheck and dismissWithTryCatch
 * share the timer field and cancel it, so a dialog closed early never fires its timeout. onCreate
 * sets up the window for edge-to-edge drawing and matches the system bar appearance to the current
 * theme.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.handleLoadingTimeout
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.getSnackbarRef
import com.jalberio.im.core.BaseActivity
import statusbar.StatusBarUtils

import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleRes2

class FullScreenLoadingDialog : Dialog {

    /**
     * Content view for onCreate: either the shared progress layout inflated here or a view
     * supplied by the caller.
     */
    private lateinit var view: View
    /**
     * Null until the first show(); replaced on each resetTimer and cancelled whenever the dialog
     * is dismissed through the checked paths.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set only when the context is a BaseActivity, and never by the themed-view constructor; used
     * for the timeout callback and the navigation bar color.
     */
    private var activity: BaseActivity? = null
    /**
     * Milliseconds, read only when resetTimer builds a timer, so a change takes effect at the next
     * show() or resetTimer call.
     */
    var timeout = 15 * 1000L  //默认15秒
    private var needLabel = false
    private var labelContent = ""

    constructor(context: Context) : super(
        context, StyleRes2.FullScreenTransparentDialog
    ) {
        if (context is BaseActivity) {
            activity = context
        }
        view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_progress_common, null)
    }

    constructor(context: Context, view: View) : super(context) {
        if (context is BaseActivity) {
            activity = context
        }
        this.view = view
    }

    constructor(context: Context, themeResId: Int, view: View) : super(context, themeResId) {
        this.view = view
    }

    /**
     * A call with only a context resolves to the one-argument constructor, so this one runs only
     * when needLabel or labelContent is passed.
     */
    constructor(
        context: Context,
        needLabel: Boolean = false,
        labelContent: String = ""
    ) : super(
        context, StyleRes2.FullScreenTransparentDialog
    ) {
        if (context is BaseActivity) {
            activity = context
        }
        this.needLabel = needLabel
        view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_progress_common, null)
        view.isFocusable = false
        this.labelContent = labelContent
    }

    companion object {
        /**
         * Consumes only the back key and lets every other key reach default handling.
         */
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
            keyCode == KeyEvent.KEYCODE_BACK

        /**
         * Returns true for every key, so no key event reaches the dialog's default handling.
         */
        private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
            true
    }

    /**
     * Dismisses while logging any exception instead of rethrowing it.
     */
    private fun dismissWithTryCatch() {
        try {
            @Suppress("DEPRECATION")
            dismiss()
        } catch (iae: IllegalArgumentException) {
            Logger.error(iae)
        } catch (e: Exception) {
            Logger.error(e)
        } finally {
            // Cancels the timer whether the dismissal succeeded or threw.
            timer?.cancel()
        }
    }

    /**
     * Any listener set here before onCreate is replaced by consumeKey when the dialog is created.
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
        // Cancelled before the isShowing check, so a pending timeout is dropped even when the
        // dialog is already hidden.
        timer?.cancel()
        if (isShowing) {
            //走到这里 说明 isShowing 是true
            var baseActivity = false
            val context = this.context
            // Unwraps one level to reach the context the dialog was built on, which is the
            // Activity when one was passed in.
            val base = (context as ContextWrapper).baseContext
            if (base is Activity) {
                baseActivity = true
                if (base.isFinishing || base.isDestroyed) {
                    //说明是Activity 并且 正在销毁的过程中，或者已经销毁的情况下，对其dismiss会触发异常
                    return
                } else {
                    dismissWithTryCatch()
                }
            }
            // A base context that is not an Activity has no finishing state to check, so the
            // dialog is dismissed directly.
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
        // support edge-to-edge
        window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
        val window = window!!
        val decorView = window.decorView // 获得当前界面的decorView,是framelayout的子类
        window.setBackgroundDrawableResource(ColorIds.transparent) //设置背景
        val insetsController = WindowInsetsControllerCompat(window, decorView)
        // Light bar appearance gives dark icons, which is used only outside dark mode.
        insetsController.isAppearanceLightStatusBars = !ThemeUtils.isDarkMode()
        insetsController.isAppearanceLightNavigationBars = !ThemeUtils.isDarkMode()
        // 0 is a fully transparent ARGB color, so the dialog background shows under the status
        // bar.
        window.statusBarColor = 0
        // Copies the host activity's navigation bar color so the bar does not change while the
        // dialog covers it.
        window.navigationBarColor = if (activity != null && activity?.window != null) {
            activity?.window!!.navigationBarColor
        } else {
            DialogWindowUtils.getNavigationBarColor()
        }
        val tvLabel = view.findViewById<TextView>(ResourceIds.tv_common_full_screen_dialog_label)
        // The label is configured only when the content view contains the label view.
        tvLabel?.let {
            tvLabel.visibility = if (needLabel) View.VISIBLE else View.GONE
            // An empty labelContent leaves the layout's own text in place.
            if (labelContent.isNotEmpty()) {
                tvLabel.text = labelContent
            }
        }
        // Every key is consumed from here on, so back cannot close the dialog; only the dismiss
        // methods or the timeout do.
        setOnKeyListener(::consumeKey)
    }

    /**
     * 重置当前的计时器
     */
    fun resetTimer() {
        timer?.cancel()
        // With the default timeout of 15000 ms and a 1000 ms interval, onTick logs the remaining
        // time about once a second, and onFinish runs after 15 seconds.
        timer = object : CountDownTimer(timeout, 1 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.debug("loading dialog onTick millisUntilFinished[$millisUntilFinished]")
            }

            // The activity is notified before the dialog is dismissed, and handleLoadingTimeout
            // runs last.
            override fun onFinish() {
                activity?.loadingTimeOut()
                dismissWithCheck()
                handleLoadingTimeout()
            }
        }.start()
    }

    override fun show() {
        // A second show() returns here, so a visible dialog keeps its running timer instead of
        // restarting it.
        if (isShowing) return
        StatusBarUtils.setLightStatusBar(window, !ThemeUtils.isDarkMode())
        super.show()
        // The snackbar is dismissed after the dialog appears, so it is not left showing over the
        // loading state.
        val snackBar = getSnackbarRef()?.get()
        snackBar?.dismiss()
        resetTimer()
    }
}
