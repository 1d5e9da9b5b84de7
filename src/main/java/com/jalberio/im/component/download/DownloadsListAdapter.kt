/*
 * Shows download records in a RecyclerView, grouped by day. submitList flattens the data into
 * ListItem entries, with a Date header before the first record of each day, and getItemViewType
 * picks a row layout from the file name. A worker thread calls refreshDownloadStates to pull each
 * pending record's state from DownloadRepository, then posts a payload-1 change to the main thread
 * so only the status is rebound. removeItemAt deletes a record, and also its header when that day
 * is left empty. Tapping opens a file detail screen for plain files or an image viewer for the
 * other row types, and long clicks go to longClickListener.
 */
package com.jalberio.im.component.download

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import app.imageviewer.ImageViewerBuilder
import app.res2.LayoutRes2
import logging.Logger
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.download.viewholder.DateHeaderViewHolder
import com.jalberio.im.component.download.viewholder.DownloadItemViewHolder
import com.jalberio.im.component.download.viewholder.FileDownloadItemViewHolder
import com.jalberio.im.component.download.viewholder.ImageDownloadItemViewHolder
import com.jalberio.im.component.download.viewholder.MusicDownloadItemViewHolder
import com.jalberio.im.component.download.viewholder.VideoDownloadItemViewHolder
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.detail.FileDetailActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.extension.runInBackground
import com.jalberio.im.component.utils.extension.hasValidSize
import com.jalberio.im.core.BaseActivity
import java.util.Collections
import java.util.Date

class DownloadsListAdapter(private val fragment: DownloadsListFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Wraps either a Date, which becomes a header row, or a DownloadsListItemData, which becomes a
     * record row; every other method tells the two apart by checking the runtime type of item.
     */
    class ListItem(val item: Any)

    // Synchronized, so the worker's refresh pass can copy it whole while the main thread edits it.
    val items: MutableList<ListItem> = Collections.synchronizedList(mutableListOf())

    /**
     * Optional; when it is null, a long click still returns true, so the click is consumed and
     * nothing else happens.
     */
    var longClickListener: OnItemLongClickListener? = null

    /**
     * Set from the parent each time a holder is created.
     */
    private var context: Context? = null

    /**
     * TYPE_GIF and TYPE_IMAGE share one holder class; the holder's filterType, set at bind, is
     * what tells them apart.
     */
    companion object {
        private const val SPAN_COUNT = 8
        private var TYPE_DATE_HEADER = 1
        private var TYPE_FILE = 0
        private var TYPE_VIDEO = 2
        private var TYPE_MUSIC = 3
        private var TYPE_GIF = 4
        private var TYPE_IMAGE = 5

        /**
         * Exposes the plain-file view type to outside callers.
         */
        fun getFileViewType(): Int = TYPE_FILE
    }

    interface OnItemLongClickListener {

        fun onItemLongClick(data: DownloadsListItemData, position: Int, view: View?)

    }

    // Inserts a date header before the first item of each day.
    private fun generateDateHeaders(dataList: List<DownloadsListItemData>) {
        // Headers compare only neighbouring records, so records of one day must be adjacent;
        // otherwise that day gets more than one header. For example, stamps of day 1, day 1 and
        // day 2 give [H1, a, b, H2, c].
        val size = dataList.size
        for (i in 0 until size) {
            val item = dataList[i]
            if (i == 0) {
                // A missing timestamp makes the header show the current time.
                items.add(ListItem(Date(item.timeStamp ?: System.currentTimeMillis())))
            } else {
                val last = dataList[i - 1]
                if (!DateFormatter.isSameDay(item.timeStamp, last.timeStamp)) {
                    items.add(ListItem(Date(item.timeStamp ?: System.currentTimeMillis())))
                }
            }
            // Appends without clearing, so the caller must empty items first, as submitList does.
            items.add(ListItem(item))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(dataList: List<DownloadsListItemData>?) {
        // A null list is ignored and the current rows stay on screen.
        if (dataList == null) return

        items.clear()
        generateDateHeaders(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Besides choosing a view type, this writes a numeric code into data.type: 4 for music, 3 for
     * video, 2 for a GIF with a valid preview size, 1 for a GIF without one, and -1 otherwise.
     * Only names ending in .gif reach the image holder; every other non-audio, non-video name is
     * shown as a plain file.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = items[position]
        val data = entity.item
        if (data is DownloadsListItemData) {
            if (FeedFileTypeUtils.isMusicFile(data.name)) {
                data.type = 4
                return TYPE_MUSIC
            } else if (FeedFileTypeUtils.isVideoFile(data.name)) {
                data.type = 3
                return TYPE_VIDEO
            } else {
                if (isGif(data)) {
                    if (hasValidSize(data.hint?.preview?.width, data.hint?.preview?.height)) {
                        data.type = 2
                        return TYPE_IMAGE
                    }
                    data.type = 1
                    return TYPE_GIF
                }
                data.type = -1
                return TYPE_FILE
            }
        }
        // Any item that is not a DownloadsListItemData is treated as a Date header.
        return TYPE_DATE_HEADER
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    fun refreshDownloadStates(): Boolean {
        // The main thread may replace or shorten the list meanwhile, so this pass reads a copy.
        val snapshot = ArrayList(items)
        val size = snapshot.size
        // Stays true only if no record was updated during the pass. A false result means at least
        // one state changed, so the caller can tell whether another pass is needed.
        var isRefreeshDone = true
        for (i in 0 until size) {
            // Ends the pass early once the app is flagged invalid; records already updated still
            // count toward the result.
            if (AppStatusManager.isAppInvalid()) {
                break
            }
            val entity = snapshot[i]
            if (entity.item is Date) {
                continue
            }

            val item = entity.item as DownloadsListItemData
            // Records already marked as done are skipped and never queried again.
            if (item.refreshDoneListItem) {
                continue
            }

            // Every record that is not done must carry a hash; a null hash throws here.
            val hash = item.hash!!
            val fileDownloadInfo = DownloadRepository.fetchDownloadInfoByHash(hash)
            // A record with no stored download info is skipped and leaves isRefreeshDone
            // unchanged.
            if (fileDownloadInfo == null) {
                continue
            }

            item.state = fileDownloadInfo.state
            item.info = fileDownloadInfo

            Logger.d("download check task, index:[$i], completed?:[${item.refreshDoneListItem}], state:[${fileDownloadInfo.state}]")

            // Adapter notifications must run on the main thread, which looks the entry up again, as
            // it may have moved or left the list since. Payload 1 makes the bind step refresh only
            // the status.
            Handler(Looper.getMainLooper())
                .post {
                    val index = items.indexOf(entity)
                    if (index >= 0) notifyItemProgress(this, index)
                }
            // Each updated record adds a 100 ms pause, so a pass that updates ten records takes at
            // least a second.
            Thread.sleep(100)
            isRefreeshDone = false
        }
        return isRefreeshDone
    }

    fun isGif(fileData: DownloadsListItemData): Boolean {
        val name = fileData.name
        return name?.lowercase()?.endsWith(".gif") ?: false
    }

    /**
     * Index 0 is always a header, so the record cases below start at index 1.
     */
    fun removeItemAt(index: Int) {
        // removes the item, and its date header too when no other item of that day is left
        val entity = items[index]
        if (entity.item is Date) {
            return
        }

        // With only [H, A] left, removing A empties the whole list.
        if (index == 1 && items.size == 2) {
            // only one header and one item left
            items.clear()
            notifyDataSetChanged()
            return
        }

        if (items.size > 2) {
            // A record in the middle keeps its header if a record sits directly before or after
            // it. Otherwise it is that day's only record, and it is removed together with the
            // header at index-1. The rows after it are rebound so the positions captured by their
            // long-click handlers stay current.
            if (index > 0 && index < items.size - 1) {
                val prev = this.items[index - 1]
                if (prev.item is DownloadsListItemData) {
                    items.remove(entity)
                    notifyItemRemoved(index)
                    notifyItemRangeChanged(index, items.size - index)
                } else if (items[index + 1].item is DownloadsListItemData) {
                    items.remove(entity)
                    notifyItemRemoved(index)
                    notifyItemRangeChanged(index, items.size - index)
                } else {
                    // For example, with [H1, A, H2, B], removing index 1 takes H1 and A, reports
                    // positions 0 and 1 as removed, and then rebinds the 2 remaining rows from 0.
                    items.remove(prev)
                    items.remove(entity)
                    this.notifyItemRangeRemoved(index - 1, 2)
                    notifyItemRangeChanged(index - 1, items.size - index + 1)
                }
            } else if (index == items.size - 1) {
                // The last day's only entry takes its header with it.
                val prev = items[index - 1]
                if (prev.item is Date) {
                    items.remove(prev)
                    items.remove(entity)
                    notifyItemRangeRemoved(index - 1, 2)
                    return
                }
                items.remove(entity)
                notifyItemRemoved(index)
                notifyItemRangeChanged(index, items.size - index)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Delegates with an empty payload list, which always means a full bind.
        onBindViewHolder(holder, position, ArrayList<Any>().toMutableList())
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // An empty payload list means a full bind. Payload 1, posted by refreshDownloadStates
        // through notifyItemProgress, only refreshes the status of a record row.
        if (payloads.isEmpty()) {
            val viewType = getItemViewType(position)
            if (viewType == TYPE_DATE_HEADER) {
                val entity = items[position]
                val data = entity.item as Date
                (holder as DateHeaderViewHolder).onBind(data)
                return
            }
            val data = items[position]
            val itemData = data.item as DownloadsListItemData
            // The record is also kept in the view's tag, so code holding only the view can reach
            // it.
            holder.itemView.tag = itemData
            val itemHolder = holder as DownloadItemViewHolder
            val itemView = holder.itemView
            if (viewType == TYPE_FILE) {
                itemView.setOnClickListener { view -> onFileItemClick(holder, itemData, view) }
            } else {
                itemView.setOnClickListener { view -> onImageItemClick(itemData, holder, view) }
            }
            // The lambda captures the position at bind time, which is why removeItemAt rebinds the
            // rows that follow a removal.
            holder.itemView.setOnLongClickListener { view ->
                onItemLongClick(
                    this,
                    itemData,
                    position,
                    view
                )
            }
            // filterType has to be set before bindData, so the shared image holder knows whether
            // it is showing a GIF or an image.
            itemHolder.filterType = viewType
            itemHolder.bindData(itemData)
            itemHolder.updateStatus(itemData)
        } else if (payloads[0] == 1) {
            val itemData = items[position].item as DownloadsListItemData
            val itemHolder = holder as DownloadItemViewHolder
            itemHolder.updateStatus(itemData)
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // Kept from the latest parent; it is overwritten on each call.
        context = parent.context

        if (viewType == TYPE_FILE) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_files_downloads_list, parent, false)
            return FileDownloadItemViewHolder(inflate, fragment.from)
        } else if (viewType == TYPE_VIDEO) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_files_video_downloads_list, parent, false)
            return VideoDownloadItemViewHolder(inflate, fragment.from)
        } else if (viewType == TYPE_MUSIC) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_files_music_downloads_list, parent, false)
            return MusicDownloadItemViewHolder(inflate, fragment.from)
        } else if (viewType == TYPE_GIF || viewType == TYPE_IMAGE) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_files_image_downloads_list, parent, false)
            return ImageDownloadItemViewHolder(inflate, fragment.from)
        }
        // Every view type not matched above is given a date header.
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_greetings_date_header, parent, false)
        return DateHeaderViewHolder(view)
    }

}

private fun onItemLongClick(
    it_adapter: DownloadsListAdapter,
    it_itemData: DownloadsListItemData,
    it_adapterPos: Int,
    it_retView: View?
): Boolean {
    // A missing listener still consumes the long click because true is returned.
    if (it_adapter.longClickListener != null) {
        it_adapter.longClickListener!!.onItemLongClick(it_itemData, it_adapterPos, it_retView)
    }
    return true
}

private fun onFileItemClick(
    it_viewHolder: RecyclerView.ViewHolder,
    it_itemData: DownloadsListItemData,
    it_retView: View?
) {
    // Uses the holder's own view context to open the detail screen for this record.
    val context = it_viewHolder.itemView.context
    FileDetailActivity.startFileDetail(context, it_itemData)
}

private fun onImageItemClick(
    it_itemData: DownloadsListItemData,
    it_viewHolder: RecyclerView.ViewHolder,
    it_retView: View
) {
    // Toggles the record's download task on a background thread while the viewer opens at once.
    runInBackground {
        toggleDownloadTask(it_itemData)
    }

    // Removing the cached view first and then putting the new one means the viewer for this id
    // always finds the view of the row that was just tapped.
    ViewerCache.getCache("key_download").remove(it_itemData.id())
    ViewerCache.getCache("key_download").put(it_itemData.id(), (it_viewHolder as DownloadItemViewHolder).getViewerImageView())

    // The tapped view's context must be a BaseActivity; any other context makes this cast throw.
    ImageViewerBuilder.createDownloadViewer(it_retView.context as BaseActivity, it_itemData).show()
}

private fun toggleDownloadTask(data: DownloadsListItemData) {
    // Passes the record's hash with false to the repository toggle; the flag's meaning is defined
    // by the repository.
    DownloadRepository.toggleDownloadTask(data.hash, false)
}

private fun notifyItemProgress(
    adapter: DownloadsListAdapter,
    position: Int
) {
    // Payload 1 leads onBindViewHolder to call only updateStatus, which avoids a full rebind of
    // the row.
    adapter.notifyItemChanged(position, 1)
}
