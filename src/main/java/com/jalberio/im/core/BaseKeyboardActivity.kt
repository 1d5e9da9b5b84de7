/*
 * Base activity that watches the soft keyboard on the window's decor view and scrolls the
 * subclass's scroll view to follow it. onCreate registers this activity as the keyboard listener.
 * When the keyboard opens, a touch listener is installed and the view scrolls to its bottom
 * coordinate; when it closes, the view scrolls back to its top coordinate.
 */
package com.jalberio.im.core

import logging.Logger
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ScrollView
import app.keyboard.SoftKeyboardObserver
import com.jalberio.im.component.utils.KeyboardUtils

abstract class BaseKeyboardActivity : BaseActivity(), SoftKeyboardObserver.SoftKeyboardListener {
    lateinit var keyboardHelper: SoftKeyboardObserver

    abstract fun getScrollView(): ScrollView?

    private var touchHideKeyboard = false

    @SuppressLint("ClickableViewAccessibility")
    open fun initScrollView() {
        getScrollView()?.setOnTouchListener { v, event ->
            if (touchHideKeyboard) {
                KeyboardUtils.hideKeyboard(this@BaseKeyboardActivity)
            }
            // Returning false leaves the touch for the scroll view to handle as usual.
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyboardHelper = SoftKeyboardObserver(window.decorView, false)
        keyboardHelper.addListener(this)
    }

    override fun onSoftKeyboardClosed() {
        Logger.d("Keyboard Closed")
        getScrollView()?.run {
            smoothScrollTo(0, top)
        }
    }

    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        Logger.d("Keyboard Opened keyboardHeightInPx: $keyboardHeightInPx")
        // Runs on every opening; each call replaces the previously set touch listener.
        initScrollView()
        getScrollView()?.run {
            smoothScrollTo(0, bottom)
        }
    }
}
