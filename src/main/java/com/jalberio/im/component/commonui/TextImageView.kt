package com.jalberio.im.component.commonui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import app.res2.StyleableIds
import appcompat.widget.SkinCompatTextView

/**
 * A TextView whose compound drawables take the sizes given in XML (drawableTopWidth,
 * drawableTopHeight and the same for left, right and bottom, in px). A side without a size keeps
 * the drawable's own size. After new drawables are set, setDrawablesSize applies the sizes again.
 */
class TextImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : SkinCompatTextView(context, attrs, defStyleAttr) {

    // left, top, right, bottom
    private val widths = IntArray(4)
    private val heights = IntArray(4)

    init {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.TextImageView)
        widths[0] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableLeftWidth, 0)
        heights[0] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableLeftHeight, 0)
        widths[1] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableTopWidth, 0)
        heights[1] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableTopHeight, 0)
        widths[2] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableRightWidth, 0)
        heights[2] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableRightHeight, 0)
        widths[3] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableBottomWidth, 0)
        heights[3] = a.getDimensionPixelSize(StyleableIds.TextImageView_drawableBottomHeight, 0)
        a.recycle()
        setDrawablesSize()
    }

    fun setDrawablesSize() {
        val drawables: Array<Drawable?> = compoundDrawables
        for (i in 0 until 4) {
            val drawable = drawables[i] ?: continue
            val width = if (widths[i] > 0) widths[i] else drawable.intrinsicWidth
            val height = if (heights[i] > 0) heights[i] else drawable.intrinsicHeight
            drawable.setBounds(0, 0, width, height)
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
