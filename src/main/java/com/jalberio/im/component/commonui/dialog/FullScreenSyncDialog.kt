/*
 * Shows a full-screen sync dialog on a solid blue background with a horizontal progress bar. The
 * progress bar is looked up and reset to 0 in onCreate and exposed so callers can update it while
 * the dialog is showing. The window is laid out full screen behind a transparent status bar.
 */
package com.jalberio.im.component.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.R

import com.jalberio.im.component.commonui.progress.HorizontalProgressBar

import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

class FullScreenSyncDialog : Dialog {

    private var lastProgress = 0
    /**
     * Assigned only in onCreate, so reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: HorizontalProgressBar
    private lateinit var view: View
    private var needLabel = false

    constructor(context: Context) : super(context, R.style.Theme_AppCompat_DayNight_NoActionBar) {
        view = LayoutInflater.from(context).inflate(LayoutRes2.dialog_progress_logo_sync, null)
    }

    /**
     * The supplied view must contain pb_dialog_progress_sync, because onCreate assigns it to the
     * non-null progressBar.
     */
    constructor(context: Context, view: View) : super(context) {
        this.view = view
    }

    constructor(context: Context, themeResId: Int, view: View) : super(context, themeResId) {
        this.view = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(view)
        this.setCanceledOnTouchOutside(false)
        val window = window!!
        val decorView = window.decorView // 获得当前界面的decorView,是framelayout的子类
        window.setBackgroundDrawableResource(ColorIds.blue_common) //设置背景
        progressBar = view.findViewById(ResourceIds.pb_dialog_progress_sync)
        // Every creation starts the bar from 0.
        progressBar.setProgress(0)
        // Lets the content extend behind the status bar, which is drawn transparent below.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Needed for the transparent status bar color to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
}
