/*
 * Supplies a Paging DataSource.Factory in which each new ItemDataSource takes the MediaItems of
 * ViewerManager's item callbacks, maps them to ViewerItem and serves positional pages from that
 * list.
 */
package imageviewer2

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource
import viewer.MediaItem
import viewer.ViewerManager

/**
 * Pages over the items of the open viewer's source, read afresh each time a list is built.
 */
class ViewerItemSource {

    fun dataSourceFactory(): DataSource.Factory<Int, ViewerItem> {
        return object : DataSource.Factory<Int, ViewerItem>() {
            override fun create(): DataSource<Int, ViewerItem> = ItemDataSource()
        }
    }

    private class ItemDataSource : PositionalDataSource<ViewerItem>() {
        /**
         * Read once per data source, on the first load. Later changes to the viewer's items appear
         * only after invalidation builds a new source.
         */
        private val items: List<ViewerItem> by lazy {
            ViewerManager.instance.itemCallbacks.items.filterIsInstance<MediaItem>().map { ViewerItem.create(it) }
        }

        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<ViewerItem>) {
            val start = computeInitialLoadPosition(params, items.size)
            val size = computeInitialLoadSize(params, start, items.size)
            callback.onResult(items.subList(start, start + size), start, items.size)
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<ViewerItem>) {
            // The end is clamped to the list size; a start at or past it yields an empty page.
            val end = minOf(params.startPosition + params.loadSize, items.size)
            callback.onResult(if (params.startPosition < end) items.subList(params.startPosition, end) else emptyList())
        }
    }
}
