/*
 * Spaces grid cells evenly by splitting each horizontal gap across columns, based on the item's
 * adapter position. The first row also gets top spacing, and every row gets bottom spacing.
 */
package com.jalberio.im.component.album.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int, private val spacing: Int,
    private val includeEdge: Boolean, val topBottomSpacing: Int = 0
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // For spanCount 3 and spacing 30, the left/right offsets of the three columns are
            // 30/10, 20/20 and 10/30, so every inner gap and both outer edges come to 30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // Without edges, the outer sides get 0. For spanCount 3 and spacing 30, the offsets
            // are 0/20, 10/10 and 20/0, which still leaves inner gaps of 30.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position < spanCount) {
                // A positive topBottomSpacing replaces spacing for vertical offsets, and only in
                // this mode.
                outRect.top = if (topBottomSpacing > 0) topBottomSpacing else spacing
            }
            outRect.bottom = if (topBottomSpacing > 0) topBottomSpacing else spacing
        }
    }
}
