/*
 * Drives a full-screen media viewer for chat messages. It supplies one shared overlay of buttons
 * and progress tips, adds layouts to each page, and reacts to page selection, drag and release.
 * Selecting a page makes the matching processSelect method stop the previous page's work and
 * handle unsent, disappearing or AeOff messages. It then starts an Rx interval that polls the Mlt
 * download repository or the Hvs offload store, updating the page on the main thread until the
 * file is ready. process must run first, and release clears every task, job and view reference
 * when the viewer closes.
 */
package com.jalberio.im.component.message.detail

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import viewer.anim.ViewerSettings
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.ContentFileData
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.setting.MediaDataSettingActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.bindDisposableToLifecycle
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.formatPacketLossAndPing
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.formatProgressWithSpeed
import com.jalberio.im.component.utils.extension.getActivityFromView
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getDataFilePath
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.getOffloadedPath
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getTotalSize
import com.jalberio.im.component.utils.extension.hasUnknownSize
import com.jalberio.im.component.utils.extension.inflateView
import com.jalberio.im.component.utils.extension.isDisappearing
import com.jalberio.im.component.utils.extension.isFileReady
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.isUnsent
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.runOnMain
import com.jalberio.im.component.utils.extension.setClickableLinkText
import com.jalberio.im.component.utils.extension.setDebouncedClick
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.setMltSelected
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.shouldShowAeOff
import com.jalberio.im.component.utils.extension.showToastDebug
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.imageviewer.ViewerBuilder
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.widgets.PhotoView2
import com.jalberio.im.library.imageviewer.widgets.SubsamplingScaleImageView2
import com.jalberio.sdk.deso.NativeClass
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.SubsamplingViewHolder
import app.viewer.holder.VideoViewHolder
import imageviewer.IdRes
import imageviewer.ViewerViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.DownloadPriority
import Peers.DownloadState
import Peers.NativeClassHolder
import statusbar.StatusBarUtils
import viewer.MediaItem
import viewer.ViewHolderBinder
import viewer.ViewProvider
import viewer.ViewerPageListener
import app.imageviewer.ImageViewerBuilder

/**
 * Acts as lifecycle observer of the host activity and as view provider, view holder binder and
 * page listener of one viewer; process registers all four roles. Because the overlay views, polls
 * and last view holders live in fields, one instance serves one open viewer at a time.
 */
class MessageViewerCustomizer : LifecycleObserver,
    ViewProvider,
    ViewHolderBinder,
    ViewerPageListener {
    /**
     * Auto-hide countdown for the video overlay; resetTimer replaces it, and its onFinish forces
     * the overlay closed. Video recall or AeOff handling cancels and drops it, as does release.
     */
    private var timer: MessageViewerCountDownTimer? = null
    /**
     * View model scoped to the host activity; it receives the dismiss request and the QR, attach,
     * forward and download clicks.
     */
    private var viewerActions: ViewerViewModel? = null
    /**
     * Host activity set by process; release uses it to restore window colours and then sets it to
     * null.
     */
    private var activity: BaseActivity? = null

    /**
     * Polling subscriptions, one per media kind. Every processSelect method disposes all of them
     * before starting a new one, so a new selection stops the poll of the page before it.
     */
    private var videoTask: Disposable? = null
    private var musicTask: Disposable? = null
    private var imageTask: Disposable? = null

    private var subsamplingTask: Disposable? = null

    /**
     * Holders of the most recently selected pages. They are kept so their players can be reset,
     * paused or released, and so onResume can restart image polling.
     */
    private var lastVideoVH: RecyclerView.ViewHolder? = null
    private var lastMusicVH: MusicViewHolder? = null
    private var lastImageVH: PhotoViewHolder? = null

    private var lastSubsamplingVH: SubsamplingViewHolder? = null
    /**
     * Adapter position of the selected page, -1 until onPageSelected first runs; the overlay
     * buttons send it with their click events.
     */
    private var currentPosition = -1
    /**
     * Selected page's holder, read when scrolling settles to start QR detection.
     */
    private var currentViewHolder: RecyclerView.ViewHolder? = null
    private var indicatorDecor: View? = null
    private var indicator: TextView? = null
    private var pre: TextView? = null
    private var next: TextView? = null
    /**
     * Overlay root created by provideView; its alpha is the shown or hidden state that
     * toggleSurface flips between 0 and 1.
     */
    private var surface: View? = null
    private var bottomGradient: View? = null
    /**
     * Action row of the overlay: shown once the page's file is ready and hidden while it
     * downloads. It is internal, so other code in the module can reach it as well.
     */
    internal var actionsContainer: View? = null
    /**
     * QR action container; hidden on every page selection and while scrolling, shown when the
     * image is a detected QR image.
     */
    internal var qr: View? = null
    /**
     * Panel holding the Mlt progress tips; shown only while an Mlt download is unfinished.
     */
    private var detailsContainer: View? = null

    /**
     * tips1 carries size progress, with speed where applicable, and tips2 carries packet loss and
     * latency; both are written by updateTips.
     */
    private var tips1: TextView? = null
    private var tips2: TextView? = null
    private var aeTips: TextView? = null

    private var lastMessage: Message? = null
    private var countdownDisJob: Job? = null
    /**
     * Coroutine started by processImageLoading; cancelled on drag, on scroll, on page change, on
     * destroy and on release.
     */
    private var imageLoadingDetectJob: Job? = null

    /**
     * Wires this customizer into a viewer before it is shown. It caches the activity, fetches the
     * view model scoped to that activity, observes its lifecycle and registers itself on the
     * builder in three roles. The activity must be a BaseActivity, since the cast throws
     * otherwise.
     */
    fun process(activity: FragmentActivity, builder: ViewerBuilder) {
        this.activity = activity as BaseActivity
        viewerActions = ViewModelProvider(activity).get(ViewerViewModel::class.java)
        // Adding the observer here is what lets onPause, onResume and onDestroy run; release
        // removes it again.
        activity.lifecycle.addObserver(this)
        builder.setViewerPageListener(this)
        builder.setViewProvider(this)
        builder.setViewHolderBinder(this)
    }

    /**
     * Runs when the host activity is destroyed: frees the players of the last video and music
     * pages, stops their polls and cancels both coroutine jobs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Music pages use the same videoView id as video pages, so both kinds of holder are
        // released through ExoVideoView.
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.release()
        }
        lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.release()
        }
        videoTask?.dispose()
        musicTask?.dispose()
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()
        videoTask = null
        musicTask = null
        qrDetectJob = null
        imageLoadingDetectJob = null
    }

    /**
     * Pauses any player on the last video or music page while the activity is not in front.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.pause()
        }
        lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.pause()
        }
    }

    /**
     * When the activity returns, re-runs image selection for the last image page. This disposes
     * its old poll and starts a fresh one for the same message.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        lastImageVH?.let {
            processSelectImage(it)
        }
    }

    /**
     * Restarts the three-second auto-hide countdown. Cancelling first keeps one timer alive, so
     * each show pushes the hide back to a full 3000 ms.
     */
    private fun resetTimer(viewHolder: RecyclerView.ViewHolder) {
        timer?.cancel()
        timer = MessageViewerCountDownTimer(3000, 1000, viewHolder).apply { start() }
    }

    /**
     * Flips the overlay and the page's video cover between shown and hidden with 100 ms fades,
     * hiding or showing the player controls with them. Only alpha exactly 1 counts as shown: a tap
     * during a fade-out, at alpha 0.4 say, takes the else branch and fades back in. forceclose
     * always hides, and the timer uses it. Nothing happens until provideView has created the
     * surface.
     */
    private fun toggleSurface(viewHolder: RecyclerView.ViewHolder, forceclose: Boolean = false) {
        var player: PlayerControlView? =
            viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
        var videoCover: View? = viewHolder.findItemView(ResourceIds.view_video_custom_container)
        if (surface != null) {
            if (surface?.alpha == 1f || forceclose) {
                surface?.animate()?.apply {
                    alpha(0f).duration = 100
                }
                videoCover?.animate()?.apply {
                    alpha(0f).duration = 100
                }
                player?.setVisibleIf(false)
            } else {
                surface?.animate()?.apply {
                    alpha(1f).duration = 100
                }
                videoCover?.animate()?.apply {
                    alpha(1f).duration = 100
                }
                player?.setVisibleIf(true)
                // Only the show branch arms the timer. The hide branch leaves a running timer
                // alone, and when that timer finishes it forces a close with no visible change.
                resetTimer(
                    viewHolder
                )
            }
        }
    }

    /**
     * Each bind helper casts to the holder class of its media kind and lets that holder draw the
     * item; a holder of another class throws ClassCastException.
     */
    private fun bindSubsamplingItem(holder: RecyclerView.ViewHolder, data: MediaItem) {
        val glideImageHolder = holder as SubsamplingViewHolder
        glideImageHolder.bindViewer(data)
    }

    private fun bindImageItem(holder: RecyclerView.ViewHolder, data: MediaItem) {
        val glideImageHolder = holder as PhotoViewHolder
        glideImageHolder.bindViewer(data)
    }

    private fun bindVideoItem(holder: RecyclerView.ViewHolder, data: MediaItem) {
        val videoHolder = holder as VideoViewHolder
        videoHolder.bindViewer(data)
    }

    private fun bindMusicItem(holder: RecyclerView.ViewHolder, data: MediaItem) {
        val musicHolder = holder as MusicViewHolder
        musicHolder.bindViewer(data)
    }

    /**
     * Fills the two tip lines from Mlt download info for the given state; null info leaves the
     * texts as they were. Downloading shows progress with speed plus packet loss and latency.
     * Connecting and retrying show progress with speed only, and paused shows plain progress.
     * Every other state clears both lines.
     */
    private fun updateTips(state: Int, mltInfo: DownloadMltInfo?) {
        mltInfo?.let {
            when {
                state == DownloadState.DOWNLOADING -> {
                    tips1?.text =
                        formatProgressWithSpeed(it.availSize, it.totalSize, it.bandWidth)
                    tips2?.text =
                        formatPacketLossAndPing(it.packetLostRate, it.latency)
                }
                state == DownloadState.CONNECTING -> {
                    tips1?.text =
                        formatProgressWithSpeed(it.availSize, it.totalSize, it.bandWidth)
                    tips2?.text = ""
                }
                state == DownloadState.PAUSED -> {
                    tips1?.text =
                        formatProgress(it.availSize, it.totalSize)
                    tips2?.text = ""
                }
                state == DownloadState.RETRYING -> {
                    tips1?.text =
                        formatProgressWithSpeed(it.availSize, it.totalSize, it.bandWidth)
                    tips2?.text = ""
                }
                state == DownloadState.STOPPED -> {
                    tips1?.text = ""
                    tips2?.text = ""
                }
                state == DownloadState.COMPLETED -> {
                    tips1?.text = ""
                    tips2?.text = ""
                }
                state == DownloadState.FAILED -> {
                    tips1?.text = ""
                    tips2?.text = ""
                }
                else -> {
                    tips1?.text = ""
                    tips2?.text = ""
                }
            }
        }
    }

    /**
     * Download step of the video Mlt poll, run on each tick that has a hash. It looks up download
     * info by hash, stores it on the message, and starts a task when none exists or a stopped task
     * has no ready file. A file already available forces the state to COMPLETED. A completed task
     * fills mltFilePath, which isMltReady waits for.
     */
    private fun downloadVideoMlt(data: Message, notification: Notification<Long>) {
        // The hash !! relies on the hasHash filter placed before doOnEach, which drops ticks whose
        // hash is null or empty.
        val downloadMlt =
            DownloadRepository.fetchDownloadInfoByHash(
                data.content?.dataFileMlt?.metaDataInfo?.hash!!
            )
        // Assigned even when null, so the hasVideoMltSize filter that follows drops this tick
        // until the repository knows the task.
        data.mltInfo = downloadMlt
        downloadMlt.run {
            // A missing task, or a stopped task whose file is not ready, is queued and started; a
            // stopped task with a ready file is left alone.
            if (downloadMlt == null || (downloadMlt.state == DownloadState.STOPPED && !data.isFileReady())) {
                DownloadRepository.addDownloadTaskAndStart(data)
            }
            // With no task yet there is nothing to read, so the rest waits for a later tick.
            downloadMlt ?: return@run

            if (data.isMessageFileAvailable()) {

                // The file being available on disk wins over the stored task state, so a file that
                // is already present counts as finished.
                data.mltInfo!!.state = DownloadState.COMPLETED
            }
            if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                data.mltFilePath =
                    DownloadRepository.fetchDownloadFullPath(
                        data.content?.dataFileMlt?.metaDataInfo?.hash!!
                    ).orEmpty()
            }
            // The percentage only feeds the log, and a zero total gives 0 instead of dividing by
            // zero. Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
            val percent = if (downloadMlt.totalSize == 0L) 0L else downloadMlt.availSize * 100 / downloadMlt.totalSize
            Logger.d(
                "rx video io state:[${data.mltInfo!!.state}] progress:[${percent}%], name:[${data.content?.dataFileMlt?.desc?.name}]"
            )
        }
    }

    /**
     * Download step of the long-image Mlt poll, same flow as downloadVideoMlt. Here && binds
     * tighter than ||, so the start condition reads as a missing task, or a stopped task without a
     * ready file. That matches the parenthesised video version.
     */
    private fun downloadSubsamplingMlt(data: Message, notification: Notification<Long>) {
        val downloadMlt =
            DownloadRepository.fetchDownloadInfoByHash(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
        data.mltInfo = downloadMlt
        downloadMlt.run {
            if (downloadMlt == null || downloadMlt.state == DownloadState.STOPPED && !data.isFileReady()) {
                DownloadRepository.addDownloadTaskAndStart(data)
            }

            downloadMlt ?: return@run
            if (data.isMessageFileAvailable()) {

                data.mltInfo!!.state = DownloadState.COMPLETED
            }
            if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                data.mltFilePath =
                    DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
                        .orEmpty()
            }
            val percent = if (downloadMlt.totalSize == 0L) 0L else downloadMlt.availSize * 100 / downloadMlt.totalSize
            Logger.d(
                "rx image io state:[${data.mltInfo!!.state}] progress:[${percent}%], name:[${data.content?.dataFileMlt?.desc?.name}]"
            )
        }
    }

    /**
     * Download step of the music Mlt poll: same lookup, start and COMPLETED handling as the video
     * step, logged under the music tag.
     */
    private fun downloadMusicMlt(data: Message, notification: Notification<Long>) {
        val downloadMlt =
            DownloadRepository.fetchDownloadInfoByHash(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
        data.mltInfo = downloadMlt
        downloadMlt.run {
            if (downloadMlt == null || downloadMlt.state == DownloadState.STOPPED && !data.isFileReady()) {
                DownloadRepository.addDownloadTaskAndStart(data)
            }
            downloadMlt ?: return@run
            if (data.isMessageFileAvailable()) {
                data.mltInfo!!.state = DownloadState.COMPLETED
            }
            if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                data.mltFilePath =
                    DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
                        .orEmpty()
            }
            val percent = if (downloadMlt.totalSize == 0L) 0L else downloadMlt.availSize * 100 / downloadMlt.totalSize
            Logger.d("rx music io state:[${data.mltInfo!!.state}], progress:[${percent}%], name:[${data.content?.dataFileMlt?.desc?.name}]")
        }
    }

    /**
     * Download step of the image Mlt poll, same flow as downloadSubsamplingMlt; its result feeds
     * hasMltTotalSize and isImageFileAvailable in processSelectedImageMlt.
     */
    private fun downloadImageMlt(data: Message, notification: Notification<Long>) {
        val downloadMlt =
            DownloadRepository.fetchDownloadInfoByHash(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
        data.mltInfo = downloadMlt

        downloadMlt.run {
            if (downloadMlt == null || downloadMlt.state == DownloadState.STOPPED && !data.isFileReady()) {
                DownloadRepository.addDownloadTaskAndStart(data)
            }
            downloadMlt ?: return@run
            if (data.isMessageFileAvailable()) {

                data.mltInfo!!.state = DownloadState.COMPLETED
            }
            if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                data.mltFilePath =
                    DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
                        .orEmpty()
            }
            val percent = if (downloadMlt.totalSize == 0L) 0L else downloadMlt.availSize * 100 / downloadMlt.totalSize
            Logger.d(
                "rx image io state:[${data.mltInfo!!.state}] progress:[${percent}%], name:[${data.content?.dataFileMlt?.desc?.name}]"
            )
        }
    }

    /**
     * Offload step of the video Hvs poll. It reads offload progress for the data file path at high
     * priority and copies progress and size into the message's download state. When progress
     * reaches 1000, it exports the offloaded data into a shared cache file through the native
     * class. The exported flag limits that export to one per message, and hvsFilePath then points
     * at the exported file.
     */
    private fun syncVideoOffloadStatus(data: Message, notification: Notification<Long>) {
        val downloaVideoOffload =
            DownloadRepository.getOffloadDownloadData(
                data.getDataFilePath(), DownloadPriority.HIGH
            )
        val progress = downloaVideoOffload?.progress
        // The state is created on first use so the !! accesses that follow hold. Progress and size
        // are overwritten on every tick and become null when the repository has no entry.
        if (data.downloadState == null) {
            data.downloadState = ContentFileDownloadStateData(0, -1)
        }
        data.downloadState!!.progress = progress
        data.downloadState!!.size = downloaVideoOffload?.size
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(),
            data.getFileName()
        )
        // Both paths reach the native call as UTF-8 bytes. Once exported is true this block is
        // skipped, while polling carries on until the file length matches.
        if (data.downloadState!!.exported == false && progress != null && progress == 1000) {
            nc.osnOffloadedExport(
                data.getDataFilePath().stringToUtf8Bytes(),
                file.absolutePath.stringToUtf8Bytes()
            )
            data.downloadState!!.exported = true
            data.hvsFilePath = file.absolutePath
        }
        Logger.d("rx video io state:[${data.downloadState?.state}] progress:${data.downloadState?.progress}, size:${file.length()}/${FileCacheManager.formatBinarySize(data.getTotalSize())}")
    }

    /**
     * Tick filter of the long-image Hvs poll: passes only with an offloaded path and the app in
     * the foreground. Background ticks are dropped without stopping the interval.
     */
    private fun isOffloadPathReady(data: Message, tick: Long): Boolean {
        return data.getOffloadedPath().isNotEmpty() && !AppStatusManager.isInBackground
    }

    /**
     * Main-thread step for each passing video Hvs tick. It announces the message crc on the event
     * bus and refreshes the holder's progress. Once progress is 1000 and the shared file is as
     * long as the total size, it restarts the auto-hide timer, shows the action row and starts
     * playback; until then the row stays hidden.
     */
    private fun onVideoHvsDownloadToggle(
        data: Message,
        viewHolder: VideoViewHolder,
        customizer: MessageViewerCustomizer,
        videoView: ExoVideoView,
        tick: Long
    ) {
        // Posts with no delay under this key, carrying the message crc as the event value.
        LiveEventBus.get("event_hvs_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(),
            data.getFileName()
        )
        viewHolder.updateProgress(data)
        // Progress alone is not enough here: the length check also waits until the shared file
        // holds all getTotalSize() bytes. Example: progress 1000 with 3 MB of a 5 MB file written
        // keeps the row hidden.
        if (data.downloadState!!.progress == 1000 && file.length() == data.getTotalSize()) {
            customizer.resetTimer(viewHolder)
            customizer.actionsContainer?.visibility = View.VISIBLE
            // When ImageViewerBuilder.enabled is set, initialize hides the PlayerControlView, so
            // only play is called. Otherwise the control view is first attached to this player so
            // its buttons drive it.
            if (ImageViewerBuilder.enabled) {
                videoView.play()
            } else {
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.setPlayer(videoView.player)
                videoView.play()
            }
        } else {
            customizer.actionsContainer?.visibility = View.GONE
        }
    }

    /**
     * takeUntil test of the long-image Hvs poll, ending it after the tick whose progress is 1000.
     * The !! holds because syncHvsOffloadStatus runs earlier on the same tick and creates the
     * state.
     */
    private fun isDownloadComplete(data: Message, tick: Long): Boolean {
        return data.downloadState!!.progress == 1000
    }

    /**
     * Music version of onVideoHvsDownloadToggle: on completion it also calls initRotation before
     * playback. It reads progress with ?., so a missing state counts as unfinished.
     */
    private fun onMusicHvsDownloadToggle(
        data: Message,
        viewHolder: MusicViewHolder,
        customizer: MessageViewerCustomizer,
        videoView: ExoVideoView,
        tick: Long
    ) {
        LiveEventBus.get("event_hvs_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(),
            data.getFileName()
        )
        viewHolder.updateProgress(data)
        if (data.downloadState?.progress == 1000 && file.length() == data.getTotalSize()) {
            customizer.resetTimer(viewHolder)
            customizer.actionsContainer?.visibility = View.VISIBLE
            viewHolder.initRotation()
            if (ImageViewerBuilder.enabled) {
                videoView.play()
            } else {
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.setPlayer(videoView.player)
                videoView.play()
            }
        } else {
            customizer.actionsContainer?.visibility = View.GONE
        }
    }

    /**
     * Offload step of the music Hvs poll, like the video step, except that it creates the state
     * with exported = false explicitly and does not copy the size.
     */
    private fun syncMusicOffloadStatus(data: Message, notification: Notification<Long>) {
        val downloadMusicOffload =
            DownloadRepository.getOffloadDownloadData(
                data.getDataFilePath(), DownloadPriority.HIGH
            )
        val progress = downloadMusicOffload?.progress
        if (data.downloadState == null) {
            data.downloadState = ContentFileDownloadStateData(0, -1, exported = false)
        }
        data.downloadState?.progress = progress
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(),
            data.getFileName()
        )
        if (data.downloadState?.exported == false && progress != null && progress == 1000) {
            nc.osnOffloadedExport(
                data.getDataFilePath().stringToUtf8Bytes(),
                file.absolutePath.stringToUtf8Bytes()
            )
            data.downloadState?.exported = true
            data.hvsFilePath = file.absolutePath
        }
        Logger.d("rx music io progress:${data.downloadState?.progress}, size:${file.length()}/${data.getTotalSize()}")
    }

    /**
     * Offload step of the image Hvs poll. It keys the repository lookup, the shared file and the
     * native export on the offloaded path rather than the data file path. The logged state comes
     * from mltInfo and may be null.
     */
    private fun syncImageOffloadStatus(data: Message, notification: Notification<Long>) {
        val imageOffload =
            DownloadRepository.getOffloadDownloadData(
                data.getOffloadedPath(), DownloadPriority.HIGH
            )
        val progress = imageOffload?.progress
        if (data.downloadState == null) {
            data.downloadState = ContentFileDownloadStateData(0, -1)
        }
        data.downloadState!!.progress = progress
        val file = FileCacheManager.getSharedFile(
            data.getOffloadedPath(), data.getFileName()
        )
        if (data.downloadState!!.exported == false && progress != null && progress == 1000) {
            nc.osnOffloadedExport(
                data.getOffloadedPath().stringToUtf8Bytes(),
                file.absolutePath.stringToUtf8Bytes()
            )
            data.downloadState!!.exported = true
            data.hvsFilePath = file.absolutePath
        }
        Logger.d("rx image feed io state:[${data.mltInfo?.state}] progress:${data.downloadState?.progress}, size:${file.length()}/${data.getTotalSize()}")
    }

    /**
     * Main-thread step for image Hvs ticks. At progress 1000 it shows the action row and schedules
     * QR detection; before that the row is hidden. Both tip lines are hidden on every tick, since
     * only Mlt pages fill them.
     */
    private fun onImageHvsDownloadToggle(
        data: Message,
        viewHolder: PhotoViewHolder,
        customizer: MessageViewerCustomizer,
        tick: Long
    ) {
        LiveEventBus.get("event_hvs_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)

        viewHolder.updateProgress(data)
        if (data.downloadState!!.progress == 1000
        ) {

            customizer.actionsContainer?.visibility = View.VISIBLE

            // The delay matches the poll's initial delay. Example: with a 300 ms animation
            // duration, detection starts 350 ms after this tick.
            customizer.actionsContainer?.getActivityFromView()
                ?.runDelayed(ViewerSettings.instance.animationDuration + 50) {
                    customizer.processQrDetecting(data, viewHolder)
                }

        } else {
            customizer.actionsContainer?.visibility = View.GONE

        }
        customizer.tips1?.setVisibleIf(false)
        customizer.tips2?.setVisibleIf(false)
    }

    /**
     * takeUntil test of the image Hvs poll: progress 1000 alone ends it, without the file length
     * check used for video and music.
     */
    private fun isImageDownloadComplete(data: Message, tick: Long): Boolean {
        return data.downloadState!!.progress == 1000

    }

    /**
     * Tick filter of the music Hvs poll: needs a data file path and the app in the foreground.
     */
    private fun isHvsPathReady(data: Message, tick: Long): Boolean {
        return data.getDataFilePath().isNotEmpty() && !AppStatusManager.isInBackground
    }

    /**
     * takeUntil test of the music Hvs poll: needs progress 1000 and a shared file whose length
     * equals the total size. A null state counts as not complete.
     */
    private fun isFileComplete(data: Message, tick: Long): Boolean {
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(), data.getFileName()
        )
        return data.downloadState?.progress == 1000 && file.length() == data.getTotalSize()
    }

    /**
     * takeUntil test of the video Hvs poll, same rule as isFileComplete but with !! on the state,
     * which the preceding offload step has created.
     */
    private fun isHvsVideoComplete(data: Message, tick: Long): Boolean {
        val file = FileCacheManager.getSharedFile(
            data.getDataFilePath(), data.getFileName()
        )
        return data.downloadState!!.progress == 1000 && file.length() == data.getTotalSize()
    }

    /**
     * Tick filter of the video Hvs poll; besides a data path and the foreground, it also requires
     * a non-empty file name.
     */
    private fun hasHvsPaths(data: Message, tick: Long): Boolean {
        return data.getDataFilePath()
            .isNotEmpty() && data.getFileName()
            .isNotEmpty() && !AppStatusManager.isInBackground
    }

    /**
     * A tap on the long image or on the photo asks the view model to close the viewer.
     */
    private fun onSubsamplingDismiss(view: View) {
        viewerActions?.postDismiss()
    }

    private fun onPhotoDismiss(view: View) {
        viewerActions?.postDismiss()
    }

    /**
     * Tick filter after the image Mlt download step. It lets a tick through only when info exists
     * with a non-zero total, so the toggle and takeUntil never see a task of unknown size.
     */
    private fun hasMltTotalSize(data: Message?, tick: Long): Boolean {
        return data?.mltInfo != null && data.mltInfo!!.totalSize != 0L
    }

    /**
     * takeUntil test of the video Mlt poll: needs the task COMPLETED and a full path from the
     * repository. The !! holds because hasVideoMltSize already passed on this tick.
     */
    private fun isMltReady(data: Message, tick: Long): Boolean {
        return data.mltInfo!!.state == DownloadState.COMPLETED && data.mltFilePath.isNotEmpty()
    }

    /**
     * Tick filter before the image Mlt download step. A null message, or a null or empty hash,
     * drops the tick, so the hash !! in the download step is not reached.
     */
    private fun hasFileHash(data: Message?, tick: Long): Boolean {
        data ?: return false
       return !data.content?.dataFileMlt?.metaDataInfo?.hash.isNullOrEmpty()
    }

    /**
     * Same hash check, used by the music Mlt poll.
     */
    private fun hasMetaHash(data: Message?, tick: Long): Boolean {
        if (data != null) {
            return !data.content?.dataFileMlt?.metaDataInfo?.hash.isNullOrEmpty()
        }
        return false
    }

    /**
     * Same hash check for the video Mlt poll, taking a non-null message.
     */
    private fun hasHash(data: Message, tick: Long): Boolean {
        return !data.content?.dataFileMlt?.metaDataInfo?.hash.isNullOrEmpty()
    }

    /**
     * Same hash check, used by the long-image Mlt poll.
     */
    private fun hasDataHash(data: Message?, tick: Long): Boolean {
        if (data != null) {
            return !data.content?.dataFileMlt?.metaDataInfo?.hash.isNullOrEmpty()
        }
        return false
    }

    /**
     * Music, video and long-image copies of hasMltTotalSize, one per Mlt poll.
     */
    private fun hasMusicMltSize(data: Message?, tick: Long): Boolean {
        return data?.mltInfo != null && data.mltInfo!!.totalSize != 0L
    }

    private fun hasVideoMltSize(data: Message?, tick: Long): Boolean {
        return data?.mltInfo != null && data.mltInfo!!.totalSize != 0L
    }

    private fun hasSubsamplingMltSize(data: Message?, tick: Long): Boolean {
        return data?.mltInfo != null && data.mltInfo!!.totalSize != 0L
    }

    /**
     * Tick filter of the image Hvs poll: offloaded path present and app in the foreground.
     */
    private fun isImageOffloadPathReady(data: Message, tick: Long): Boolean {
        return data.getOffloadedPath().isNotEmpty() && !AppStatusManager.isInBackground
    }

    /**
     * Offload step of the long-image Hvs poll; it follows syncImageOffloadStatus step for step,
     * keyed on the offloaded path.
     */
    private fun syncHvsOffloadStatus(data: Message, notification: Notification<Long>) {
        val imageOffload =
            DownloadRepository.getOffloadDownloadData(
                data.getOffloadedPath(), DownloadPriority.HIGH
            )
        val progress = imageOffload?.progress
        if (data.downloadState == null) {
            data.downloadState = ContentFileDownloadStateData(0, -1)
        }
        data.downloadState!!.progress = progress
        val file = FileCacheManager.getSharedFile(
            data.getOffloadedPath(), data.getFileName()
        )
        if (data.downloadState!!.exported == false && progress != null && progress == 1000) {
            nc.osnOffloadedExport(
                data.getOffloadedPath().stringToUtf8Bytes(),
                file.absolutePath.stringToUtf8Bytes()
            )
            data.downloadState!!.exported = true
            data.hvsFilePath = file.absolutePath
        }
        Logger.d("rx image feed io state:[${data.mltInfo?.state}] progress:${data.downloadState?.progress}, size:${file.length()}/${data.getTotalSize()}")
    }

    /**
     * takeUntil tests of the long-image, music and image Mlt polls: each poll ends once the
     * message file is available, whatever mltFilePath holds.
     */
    private fun isSubsamplingFileAvailable(data: Message, tick: Long): Boolean {
        return data.isMessageFileAvailable()
    }

    private fun isMusicFileAvailable(data: Message, tick: Long): Boolean {
        return data.isMessageFileAvailable()
    }

    private fun isImageFileAvailable(data: Message, tick: Long): Boolean {
        return data.isMessageFileAvailable()
    }

    /**
     * Main-thread step for music Mlt ticks. When the file is available, it restarts the auto-hide
     * timer, swaps the detail panel for the action row, calls initRotation and starts playback.
     * Otherwise it shows the detail panel with both tips filled by updateTips. The !! on mltInfo
     * holds because hasMusicMltSize passed on this tick.
     */
    private fun onMusicMltDownloadToggle(
        data: Message,
        viewHolder: MusicViewHolder,
        customizer: MessageViewerCustomizer,
        videoView: ExoVideoView,
        tick: Long
    ) {
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)

        viewHolder.updateProgress(data)
        val isFileAvailable = data.isMessageFileAvailable()
        if (isFileAvailable) {
            customizer.resetTimer(viewHolder)

            customizer.actionsContainer?.setVisibleIf(true)

            customizer.detailsContainer?.setVisibleIf(false)

            viewHolder.initRotation()
            if (ImageViewerBuilder.enabled) {
                videoView.play()
            } else {
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.setPlayer(videoView.player)
                videoView.play()
            }
        } else {
            customizer.actionsContainer?.setVisibleIf(false)
            customizer.detailsContainer?.setVisibleIf(true)
            customizer.tips1?.setVisibleIf(true)
            customizer.tips2?.setVisibleIf(true)
            customizer.updateTips(data.mltInfo!!.state, data.mltInfo)
        }
    }

    /**
     * Main-thread step for video Mlt ticks. It keys on mltInfo being COMPLETED rather than on file
     * availability, while the poll itself ends only once mltFilePath is also set.
     */
    private fun onVideoMltDownloadToggle(
        data: Message,
        viewHolder: VideoViewHolder,
        customizer: MessageViewerCustomizer,
        videoView: ExoVideoView,
        tick: Long
    ) {
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)
        viewHolder.updateProgress(data)
        if (data.mltInfo!!.state == DownloadState.COMPLETED) {
            customizer.resetTimer(viewHolder)

            customizer.actionsContainer?.setVisibleIf(true)

            customizer.detailsContainer?.setVisibleIf(false)
            if (ImageViewerBuilder.enabled) {
                videoView.play()
            } else {
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.setPlayer(videoView.player)
                videoView.play()
            }
        } else {
            customizer.actionsContainer?.setVisibleIf(false)
            customizer.detailsContainer?.setVisibleIf(true)
            customizer.tips1?.setVisibleIf(true)
            customizer.tips2?.setVisibleIf(true)
            customizer.updateTips(data.mltInfo!!.state, data.mltInfo)
        }
    }

    /**
     * Main-thread step for long-image Hvs ticks. The action row follows progress 1000 and the tips
     * stay hidden. Every tick schedules QR detection and starts image loading, and both return at
     * once unless the holder is a PhotoViewHolder.
     */
    private fun onSubsamplingHvsDownloadToggle(
        data: Message,
        viewHolder: SubsamplingViewHolder,
        customizer: MessageViewerCustomizer,
        tick: Long
    ) {
        LiveEventBus.get("event_hvs_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)
        viewHolder.updateProgress(data)
        if (data.downloadState!!.progress == 1000
        ) {

            customizer.actionsContainer?.visibility = View.VISIBLE
        } else {
            customizer.actionsContainer?.visibility = View.GONE

        }
        customizer.tips1?.setVisibleIf(false)

        customizer.tips2?.setVisibleIf(false)
        customizer.actionsContainer?.getActivityFromView()
            ?.runDelayed(ViewerSettings.instance.animationDuration + 50) {
                customizer.processQrDetecting(data, viewHolder)
            }
        customizer.processImageLoading(data, viewHolder)
    }

    /**
     * Main-thread step for long-image Mlt ticks: COMPLETED shows the action row and hides the
     * details; any other state shows the details with tips from updateTips.
     */
    private fun onSubsamplingMltDownloadToggle(
        data: Message,
        viewHolder: SubsamplingViewHolder,
        customizer: MessageViewerCustomizer,
        tick: Long
    ) {
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)

        viewHolder.updateProgress(data)
        if (data.mltInfo!!.state == DownloadState.COMPLETED) {

            customizer.actionsContainer?.setVisibleIf(true)

            customizer.detailsContainer?.setVisibleIf(false)
        } else {
            customizer.actionsContainer?.setVisibleIf(false)

            customizer.detailsContainer?.setVisibleIf(true)
            customizer.tips1?.setVisibleIf(true)

            customizer.tips2?.setVisibleIf(true)
            customizer.updateTips(data.mltInfo!!.state, data.mltInfo)
        }
    }

    /**
     * Returns true when the message should show the AeOff state, after stopping work of the given
     * kind. Type 1 disposes the image poll and 4 the music poll. Type 3 disposes the video poll,
     * drops the timer, and gives the holder's video view a do-nothing click listener so taps stop
     * toggling the overlay. Other types, such as the 2 passed for long images, stop nothing. In
     * every true case the overlay is made transparent.
     */
    private fun processAeOff(
        data: Message,
        type: Int,
        viewHolder: RecyclerView.ViewHolder? = null
    ): Boolean {
        if (data.shouldShowAeOff(true)) {
            when (type) {
                1 -> {
                    imageTask?.dispose()
                }

                3 -> {
                    videoTask?.dispose()
                    timer?.cancel()
                    timer = null
                    // With the default null holder, as in the video selection call, no views are
                    // found and the listener step does nothing.
                    val player: PlayerControlView? =
                        viewHolder?.findItemView(ResourceIds.playerControlView) as PlayerControlView?

                    val videoView: ExoVideoView? =
                        viewHolder?.findItemView(IdRes.videoView) as ExoVideoView?

                    videoView?.setOnClickListener { }
                }

                4 -> {
                    musicTask?.dispose()
                }
            }
            surface?.alpha = 0f
            return true
        }
        return false
    }

    /**
     * Same clean-up as processAeOff, triggered when the message is unsent or disappearing;
     * otherwise it returns false and changes nothing.
     */
    private fun processRecallOrDis(
        data: Message,
        type: Int,
        viewHolder: RecyclerView.ViewHolder? = null
    ): Boolean {
        if (!data.isUnsent() && !data.isDisappearing()) {
            return false
        }
        when (type) {
            1 -> {
                imageTask?.dispose()
            }

            3 -> {
                videoTask?.dispose()
                timer?.cancel()
                timer = null
                val player: PlayerControlView? =
                    viewHolder?.findItemView(ResourceIds.playerControlView) as PlayerControlView?

                val videoView: ExoVideoView? =
                    viewHolder?.findItemView(IdRes.videoView) as ExoVideoView?

                videoView?.setOnClickListener { }
            }

            4 -> {
                musicTask?.dispose()
            }
        }
        surface?.alpha = 0f
        return true
    }

    /**
     * Handles selection of a video page; any other holder class returns at once, which lets
     * onPageSelected call all four select methods in turn. It resets the previous video and music
     * players, forgets the other last holders, disposes every poll, then reads the Message tagged
     * on the video view. lastVideoVH is set only when the tag holds a Message and no early return
     * happened.
     */
    private fun processSelectVideo(viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder !is VideoViewHolder) {
            return
        }

        videoTask?.dispose()
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
      lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }

        lastImageVH = null
        lastSubsamplingVH = null
        lastMusicVH = null


        //取消全部任务
        imageTask?.dispose()
        subsamplingTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()


        val videoView: ExoVideoView? = viewHolder.findItemView(IdRes.videoView) as ExoVideoView?
        val data = videoView?.getTag(IdRes.viewer_adapter_item_data)
        // A tag that is not a Message leaves the page with no poll and no stored holder.
        if (data is Message) {
            // Messages carrying dataComplexRaw get the attach and forward buttons hidden.
            if (data.content?.dataComplexRaw != null) {

                attach?.setVisibleIf(false)
                forward?.setVisibleIf(false)

            }

            // Recalled or disappearing messages show the recall view and start no poll.
            if (processRecallOrDis(data, 3, viewHolder)
            ) {
                viewHolder.showRecall(data)
                return
            }

            handleCountdownDis( data ){
                bindVideoItem(viewHolder, data)
            }

            // Video chooses Mlt by content.isBigFile, while music and photo pages use
            // isMltMessage.
            if (data.content?.isBigFile == true) {
                data.setMltSelected()
                processSelectedVideoMlt(data, viewHolder, videoView)
            } else {
                if (processAeOff(
                        data,
                        3
                    )
                ) {
                    viewHolder.bindViewer(data)
                    return
                }

                // Hvs pages show no Mlt progress text, so both tips are hidden before polling
                // starts.
                tips1?.setVisibleIf(false)

                tips2?.setVisibleIf(false)

                processSelectedVideoHvs(data, viewHolder, videoView)
            }
            lastVideoVH = viewHolder
        }
    }

    /**
     * Handles selection of a music page, in the same shape as processSelectVideo; the recall and
     * AeOff checks use type 4.
     */
    private fun processSelectMusic(viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder !is MusicViewHolder) {
            return
        }
        musicTask?.dispose()
        lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
        // primeRotation runs on the music holder being left, after its player is reset.
        lastMusicVH?.primeRotation()
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
        lastImageVH = null
        lastSubsamplingVH = null
        lastVideoVH = null
        //取消全部任务
        imageTask?.dispose()
        subsamplingTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()
        val videoView: ExoVideoView? =
            viewHolder.findItemView(IdRes.videoView) as ExoVideoView?
        val data = videoView?.getTag(IdRes.viewer_adapter_item_data)
        if (data is Message) {

            if (data.content?.dataComplexRaw != null) {
                attach?.setVisibleIf(false)
                forward?.setVisibleIf(false)

            }
            if (processRecallOrDis(data, 4)
            ) {
                viewHolder.showRecall(data)
                return
            }
            handleCountdownDis( data){
                bindMusicItem(viewHolder, data)
            }
            if (data.isMltMessage()) {
                data.setMltSelected()
                processSelectedMusicMlt(data, viewHolder, videoView)
            } else {
                if (processAeOff(
                        data, 4
                    )
                ) {
                    viewHolder.bindViewer(data)
                    return
                }
                tips1?.setVisibleIf(false)
                tips2?.setVisibleIf(false)
                processSelectedMusicHvs(data, viewHolder, videoView)
            }
            lastMusicVH = viewHolder

        }
    }

    /**
     * Handles selection of a photo page, and is also re-run from onResume. It resets the last
     * video and music players, clears the other last holders and disposes every poll. It then
     * picks Mlt or Hvs polling for the Message tagged on the photo view; the two start methods
     * record lastImageVH.
     */
    private fun processSelectImage(viewHolder: RecyclerView.ViewHolder?) {

        if (viewHolder !is PhotoViewHolder) {
            return
        }
        imageTask?.dispose()
        lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }

        lastMusicVH?.primeRotation()
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
        lastMusicVH = null
        lastSubsamplingVH = null
        lastVideoVH = null
        //取消全部任务
        imageTask?.dispose()
        subsamplingTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()

        val photoView: PhotoView2? = viewHolder.findItemView(IdRes.photoView) as PhotoView2?
        val data = photoView?.getTag(IdRes.viewer_adapter_item_data)

        if (data is Message) {

            if (data.content?.dataComplexRaw != null) {

                attach?.setVisibleIf(false)
                forward?.setVisibleIf(false)

            }

            // For photos the recall case rebinds the holder through bindViewer rather than calling
            // showRecall.
            if (processRecallOrDis(data, 1)) {
                viewHolder.bindViewer(data)
                return
            }
            handleCountdownDis( data  ){
                bindImageItem(viewHolder, data)

            }
            if (data.isMltMessage()) {
                data.setMltSelected()
                processSelectedImageMlt(data, viewHolder, photoView)
            } else {
                if (processAeOff(
                        data,
                        1
                    )
                ) {
                    viewHolder.bindViewer(data)
                    return
                }
                processSelectedImageHvs(data, viewHolder, photoView)
            }
            // Message pages return here. The delayed reveal below applies only to items that are
            // not Messages, which have no poll to show the row.
            return
        }
        // The row appears after the viewer's animation duration plus 50 ms.
        actionsContainer?.getActivityFromView()
            ?.runDelayed(ViewerSettings.instance.animationDuration + 50) {
                actionsContainer?.setVisibleIf(true)
            }

    }

    /**
     * Handles selection of a long-image page with the same steps as processSelectImage. It reads
     * the subsampling view's tag, chooses Mlt by isBigFile and passes type 2 to the recall and
     * AeOff checks.
     */
    private fun processSelectSubsampling(viewHolder: RecyclerView.ViewHolder?) {

        if (viewHolder !is SubsamplingViewHolder) {
            return
        }
        subsamplingTask?.dispose()
        lastMusicVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
        lastMusicVH?.primeRotation()
        lastVideoVH?.let {
            val videoView: ExoVideoView? = it.findItemView(IdRes.videoView) as ExoVideoView?
            videoView?.reset()
        }
        lastMusicVH = null
        lastImageVH = null
        lastVideoVH = null
        //取消全部任务
        imageTask?.dispose()
        subsamplingTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()

        val subsamplingView: SubsamplingScaleImageView2? =
            viewHolder.findItemView(IdRes.subsamplingView) as SubsamplingScaleImageView2?
        val data = subsamplingView?.getTag(IdRes.viewer_adapter_item_data)

        if (data is Message) {
            if (data.content?.dataComplexRaw != null) {

                attach?.setVisibleIf(false)
                forward?.setVisibleIf(false)

            }

            if (processRecallOrDis(data, 1)) {
                viewHolder.bindViewer(data)
                return
            }
            handleCountdownDis( data  ){
                bindSubsamplingItem(viewHolder, data)

            }
            if (data.content?.isBigFile == true) {
                data.setMltSelected()
                processSelectedSubsamplingMlt(data, viewHolder, subsamplingView)
            } else {

                if (processAeOff(
                        data,
                        2
                    )
                ) {
                    viewHolder.bindViewer(data)
                    return
                }

                processSelectedSubsamplingHvs(data, viewHolder, subsamplingView)
            }
            return
        }
        actionsContainer?.getActivityFromView()
            ?.runDelayed(ViewerSettings.instance.animationDuration + 50) {
                actionsContainer?.setVisibleIf(true)
            }
    }

    private fun processSelectedVideoMlt(
        data: Message?,
        viewHolder: VideoViewHolder,
        videoView: ExoVideoView?
    ) {
        // A null view or message starts nothing. Example timing: with a 300 ms animation duration,
        // the first tick comes at 350 ms and each later one 1000 ms after the last.
        videoView ?: return
        data ?: return
        // 轮询下载状态，直到满足 takeUntil 条件为止
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 1000L, TimeUnit.MILLISECONDS
        ).filter { hasHash(data, it) }

            .doOnEach { downloadVideoMlt(data, it) }
            .subscribeOn(
                Schedulers.io()
            )
            .filter { hasVideoMltSize(data, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The final tick, on which isMltReady holds, still reaches this toggle, because
                // doOnNext sits before takeUntil.
                onVideoMltDownloadToggle(
                    data, viewHolder, this, videoView, it
                )
            }
            .takeUntil(Predicate<Long> { isMltReady(data, it) })
            .subscribe()
        // Stored in videoTask so the next selection, onDestroy or release can dispose it.
        videoTask = disposable.bindDisposableToLifecycle(videoView)
    }

    private fun processSelectedMusicMlt(
        data: Message,
        viewHolder: MusicViewHolder,
        videoView: ExoVideoView?
    ) {
        videoView ?: return
        // Music Mlt poll on a 1000 ms period. It ends once the message file is available, and on
        // that last tick the toggle starts playback.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 1000L, TimeUnit.MILLISECONDS
        ).filter { hasMetaHash(data, it) }
            .doOnEach { downloadMusicMlt(data, it) }
            .subscribeOn(Schedulers.io()).filter {  hasMusicMltSize(data, it) }.observeOn(
                AndroidSchedulers.mainThread()
            ).doOnNext {
                onMusicMltDownloadToggle(
                    data, viewHolder, this, videoView, it
                )
            }.takeUntil(Predicate<Long> { isMusicFileAvailable(data, it) }).subscribe()

        // Stored in musicTask, bound to the same video view the player lives in.
        musicTask = disposable.bindDisposableToLifecycle(videoView)
    }

    private fun processSelectedImageMlt(
        data: Message,
        viewHolder: PhotoViewHolder,
        photoView: PhotoView2?
    ) {
        // Image Mlt poll on a 1000 ms period; it runs even when the photo view is null.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 1000L, TimeUnit.MILLISECONDS
        ).filter {   hasFileHash(data, it) }.doOnEach { downloadImageMlt(data, it) }.subscribeOn(
            Schedulers.io()
        ).filter { hasMltTotalSize(data, it) }.observeOn(
            AndroidSchedulers.mainThread()
        ).doOnNext {
            onImageMltDownloadToggle(
                data, viewHolder, this, it
            )
        }.takeUntil(Predicate<Long> { isImageFileAvailable(data, it) }).subscribe()

        // Falls back to the item view when there is no photo view, so the subscription is always
        // bound to a view.
        imageTask = disposable.bindDisposableToLifecycle(photoView ?: viewHolder.itemView)
        // Recorded here so onResume can re-run selection for this page.
        lastImageVH = viewHolder
    }

    private fun processSelectedSubsamplingMlt(
        data: Message,
        viewHolder: SubsamplingViewHolder,
        longImage: SubsamplingScaleImageView2?
    ) {
        // Long-image Mlt poll on a 1000 ms period, ending once the message file is available.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 1000L, TimeUnit.MILLISECONDS
        ).filter {  hasDataHash(data, it) }
            .doOnEach { downloadSubsamplingMlt(data, it) }
            .subscribeOn(Schedulers.io())
            .filter {  hasSubsamplingMltSize(data, it) }

            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onSubsamplingMltDownloadToggle(data, viewHolder, this, it)
            }
            .takeUntil(Predicate<Long> { isSubsamplingFileAvailable(data, it) })
            .subscribe()

        // Falls back to the item view when there is no long-image view.
        subsamplingTask = disposable.bindDisposableToLifecycle(longImage ?: viewHolder.itemView)
        lastSubsamplingVH = viewHolder
    }

    /**
     * Main-thread step for image Mlt ticks: COMPLETED shows the action row and hides the details;
     * other states show the details with tips from updateTips.
     */
    private fun onImageMltDownloadToggle(
        data: Message, viewHolder: PhotoViewHolder, customizer: MessageViewerCustomizer, tick: Long
    ) {
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.javaObjectType)
            .postDelay(data.msgCrc, 0L)
        viewHolder.updateProgress(data)
        if (data.mltInfo!!.state == DownloadState.COMPLETED) {

                customizer.actionsContainer?.setVisibleIf(true)

            customizer.detailsContainer?.setVisibleIf(false)
        } else {

            customizer.actionsContainer?.setVisibleIf(false)

            customizer.detailsContainer?.setVisibleIf(true)
            customizer.tips1?.setVisibleIf(true)
            customizer.tips2?.setVisibleIf(true)
            customizer.updateTips(data.mltInfo!!.state, data.mltInfo)
        }
    }

    private fun processSelectedMusicHvs(
        data: Message?,
        viewHolder: MusicViewHolder,
        videoView: ExoVideoView?
    ) {
        data ?: return
        videoView ?: return
        // Music Hvs poll, every 500 ms after the initial delay. Foreground ticks with a data path
        // run the offload step and then the main-thread toggle, ending on the tick where
        // isFileComplete holds.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 500L, TimeUnit.MILLISECONDS
        ).filter {  isHvsPathReady(data, it) }
            .doOnEach { syncMusicOffloadStatus(data, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onMusicHvsDownloadToggle(
                    data, viewHolder, this, videoView, it
                )
            }.takeUntil(Predicate<Long> { isFileComplete(data, it) }).subscribe()
        musicTask = disposable.bindDisposableToLifecycle(videoView)
    }

    private fun processSelectedImageHvs(
        data: Message?,
        viewHolder: PhotoViewHolder,
        photoView: PhotoView2?
    ) {
        data ?: return
        // Image Hvs poll on a 500 ms period, ending at progress 1000. The QR detection it
        // schedules depends on that final tick reaching the toggle.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 500L, TimeUnit.MILLISECONDS
        ).filter {                isImageOffloadPathReady(data, it) }.doOnEach { syncImageOffloadStatus(data, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onImageHvsDownloadToggle(
                    data, viewHolder, this, it
                )
            }.takeUntil(Predicate<Long> { isImageDownloadComplete(data, it) })
            .subscribe()
        // Falls back to the item view when there is no photo view.
        imageTask = disposable.bindDisposableToLifecycle(photoView ?: viewHolder.itemView)
        lastImageVH = viewHolder
    }

    private fun processSelectedSubsamplingHvs(
        data: Message?,
        viewHolder: SubsamplingViewHolder,
        longImage: SubsamplingScaleImageView2?
    ) {
        data ?: return
        // Long-image Hvs poll on a 500 ms period, ending at progress 1000.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 500L, TimeUnit.MILLISECONDS
        ).filter {   isOffloadPathReady(data, it) }.doOnEach { syncHvsOffloadStatus(data, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onSubsamplingHvsDownloadToggle(
                    data, viewHolder, this, it
                )
            }.takeUntil(Predicate<Long> { isDownloadComplete(data, it) })
            .subscribe()

        subsamplingTask = disposable.bindDisposableToLifecycle(longImage ?: viewHolder.itemView)
        lastSubsamplingVH = viewHolder
    }

    private fun processSelectedVideoHvs(
        data: Message?,
        viewHolder: VideoViewHolder,
        videoView: ExoVideoView?
    ) {
        videoView ?: return
        data ?: return
        // Video Hvs poll on a 500 ms period. It ends when the shared file is complete, after the
        // toggle on that same tick has started playback.
        val disposable = Observable.interval(
            ViewerSettings.instance.animationDuration + 50, 500L, TimeUnit.MILLISECONDS
        ).filter {         hasHvsPaths(data, it) }
            .doOnEach { syncVideoOffloadStatus(data, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onVideoHvsDownloadToggle(
                    data, viewHolder, this, videoView, it
                )
            }.takeUntil(Predicate<Long> { isHvsVideoComplete(data, it) })
            .subscribe()
        videoTask = disposable.bindDisposableToLifecycle(videoView)
    }

    /**
     * Read through the holder on each access rather than kept in a field.
     */
    private val nc: NativeClass
        get() {
            return NativeClassHolder.instance
        }

    /**
     * Acts only for a Message on a PhotoViewHolder. An image already marked as a detected QR image
     * just shows the QR button. Otherwise the previous detection job is cancelled. If the cached
     * file exists and the dialog fragment is found by its class-name tag, a new IO coroutine runs
     * the package-level processQrDetecting in that fragment's lifecycle scope, so it ends with the
     * fragment.
     */
    private fun processQrDetecting(data: MediaItem?, viewHolder: RecyclerView.ViewHolder?) {
        if (data != null && viewHolder != null && data is Message && viewHolder is PhotoViewHolder) {
            if (data.isQrImage && data.isQrImageDetected) {

                qr?.setVisibleIf(true)
            } else {
                qrDetectJob?.cancel()
                val file: File
                // Big files are checked through the Mlt preview's offloaded path and others
                // through the message's offloaded path; a missing cached file means no detection.
                file =
                if (data.content?.isBigFile == true) {
                    FileCacheManager.getCachedImage(data.content?.dataFileMlt?.preview?.offloaded.orEmpty())

                } else {
                    FileCacheManager.getCachedImage(data.getOffloadedPath())

                }

                if (file.exists()) {

                    val hostedFragment =
                        viewHolder.itemView.getActivityOfView()?.supportFragmentManager?.findFragmentByTag(
                            FullScreenImageViewerDialogFragment::class.java.simpleName
                        )
                    if (hostedFragment != null) {
                        qrDetectJob = hostedFragment.lifecycleScope.launch(Dispatchers.IO) {
                            // Fully qualified so it calls the top-level function of this package,
                            // not this private method of the same name.
                            com.jalberio.im.component.message.detail.processQrDetecting(
                                hostedFragment,
                                viewHolder,
                                data,
                                this@MessageViewerCustomizer
                            )
                        }
                        qrDetectJob?.start()
                    }

                }

            }
        }

    }

    /**
     * Acts only for a Message on a PhotoViewHolder. It hides the action row, then replaces any
     * running loading job with a new IO coroutine in the dialog fragment's scope, which runs the
     * package-level processImageLoading with this customizer. If no fragment is found, the row
     * stays hidden.
     */
    private fun processImageLoading(data: MediaItem?, viewHolder: RecyclerView.ViewHolder?) {
        if (data != null && data is Message && viewHolder is PhotoViewHolder) {
            actionsContainer?.setVisibleIf(false)
            val hostedFragment =
                viewHolder.itemView.getActivityOfView()?.supportFragmentManager?.findFragmentByTag(
                    FullScreenImageViewerDialogFragment::class.java.simpleName
                )
            if (hostedFragment != null) {

                imageLoadingDetectJob?.cancel()
                imageLoadingDetectJob = hostedFragment.lifecycleScope.launch(Dispatchers.IO) {
                    com.jalberio.im.component.message.detail.processImageLoading(
                        data,
                        this@MessageViewerCustomizer
                    )
                }

                imageLoadingDetectJob?.start()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * Cancels the QR job and then the whole coroutine context of the dialog fragment's lifecycle
     * scope, which cancels every coroutine launched in that scope, image loading included.
     */
    private fun cancelQrDetect() {
        qrDetectJob?.cancel()
        val hostedFragment =
            activity?.supportFragmentManager?.findFragmentByTag(
                FullScreenImageViewerDialogFragment::class.java.simpleName
            )
        if (hostedFragment != null) {
            hostedFragment.lifecycleScope.coroutineContext.cancel()
        }
    }

    /**
     * Same scope-wide cancellation as cancelQrDetect, starting from the image loading job.
     */
    private fun cancelImageLoadingDetect() {
        imageLoadingDetectJob?.cancel()
        val hostedFragment =
            activity?.supportFragmentManager?.findFragmentByTag(
                FullScreenImageViewerDialogFragment::class.java.simpleName
            )
        if (hostedFragment != null) {
            hostedFragment.lifecycleScope.coroutineContext.cancel()
        }
    }

    /**
     * Current QR detection coroutine: replaced by processQrDetecting, cancelled on drag, scroll,
     * page change, destroy and release.
     */
    private var qrDetectJob: Job? = null
    private fun handleCountdownDis(message: Message?, disBlock: () -> Unit) {
    }

    /**
     * Overlay buttons found in provideView; their clicks post to the view model with the current
     * position.
     */
    private var forward: View? = null
    private var attach: View? = null
    private var download: View? = null

    /**
     * Called for each item bind. For a Message it picks the file data and the displayed size.
     * Then, by type (1 photo, 2 long image, 3 video, 4 music, as the casts show), it draws the
     * recall tip or the AeOff tip and posts the debug text to the main thread.
     */
    override fun bind(type: Int, data: MediaItem, viewHolder: RecyclerView.ViewHolder) {

        if (data is Message) {
            Logger.d("recall message viewer bind action[${data.action}]")

            val tvDebugInfo: TextView =
                viewHolder.itemView.findViewById<TextView>(ResourceIds.tv_viewer_debug_info) as TextView
            var mData: ContentFileData? = null
            // Plain file data is preferred; dataFileMlt is used only when dataFile is null.
            if (data.content?.dataFile != null) {
                mData = data.content?.dataFile
            } else {
                mData = data.content?.dataFileMlt
            }
            // Unknown sizes fall back to the last size stored by the offload step, or 0 when there
            // is none. Example: unknown size with downloadState.size 4096 shows 4096; no state
            // shows 0.
            val totalSizes = if (data.hasUnknownSize()) {
                data.downloadState?.size ?: 0L
            } else {
                data.getTotalSize()
            }
            if (type == 1) {
                // Unsent takes priority over disappearing for the tip text, and the tip box gets
                // 12 dp rounded corners.
                if (data.isUnsent() || data.isDisappearing()) {

                    val glideImageHolder = viewHolder as PhotoViewHolder
                    glideImageHolder.showRecall(data)
                    glideImageHolder.toast.text =
                        getStringOrEmpty(if (data.isUnsent()) StringResourceIds.MESSAGE_UNSENT else StringResourceIds.DISAPPEARING_MESSAGES_HINT)

                    glideImageHolder.tipContainer.setRoundCornerOutline(dpToPx(12))
                } else if (data.shouldShowAeOff(true)) {
                    val glideImageHolder = viewHolder as PhotoViewHolder
                    glideImageHolder.showAeTips(data)
                    val aeTipsText = glideImageHolder.aeTipsText
                    // The link opens the media data settings screen, then posts a click on the tip
                    // cover so the cover's own click handling runs afterwards.
                    aeTipsText.setClickableLinkText(
                        getStringOrEmpty(StringResourceIds.AE_OFF_POPUP_CONTEXT)
                    ) {
                        aeTipsText.context.startActivity(
                            Intent(
                                aeTipsText.context, MediaDataSettingActivity::class.java
                            )
                        )
                        glideImageHolder.aeTipsCover.post {
                            glideImageHolder.aeTipsCover.performClick()
                        }
                    }
                    glideImageHolder.aeTipsIcon.setImageRes(DrawableIds.ic_gray_warning)
                }
                // Photo pages use the HD debug text, which takes the name from the message rather
                // than from mData.
                runOnMain {
                    showDebugInfoHd(tvDebugInfo, data, totalSizes)
                }
            } else if (type == 2) {
                if (data.isUnsent() || data.isDisappearing()) {
                    val longImageHolder = viewHolder as SubsamplingViewHolder

                    longImageHolder.showRecall(data)
                    longImageHolder.toast.text =
                        getStringOrEmpty(if (data.isUnsent()) StringResourceIds.MESSAGE_UNSENT else StringResourceIds.DISAPPEARING_MESSAGES_HINT)

                    longImageHolder.tipContainer.setRoundCornerOutline(dpToPx(12))
                } else if (data.shouldShowAeOff(true)) {
                    val longImageHolder = viewHolder as SubsamplingViewHolder
                    longImageHolder.showAeTips(data)
                    val aeTipsText = longImageHolder.aeTipsText
                    aeTipsText.setClickableLinkText(
                        getStringOrEmpty(StringResourceIds.AE_OFF_POPUP_CONTEXT)
                    ) {
                        aeTipsText.context.startActivity(
                            Intent(
                                aeTipsText.context, MediaDataSettingActivity::class.java
                            )
                        )
                        longImageHolder.aeTipsCover.post {
                            longImageHolder.aeTipsCover.performClick()
                        }
                    }
                    longImageHolder.aeTipsIcon.setImageRes(DrawableIds.ic_gray_warning)
                }
                runOnMain {
                    showDebugInfo(tvDebugInfo, data, mData, totalSizes)
                }
            } else if (type == 3) {
                if (data.isUnsent() || data.isDisappearing()) {
                    val videoHolder = viewHolder as VideoViewHolder

                    videoHolder.showRecall(data)
                    videoHolder.toast.text =
                        getStringOrEmpty(if (data.isUnsent()) StringResourceIds.MESSAGE_UNSENT else StringResourceIds.DISAPPEARING_MESSAGES_HINT)

                    videoHolder.tipContainer.setRoundCornerOutline(dpToPx(12))
                } else if (data.shouldShowAeOff(true)) {
                    val videoHolder = viewHolder as VideoViewHolder
                    videoHolder.showAeTips(data)
                    val aeTipsText = videoHolder.aeTipsText
                    aeTipsText.setClickableLinkText(
                        getStringOrEmpty(StringResourceIds.AE_OFF_POPUP_CONTEXT)
                    ) {
                        aeTipsText.context.startActivity(
                            Intent(
                                aeTipsText.context, MediaDataSettingActivity::class.java
                            )
                        )
                        videoHolder.aeTipsCover.post {
                            videoHolder.aeTipsCover.performClick()
                        }
                    }
                    videoHolder.aeTipsIcon.setImageRes(DrawableIds.ic_gray_warning)
                }
                runOnMain {
                    showDebugInfo(tvDebugInfo, data, mData, totalSizes)
                }
            } else if (type == 4) {
                if (data.isUnsent() || data.isDisappearing()) {
                    val musicHolder = viewHolder as MusicViewHolder

                    musicHolder.showRecall(data)
                    musicHolder.toast.text =
                        getStringOrEmpty(if (data.isUnsent()) StringResourceIds.MESSAGE_UNSENT else StringResourceIds.DISAPPEARING_MESSAGES_HINT)

                    musicHolder.tipContainer.setRoundCornerOutline(dpToPx(12))
                } else if (data.shouldShowAeOff(true)) {
                    val musicHolder = viewHolder as MusicViewHolder
                    musicHolder.showAeTips(data)
                    val aeTipsText = musicHolder.aeTipsText
                    aeTipsText.setClickableLinkText(
                        getStringOrEmpty(StringResourceIds.AE_OFF_POPUP_CONTEXT)
                    ) {
                        aeTipsText.context.startActivity(
                            Intent(
                                aeTipsText.context, MediaDataSettingActivity::class.java
                            )
                        )
                        musicHolder.aeTipsCover.post {
                            musicHolder.aeTipsCover.performClick()
                        }
                    }
                    musicHolder.aeTipsIcon.setImageRes(DrawableIds.ic_gray_warning)
                }
                runOnMain {
                    showDebugInfo(tvDebugInfo, data, mData, totalSizes)
                }
            }
        }
    }

    /**
     * Called once per new view holder. It appends the message viewer layout to the item, then adds
     * touch handling by type. Photos and long images dismiss on a debounced tap. Videos get the
     * video layout, control visibility and tap-to-toggle-overlay. Music gets the video layout and
     * tap-to-play-or-pause.
     */
    override fun initialize(type: Int, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder.itemView as? ViewGroup)?.let {
            it.addView(it.inflateView(LayoutRes2.item_message_viewer_custom_layout))
        }
        when (type) {
            1 -> {
                viewHolder.findItemView(IdRes.photoView)?.setDebouncedClick {
                    onPhotoDismiss(it)
                }
            }
            2 -> {
                viewHolder.findItemView(IdRes.subsamplingView)?.setDebouncedClick {
                    onSubsamplingDismiss(it)
                }
            }
            3 -> {
                (viewHolder.itemView as? ViewGroup)?.let {
                    // The video layout is inserted at the AeOff tip cover's index, so the cover
                    // stays after it and is drawn on top. indexOfChild gives -1 when the cover is
                    // absent, and that case, like index 0, appends. Example: a cover at index 3
                    // puts the layout at 3 and moves the cover to 4.
                    val videoAeTipsCoverIndex =
                        it.indexOfChild(it.findViewById(IdRes.view_ae_tips_cover))
                    if (videoAeTipsCoverIndex <= 0) {
                        it.addView(it.inflateView(LayoutRes2.item_video_custom_layout))
                    } else {
                        it.addView(
                            it.inflateView(LayoutRes2.item_video_custom_layout),
                            videoAeTipsCoverIndex
                        )
                    }
                }
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.visibility = if (ImageViewerBuilder.enabled) View.GONE else View.VISIBLE
                val videoView: ExoVideoView? =
                    viewHolder.findItemView(IdRes.videoView) as ExoVideoView?
                videoView?.let {
                    videoView.setOnClickListener {
                        toggleSurface(
                            viewHolder
                        )
                    }
                    // Returning true consumes the long press, so no click follows it.
                    videoView.setOnLongClickListener {
                        showToastDebug("Debug mode :MyViewerCustomizer Video Long Clicked")
                        true
                    }
                }
            }
            4 -> {
                (viewHolder.itemView as? ViewGroup)?.let {
                    it.addView(it.inflateView(LayoutRes2.item_video_custom_layout))
                }
                val player: PlayerControlView? =
                    viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
                player?.visibility = if (ImageViewerBuilder.enabled) View.GONE else View.VISIBLE
                val videoView: ExoVideoView? =
                    viewHolder.findItemView(IdRes.videoView) as ExoVideoView?
                videoView?.let { videoView ->
                    videoView.setOnClickListener {
                        // Only ExoVideoView2 has togglePlayPause; a plain ExoVideoView ignores the
                        // tap.
                        if (videoView is ExoVideoView2) {
                            videoView.togglePlayPause()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the one overlay of the viewer. The first call inflates it and stores its views in
     * fields; later calls return the same view until release sets it to null.
     */
    override fun provideView(parent: ViewGroup): View {
        surface?.let {
            return it
        }
        surface = parent.inflateView(LayoutRes2.item_layout_image_viewer_overlay_actions)?.apply {
            val titleContainer: View =
                findViewById(ResourceIds.view_activity_title_back)
            actionsContainer = findViewById(ResourceIds.view_image_viewer_actions_container)
            detailsContainer = findViewById(ResourceIds.view_image_viewer_detail_container)
            bottomGradient = findViewById(ResourceIds.navigation_place_holder)
            qr = findViewById(ResourceIds.view_image_viewer_qr_container)
            attach = findViewById(ResourceIds.view_image_viewer_attach_container)
            forward = findViewById(ResourceIds.view_image_viewer_forward_container)
            download = findViewById(ResourceIds.view_image_viewer_download_button_container)

            tips1 = findViewById(ResourceIds.tv_download_progress_tips)
            tips2 = findViewById(ResourceIds.tv_download_progress_tips_2)
            titleContainer.setOnClickListener {
                viewerActions?.postDismiss()
            }

            // Each button sends currentPosition as read at click time, naming whichever page is
            // selected then; throttling limits repeated taps.
            qr?.setThrottledClick {
                viewerActions?.postQrClicked(currentPosition)
            }
            attach?.setThrottledClick {
                viewerActions?.postAttachClicked(currentPosition)
            }
            forward?.setThrottledClick {
                viewerActions?.postForwardClicked(currentPosition)
            }
            download?.setThrottledClick {
                viewerActions?.postDownloadClicked(currentPosition)
            }
        }
        return surface!!
    }

    override fun onInit(holder: RecyclerView.ViewHolder) {
        super.onInit(holder)

    }

    /**
     * Stops QR detection and image loading as soon as the user starts dragging the page.
     */
    override fun onDrag(viewHolder: RecyclerView.ViewHolder, dragView: View, alpha: Float) {
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()

        super.onDrag(viewHolder, dragView, alpha)
    }

    /**
     * Records the page and shows the overlay again, hiding the bottom gradient for video pages. If
     * the page has a player, it fades the video cover in and shows the controls. It cancels
     * pending jobs, the timer and the QR button, then calls all four select methods; each returns
     * unless the holder is its class, so only one acts.
     */
    override fun onPageSelected(position: Int, viewHolder: RecyclerView.ViewHolder) {
        Logger.d("MyViewerCustomizer onPageSelected ${position}")

        this.currentPosition = position
        this.currentViewHolder = viewHolder
        indicator?.text = "${position}"
        surface?.let {
            it.alpha = 1f
            bottomGradient?.alpha = if (viewHolder is VideoViewHolder) 0f else 1f
            val player: PlayerControlView? =
                viewHolder.findItemView(ResourceIds.playerControlView) as PlayerControlView?
            val videoCover: View? = viewHolder.findItemView(ResourceIds.view_video_custom_container)
            if (player != null) {
                videoCover?.animate()?.apply {
                    alpha(1f).duration = 100
                }
                player.setVisibleIf(true)
            }
        }
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()
        timer?.cancel()
        qr?.setVisibleIf(false)

        processSelectVideo(viewHolder)
        processSelectMusic(viewHolder)
        processSelectImage(viewHolder)
        processSelectSubsampling(viewHolder)
    }

    /**
     * When scrolling settles on a photo page, QR detection starts for its Message. Any other
     * scroll state hides the QR button and cancels both jobs, so no result appears mid-swipe.
     */
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            when (val viewHolder = currentViewHolder) {

                is PhotoViewHolder -> {
                    val photoView: PhotoView2? =
                        viewHolder.findItemView(IdRes.photoView) as PhotoView2?
                    val data = photoView?.getTag(IdRes.viewer_adapter_item_data)
                    processQrDetecting(data as? MediaItem, currentViewHolder)
                }
            }
        } else {
            qr?.setVisibleIf(false)
            qrDetectJob?.cancel()
            imageLoadingDetectJob?.cancel()
        }
    }

    /**
     * Called when the viewer is let go to close. It fades the page decor and indicator over 200
     * ms, hides the play icon at once, then release tears everything down.
     */
    override fun onRelease(viewHolder: RecyclerView.ViewHolder, view: View) {
        Logger.d("MyViewerCustomizer onRelease")
        viewHolder.findItemView(ResourceIds.customizeDecor)?.animate()?.setDuration(200)?.alpha(0f)
            ?.start()
        indicatorDecor?.animate()?.setDuration(200)?.alpha(0f)?.start()
        viewHolder.findItemView(IdRes.playIcon)
            ?.apply { alpha = 0f }
        release()
    }

    /**
     * Countdown tied to the page that started it. Ticks do nothing, and on finish a video page's
     * overlay is forced closed; as an inner class it can call toggleSurface.
     */
    inner class MessageViewerCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        var viewHolder: RecyclerView.ViewHolder
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            when (val viewHolder = viewHolder) {
                is VideoViewHolder -> toggleSurface(viewHolder, true)
            }
        }
    }

    override fun onRestore(holder: RecyclerView.ViewHolder, view: View, alpha: Float) {
        super.onRestore(holder, view, alpha)
    }

    /**
     * Restores the activity window: status bar light mode from the theme, plus status and
     * navigation bar colours. It stops observing the activity's lifecycle and, inside a
     * ChatActivity, rechecks Mlt download tasks and clears the quoted messages. Then every poll,
     * job, timer and view reference is dropped, so the next provideView call inflates a fresh
     * overlay.
     */
    private fun release() {
        activity?.let {
            cancelQrDetect()
            cancelImageLoadingDetect()

            StatusBarUtils.setLightStatusBar(
                it.window, !ThemeUtils.isDarkMode()
            )
            it.window?.statusBarColor = ThemeUtils.getColor(ColorIds.primary_main_bg_color)
            it.window?.navigationBarColor = DialogWindowUtils.getNavigationBarColor()
            it.lifecycle.removeObserver(this)
            if (it is ChatActivity) {
                it.fileHelper.checkDownloadMltTask(true)
                it.imageViewerSingleQuoteMessages.clear()
            }

        }
        countdownDisJob?.cancel()
        videoTask?.dispose()
        musicTask?.dispose()
        imageTask?.dispose()
        subsamplingTask?.dispose()
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()

        videoTask = null
        musicTask = null
        imageTask = null
        subsamplingTask = null
        qrDetectJob = null
        imageLoadingDetectJob = null

        lastVideoVH = null
        lastMusicVH = null
        lastImageVH = null
        lastSubsamplingVH = null

        currentViewHolder = null


        indicatorDecor = null
        indicator = null
        pre = null
        next = null
        surface = null
        bottomGradient = null
        actionsContainer = null

        detailsContainer = null
        tips1 = null
        tips2 = null
        qr = null
        attach = null
        forward = null
        download = null

        // With activity null, a second call skips the window and observer steps.
        activity = null
        timer?.cancel()
        timer = null
    }

    /**
     * Shows the name from mData, the size in bytes with its formatted form, and the offloaded
     * path, labelled Mlt or Hvs. data must be a Message, since the cast throws otherwise.
     */
    private fun showDebugInfo(
        tvDebugInfo: TextView,
        data: MediaItem?,
        mData: ContentFileData?,
        totalSizes: Long
    ) {
        tvDebugInfo.visibility = View.VISIBLE
        data as Message
        if (data.isMltMessage()) {
            tvDebugInfo.text =
                "debug info:\n Name:${mData?.desc?.name}\nSize:${totalSizes}(${FileCacheManager.formatBinarySize(totalSizes)})\n +Mlt Offload:${data.getOffloadedPath()}"
        } else {
            tvDebugInfo.text =
                "debug info:\n Name:${mData?.desc?.name}\nSize:${totalSizes}(${FileCacheManager.formatBinarySize(totalSizes)})\n +Hvs Offload:${data.getOffloadedPath()}"
        }
    }

    /**
     * HD version of showDebugInfo, taking the name from the message's file name; data must be a
     * Message.
     */
    private fun showDebugInfoHd(
        tvDebugInfo: TextView,
        data: MediaItem?,
        totalSizes: Long
    ) {
        tvDebugInfo.visibility = View.VISIBLE
        data as Message
        if (data.isMltMessage()) {
            tvDebugInfo.text =
                "debug info:\n Name:${data.getFileName()}\nSize:${totalSizes}(${FileCacheManager.formatBinarySize(totalSizes)})\nMlt HD Offload:${data.getOffloadedPath()}"
        } else {
            tvDebugInfo.text =
                "debug info:\n Name:${data.getFileName()}\nSize:${totalSizes}(${FileCacheManager.formatBinarySize(totalSizes)})\n +Hvs HD Offload:${data.getOffloadedPath()}"
        }
    }
}
