/*
 * Renders one download entry in the downloads list and lets the user pause or resume it. onBind
 * sets the name and wires a debounced tap on the progress widget. The tap calls
 * DownloadRepository.toggleDownloadTask for the item's hash, then posts a check-task event on
 * LiveEventBus. updateProgress is called separately and turns the item's info (sizes and state)
 * into detail text, a DownloadProgress state code and progress value, and the visibility of a
 * circular spinner. When from is 2, onBind shows only the formatted size. Subclasses can add views
 * and supply an image view through getViewerImageView.
 */
package com.jalberio.im.component.download.viewholder

import Peers.DownloadPathMode
import Peers.DownloadState
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.DownloadsListAdapter
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.AbsViewHolder
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.mltDownloadRatio
import com.jalberio.im.component.utils.extension.mltFileProcess
import com.jalberio.im.component.utils.extension.isDownloadItemReady
import com.jalberio.im.component.utils.extension.setInVisible
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setVisible

import timber.log.Timber

/**
 * from selects the display mode: 2 makes onBind hide both progress views and show the size, and
 * any other value leaves their visibility as it is.
 */
abstract class BaseDownloadItemViewHolder(itemView: View, var from: Int = 1) :
    AbsViewHolder<DownloadsListItemData>(
        itemView
    ) {



    /**
     * Starts as the adapter's file view type and can be reassigned.
     */
    var type:Int= DownloadsListAdapter.getFileViewType()


    val fileName: TextView = itemView.findViewById(ResourceIds.tv_item_downloads_list_name)
    val fileDetail: TextView = itemView.findViewById(ResourceIds.tv_item_downloads_list_detail)

    val downloadProgress: DownloadProgress =
        itemView.findViewById(ResourceIds.iv_item_downloads_list_state_progress)

    val downloadProgressCircle: ProgressBar =
        itemView.findViewById(ResourceIds.iv_item_downloads_list_state_progress_circle)

    override fun onBind(data: DownloadsListItemData) {
        fileName.text = data.name
        // The lambda reads data.state when the view is tapped, not at bind time. PAUSED or FAILED
        // resumes the task, ACTIVE pauses it, and any other state leaves it alone. A null hash is
        // passed as an empty string.
        downloadProgress.setOnDebouncedClickListener {
            when (data.state) {
                DownloadState.PAUSED, DownloadState.FAILED -> {
                    DownloadRepository.toggleDownloadTask(
                        data.hash ?: "",
                        pause = false
                    )
                }
                DownloadState.ACTIVE -> {
                    DownloadRepository.toggleDownloadTask(
                        data.hash ?: "",
                        pause = true
                    )
                }
                else -> {
                }
            }
            // Posted after every tap, whatever the state, so listeners of this key are notified
            // even when no task was toggled.
            LiveEventBus.get("event_launch_download_list_check_task", Boolean::class.java).post(true)
        }
        // In mode 2 the row is static: the size comes from formatBinarySize and no progress widget
        // is shown. A later updateProgress call still changes these views, because it does not
        // check from.
        if(from==2){
            fileDetail.setVisible(true)
            downloadProgress.setVisible(false)
            downloadProgressCircle.setVisible(false)
            fileDetail.text = FileCacheManager.formatBinarySize(data.size)
        }
    }

    /**
     * Returns at once on a null hash. Otherwise each state branch sets the detail text, a numeric
     * DownloadProgress state and the spinner visibility. STATIONARY only logs, and ALL changes
     * nothing.
     */
    fun updateProgress(data: DownloadsListItemData) {
        val info = data.info
        data.hash ?: return
        // Missing info is shown like the MISSING state, with the deleted-source text, state code 5
        // and zero progress, and the method then returns.
        if (info == null) {
            fileDetail.text = itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
            downloadProgress.setVisible(true)
            downloadProgressCircle.setVisible(false)
            downloadProgress.state = 5
            downloadProgress.progress = 0
        }
       info?: return
        val availableSize = info.availSize
        val totalSize = info.totalSize
        // When isDownloadItemReady holds, the reported state is overwritten with COMPLETED, so the
        // COMPLETED branch below runs.
        if (data.isDownloadItemReady()) {
            info.state = DownloadState.COMPLETED
        }
        when (info.state) {
            DownloadState.STATIONARY -> {
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + info.availSize * 100 / info.totalSize
                        + "%] osne_download_stationary"
                )
            }
            DownloadState.CONNECTING -> {
                // the total size may still be unknown (0) while connecting
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + (if (info.totalSize > 0) info.availSize * 100 / info.totalSize else 0)
                        + "%] osne_download_pending"
                )
                // The ratio text appears only when the total is known. For example, availSize 50
                // and totalSize 200 logs 25% and shows the ratio plus the connecting label, while
                // totalSize 0 logs 0% and shows the label alone.
                if (info.totalSize > 0) {
                    fileDetail.text =
                        mltDownloadRatio(info.availSize, info.totalSize) + " " + itemView.context.getString(
                            StringResourceIds.FILES_CONNECTING
                        )
                } else {
                    fileDetail.text =
                        itemView.context.getString(StringResourceIds.FILES_CONNECTING)
                }
                downloadProgress.visibility = View.VISIBLE
                // State code 7 is used only here. The bar is then passed to setInVisible(true) and
                // the circular spinner is made visible; no other branch turns the spinner on.
                downloadProgress.state = 7
                downloadProgress.progress = info.availSize.mltFileProcess(info.totalSize)


                downloadProgress.setInVisible(true)
                downloadProgressCircle.setVisible(true)
            }
            DownloadState.PENDING -> {
                // the total size may still be unknown (0) while pending
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + (if (info.totalSize > 0) info.availSize * 100 / info.totalSize else 0)
                        + "%] osne_download_pending"
                )
                // Same size rule as connecting, but with the pending label, state code 0 and no
                // spinner.
                if (info.totalSize > 0) {
                    fileDetail.text =
                        mltDownloadRatio(info.availSize, info.totalSize) + " " + itemView.context.getString(
                            StringResourceIds.FILE_STATUS_PENDING
                        )
                } else {
                    fileDetail.text =
                        itemView.context.getString(StringResourceIds.FILE_STATUS_PENDING)
                }
                downloadProgress.visibility = View.VISIBLE
                downloadProgress.state = 0
                downloadProgress.progress = info.availSize.mltFileProcess(info.totalSize)
                downloadProgressCircle.setVisible(false)
            }
            DownloadState.FAILED -> {
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + (if (info.totalSize > 0) info.availSize * 100 / info.totalSize else 0)
                        + "%] osne_download_failed"
                )
                // Failed items keep their partial progress under state code 4 and show the
                // invalid-status label.
                fileDetail.text = itemView.context.getString(StringResourceIds.FILE_STATUS_INVALID)
                downloadProgress.visibility = View.VISIBLE
                downloadProgress.state = 4
                downloadProgress.progress = info.availSize.mltFileProcess(info.totalSize)
                downloadProgressCircle.setVisible(false)

            }
            DownloadState.MISSING -> {
                fileDetail.text = itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
                downloadProgress.setVisible(true)
                downloadProgress.state = 5
                downloadProgress.progress = 0
                downloadProgressCircle.setVisible(false)
            }
            DownloadState.ACTIVE -> {
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + info.availSize * 100 / info.totalSize
                        + "%] osne_download_active"
                )
                fileDetail.text = mltDownloadRatio(info.availSize, info.totalSize)
                downloadProgress.visibility = View.VISIBLE
                downloadProgress.state = 0
                // With zero bytes, progress is set to 0 directly instead of calling
                // mltFileProcess.
                if (info.availSize == 0L) {
                    downloadProgress.progress = 0
                } else {
                    downloadProgress.progress = info.availSize.mltFileProcess(info.totalSize)
                }

                downloadProgressCircle.setVisible(false)
            }
            DownloadState.COMPLETED -> {
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + info.availSize * 100 / info.totalSize
                        + "%] osne_download_complete"
                )
                // Completed rows show the total size and remove the bar with GONE.
                fileDetail.text = FileCacheManager.formatBinarySize(info.totalSize)
                downloadProgress.visibility = View.GONE
                data.refreshDoneListItem = true
                // refreshDoneListItem is set on every completed refresh, but filePath is looked up
                // only while it is empty. A null lookup result becomes an empty string, so the
                // next refresh looks it up again.
                if (data.filePath.isEmpty()) {
                    val mode = if (data.from == 2) {
                        DownloadPathMode.SERVED_ONLY
                    } else {
                        DownloadPathMode.DOWNLOAD_ONLY
                    }
                    // hash!! cannot fail here because of the early return on a null hash at the
                    // top of the method.
                    data.filePath = DownloadRepository.fetchDownloadFullPath(
                        data.hash!!
                    ) ?: ""
                }
                downloadProgressCircle.setVisible(false)
            }
            DownloadState.ALL -> {
            }
            DownloadState.PAUSED -> {
                Timber.d(
                    "download mlt ui refresh[" + data.name + "]:[" + info.availSize * 100 / info.totalSize
                        + "%] osne_download_paused"
                )
                // Paused rows append the stopped label to the ratio and use state code 2, with the
                // same zero-byte rule as ACTIVE.
                fileDetail.text = mltDownloadRatio(info.availSize, info.totalSize) + " " + itemView.context.getString(
                    StringResourceIds.FILE_STATUS_STOPPED
                )
                downloadProgress.visibility = View.VISIBLE
                downloadProgress.state = 2
                if (info.availSize == 0L) {
                    downloadProgress.progress = 0
                } else {
                    downloadProgress.progress = info.availSize.mltFileProcess(info.totalSize)
                }

                downloadProgressCircle.setVisible(false)
            }
        }
    }

    /**
     * These RecyclerView lifecycle hooks are empty, and subclasses may override them.
     */
    override fun onBindRecyclerView(recyclerView: RecyclerView) {}


    override fun onViewAttachedToWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
    }

    override fun onViewDetachedFromWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
    }

    /**
     * Returns null by default; subclasses that hold an image view return it here.
     */
    open fun getViewerImageView():ImageView?{
        return null
    }


}
