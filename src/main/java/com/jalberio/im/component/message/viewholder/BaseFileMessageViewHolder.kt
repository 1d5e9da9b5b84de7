/*
 * Shows the transfer state of a file message through a set of optional views: a horizontal bar, a
 * DownloadProgress badge, a circular spinner, tip texts and a cloud mark. onBind calls the
 * superclass and then initBaseBehavior, which uses isMltMessage to choose one of two paths. The
 * non-MLT path works from downloadState and uploadState progress values, with 0 to 999 as the
 * in-progress range and 1000 as the top. The MLT path works from the mltInfo sizes and its
 * DownloadState. Both refresh methods end in refreshSpecial unless they return early, and
 * refreshSpecial, downloadHvsCompleted and downloadMltCompleted are empty hooks that subclasses
 * can override.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.ResourceIds
import app.res2.StringResourceIds

import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.commonui.progress.HorizontalProgressBar
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.runOnMainThread
import com.jalberio.im.component.utils.extension.getFileSize
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isMessageFileComplete
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.FileCacheManager

import kotlinx.coroutines.Job

import kotlin.math.roundToInt
import kotlin.ranges.IntRange

import Peers.AppConstants
import Peers.DownloadState

import unnamed.LoginRepository

/**
 * Each view field below is looked up by id and may be null when the layout lacks that view, so
 * every access uses a safe call or is checked first.
 */
abstract class BaseFileMessageViewHolder(itemView: View, messageListViewModel: Any?) :
    BaseMessageViewHolder(itemView, messageListViewModel) {
    companion object {
        /**
         * Used only on the MLT branch of initBaseBehavior; it is private, so subclasses reach only
         * setNormalBackground.
         */
        private fun setWarningBackground(baseFileMessageViewHolder: BaseFileMessageViewHolder) {
            baseFileMessageViewHolder.itemView.setBackgroundColor(Color.parseColor("#33FBBB6C"))
        }

        /**
         * JvmStatic with protected visibility lets Java and Kotlin subclasses call it like a
         * static helper of the holder.
         */
        @JvmStatic
        protected fun setNormalBackground(baseFileMessageViewHolder: BaseFileMessageViewHolder) {
            baseFileMessageViewHolder.itemView.setBackgroundColor(Color.parseColor("#334CBD98"))
        }
    }

    private var updateTask: Job? = null
    /**
     * The badge's state codes are plain integers set throughout this class; progressDP holds the
     * MLT percentage, while progress holds the rounded upload percentage.
     */
    val downloadProgress: DownloadProgress? =
        itemView.findViewById<View>(ResourceIds.dp_msg_list_item_progress) as DownloadProgress?

    val circleProgress: ProgressBar? =
        itemView.findViewById<View>(ResourceIds.pb_msg_list_item_progress_circle) as ProgressBar?
    val progressContainer: View? =
        itemView.findViewById(ResourceIds.dp_msg_list_item_progress_container)
    val tips: TextView? = itemView.findViewById<View>(ResourceIds.tv_msg_list_item_tips) as TextView?

    val bottomTips: TextView? = itemView.findViewById<View>(ResourceIds.bottom_tips) as TextView?

    val horizontalProgress: HorizontalProgressBar? =
        itemView.findViewById<View>(ResourceIds.hpb_msg_list_item_file) as HorizontalProgressBar?

    val cloudMarkIcon: View? = itemView.findViewById(ResourceIds.iv_msg_cloud_mark)
    /**
     * Resets the views for a newly bound message and then hands off to the upload, download or MLT
     * refresh. Only the background change goes through runOnMainThread; every other view change
     * runs on the calling thread.
     */
    private fun initBaseBehavior(message: Message) {
        cloudMarkIcon?.setVisibleIf(false)
        if (!message.isMltMessage()) {
            runOnMainThread {
                setNormalBackground(this)
            }
            message.isSendingMessage
            bottomTips?.setVisibleIf(false)
            circleProgress?.setVisibleIf(false)
            // A null downloadState fails this check and passes the else-if, so a message with no
            // download record takes the download-progress path.
            if (message.downloadState?.progress == 1000) {
                // An upload progress of -2 on a fully downloaded message returns here whether or
                // not the file is complete, so neither upload nor download refresh runs. An
                // incomplete file keeps whatever views the holder last showed.
                if (message.uploadState?.progress == -2) {
                    if (message.isMessageFileComplete) {
                        horizontalProgress?.setProgress(0, false)
                        downloadProgress?.setVisibleIf(false)
                        horizontalProgress?.setInvisibleOrVisible(true)
                        tips?.setVisibleIf(false)
                    }
                    return
                }
                // Any other upload progress, including a null uploadState, is rendered by
                // updateUploadProgressHvs.
                updateUploadProgressHvs(message)
            } else if (message.downloadState?.progress != 1000) {
                updateDownloadProgressHvs(message)
            }
        } else {
            runOnMainThread {
                setWarningBackground(this)
            }
            bottomTips?.setVisibleIf(true)
            // If the file is already on disk, the transfer views are reset, and bottomTips stays
            // visible only while the message is still sending.
            if (message.isMessageFileAvailable()) {
                horizontalProgress?.setProgress(0, false)
                horizontalProgress?.setInvisibleOrVisible(true)
                downloadProgress?.setVisibleIf(false)
                tips?.setVisibleIf(false)
                bottomTips?.setVisibleIf(message.isSendingMessage)
            } else {
                // Without mltInfo there are no sizes to compute a percentage from, so the badge is
                // set directly. A deleted file gets state 5; otherwise it gets state 2 with
                // progressDP fixed at 100.
                if (message.mltInfo == null) {
                    if (message.content?.dataFileMlt?.deleted == true) {
                        downloadProgress?.setVisibleIf(true)
                        circleProgress?.setVisibleIf(false)
                        downloadProgress?.state = 5
                        horizontalProgress?.setProgress(0, false)
                        horizontalProgress?.visibility = View.INVISIBLE
                        tips?.setInvisibleOrVisible(true)
                    } else {
                        horizontalProgress?.setProgress(0, false)
                        horizontalProgress?.visibility = View.INVISIBLE
                        downloadProgress?.setVisibleIf(true)
                        downloadProgress?.progressDP = 100
                        downloadProgress?.state = 2
                        tips?.setInvisibleOrVisible(true)
                    }
                }
                // Only messages that carry mltInfo go through refreshUiMlt, which derives the
                // percentage from the sizes.
                if (message.mltInfo != null) {
                    updateDownloadProgressMlt(message)
                }
            }
        }
    }

    /**
     * The tips parameter shadows the tips field, so callers pick which TextView is hidden. A null
     * message or a null tips makes the call do nothing, and refreshSpecial is skipped too.
     */
    open fun refreshUiHvs(message: Message?, tips: TextView?, context: Context) {
        if (message == null || tips == null) {
            return
        }
        //process semi finish(uploading)
        val semiProgress = IntRange(-1, 999)
        // Any upload progress from -1 through 999 stops the refresh before any view changes, so a
        // download refresh cannot overwrite an upload in progress. For example 500 returns here,
        // while 1000, -2 or a null uploadState, where null is not in the range, carries on.
        if (message.uploadState?.progress in semiProgress)
            return
        circleProgress?.setVisibleIf(false)
        tips.visibility = View.GONE
        // A missing downloadState counts as 0 and lands in the progress == 0 branch.
        val progress = message.downloadState?.progress ?: 0
        message.downloadState?.state
        // The warning flag wins over any progress value and forces badge state 5.
        if (message.isHvsAeWarning) {
            horizontalProgress?.setInvisibleOrVisible(true)
            downloadProgress?.state = 5
            downloadProgress?.setVisibleIf(true)
        } else {
            if (progress == -2) {
                horizontalProgress?.setInvisibleOrVisible(true)
                downloadProgress?.setVisibleIf(false)
            } else if (progress == -1) {
                horizontalProgress?.setInvisibleOrVisible(false)
                horizontalProgress?.setProgress(0, false)
                downloadProgress?.setVisibleIf(false)
            } else if (progress >= 1000) {
                horizontalProgress?.setInvisibleOrVisible(true)
                horizontalProgress?.setProgress(progress, true)
                downloadProgress?.setVisibleIf(false)
                downloadHvsCompleted(message)
            } else if (progress == 0) {
                horizontalProgress?.setInvisibleOrVisible(true)
                horizontalProgress?.setProgress(progress, true)
                downloadProgress?.setVisibleIf(false)
            } else {
                horizontalProgress?.setInvisibleOrVisible(false)
                horizontalProgress?.setProgress(progress, true)
                downloadProgress?.setVisibleIf(false)
            }
        }
        refreshSpecial(message)
    }

    open fun downloadHvsCompleted(message: Message) {}
    open fun downloadMltCompleted(message: Message) {}
    /**
     * The order matters: the superclass binds first, then initEvent, and initBaseBehavior runs
     * last so that its view states are the final ones.
     */
    override fun onBind(message: Message) {
        super.onBind(message)
        initEvent(message)
        initBaseBehavior(message)
    }

    /**
     * Unlike refreshUiHvs, this method needs all five views and the message to be non-null. It
     * touches circleProgress through the field rather than a parameter.
     */
    open fun refreshUiMlt(
        bar: HorizontalProgressBar?,
        downloadProgress: DownloadProgress?,
        progressContainer: View?,
        message: Message?,
        tips: TextView?,
        context: Context
    ) {
        if (bar == null || downloadProgress == null || progressContainer == null || message == null || tips == null) {
            return
        }
        if (!message.isMltMessage()) {
            return
        }
        // A deleted file disables the container so it can't be clicked and returns before
        // refreshSpecial, whatever mltInfo says.
        if (message.content?.dataFileMlt?.deleted == true) {
            downloadProgress.setVisibleIf(true)
            circleProgress?.setVisibleIf(false)
            downloadProgress.state = 5
            bar.setProgress(0, false)
            bar.setInvisibleOrVisible(true)
            progressContainer.isClickable = false
            progressContainer.isEnabled = false
            return
        }
        // With no mltInfo the badge gets state 2, and the call skips the run block below and goes
        // straight to refreshSpecial.
        if (message.mltInfo == null) {
            downloadProgress.setVisibleIf(true)
            circleProgress?.setVisibleIf(false)
            downloadProgress.state = 2
            bar.setProgress(0, false)
            bar.setInvisibleOrVisible(true)
        }
        message.mltInfo?.run {
            message.mltInfo.run {
                // A record marked COMPLETE whose file is no longer available is downgraded to
                // MISSING before the state is read.
                if (message.mltInfo?.state == DownloadState.COMPLETE && !message.isMessageFileAvailable()) {
                    message.mltInfo?.state = DownloadState.MISSING
                }
            }
            totalSize
            availSize
            state
            when {
                // A non-positive total returns before any percentage is computed, which keeps the
                // divisions by totalSize below from dividing by zero. This return also skips
                // refreshSpecial.
                totalSize <= 0 -> {
                    return
                }
                else -> {
                    // Any state is forced to COMPLETE once the file is available on disk. This
                    // runs after the MISSING check above, so those two rules never contradict each
                    // other for one message.
                    if (message.isMessageFileAvailable()) {
                        message.mltInfo!!.state = DownloadState.COMPLETE
                    }
                    // The raw availSize is stored here, not the percentage.
                    message.lastMltProgress = availSize.toInt()
                    // The percentage is availSize * 100 / totalSize with integer division, so 250
                    // of 1000 gives 25 and 999 of 1000 gives 99. States not listed below leave the
                    // views as they are, but still reach refreshSpecial.
                    when (state) {
                        DownloadState.COMPLETE -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_complete")
                            downloadProgress.setVisibleIf(false)
                            circleProgress?.setVisibleIf(false)
                            progressContainer.isClickable = false
                            progressContainer.isEnabled = false
                            bar.setInvisibleOrVisible(true)
                            bar.setProgress(0, false)
                            tips.setInvisibleOrVisible(true)
                            tips.text = ""
                            // Sets refreshDoneMsgList and then calls downloadMltCompleted, so
                            // subclasses see a finished download only after the views are in their
                            // done state.
                            message.refreshDoneMsgList = true
                            downloadMltCompleted(message)
                        }
                        // Paused, active and pending downloads keep the container clickable and
                        // pass the percentage to the badge. Paused takes its text from
                        // itemView.context, while the other states use the context parameter.
                        DownloadState.PAUSED -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_paused")
                            downloadProgress?.setVisibleIf(true)
                            circleProgress?.setVisibleIf(false)
                            downloadProgress.progressDP = (availSize * 100 / totalSize).toInt()
                            downloadProgress.state = 2
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                            tips.text =
                                itemView.context.getString(StringResourceIds.FILE_STATUS_STOPPED);
                        }
                        DownloadState.ACTIVE -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_active")
                            downloadProgress?.setVisibleIf(true)
                            circleProgress?.setVisibleIf(false)
                            downloadProgress.progressDP = (availSize * 100 / totalSize).toInt()
                            downloadProgress.state = 1
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                        }
                        DownloadState.PENDING -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_pending")
                            downloadProgress?.setVisibleIf(true)
                            circleProgress?.setVisibleIf(false)
                            downloadProgress.progressDP = (availSize * 100 / totalSize).toInt()
                            downloadProgress.state = 1
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                            tips.text = context.getString(StringResourceIds.FILE_STATUS_PENDING);
                        }
                        // Connecting shows the spinner and badge state 7 without setting a
                        // percentage.
                        DownloadState.CONNECTING -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_connect")
                            downloadProgress.setInvisibleOrVisible(true)
                            circleProgress?.setVisibleIf(true)
                            downloadProgress.state = 7
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                            tips.text =
                                context.getString(StringResourceIds.FILES_CONNECTING);
                        }
                        DownloadState.FAILED -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_failed")
                            downloadProgress?.setVisibleIf(true)
                            circleProgress?.setVisibleIf(false)
                            downloadProgress?.state = 4
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                            tips.text = context.getString(StringResourceIds.FILE_STATUS_INVALID);
                        }
                        // A missing file sent by this user from this same device is flagged as
                        // deleted on data's content and gets badge state 5. Any other missing file
                        // gets state 2.
                        DownloadState.MISSING -> {
                            Logger.d("download mlt ui refresh[" + message.content?.dataFileMlt?.desc?.name + "]:[" + (availSize * 100 / totalSize) + "%] osne_download_missing")
                            circleProgress?.setVisibleIf(false)
                            if (message.sender == AppConstants.SENDER_SELF && message.content?.dataFileMlt?.device == LoginRepository.deviceId) {
                                data?.content?.dataFileMlt?.deleted = true
                                downloadProgress?.setVisibleIf(true)
                                downloadProgress?.state = 5
                            } else {
                                downloadProgress?.setVisibleIf(true)
                                downloadProgress?.state = 2
                            }
                            progressContainer.isClickable = true
                            progressContainer.isEnabled = true
                            bar.setInvisibleOrVisible(true)
                            tips.setInvisibleOrVisible(true)
                        }
                    }
                }
            }
        }
        refreshSpecial(message)
    }

    /**
     * Empty by default; it runs at the end of both refresh methods when they don't return early.
     */
    open fun refreshSpecial(message: Message) {

    }

    private fun initEvent(message: Message) {
    }

    open fun updateVoicePlaying(message: Message) {}
    open fun updateVoiceComplete(message: Message) {}
    /**
     * Passes the tips field and the item's context to refreshUiHvs.
     */
    open fun updateDownloadProgressHvs(message: Message) {
        refreshUiHvs(message, tips, itemView.context)
    }

    open fun updateDownloadProgressMlt(message: Message) {
        refreshUiMlt(
            horizontalProgress,
            downloadProgress,
            progressContainer,
            message,
            tips,
            itemView.context
        )
    }

    /**
     * Acts only on messages that are still sending. A P2P file smaller than four times
     * FileCacheManager.getBinaryBase() never shows the badge, whatever its upload progress.
     */
    open fun updateUploadProgressHvs(message: Message) {
        if (message.isSendingMessage) {
            if ((TransferUtils.isP2P(getFileSize(message)) && getFileSize(message) < FileCacheManager.getBinaryBase() * 4)) {
                downloadProgress?.setVisibleIf(false)
            } else {
                // A null uploadState counts as -2, which hides the badge. Values below -2 or above
                // 1000 change nothing.
                val uploadProgress = message.uploadState?.progress ?: -2
                if (uploadProgress == -1) {
                    downloadProgress?.state = 4
                    downloadProgress?.setVisibleIf(true)
                } else if (uploadProgress == -2) {
                    downloadProgress?.setVisibleIf(false)
                } else if (uploadProgress >= 0 && uploadProgress < 1000) {
                    downloadProgress?.state = 110
                    downloadProgress?.setVisibleIf(true)
                    // Maps the 0 to 999 scale to a percentage with roundToInt. For example 456
                    // becomes 45.6 and then 46, and 995 becomes 99.5 and rounds up to 100.
                    downloadProgress?.progress = (uploadProgress / 10.0f).roundToInt()
                } else if (uploadProgress == 1000) {
                    downloadProgress?.setVisibleIf(false)
                }
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {
        super.onViewDetachedFromWindow(recyclerView, holder)
    }

    /**
     * Has nothing to stop, so it is empty.
     */
    override fun stopAnimators() {}
}
