package com.jalberio.im.component.utils

import android.view.View
import com.jalberio.im.component.application.WmApp

object ScreenHelper {

    /**
     * dp、dip转换成px
     *
     * @param dpValue
     */
    fun dp2px(dpValue: Float): Int {
        val scale = WmApp.appContext.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel for non-negative input. For example, 10dp at
        // density 2.75 is 27.5 + 0.5, giving 28px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * px转换dp
     *
     * @param pxValue
     */
    fun px2dp(pxValue: Float): Int {
        val scale = WmApp.appContext.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 获取屏幕宽(px)
     */
    fun getScreenWidth(): Int = WmApp.appContext.resources.displayMetrics.widthPixels

    /**
     * 获取屏幕高(px)
     */
    fun getScreenHeight(): Int = WmApp.appContext.resources.displayMetrics.heightPixels

    /**
     * 判断Pad
     * 以屏幕短边是否达到533dp为分界线
     *
     * @return boolean
     */
    val isTablet: Boolean
        get() = Math.min(getScreenWidth(), getScreenHeight()) >= dp2px(533f)


}

/** Pads the view by the system bars on top of its own padding (see WindowInsetsUtils). */
@JvmName("setupWindowInsetsOf")
fun setupWindowInsets(view: View, statusBar: Boolean = true, navigationBar: Boolean = true) =
    WindowInsetsUtils.setupWindowInsets(view, statusBar, navigationBar)

fun View.setupWindowInsets(statusBar: Boolean = true, navigationBar: Boolean = true) =
    WindowInsetsUtils.setupWindowInsets(this, statusBar, navigationBar)
