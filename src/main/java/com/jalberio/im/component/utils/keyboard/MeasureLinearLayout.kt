/*
 * Passes every height measure spec, with the context, to this layout's own KeyboardHeightWatcher
 * before the normal LinearLayout measure pass.
 */
package com.jalberio.im.component.utils.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import keyboard.KeyboardHeightWatcher

class MeasureLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    val keyBoardObservable = KeyboardHeightWatcher()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This runs before super.onMeasure, so the watcher gets each spec before any child is
        // measured.
        keyBoardObservable.onMeasure(context, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
