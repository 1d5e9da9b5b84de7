package imageviewer2

import androidx.recyclerview.widget.DiffUtil

/**
 * Items are the same page when their ids match; their contents when the whole item is equal.
 */
object ViewerItemDiffCallback {
    fun create(): DiffUtil.ItemCallback<ViewerItem> = object : DiffUtil.ItemCallback<ViewerItem>() {
        override fun areItemsTheSame(oldItem: ViewerItem, newItem: ViewerItem): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ViewerItem, newItem: ViewerItem): Boolean = oldItem == newItem
    }
}
