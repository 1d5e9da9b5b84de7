package wm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.SkinCompatNestedScrollView
import app.res2.StyleableIds

class CusNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : SkinCompatNestedScrollView(context, attrs) {


    var maxHeight = 0

    init {
        // Styled attributes are skipped in the layout preview.
        if (!isInEditMode)
            attrs?.let {
                val t = context.obtainStyledAttributes(it, StyleableIds.CusNestedScrollView)
                // The fallback is height, which is still 0 during construction, so an unset
                // attribute leaves maxHeight at 0, which means no limit.
                maxHeight = t.getDimensionPixelSize(StyleableIds.CusNestedScrollView_maxHeight,height)
                t.recycle()
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When maxHeight is set, the parent's height spec is replaced, so the view never measures taller than maxHeight.
        super.onMeasure(widthMeasureSpec, if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST) else heightMeasureSpec)
    }

}
