/*
 * Fills one row of the downloads list from a DownloadsListItemData and turns its progress widget
 * into a control for that download. bindData sets the name, makes the progress widget call
 * toggleDownload, and in display mode 2 shows only the file size with both progress widgets
 * hidden. updateStatus reads data.info and maps each DownloadState to detail text, a progress
 * state and a percent. It also writes back into the item: it may set info.state to COMPLETE, set
 * refreshDoneListItem and fill filePath. toggleDownload calls DownloadRepository by hash and then
 * posts an event on LiveEventBus.
 */
package com.jalberio.im.component.download.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.DownloadsListAdapter
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.viewholder.AbsViewHolder
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.calcPercent
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.isDownloadItemReady
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import Peers.DownloadPathMode
import Peers.DownloadState
import app.res2.ResourceIds
import app.res2.StringResourceIds

/**
 * The layouts used by subclasses must contain the four ids looked up in init, with matching view
 * types. displayMode is a var, so a holder's mode can change between binds.
 */
abstract class DownloadItemViewHolder(
    view: View,
    var displayMode: Int
) :
    AbsViewHolder<Any?>(view) {
    val nameView: TextView
    val detailView: TextView
    val progressView: DownloadProgress
    val progressCircleView: ProgressBar

    /**
     * Read from DownloadsListAdapter once, when the holder is built.
     */
    var filterType = DownloadsListAdapter.getFileViewType()

    init {
        nameView = view.findViewById(ResourceIds.tv_item_downloads_list_name)
        detailView = view.findViewById(ResourceIds.tv_item_downloads_list_detail)
        progressView = view.findViewById(ResourceIds.iv_item_downloads_list_state_progress)
        progressCircleView = view.findViewById(ResourceIds.iv_item_downloads_list_state_progress_circle)
    }

    /**
     * Returns null here; a subclass can override it to expose an image view.
     */
    open fun getViewerImageView(): ImageView? {
        return null
    }

    open fun bindData(data: DownloadsListItemData) {
        nameView.text = data.name
        // The handler is set again on every bind and captures that bind's data, so a tap acts on
        // the item most recently bound.
        progressView.invokeThrottled {
            toggleDownload(data)
        }
        // Any mode other than 2 stops here and leaves the detail and progress views for
        // updateStatus to fill.
        if (displayMode != 2) {
            return
        }

        detailView.setVisibleIf(true)
        progressView.setVisibleIf(false)
        progressCircleView.setVisibleIf(false)
        detailView.text = FileCacheManager.formatBinarySize(data.size)
    }

    /**
     * Items with a null hash are skipped, and nothing on the row changes. Because of this early
     * return, data.hash!! in the COMPLETE branch is reached only with a non-null hash.
     */
    fun updateStatus(data: DownloadsListItemData) {
        val info = data.info
        if (data.hash == null) {
            return
        }
        // A missing info record is shown the same way as the SOURCE_MISSING state: progress state
        // 5 at 0 percent, with the spinner hidden.
        if (info == null) {
            //缺源
            detailView.text = itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
            progressView.setVisibleIf(true)
            progressCircleView.setVisibleIf(false)
            progressView.state = 5
            progressView.progressDP = 0
            return
        }
        val totalSize = info.totalSize
        val availSize = info.availSize
        //总大小未知时不计算百分比
        val scale = if (totalSize != 0L) availSize * 100 / totalSize else 0L
        // This writes into the info object held by the item, so the forced COMPLETE state stays
        // after this call.
        if (data.isDownloadItemReady()) {
            info.state = DownloadState.COMPLETE
        }

        when (info.state) {
            DownloadState.PAUSED -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_paused")
                //已暂停
                detailView.text = "${formatProgress(
                    info.availSize,
                    info.totalSize
                )}" +
                        " ${itemView.context.getString(StringResourceIds.FILE_STATUS_STOPPED)}"
                progressView.visibility = View.VISIBLE
                // Each branch sets its own value: PAUSED uses stateDP 2, ACTIVE and PENDING use 0,
                // FAILED uses 4. SOURCE_MISSING and CONNECTING set state to 5 and 7 instead.
                progressView.stateDP = 2
                // When nothing has downloaded yet, the percent is set to 0 directly and
                // calcPercent is not called.
                if (info.availSize == 0L) {
                    progressView.progressDP = 0
                } else {
                    progressView.progressDP = calcPercent(info.availSize, info.totalSize)
                }
                progressCircleView.setVisibleIf(false)
            }
            DownloadState.ACTIVE -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_active")
                //下载中
                detailView.text =
                    formatProgress(info.availSize, info.totalSize)
                progressView.visibility = View.VISIBLE
                progressView.stateDP = 0
                if (info.availSize == 0L) {
                    progressView.progressDP = 0
                } else {
                    progressView.progressDP = calcPercent(info.availSize, info.totalSize)
                }
                progressCircleView.setVisibleIf(false)
            }
            // No view is changed here, so the row keeps whatever an earlier bind or update showed.
            DownloadState.REMOVED -> {
            }
            DownloadState.COMPLETE -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_complete")
                //下载完成
                detailView.text =
                    FileCacheManager.formatBinarySize(info.totalSize)
                progressView.visibility = View.GONE
                // Marks the item as having reached the completed display.
                data.refreshDoneListItem = true

                // The path is looked up only while filePath is empty. An item with from == 2 uses
                // SERVED_ONLY, and any other value uses DOWNLOAD_ONLY. A null result is stored as
                // an empty string, so the lookup runs again on the next update.
                if (data.filePath.isEmpty()) {
                    val mode = if (data.from == 2) {
                        DownloadPathMode.SERVED_ONLY
                    } else {
                        DownloadPathMode.DOWNLOAD_ONLY
                    }
                    data.filePath =
                        DownloadRepository.fetchDownloadFullPath(data.hash!!, mode) ?: ""
                }
                progressCircleView.setVisibleIf(false)
            }
            DownloadState.FAILED -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_failed")
                //下载失败
                detailView.text = itemView.context.getString(StringResourceIds.FILE_STATUS_INVALID)
                progressView.visibility = View.VISIBLE
                progressView.stateDP = 4
                // Unlike PAUSED and ACTIVE, this branch calls calcPercent even when availSize is
                // 0.
                progressView.progressDP = calcPercent(info.availSize, info.totalSize)
                progressCircleView.setVisibleIf(false)
            }
            DownloadState.SOURCE_MISSING -> {
                //缺源
                detailView.text = itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
                progressView.setVisibleIf(true)
                progressView.state = 5
                progressView.progressDP = 0
                progressCircleView.setVisibleIf(false)
            }
            DownloadState.PENDING -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_pending")
                //等待下载
                if (info.totalSize > 0) {
                    detailView.text =
                        formatProgress(info.availSize, info.totalSize) +
                                " ${itemView.context.getString(StringResourceIds.FILE_STATUS_PENDING)}"
                } else {
                    detailView.text = itemView.context.getString(StringResourceIds.FILE_STATUS_PENDING)
                }
                progressView.visibility = View.VISIBLE
                progressView.stateDP = 0
                progressView.progressDP = calcPercent(info.availSize, info.totalSize)
                progressCircleView.setVisibleIf(false)
            }
            DownloadState.CONNECTING -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_pending")
                if (info.totalSize > 0) {
                    detailView.text =
                        formatProgress(info.availSize, info.totalSize) +
                                " ${itemView.context.getString(StringResourceIds.FILES_CONNECTING)}"
                } else {
                    detailView.text = itemView.context.getString(StringResourceIds.FILES_CONNECTING)
                }
                progressView.visibility = View.VISIBLE
                // This is the only branch that shows the circular spinner, and it shows it
                // together with the progress view.
                progressView.state = 7
                progressView.progressDP = calcPercent(info.availSize, info.totalSize)
                progressView.setInvisibleOrVisible(true)
                progressCircleView.setVisibleIf(true)
            }
            // This branch only logs; the views keep their previous contents.
            DownloadState.STATIONARY -> {
                Logger.d("download mlt ui refresh[${data.name}]:[${scale}%] osne_download_stationary")
                //驻留
            }
            else -> {
            }
        }
    }

    /**
     * All four lifecycle hooks do nothing here.
     */
    override fun onBindRecyclerView(recyclerView: RecyclerView) {
    }

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {
    }

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
    }


    companion object {
        /**
         * The branch is chosen from data.state, not from data.info.state, which updateStatus may
         * have changed. ACTIVE passes true, PAUSED and FAILED pass false, and a null hash is sent
         * as an empty string.
         */
        fun toggleDownload(data: DownloadsListItemData) {
            when (data.state) {
                DownloadState.PAUSED -> {
                    DownloadRepository.toggleDownloadTask(data.hash?:"", false)
                }
                DownloadState.ACTIVE -> {
                    DownloadRepository.toggleDownloadTask(data.hash?:"", true)
                }
                DownloadState.FAILED -> {
                    DownloadRepository.toggleDownloadTask(data.hash?:"", false)
                }
                else -> {}
            }

            // The event is posted after every call, including for states that make no repository
            // call.
            LiveEventBus.get("event_launch_download_list_check_task", Boolean::class.java)
                .post(true)
        }
    }
}
