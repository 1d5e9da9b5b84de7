/*
 * Customizes a full-screen image viewer for chat messages: it adds extra layouts and tap handling
 * to each page holder, supplies one shared overlay with back, QR, attach, forward and download
 * actions, and reacts to paging, dragging and release. Selecting a page routes the holder to the
 * image, video or music handler. That handler first stops the players and polling of the previous
 * page and cleans up recalled messages, then starts an Rx interval that polls download state and,
 * on the main thread, updates progress, the overlay and tip texts, starting playback once the file
 * is complete. These paths share mutable state: the current position and holder, the last video,
 * music and image holders, the Rx disposables, the coroutine jobs and the overlay views. process
 * must run before the builder calls back, and onRelease ends with release, which clears all of it.
 */
package com.jalberio.im.component.message.viewer

import Peers.DownloadState
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.exoplayer2.Player
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import imageviewer.IdRes
import com.jalberio.im.component.album.immersive.LightStatusBarUtils
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.image.ViewerHelper
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.find
import com.jalberio.im.component.utils.extension.getActivity
import com.jalberio.im.component.utils.extension.getWeakActivity
import com.jalberio.im.component.utils.extension.bindLifecycle
import com.jalberio.im.component.utils.extension.inflate
import com.jalberio.im.component.utils.extension.setOnClickCallback
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toastDebug
import com.jalberio.im.component.utils.extension.isMessageRecalled
import com.jalberio.im.component.utils.extension.toggleDownloadTask
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.mltDownloadSpeedBand
import com.jalberio.im.component.utils.extension.mltDownloadPingDetail
import com.jalberio.im.component.utils.extension.mltDownloadRatio
import com.jalberio.im.component.utils.extension.isSelfDevice
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.mltFileValid
import com.jalberio.im.component.utils.extension.getMsgFileOffload
import com.jalberio.im.component.utils.extension.getMsgImageOffload
import com.jalberio.im.component.utils.extension.getMsgFileName
import com.jalberio.im.component.utils.extension.getMsgFileSize
import com.jalberio.im.core.BaseActivity
import Peers.NativeClassHolder
import com.jalberio.im.library.imageviewer.ImageViewerActionViewModel
import com.jalberio.im.library.imageviewer.ImageViewerBuilder
import com.jalberio.im.library.imageviewer.core.OverlayCustomizer
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.core.VHCustomizer
import com.jalberio.im.library.imageviewer.core.ViewerCallback
import com.jalberio.im.library.imageviewer.utils.Config
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.video.PlayerControlView
import com.jalberio.im.library.imageviewer.viewholders.MusicViewHolder
import com.jalberio.im.library.imageviewer.viewholders.PhotoViewHolder
import com.jalberio.im.library.imageviewer.viewholders.VideoViewHolder
import com.jalberio.im.library.imageviewer.widgets.PhotoView2

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Implements the viewer's holder, overlay and callback interfaces and observes the host activity's
 * lifecycle; the single instance registered by process serves every page of a viewer session.
 */
class MessageViewerCustomizer : LifecycleObserver, VHCustomizer, OverlayCustomizer, ViewerCallback {

    private var indicatorDecor: View? = null
    private var indicator: TextView? = null

    private var pre: TextView? = null
    private var next: TextView? = null

    /**
     * The overlay inflated by provideView. Its alpha doubles as the visible or hidden flag read by
     * toggleSurface, and the whole view is hidden for recalled messages.
     */
    private var surface: View? = null
    /**
     * Action bar inside the overlay. The selection and polling handlers show it only when the
     * content is ready and hide it while a download is still running.
     */
    internal var actionsContainer: View? = null
    /**
     * Panel holding the download tip lines; it is visible while a big-file download is not
     * complete.
     */
    private var detailsContainer: View? = null

    /**
     * Two lines of big-file download text filled by updateTips; the small-file paths hide both.
     */
    private var tips1: TextView? = null
    private var tips2: TextView? = null


    /**
     * QR action, hidden on every page change and shown again only when the image is marked as a
     * detected QR code.
     */
    internal var qr: View? = null
    private var attach: View? = null
    private var forward: View? = null
    private var download: View? = null

    /**
     * Holder of the page last selected; onPageScrollStateChanged reads it to re-run QR detection
     * once paging settles.
     */
    private var currentViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Position of the selected page, -1 before the first selection; the overlay actions pass it to
     * the view model.
     */
    private var currentPosition = -1
    /**
     * Holders of the last video, music and image pages. The next selection resets their players
     * through them, and the lifecycle handlers pause, release or restart them.
     */
    private var lastVideoVH: RecyclerView.ViewHolder? = null
    private var lastMusicVH: MusicViewHolder? = null
    private var lastImageVH: PhotoViewHolder? = null

    private var lastMessage: Message? = null

    /**
     * The single overlay auto-hide timer, replaced by resetTimer.
     */
    private var timer: MessageViewerCountDownTimer? = null

    /**
     * Coroutine jobs for QR detection and image loading; they are cancelled on drag, while
     * scrolling, on page change and on release.
     */
    private var qrDetectJob: Job? = null
    private var imageLoadingDetectJob: Job? = null
    /**
     * Rx subscriptions of the polling streams. imageFeedTask holds the small-file photo stream and
     * imageTask the big-file one.
     */
    private var videoTask: Disposable? = null
    private var musicTask: Disposable? = null
    private var imageTask: Disposable? = null
    private var imageFeedTask: Disposable? = null

    /**
     * Host activity set by process and cleared by release.
     */
    private var activity: BaseActivity? = null
    /**
     * Action view model from the activity's ViewModelProvider; overlay clicks and dismiss-on-tap
     * go through it.
     */
    private var viewerActions: ImageViewerActionViewModel? = null

    /**
     * Must be called before the viewer is shown. It stores the host, which must be a BaseActivity
     * or the cast throws ClassCastException. It then fetches the action view model scoped to that
     * activity, starts observing its lifecycle and registers this object with the builder.
     */
    fun process(activity: FragmentActivity, builder: ImageViewerBuilder) {
        this.activity = activity as BaseActivity
        this.viewerActions = ViewModelProvider(activity).get(ImageViewerActionViewModel::class.java)
        this.activity!!.lifecycle.addObserver(this)

        builder.setVHCustomizer(this)
        builder.setOverlayCustomizer(this)
        builder.setViewerCallback(this)
    }

    override fun initialize(type: Int, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder.itemView as? ViewGroup)?.let {
            // Every holder, whatever its type, first gets the custom photo layout appended to its
            // item view; an item view that is not a ViewGroup is left without it.
            it.addView(it.inflate(LayoutRes2.item_photo_custom_layout))
        }

        // Types 1 and 2 only wire a tap on the image view to dismiss the viewer. Types 3 and 4
        // also append the video custom layout, so those holders carry both extra layouts, and any
        // other type value gets nothing more.
        when (type) {
            1 -> {
                if (viewHolder.find<View>(IdRes.photoView) != null) {
                    viewHolder.find<View>(IdRes.photoView)!!.setOnClickCallback {
                        viewerActions?.dismiss()
                    }
                }
                return
            }
            2 -> {
                if (viewHolder.find<View>(IdRes.subsamplingView) != null) {
                    viewHolder.find<View>(IdRes.subsamplingView)!!.setOnClickCallback {
                        viewerActions?.dismiss()
                    }
                }
                return
            }
            3 -> {
                (viewHolder.itemView as? ViewGroup)?.let {
                    it.addView(it.inflate(LayoutRes2.item_video_custom_layout))
                }

                // The control bar is hidden when ViewerHelper.simplePlayVideo is set and shown
                // otherwise. The same flag later decides whether the download handlers attach the
                // player to this control before resuming.
                if (viewHolder.find<PlayerControlView>(ResourceIds.playerControlView) != null) {
                    viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)!!
                        .setVisibility(
                            if (ViewerHelper.simplePlayVideo) View.GONE else View.VISIBLE
                        )
                }

                // A tap on the video toggles the shared overlay and controls through toggleSurface
                // rather than pausing playback. A long press only shows a debug toast and returns
                // true to consume the event.
                val videoView: ExoVideoView? = viewHolder.find(IdRes.videoView)
                videoView?.apply {
                    setOnClickListener {
                        toggleSurface(viewHolder)
                    }
                    setOnLongClickListener {
                        toastDebug("Debug mode :MyViewerCustomizer Video Long Clicked")
                        true
                    }
                }

                return
            }
            4 -> {
                (viewHolder.itemView as? ViewGroup)?.let {
                    it.addView(it.inflate(LayoutRes2.item_video_custom_layout))
                }

                if (viewHolder.find<PlayerControlView>(ResourceIds.playerControlView) != null) {
                    viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)!!
                        .setVisibility(
                            if (ViewerHelper.simplePlayVideo) View.GONE else View.VISIBLE
                        )
                }
                val videoView: ExoVideoView? = viewHolder.find(IdRes.videoView)

                videoView?.apply {
                    setOnClickListener {
                        // For type 4 a tap toggles playback, but only when the view is an
                        // ExoVideoView2; a plain ExoVideoView ignores the tap.
                        if (this is ExoVideoView2) {
                            this.togglePlaying()
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * Reads the overlay's current alpha. A fully opaque overlay fades to 0 in 100 ms and the
     * controls hide. Any other alpha fades back to 1, shows the controls and restarts the 3 s
     * auto-hide timer. forceclose skips the check and always hides, which is how the timer closes
     * it. Nothing happens before provideView has created the overlay.
     */
    private fun toggleSurface(viewHolder: RecyclerView.ViewHolder, forceclose:Boolean = false ) {
        val ctl = viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)
        val surface = this.surface
        if (surface != null) {
            // Alpha is compared exactly to 1f, so a tap during a fade, with alpha at say 0.4,
            // counts as hidden and fades the overlay back in.
            if (surface.alpha == 1f || forceclose) {
                surface.animate()?.alpha(0f)?.setDuration(100)
                ctl?.hideTemp()
            } else {
                surface.animate()?.alpha(1f)?.setDuration(100)
                ctl?.showTemp()
                resetTimer(viewHolder)
            }
        }
    }

    /**
     * Inflates the overlay once and caches it in surface. Later calls return the same view until
     * release clears the field; after that a fresh overlay is inflated and its child references
     * and click handlers are wired again.
     */
    override fun provideView(parent: ViewGroup): View {
        if (surface != null) return surface!!

        surface = parent.inflate(LayoutRes2.item_layout_image_viewer_overlay_actions)
        surface?.apply {
            val viewActivityTitleBack = this.findViewById<View>(ResourceIds.view_activity_title_back)
            actionsContainer = this.findViewById<View>(ResourceIds.view_image_viewer_actions_container)
            detailsContainer = this.findViewById<View>(ResourceIds.view_image_viewer_detail_container)

            qr = this.findViewById(ResourceIds.view_image_viewer_qr_container)
            attach = this.findViewById(ResourceIds.view_image_viewer_attach_container)
            forward = this.findViewById(ResourceIds.view_image_viewer_forward_container)
            download =
                this.findViewById(ResourceIds.view_image_viewer_download_button_container)

            tips1 = this.findViewById(ResourceIds.tv_download_progress_tips)
            tips2 = this.findViewById(ResourceIds.tv_download_progress_tips_2)

            viewActivityTitleBack.setOnClickListener {
                viewerActions?.dismiss()
            }

            // The QR, attach, forward and download handlers read currentPosition when clicked.
            // They therefore act on the page that onPageSelected last recorded, not on the page
            // shown when the overlay was built.
            qr?.let {
                (qr as View).setOnDebouncedClickListener {
                    viewerActions?.qrClicked(currentPosition)
                }
            }

            attach?.let {
                (attach as View).setOnDebouncedClickListener {
                    viewerActions?.attachClicked(currentPosition)
                }
            }

            forward?.let {
                (forward as View).setOnDebouncedClickListener {
                    viewerActions?.forwardClicked(currentPosition)
                }
            }

            download?.let {
                (download as View).setOnDebouncedClickListener {
                    viewerActions?.downloadClicked(currentPosition)
                }
            }
        }
        return surface!!
    }

    /**
     * Dragging the page cancels any running QR detection and image loading before the default drag
     * handling, so neither job finishes while the page is being pulled away.
     */
    override fun onDrag(
        viewHolder: RecyclerView.ViewHolder,
        view: View,
        fraction: Float
    ) {
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()
        super.onDrag(viewHolder, view, fraction)
    }

    /**
     * Runs when the viewer is let go to close. The per-page decor and the indicator decor fade out
     * over 200 ms, the play icon is hidden at once, and release then tears down all state held
     * here.
     */
    override fun onRelease(viewHolder: RecyclerView.ViewHolder, view: View) {
        Timber.d("MyViewerCustomizer onRelease")

        viewHolder.find<View>(ResourceIds.customizeDecor)?.apply {
            animate()?.setDuration(200)?.alpha(0f)?.start()
        }

        indicatorDecor?.apply {
            animate()?.setDuration(200)?.alpha(0f)?.start()
        }
        viewHolder.find<View>(IdRes.playIcon)?.apply {
            alpha = 0f
        }
        release()
    }

    /**
     * When paging settles, QR detection runs again for the current page. For a non-photo holder
     * photoView is null, so data is null and processQrDetecting returns at once. Any other scroll
     * state cancels both jobs so they do not outlive a page being swiped away.
     */
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            val photoView: PhotoView2? =
                if (currentViewHolder is PhotoViewHolder) currentViewHolder!!.find(
                    IdRes.photoView
                ) else null
            val data: Photo? =
                photoView?.getTag(IdRes.viewer_adapter_item_data) as? Photo?

            processQrDetecting(data, currentViewHolder)
        } else {
            qrDetectJob?.cancel()
            imageLoadingDetectJob?.cancel()
        }
    }

    /**
     * Central dispatch for a newly shown page. Position and holder are stored first, because the
     * overlay click handlers and onPageScrollStateChanged read them later.
     */
    override fun onPageSelected(position: Int, viewHolder: RecyclerView.ViewHolder) {
        Timber.d("MyViewerCustomizer onPageSelected $position")

        currentPosition = position
        currentViewHolder = viewHolder
        // The indicator shows the raw zero-based position, so the first page reads 0.
        indicator?.text = position.toString()
        // Each new page starts with the overlay fully opaque and the controls shown; toggleSurface
        // later reads that alpha of 1 as visible.
        surface?.apply {
            alpha = 1f
            ((viewHolder.find<View>(ResourceIds.playerControlView)) as? PlayerControlView)?.apply {
                showTemp()
            }
        }

        // The previous page's jobs are cancelled and the QR action hidden; processQrDetecting
        // shows it again only for an image detected as a QR code.
        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()

        qr?.setVisible(false)

        // Each handler returns at once unless the holder is of its own type. The matching handler
        // stops the previous page's players and tasks, then starts work for this page.
        processSelectVideo(viewHolder)
        processSelectMusic(viewHolder)
        processSelectImage(viewHolder)
    }

    /**
     * Handles selection of a photo page. The previous music and video players are reset and their
     * references cleared, so onPause and onDestroy no longer touch them. The item then picks the
     * path: non-message data only shows the actions, recalled messages are cleaned up, big files
     * poll the download repository, messages with photo data are shown directly, and the rest poll
     * the offload status.
     */
    private fun processSelectImage(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder !is PhotoViewHolder) return
        // Image polling from an earlier page is disposed first, so an old stream stops updating
        // the overlay before a new one starts.
        imageTask?.dispose()
        imageFeedTask?.dispose()

        // The last music page's player view and the holder itself are reset, so its audio does not
        // go on behind the photo.
        if (lastMusicVH != null) {
            when (val vView = (lastMusicVH as MusicViewHolder).find<View>(IdRes.videoView)) {
                is ExoVideoView -> {
                    vView.reset()
                }
            }
            (lastMusicVH as MusicViewHolder).reset()
        }
        if (lastVideoVH != null) {
            val video: View? = lastVideoVH!!.find(IdRes.videoView)
            if (video is ExoVideoView) video.reset()
        }

        lastMusicVH = null
        lastVideoVH = null

        imageTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()

        // The page's item is read from the photo view's tag. When it is not a Message, such as a
        // plain photo, only the action bar is shown, delayed by the transition time plus 50 ms so
        // it appears after the transition.
        val photoView: PhotoView2? = viewHolder.find(IdRes.photoView)

        val data: Photo? =
            photoView?.getTag(IdRes.viewer_adapter_item_data) as? Photo?

        if (data !is Message) {
            actionsContainer?.apply {
                getWeakActivity()?.let { mainThreadDelay(it, Config.DURATION_TRANSITION + 50) {
                    actionsContainer?.setVisible(true)
                }}
            }
            return
        }

        val msg = data as Message
        if (msg.content?.dataComplex != null) {                     // 不允许重发和转发
            attach?.setVisible(false)
            forward?.setVisible(false)
        }

        // A recalled photo is cleaned up and handling stops here, with the overlay left hidden.
        if (processRecallHandled(msg, 1)) {
            return
        }

        // Big files go through DownloadRepository polling, after toggleDownloadTask is called on
        // the message.
        if (msg.content?.isBigFile == true) {
            msg.toggleDownloadTask()
            processSelectedImageMlt(msg, viewHolder, photoView)
        } else {
            // A message carrying photo data needs no download polling. Tips are hidden, actions
            // shown, QR detection is delayed until after the transition, and image loading starts
            // right away.
            if (msg.content?.dataPhoto != null) {
                tips1?.setVisible(false)
                tips2?.setVisible(false)

                actionsContainer?.visibility = View.VISIBLE
                actionsContainer?.apply {
                    getWeakActivity()?.let { mainThreadDelay(it, Config.DURATION_TRANSITION + 50) {
                        processQrDetecting(data, viewHolder)
                    }}
                }
                processImageLoading(data, viewHolder)
            } else {
                // Without photo data the image comes through the offload polling in
                // processSelectedImageHvs.
                processSelectedImageHvs(msg, viewHolder, photoView)
            }
        }
    }

    /**
     * Returns true, after cleaning up, only when the message has been recalled; callers then stop
     * handling the page. type picks the task to dispose: 1 image, 3 video, 4 music, and other
     * values dispose nothing. viewHolder is used only for type 3, where the control bar gets the
     * recalled style and taps on the video go to an empty handler.
     */
    private fun processRecallHandled(
        data: Message,
        type: Int,
        viewHolder: RecyclerView.ViewHolder? = null,
    ): Boolean {
        if (data.isMessageRecalled()) {
            when (type) {
                1 -> {
                    imageTask?.dispose()
                }
                3 -> {
                    videoTask?.dispose()
                    timer?.cancel()
                    timer = null
                    (viewHolder?.find<View>(ResourceIds.playerControlView))?.apply {
                        (this as PlayerControlView).recallStyleVod()
                    }
                    (viewHolder?.find<View>(IdRes.videoView))?.apply {
                        (this as ExoVideoView).apply { setOnClickListener {} }
                    }
                }
                4 -> {
                    musicTask?.dispose()
                }
            }
            // The whole overlay is hidden for a recalled message. The pending download is then
            // dropped, the repository entry removed by its hash, and both local copies deleted.
            // File.delete returns false without throwing when a file is absent, so a missing copy
            // does not stop the cleanup.
            surface?.setVisible(false)
            /** 撤回消息清除下载中项 **/
            data.toggleDownloadTask(true)
            /** 从下载列表删除下载项 **/
            DownloadRepository.removeDownloadItem(
                data.content?.dataFileMlt?.metaDataInfo?.hash
            )
            /** 保证本地文件确实被删除 **/
            File(data.hvsFilePath).delete()
            File(data.mltFilePath).delete()
            return true
        }
        return false
    }

    /**
     * Starts imageLoadingTask for a Message on a photo holder and hides the actions first. The job
     * runs on Dispatchers.IO in the lifecycle scope of the fragment tagged
     * FullScreenImageViewerDialogFragment, so it ends with that fragment. If the fragment is not
     * found, no job starts. A running job is cancelled first, so only one is kept.
     */
    private fun processImageLoading(data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if (data is Message) {
            if (viewHolder is PhotoViewHolder) {
                actionsContainer?.setVisible(false)

                val fragment = viewHolder.itemView.getActivity()
                    ?.supportFragmentManager?.findFragmentByTag("FullScreenImageViewerDialogFragment")
                    ?: return

                imageLoadingDetectJob?.cancel()
                imageLoadingDetectJob = fragment.lifecycleScope.launch(Dispatchers.IO) {
                    imageLoadingTask(data, this@MessageViewerCustomizer)
                }
                imageLoadingDetectJob!!.start()
            }
        }
    }

    /**
     * Acts only on a Message shown in a photo holder. An image already detected as a QR code shows
     * the QR action at once without a new job. Otherwise the cached source image is located, from
     * the preview offload for big files or the image offload for others, and qrDetectingTask runs
     * on Dispatchers.IO in the viewer fragment's scope.
     */
    private fun processQrDetecting(
        data: Photo?,
        viewHolder: RecyclerView.ViewHolder?
    ) {
        if (data == null) return
        if (viewHolder == null) return
        if (data is Message && viewHolder is PhotoViewHolder) {
            if (data.isQrImage && data.isQrImageDetected) {
                qr?.setVisible(true)
                return
            }
            qrDetectJob?.cancel()

            val srcFile: File = if (data.content?.isBigFile == true) {
                FileCacheManager.getCachedImage(data.content?.dataFileMlt?.preview?.offloaded ?: "")
            } else {
                FileCacheManager.getCachedImage(data.getMsgImageOffload())
            }

            // Detection needs the cached file on disk. Before the download or export has produced
            // it, the method returns, and a later call, for example when paging settles again,
            // tries again.
            if (!srcFile.exists()) return

            // Without the viewer fragment there is no scope to run in, so detection is skipped.
            val fragment = viewHolder.itemView.getActivity()
                ?.supportFragmentManager?.findFragmentByTag("FullScreenImageViewerDialogFragment")
                ?: return

            qrDetectJob = fragment.lifecycleScope.launch(Dispatchers.IO) {
                qrDetectingTask(fragment, viewHolder, data, this@MessageViewerCustomizer)
            }
            qrDetectJob!!.start()
        }
    }


    /**
     * Handles selection of a music page in the same order as the photo handler. It stops and
     * resets the previous music and video players, clears the image and video references, disposes
     * every task, then reads the Message from the player view's tag. A recalled message switches
     * the holder to its recalled view. Otherwise big files poll the repository and the rest poll
     * the offload status.
     */
    private fun processSelectMusic(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder !is MusicViewHolder) return
        musicTask?.dispose()

        if (lastMusicVH != null) {
            when (val vView = (lastMusicVH as MusicViewHolder).find<View>(IdRes.videoView)) {
                is ExoVideoView -> {
                    vView.reset()
                }
            }
            (lastMusicVH as MusicViewHolder).reset()
        }
        if (lastVideoVH != null) {
            when (val vView: View? = lastVideoVH!!.find(IdRes.videoView)) {
                is ExoVideoView -> {
                    vView.reset()
                }
            }
        }
        lastImageVH = null
        lastVideoVH = null
        imageTask?.dispose()
        imageFeedTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()

        val videoView: ExoVideoView? = viewHolder.find(IdRes.videoView)
        val data: Photo? = videoView?.getTag(IdRes.viewer_adapter_item_data) as? Photo?
        if (data !is Message) return

        val msg = data as Message
        if (data.content?.dataComplex != null) {
            attach?.setVisible(false)
            forward?.setVisible(false)
        }

        // A recalled track is cleaned up and the holder then shows its recalled state; lastMusicVH
        // is not updated on this path.
        if (processRecallHandled(msg, 4)) {
            (viewHolder as MusicViewHolder).recalled(data)
            return
        }

        // Tips are hidden for the offload path only; the repository path shows them itself while a
        // download runs.
        if (msg.content?.isBigFile == true) {
            msg.toggleDownloadTask()
            processSelectedMusicMlt(msg, viewHolder, videoView)
        } else {
            tips1?.setVisible(false)
            tips2?.setVisible(false)
            processSelectedMusicHvs(msg, viewHolder, videoView)
        }
        // Remembered so the next selection, onPause and onDestroy can reset, pause or release this
        // player. A recalled or non-message page returns before this line and leaves the previous
        // reference in place.
        lastMusicVH = viewHolder
    }

    /**
     * Polls the offload status for a small music file, first after the transition time plus 50 ms
     * and then every 500 ms. Ticks are skipped while the message has no file offload or
     * AppStatusManager reports the app invalid. A status of 1000 counts as done: the file is
     * exported once into the shared cache and its path stored. Playback starts, and the stream
     * ends, on the first tick where the status is 1000 and the exported file has the message's
     * full size.
     */
    private fun processSelectedMusicHvs(
        data: Message?,
        viewHolder: MusicViewHolder,
        videoView: ExoVideoView?
    ) {
        if (data == null) return

        // Observable.interval emits on RxJava's computation scheduler, so doOnEach runs off the
        // main thread; observeOn moves doOnNext and takeUntil onto the main thread, where views
        // are touched.
        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            500,
            TimeUnit.MILLISECONDS
        )
            .filter { data.getMsgFileOffload().isNotEmpty() && !AppStatusManager.isAppInvalid() }
            .doOnEach {
                // The native status is read on each background tick and stored in the message's
                // download state, which is what updateProgress later receives through the message.
                val progress = NativeClassHolder.instance.osnOffloadedStatus(
                    data.getMsgFileOffload().toUtf8ByteArray()
                )
                // Created lazily with exported set to false. The export below then runs on the
                // first tick that reaches 1000, and the flag stops later ticks from exporting
                // again.
                if (data.downloadState == null) {
                    data.downloadState = ContentFileDownloadStateData(0, -1, exported = false)
                }
                data.downloadState?.progress = progress
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())

                if (data.downloadState?.exported == false && progress == 1000) {
                    NativeClassHolder.instance.osnOffloadedExport(
                        data.getMsgFileOffload().toUtf8ByteArray(),
                        cachedHvsFile.absolutePath.toUtf8ByteArray()
                    )
                    data.downloadState?.exported = true
                    data.hvsFilePath = cachedHvsFile.absolutePath
                }
                Timber.d("rx music io progress:${data.downloadState?.progress}, size:${cachedHvsFile.length()}/${data.getMsgFileSize()}")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get(
                    "event_hvs_message_download_toggle",
                    Long::class.java
                )
                    .postDelay(
                        data.msgCrc,
                        0
                    )
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())
                viewHolder.updateProgress(data)
                // Completion needs both a status of 1000 and a cached file whose length equals
                // getMsgFileSize. For example, status 1000 with 3000000 of 4000000 bytes on disk
                // keeps the actions hidden and the stream polling. On completion the auto-hide
                // timer restarts and initAnimator runs. Playback then resumes, and when
                // simplePlayVideo is off the control view is first bound to the Player.
                if (data.downloadState?.progress == 1000 && cachedHvsFile.length() == data.getMsgFileSize()) {
                    resetTimer(viewHolder)
                    actionsContainer?.visibility = View.VISIBLE
                    viewHolder.initAnimator()
                    if (ViewerHelper.simplePlayVideo) {
                        videoView?.resume()
                    } else {
                        val ctl: PlayerControlView? =
                            (viewHolder.find<View>(ResourceIds.playerControlView)) as PlayerControlView?
                        ctl?.setPlayer(videoView?.player() as Player)
                        videoView?.resume()
                    }
                } else {
                    // Until completion the action bar stays hidden on every tick.
                    actionsContainer?.visibility = View.GONE
                }
            }
            .takeUntil {
                // takeUntil with a predicate passes the matching item on and then ends the stream,
                // so the completing tick has already run doOnNext above.
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())
                data.downloadState?.progress == 1000 && cachedHvsFile.length() == data.getMsgFileSize()
            }
            .subscribe()
        // The disposable returned by bindLifecycle for the player view is kept in musicTask, so
        // the next selection, onDestroy or release can dispose it.
        musicTask = disposable.bindLifecycle(videoView)
    }

    /**
     * Polls DownloadRepository for a big video once a second after the transition delay. Each
     * background tick refreshes mltInfo by hash, starts a download when needed, and marks the info
     * completed when the local file is valid. Ticks with no info or a zero total size never reach
     * the UI. The stream ends once the state is completed and a full path has been stored.
     */
    private fun processSelectedVideoMlt(
        data: Message?,
        viewHolder: VideoViewHolder,
        videoView: ExoVideoView?
    ) {
        if (data == null) return
        if (videoView == null) return

        // Repository streams poll every 1000 ms, half as often as the 500 ms offload streams,
        // after the same initial delay.
        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            1000,
            TimeUnit.MILLISECONDS
        )
            .filter { !TextUtils.isEmpty(data.content?.dataFileMlt?.metaDataInfo?.hash) }
            .doOnEach {
                data.mltInfo = DownloadRepository.fetchDownloadInfoByHash(
                    data.content?.dataFileMlt?.metaDataInfo?.hash!!
                )
                // && binds tighter than ||. A download starts when no info exists, or when the
                // state is MISSING and the message is not from this device; a MISSING message from
                // this device is left alone.
                if (data.mltInfo == null
                    || data.mltInfo!!.state == DownloadState.MISSING
                    && !data.isSelfDevice()
                ) {
                    DownloadRepository.addDownloadTaskAndStart(
                        data
                    )
                }
                // A valid local file overrides the repository state and counts as completed, and
                // only a completed state fetches the full path. A null path becomes an empty
                // string, and the takeUntil below keeps polling until the path is non-empty.
                if (data.mltInfo != null) {
                    if (data.mltFileValid()) data.mltInfo!!.state =
                        DownloadState.COMPLETED
                    if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                        data.mltFilePath =
                            DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
                                ?: ""
                    }
                    // The logged percentage uses integer maths guarded against a zero total: 512
                    // of 2048 bytes logs 25, and a zero total logs 0.
                    Timber.d("rx video io state:[${data.mltInfo!!.state}] progress:[${if (data.mltInfo!!.totalSize != 0L) data.mltInfo!!.availSize * 100 / data.mltInfo!!.totalSize else 0}%], name:[${data.content?.dataFileMlt?.desc?.name}]")
                }
            }
            .subscribeOn(Schedulers.io())
            .filter { data.mltInfo != null && data.mltInfo!!.totalSize != 0L }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get(
                    "event_mlt_message_download_toggle",
                    Long::class.java
                )
                    .postDelay(
                        data.msgCrc,
                        0
                    )
                viewHolder.updateProgress(data)
                // Completion restores the action bar, hides the details panel, restarts the
                // auto-hide timer and resumes playback. Any other state hides the actions and
                // shows both tip lines, filled by updateTips.
                if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                    resetTimer(viewHolder)
                    actionsContainer?.setVisible(true)
                    detailsContainer?.setVisible(false)
                    if (ViewerHelper.simplePlayVideo) {
                        videoView.resume()
                    } else {
                        val ctl: PlayerControlView? =
                            (viewHolder.find<View>(ResourceIds.playerControlView)) as PlayerControlView?
                        ctl?.setPlayer(videoView.player() as Player)
                        videoView.resume()
                    }
                } else {
                    actionsContainer?.setVisible(false)
                    detailsContainer?.setVisible(true)
                    tips1?.setVisible(true)
                    tips2?.setVisible(true)
                    updateTips(data.mltInfo!!.state, data.mltInfo)
                }
            }
            .takeUntil { data.mltInfo!!.state == DownloadState.COMPLETED && data.mltFilePath.isNotEmpty() }
            .subscribe()
        // Kept in videoTask, so the next selection, recall handling, onDestroy or release can stop
        // this stream.
        videoTask = disposable.bindLifecycle(videoView)
    }

    /**
     * Fills the two tip lines from the download state. ACTIVE shows the speed and band text plus
     * the loss and latency detail. PAUSED and PENDING show only the speed and band text, and
     * CONNECTING shows the downloaded ratio. MISSING, COMPLETED, FAILED and any other value clear
     * both lines. A null info leaves the texts unchanged.
     */
    private fun updateTips(state: Int, mltInfo: DownloadMltInfo?) {
        if (mltInfo == null) return

        if (state == DownloadState.ACTIVE) {
            tips1?.text = mltDownloadSpeedBand(mltInfo.availSize, mltInfo.totalSize, mltInfo.bandWidth)
            tips2?.text = mltDownloadPingDetail(mltInfo.packetLostRate, mltInfo.latency)
        } else if (state == DownloadState.PAUSED) {
            tips1?.text = mltDownloadSpeedBand(mltInfo.availSize, mltInfo.totalSize, mltInfo.bandWidth)
            tips2?.text = ""
        } else if (state == DownloadState.CONNECTING) {
            tips1?.text = mltDownloadRatio(mltInfo.availSize, mltInfo.totalSize)
            tips2?.text = ""
        } else if (state == DownloadState.PENDING) {
            tips1?.text = mltDownloadSpeedBand(mltInfo.availSize, mltInfo.totalSize, mltInfo.bandWidth)
            tips2?.text = ""
        } else if (state == DownloadState.MISSING) {
            tips1?.text = ""
            tips2?.text = ""
        } else if (state == DownloadState.COMPLETED) {
            tips1?.text = ""
            tips2?.text = ""
        } else if (state == DownloadState.FAILED) {
            tips1?.text = ""
            tips2?.text = ""
        } else {
            tips1?.text = ""
            tips2?.text = ""
        }
    }

    /**
     * Uses the same repository polling as the video handler, but a photo needs no playback:
     * completion only shows the actions and hides the details. The stream ends when mltFileValid
     * is true rather than on the state. The holder is stored as lastImageVH so onResume can
     * restart this handling.
     */
    private fun processSelectedImageMlt(
        data: Message,
        viewHolder: PhotoViewHolder,
        photoView: PhotoView2?
    ) {
        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            1000,
            TimeUnit.MILLISECONDS
        )
            .filter { !TextUtils.isEmpty(data.content?.dataFileMlt?.metaDataInfo?.hash) }
            .doOnEach {
                data.mltInfo = DownloadRepository.fetchDownloadInfoByHash(
                    data.content?.dataFileMlt?.metaDataInfo?.hash!!
                )
                if (data.mltInfo == null
                    || data.mltInfo!!.state == DownloadState.MISSING
                    && !data.isSelfDevice()
                ) {
                    DownloadRepository.addDownloadTaskAndStart(
                        data
                    )
                }
                if (data.mltInfo != null) {
                    if (data.mltFileValid()) data.mltInfo!!.state =
                        DownloadState.COMPLETED
                    if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                        data.mltFilePath =
                            DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt!!.metaDataInfo!!.hash!!)
                                ?: ""
                    }
                    Timber.d("rx image io state:[${data.mltInfo!!.state}] progress:[${if (data.mltInfo!!.totalSize != 0L) data.mltInfo!!.availSize * 100 / data.mltInfo!!.totalSize else 0}%], name:[${data.content?.dataFileMlt?.desc?.name}]")
                }
            }
            .subscribeOn(Schedulers.io())
            .filter { data.mltInfo != null && data.mltInfo!!.totalSize != 0L }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get("event_mlt_message_download_toggle", Long::class.java)
                    .postDelay(data.msgCrc, 0)
                viewHolder.updateProgress(data)
                // Completion is read from the state here, while the stream ends on mltFileValid.
                // With a valid file both agree, because the background step forces the state to
                // COMPLETED.
                if (data.mltInfo!!.state == DownloadState.COMPLETED) {
                    actionsContainer?.setVisible(true)
                    detailsContainer?.setVisible(false)
                } else {
                    actionsContainer?.setVisible(false)
                    detailsContainer?.setVisible(true)
                    tips1?.setVisible(true)
                    tips2?.setVisible(true)
                    updateTips(data.mltInfo!!.state, data.mltInfo)
                }
            }
            .takeUntil { data.mltFileValid() }
            .subscribe()
        imageTask = disposable.bindLifecycle(photoView)
        lastImageVH = viewHolder
    }

    /**
     * Repository polling for a big music file, with the same background steps as the video
     * handler. On the main thread, though, completion is judged by mltFileValid rather than the
     * state, and initAnimator runs before playback resumes. The stream ends on the same
     * mltFileValid check.
     */
    private fun processSelectedMusicMlt(
        data: Message,
        viewHolder: MusicViewHolder,
        musicView: ExoVideoView?
    ) {
        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            1000,
            TimeUnit.MILLISECONDS
        )
            .filter { !TextUtils.isEmpty(data.content?.dataFileMlt?.metaDataInfo?.hash) }
            .doOnEach {
                data.mltInfo = DownloadRepository.fetchDownloadInfoByHash(
                    data.content?.dataFileMlt?.metaDataInfo?.hash!!
                )
                if (data.mltInfo == null
                    || data.mltInfo!!.state == DownloadState.MISSING
                    && !data.isSelfDevice()
                ) {
                    DownloadRepository.addDownloadTaskAndStart(
                        data
                    )
                }
                if (data.mltInfo != null) {
                    if (data.mltFileValid()) data.mltInfo!!.state =
                        DownloadState.COMPLETED
                    if (data.mltInfo!!.state == DownloadState.COMPLETED)
                        data.mltFilePath =
                            DownloadRepository.fetchDownloadFullPath(data.content?.dataFileMlt?.metaDataInfo?.hash!!)
                                ?: ""
                    Timber.d("rx music io state:[${data.mltInfo!!.state}], progress:[${if (data.mltInfo!!.totalSize != 0L) data.mltInfo!!.availSize * 100 / data.mltInfo!!.totalSize else 0}%], name:[${data.content?.dataFileMlt?.desc?.name}]")
                }
            }
            .subscribeOn(Schedulers.io())
            .filter { data.mltInfo != null && data.mltInfo!!.totalSize != 0L }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get("event_mlt_message_download_toggle", Long::class.java)
                    .postDelay(data.msgCrc, 0)
                viewHolder.updateProgress(data)

                // Playback starts only once the local file checks out; until then the current
                // state drives the tip texts.
                if (data.mltFileValid()) {
                    resetTimer(viewHolder)
                    actionsContainer?.setVisible(true)
                    detailsContainer?.setVisible(false)
                    viewHolder.initAnimator()
                    if (ViewerHelper.simplePlayVideo) {
                        musicView?.resume()
                    } else {
                        val ctl: PlayerControlView? =
                            (viewHolder.find<View>(ResourceIds.playerControlView)) as PlayerControlView?
                        ctl?.setPlayer(musicView?.player() as Player)
                        musicView?.resume()
                    }
                } else {
                    actionsContainer?.setVisible(false)
                    detailsContainer?.setVisible(true)
                    tips1?.setVisible(true)
                    tips2?.setVisible(true)
                    updateTips(data.mltInfo!!.state, data.mltInfo)
                }
            }
            .takeUntil { data.mltFileValid() }
            .subscribe()
        // Kept in musicTask and bound through the player view, like the offload music stream.
        musicTask = disposable.bindLifecycle(musicView)
    }

    /**
     * Handles selection of a video page. It resets the previous video and music players, clears
     * the image and music references and disposes all tasks, then reads the Message from the
     * player view's tag. From there recall cleanup, big-file polling or offload polling follow, in
     * the same order as the other handlers.
     */
    private fun processSelectVideo(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder !is VideoViewHolder) return

        videoTask?.dispose()

        if (lastVideoVH != null) {
            val vView: View? = (lastVideoVH as VideoViewHolder).find(IdRes.videoView)
            if (vView is ExoVideoView) {
                vView.reset()
            }
        }
        if (lastMusicVH != null) {
            when (val vView = (lastMusicVH as MusicViewHolder).find<View>(IdRes.videoView)) {
                is ExoVideoView -> {
                    vView.reset()
                }
            }
        }

        lastImageVH = null
        lastMusicVH = null

        imageTask?.dispose()
        imageFeedTask?.dispose()
        musicTask?.dispose()
        videoTask?.dispose()

        val videoView: ExoVideoView? = viewHolder.find(IdRes.videoView)
        // A missing tag or a non-message item ends handling before lastVideoVH is set, so the
        // earlier reference stays.
        val data: Any = videoView?.getTag(IdRes.viewer_adapter_item_data) ?: return
        if (data !is Message) return

        val msg = data as Message
        if (msg.content?.dataComplex != null) {
            attach?.setVisible(false)
            forward?.setVisible(false)
        }
        // type 3 makes processRecallHandled restyle the controls and blank the tap handler before
        // the holder shows its recalled view.
        if (processRecallHandled(data, 3, viewHolder)) {
            (viewHolder as VideoViewHolder).recalled(data)
            return
        }

        if (msg.content?.isBigFile == true) {
            msg.toggleDownloadTask()
            processSelectedVideoMlt(msg, viewHolder, videoView)
        } else {
            tips1?.setVisible(false)
            tips2?.setVisible(false)
            processSelectedVideoHvs(msg, viewHolder, videoView)
        }
        // Remembered so the next selection and the lifecycle handlers can reset, pause or release
        // this player.
        lastVideoVH = viewHolder
    }

    /**
     * Offload polling for a photo without photo data, every 500 ms after the transition delay,
     * while the image offload is set and the app is valid. Progress comes from the native status
     * of the image offload, and the image is exported once into the shared cache at 1000.
     * Completion needs only that status, with no size check. Every main-thread tick, not only the
     * last, schedules the delayed task and starts image loading.
     */
    private fun processSelectedImageHvs(
        data: Message?,
        viewHolder: PhotoViewHolder,
        photoView: PhotoView2?
    ) {
        if (data == null) return

        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            500,
            TimeUnit.MILLISECONDS
        )
            .filter { !TextUtils.isEmpty(data.getMsgImageOffload()) && !AppStatusManager.isAppInvalid() }
            .doOnEach {
                val progress = NativeClassHolder.instance.osnOffloadedStatus(
                    data.getMsgImageOffload().toUtf8ByteArray()
                )
                // exported is left to the class's default here, whereas the music handler passes
                // false; the export below runs only when the flag equals false.
                if (data.downloadState == null) {
                    data.downloadState = ContentFileDownloadStateData(0, -1)
                }
                data.downloadState!!.progress = progress
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgImageOffload(), data.getMsgFileName())

                if (data.downloadState!!.exported == false && progress == 1000) {
                    NativeClassHolder.instance.osnOffloadedExport(
                        data.getMsgImageOffload().toUtf8ByteArray(),
                        cachedHvsFile.absolutePath.toUtf8ByteArray()
                    )
                    data.downloadState!!.exported = true
                    data.hvsFilePath = cachedHvsFile.absolutePath
                }
                Timber.d("rx image feed io state:[${data.mltInfo?.state}] progress:${data.downloadState?.progress}, size:${cachedHvsFile.length()}/${data.getMsgFileSize()}")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get("event_hvs_message_download_toggle", Long::class.java)
                    .postDelay(data.msgCrc, 0)
                viewHolder.updateProgress(data)
                // Actions show only once the status is 1000, and both tip lines are hidden on
                // every tick.
                if (data.downloadState!!.progress != 1000) {
                    actionsContainer?.visibility = View.GONE
                } else {
                    actionsContainer?.visibility = View.VISIBLE
                }
                tips1?.setVisible(false)
                tips2?.setVisible(false)
                actionsContainer?.apply {
                    getWeakActivity()?.let { mainThreadDelay(it, Config.DURATION_TRANSITION + 50) {
                        processSelectedImageHvsDelayTask(this@MessageViewerCustomizer, data, viewHolder)
                    }}
                }
                processImageLoading(data, viewHolder)
            }
            .takeUntil { data.downloadState!!.progress == 1000 }
            .subscribe()
        // Kept in imageFeedTask, apart from imageTask; the selection handlers dispose both.
        imageFeedTask = disposable.bindLifecycle(photoView)
        lastImageVH = viewHolder
    }

    /**
     * Offload polling for a small video. Ticks also need a file name, and completion needs a
     * status of 1000 plus a cached file of exactly the message's size. On completion the timer
     * restarts and playback resumes, through the control view unless simplePlayVideo is set.
     */
    private fun processSelectedVideoHvs(
        data: Message?,
        viewHolder: VideoViewHolder,
        videoView: ExoVideoView?
    ) {
        if (data == null) return
        if (videoView == null) return

        val disposable = Observable.interval(
            Config.DURATION_TRANSITION + 50,
            500,
            TimeUnit.MILLISECONDS
        )
            .filter { !TextUtils.isEmpty(data.getMsgFileOffload()) && !TextUtils.isEmpty(data.getMsgFileName()) && !AppStatusManager.isAppInvalid() }
            .doOnEach {
                val progress = NativeClassHolder.instance.osnOffloadedStatus(
                    data.getMsgFileOffload().toUtf8ByteArray()
                )
                if (data.downloadState == null) {
                    data.downloadState = ContentFileDownloadStateData(0, -1)
                }
                data.downloadState!!.progress = progress
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())

                if (data.downloadState!!.exported == false && progress == 1000) {
                    NativeClassHolder.instance.osnOffloadedExport(
                        data.getMsgFileOffload().toUtf8ByteArray(),
                        cachedHvsFile.absolutePath.toUtf8ByteArray()
                    )
                    data.downloadState!!.exported = true
                    data.hvsFilePath = cachedHvsFile.absolutePath
                }
                Timber.d("rx video io state:[${data.mltInfo?.state}] progress:${data.downloadState?.progress}, size:${cachedHvsFile.length()}/${data.getMsgFileSize()}")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LiveEventBus.get("event_hvs_message_download_toggle", Long::class.java)
                    .postDelay(data.msgCrc, 0)
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())

                viewHolder.updateProgress(data)
                // Either an unfinished status or a short file keeps the actions hidden; a status
                // of 1000 while the exported file is still shorter than the message size is not
                // complete.
                if (data.downloadState!!.progress != 1000 || cachedHvsFile.length() != data.getMsgFileSize()) {
                    actionsContainer?.visibility = View.GONE
                } else {
                    resetTimer(viewHolder)
                    actionsContainer?.visibility = View.VISIBLE
                    if (ViewerHelper.simplePlayVideo) {
                        videoView.resume()
                    } else {
                        val ctl: PlayerControlView? =
                            (viewHolder.find<View>(ResourceIds.playerControlView)) as PlayerControlView?
                        ctl?.setPlayer(videoView.player() as Player)
                        videoView.resume()
                    }
                }
            }
            .takeUntil {
                val cachedHvsFile =
                    FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())
                // Same two conditions as the check above, so the stream ends on the very tick that
                // started playback.
                data.downloadState!!.progress == 1000 && cachedHvsFile.length() == data.getMsgFileSize()
            }
            .subscribe()
        videoTask = disposable.bindLifecycle(videoView)
    }

    /**
     * Keeps a single pending auto-hide: the old timer is cancelled and a new 3000 ms countdown
     * with 1000 ms ticks starts. Calls at t=0 and t=2000 therefore hide the overlay at t=5000, not
     * at t=3000.
     */
    private fun resetTimer(viewHolder: RecyclerView.ViewHolder) {
        this.timer?.cancel()
        timer = MessageViewerCountDownTimer(3000, 1000, viewHolder)
        timer?.start()
    }

    override fun bind(type: Int, data: Photo, viewHolder: RecyclerView.ViewHolder) {
    }

    /**
     * Countdown whose ticks do nothing. When it finishes, it force-hides the overlay and controls
     * for a video holder, while a music holder or any other holder leaves the overlay as it is.
     * The holder is fixed when resetTimer builds it.
     */
    inner class MessageViewerCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        var viewHolder: RecyclerView.ViewHolder
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            when (viewHolder) {
                is VideoViewHolder -> {
                    toggleSurface(viewHolder, true)
                }
                is MusicViewHolder -> {
                }
            }
        }
    }

    /**
     * Cancels the QR job, then the whole coroutine context of the viewer fragment's lifecycle
     * scope. That cancels the scope's job, so image loading in the same scope stops too, and any
     * coroutine launched in that scope afterwards is cancelled before its body runs.
     */
    private fun cancelQrDetect() {
        qrDetectJob?.cancel()
        activity?.apply {
            (supportFragmentManager.findFragmentByTag("FullScreenImageViewerDialogFragment")
                    as? LifecycleOwner)?.lifecycleScope?.coroutineContext?.cancel()
        }
    }

    /**
     * Same scope cancellation as cancelQrDetect, led by the image loading job; release calls both
     * in turn.
     */
    private fun cancelImageLoadingDetect() {
        imageLoadingDetectJob?.cancel()
        activity?.apply {
            (supportFragmentManager.findFragmentByTag("FullScreenImageViewerDialogFragment")
                    as? LifecycleOwner)?.lifecycleScope?.coroutineContext?.cancel()
        }
    }

    /**
     * When the host activity resumes, the last photo page runs through processSelectImage again,
     * which disposes and re-creates its polling or loading and recomputes the overlay. Video and
     * music pages are not restarted here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        lastImageVH?.apply {
            processSelectImage(this)
        }
    }

    /**
     * Pauses the remembered video and music players when the activity pauses; onResume does not
     * resume them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        if (lastVideoVH != null) {
            val vView: View? = (lastVideoVH as VideoViewHolder).find(IdRes.videoView)
            if (vView is ExoVideoView) {
                vView.pause()
            }
        }
        if (lastMusicVH != null) {
            val vView: View? = (lastMusicVH as MusicViewHolder).find(IdRes.videoView)
            if (vView is ExoVideoView) {
                vView.pause()
            }
        }
    }

    /**
     * On activity destruction the remembered players are released, and the video and music streams
     * and both jobs are stopped. The image disposables and view references are left to release.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        if (lastVideoVH != null) {
            val vView: View? = (lastVideoVH as VideoViewHolder).find(IdRes.videoView)
            if (vView is ExoVideoView) {
                vView.release()
            }
        }
        if (lastMusicVH != null) {
            val vView: View? = (lastMusicVH as MusicViewHolder).find(IdRes.videoView)
            if (vView is ExoVideoView) {
                vView.release()
            }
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
     * Full teardown when the viewer closes. It cancels both jobs and the fragment scope, restores
     * the status bar style and colors, stops observing the activity's lifecycle and, for a
     * MessageActivity, calls checkDownloadMltTask(true). It then disposes every task and clears
     * the holder and view references. Afterwards provideView inflates a new overlay, and process
     * must run again before reuse.
     */
    private fun release() {
        activity?.apply {
            cancelQrDetect()
            cancelImageLoadingDetect()

            LightStatusBarUtils.setLightStatusBar(
                this, false,
                false,
                false, true
            )

            window?.statusBarColor = this.getColor(ColorIds.white)
            window?.navigationBarColor = WmApp.navigationBarColor
            // With the observer removed, the ON_RESUME, ON_PAUSE and ON_DESTROY handlers stop
            // firing for this viewer.
            lifecycle.removeObserver(this@MessageViewerCustomizer)

            if (this is MessageActivity) {
                fileHelper.checkDownloadMltTask(true)
            }
        }
        // Placed after the activity block, so these stop even when activity is already null and
        // that block was skipped.
        videoTask?.dispose()
        musicTask?.dispose()
        imageTask?.dispose()
        imageFeedTask?.dispose()

        qrDetectJob?.cancel()
        imageLoadingDetectJob?.cancel()

        videoTask = null
        musicTask = null
        imageTask = null

        qrDetectJob = null

        imageLoadingDetectJob = null

        lastVideoVH = null
        lastMusicVH = null
        lastImageVH = null

        currentViewHolder = null

        indicatorDecor = null
        indicator = null
        pre = null
        next = null

        // Clearing surface makes the next provideView inflate a new overlay instead of returning
        // this one.
        surface = null
        actionsContainer = null
        detailsContainer = null
        tips1 = null
        tips2 = null

        qr = null
        attach = null
        forward = null
        download = null

        // Cleared only after the block above has used it; clearing it earlier would skip the
        // status bar and observer cleanup.
        activity = null
        timer?.cancel()
        timer = null
    }

}
