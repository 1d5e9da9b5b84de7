/*
 * Draws a two-colored divider under RecyclerView items. getItemOffsets reserves a gap of the
 * divider height below each item, and onDraw fills that gap. From the parent's left padding to
 * leftMargin it uses the main background color, and from leftMargin to the right padding edge it
 * uses the divider color, so the visible line starts inset.
 */
package com.jalberio.im.component.commonui.recyclerview.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.DimenRes
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx

/**
 * 设置recycler view 各个item之间的分割线
 */
class SimpleDividerDecoration(val leftMargin: Float) : RecyclerView.ItemDecoration() {

    private val dividerPaintStart: Paint = Paint()
    private val dividerPaintEnd: Paint = Paint()
    /**
     * The divider thickness in pixels, read once from the app's resources; it sets both the bottom
     * offset and the height of the drawn rectangles.
     */
    private val dividerHeight: Int

    /**
     * Both colors are resolved once, when the decoration is constructed.
     */
    init {
        dividerPaintEnd.color = ThemeUtils.resolveThemeColor(ColorIds.conn_list_divider_color)
        dividerPaintStart.color = ThemeUtils.resolveThemeColor(ColorIds.primary_main_bg_color)
        dividerHeight = WmApp.appContext.resources.getDimensionPixelSize(DimenRes.dp_common_divider_height)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = dividerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) { // 分割线画在下面，和Divider高度一样
        val childSize = parent.childCount
        val parentLeft = parent.paddingLeft
        val parentRight = parent.width - parent.paddingRight
        // The loop stops before the last visible child, so no divider is drawn under it; with zero
        // or one child, nothing is drawn.
        for (i in 0 until childSize - 1) {
            val child = parent.getChildAt(i)
            val top = child.height
            // Only children at least 50dp tall get a divider, so shorter ones keep an empty gap.
            if (top >= 50.dpToPx()) {
                // leftMargin is an absolute x coordinate in pixels, not an offset from the
                // padding. For example, with a left padding of 16 and a leftMargin of 72, this
                // rectangle spans x 16 to 72.
                c.drawRect(
                    parentLeft.toFloat(),
                    child.bottom.toFloat(),
                    leftMargin,
                    (child.bottom + dividerHeight).toFloat(),
                    dividerPaintStart
                )
                c.drawRect(
                    leftMargin,
                    child.bottom.toFloat(),
                    parentRight.toFloat(),
                    (child.bottom + dividerHeight).toFloat(),
                    dividerPaintEnd
                )
            }
        }
    }
}
