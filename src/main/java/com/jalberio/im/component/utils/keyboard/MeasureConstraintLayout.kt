/*
 * Passes every height measure spec, with the context, to this layout's own KeyboardHeightWatcher
 * before the normal SkinCompatConstraintLayout measure pass.
 */
package com.jalberio.im.component.utils.keyboard

import android.content.Context
import android.util.AttributeSet
import constraint.SkinCompatConstraintLayout
import keyboard.KeyboardHeightWatcher

class MeasureConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {
    val keyBoardObservable = KeyboardHeightWatcher()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This runs before super.onMeasure, so the watcher gets each spec before any child is
        // measured.
        keyBoardObservable.onMeasure(context, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
