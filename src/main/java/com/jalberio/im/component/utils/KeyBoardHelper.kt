package com.jalberio.im.component.utils

import android.app.Activity
import android.widget.EditText

/**
 * Soft keyboard: show and hide (through KeyboardUtils), and whether the keyboard is on its way up,
 * as set by the window-insets animation callbacks while they move a screen with it.
 */
object KeyBoardHelper {

    @Volatile
    var isKeyboardExpanding: Boolean = false

    fun hide(activity: Activity) = KeyboardUtils.hideKeyboard(activity)

    fun show(editText: EditText?) = KeyboardUtils.showKeyboard(editText)
}
