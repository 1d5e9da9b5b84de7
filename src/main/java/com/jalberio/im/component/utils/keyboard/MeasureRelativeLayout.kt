/*
 * Passes every height measure spec, with the context, to this layout's own KeyboardHeightWatcher
 * before the normal SkinCompatRelativeLayout measure pass.
 */
package com.jalberio.im.component.utils.keyboard

import android.content.Context
import android.util.AttributeSet
import appcompat.widget.SkinCompatRelativeLayout
import keyboard.KeyboardHeightWatcher

class MeasureRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SkinCompatRelativeLayout(context, attrs, defStyle) {
    val keyBoardObservable = KeyboardHeightWatcher()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This runs before super.onMeasure, so the watcher gets each spec before any child of the
        // layout is measured.
        keyBoardObservable.onMeasure(context, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
