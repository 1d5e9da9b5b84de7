/*
 * Insets items of a four-column grid: items in the fourth column get a 28dp right inset, and each
 * row gets vertical gaps, except that the first row's top edge stays flush.
 */
package app.video.track

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.utils.extension.dpToPx

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: android.view.View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // A view not bound to an adapter position gives -1 here, which yields column -1 and falls
        // into the first-row branch.
        val position = parent.getChildAdapterPosition(view)
        val column = position % 4
        // Positions 0..3 satisfy this check and form the first row
        val isFirstRow = position / 3f <= 1

        if (column == 3) {
            outRect.right = 28.dpToPx()
        }
        if (!isFirstRow) {
            outRect.top = 18.dpToPx() / 2
            outRect.bottom = 18.dpToPx() / 2
        } else {
            outRect.top = 0
            outRect.bottom = 18.dpToPx() / 2
        }
    }
}
