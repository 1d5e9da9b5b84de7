/*
 * Holds a view type, stable id and payload; create takes all three from a MediaItem.
 */
package imageviewer2

import viewer.MediaItem

data class ViewerItem(
    val type: Int,
    val id: Long,
    val extra: Any?) {

    companion object Factory {
        fun create(mediaItem: MediaItem): ViewerItem {
            return ViewerItem(mediaItem.itemType(), mediaItem.id(), mediaItem)
        }
    }
}
