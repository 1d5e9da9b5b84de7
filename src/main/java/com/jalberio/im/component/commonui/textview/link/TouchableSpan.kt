/*
 * Base for clickable text spans whose color switches between a normal and a pressed value.
 * LinkTouchMovementMethod flips the pressed flag during touches, and updateDrawState applies it
 * the next time the text is drawn. pressedTextColor defaults to normalTextColor.
 */
package com.jalberio.im.component.commonui.textview.link

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class TouchableSpan(
    private val normalTextColor: Int,
    private val pressedTextColor: Int = normalTextColor,
    private val chosenBgColor: Int = normalTextColor,
    private val isUnderLineEnabled: Boolean = false
) : ClickableSpan() {

    private var isPressed = false
    private var isChosen = false

    fun setChosen(isChooseModel: Boolean) {
        isChosen = isChooseModel
    }

    fun setPressed(isSelected: Boolean) {
        isPressed = isSelected
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        textPaint.color = if (isPressed) pressedTextColor else normalTextColor
        textPaint.isUnderlineText = isUnderLineEnabled
    }
}
