package ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves a vertical gap of [spacePx] px below every row but the last. */
fun RecyclerView.addVerticalItemDecoration(spacePx: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val last = (parent.adapter?.itemCount ?: 0) - 1
            outRect.bottom = if (position in 0 until last) spacePx else 0
        }
    })
}
