/*
 * Base for dialogs shown at the bottom of the screen. onCreateView sets the dialog window to no
 * title, no padding, screen width minus 16 dp per side, content height and bottom-centre gravity,
 * then takes its view from the subclass through initView. Once the view exists, it listens for the
 * theme-switched event and calls applySkin, which subclasses may override. The window animation is
 * cleared in onStop and set again 500 ms after each onResume through a main-thread handler, whose
 * pending posts are dropped in onDestroy.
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
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import app.res2.StyleRes2

import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent

/**
 * 底部弹出对话框的基类，带 Bottom Sheet 动画
 */
abstract class CommonDialogFragment : DialogFragment() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is the window animation style, used both when the window is set up and when it is
     * restored after resume. onCreateView reads it, so a subclass override must already return its
     * value by then.
     */
    open var animation: Int = StyleRes2.BottomDialogAnimation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            // requestFeature has to be called before the dialog's content is set, and here it runs
            // before the subclass view is returned.
            it.window?.apply {
                //无标题
                this.requestFeature(Window.FEATURE_NO_TITLE)

                //设置内边距 左右 16
                val windowMargin = 16.dpToPx()

                //去掉dialog默认的padding
                this.setBackgroundDrawable(ColorDrawable())
                this.decorView.setPadding(0, 0, 0, 0)

                //宽度为屏幕宽度减去左右边距
                this.attributes = this.attributes?.apply {
                    // Example: if 16 dp converts to 48 px on a 1080 px wide screen, the width is
                    // 1080 - 96 = 984 px.
                    width = DimensionUtils.getScreenWidth() - windowMargin * 2
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    //设置dialog的位置在底部
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    //设置dialog 显示的动画效果
                    windowAnimations = animation

                }
            }
        }
        // When there is no dialog, window setup is skipped, but the subclass view is still
        // returned.
        return initView(inflater)
    }

    /**
     * 初始化Dialog中的控件
     */
    abstract fun initView(inflater: LayoutInflater): View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvent()
    }

    private fun initEvent() {
        // The Boolean value is ignored, so any non-null post triggers applySkin.
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> {
            if (it != null) applySkin()
        })
    }

    override fun onDestroy() {
        // Drops a pending animation restore so that it cannot run after the fragment is destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    open fun applySkin() {}

    override fun onResume() {
        super.onResume()
        // The animation was cleared in onStop, so the return to the foreground plays no window
        // animation, and the style comes back 500 ms later.
        handler.postDelayed({ applyWindowAnimation() }, 500)
    }

    override fun onStop() {
        super.onStop()
        dialog?.apply {
            // Resource 0 means no animation, so the window does not animate while it is hidden and
            // shown again.
            window?.setWindowAnimations(0)
        }
    }

    private fun applyWindowAnimation() {
        dialog?.apply {
            window?.setWindowAnimations(animation)
        }
    }

    /**
     * This class never calls it. A subclass calls it to make the dialog close on the back key or
     * on a touch outside.
     */
    open fun handleBackPressed() {
        dialog?.setCancelable(true);//Dismiss when the back key is pressed
        dialog?.setCanceledOnTouchOutside(true);// Dismiss when touch outside of dialog
        dialog?.setOnKeyListener { di, code, event ->
            //任意按键都关闭对话框，且不消费该事件
            di?.dismiss()
            false
        }
    }
}
