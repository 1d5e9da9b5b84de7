/*
 * Overlays a media viewer with back, open, share and save actions. For each selected page it polls
 * the download repository every second until that item's file is ready, updating the page holder,
 * the progress labels and the action bar as it goes. attachToActivity must run first: it registers
 * this object with the viewer as view provider, page listener and holder binder, and as an
 * activity lifecycle observer. onPageSelected hands the holder to four bind methods, and only the
 * one matching the holder's type does any work. Each bind disposes every running poll and resets
 * the tracked players before starting its own, and it stores the page's item in currentData for
 * the three action buttons.
 */
package com.jalberio.im.component.download

import android.os.CountDownTimer
import android.text.TextUtils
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
import com.google.android.exoplayer2.ui.PlayerControlView
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.bindDisposableToLifecycle
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.formatPacketLossAndPing
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.formatProgressWithSpeed
import com.jalberio.im.component.utils.extension.inflateView
import com.jalberio.im.component.utils.extension.isDownloadItemReady
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastDebug
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.widgets.PhotoView2
import com.jalberio.im.library.imageviewer.widgets.SubsamplingScaleImageView2
import com.jalberio.im.library.imageviewer.ViewerConfigurator
import viewer.MediaItem
import viewer.ViewHolderBinder
import viewer.ViewProvider
import viewer.ViewerPageListener
import viewer.anim.ViewerSettings
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.SubsamplingViewHolder
import app.viewer.holder.VideoViewHolder
import app.imageviewer.ImageViewerBuilder
import imageviewer.ViewerViewModel
import imageviewer.IdRes
import Peers.DownloadState
import statusbar.StatusBarUtils
import logging.Logger
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance serves every page of the viewer, so its fields describe the page bound most
 * recently rather than any single page.
 */
class DownloadViewerCustomizer : ViewProvider, ViewerPageListener, LifecycleObserver,
    ViewHolderBinder {

    // Holds references to the custom layout's views so we can update them
    private var overlayView: View? = null
    /**
     * Shown while the current item is ready and hidden while it is still downloading; the bind
     * methods switch it on every poll result.
     */
    private var actionsContainer: View? = null
    private var attachContainer: View? = null
    private var forwardContainer: View? = null
    private var downloadButtonContainer: View? = null
    /**
     * Both progress labels are filled by updateProgressText and shown only while the current item
     * is not ready.
     */
    private var progressTips: TextView? = null
    private var progressTips2: TextView? = null
    /**
     * Item of the last page whose tag held a DownloadsListItemData. The open, share and save
     * actions all read it, and each of them does nothing while it is null.
     */
    private var currentData: DownloadsListItemData? = null
    /**
     * At most one of these four holder fields is kept by each bind call; the others are cleared so
     * lifecycle callbacks touch only the page last bound.
     */
    private var currentImageHolder : SubsamplingViewHolder? = null
    private var currentPhotoHolder : PhotoViewHolder? = null
    /**
     * Typed as a plain ViewHolder, but only bindVideoHolder assigns it, and only with a
     * VideoViewHolder.
     */
    private var currentVideoHolder : RecyclerView.ViewHolder? = null
    private var currentAudioHolder : MusicViewHolder? = null
    /**
     * One poll subscription per media type. Every bind disposes all four, so starting a page's
     * poll stops the polls of earlier pages.
     */
    private var videoDisposable: Disposable? = null
    private var audioDisposable: Disposable? = null
    private var photoDisposable: Disposable? = null
    private var imageDisposable: Disposable? = null
    /**
     * A single countdown; startHideTimer cancels the old one before replacing it, so repeated
     * starts never stack.
     */
    private var hideTimer : HideControlsTimer? = null
    /**
     * Set by attachToActivity and cleared by resetState; while null, save and share do nothing and
     * no window colours are restored.
     */
    private var activity : BaseActivity? = null
    private var viewModel : ViewerViewModel? = null


    /**
     * Inflates the overlay once and returns the cached view on later calls. parent must be
     * non-null on the first call because of the !! assertion. After resetState nulls overlayView,
     * the next call inflates a fresh overlay.
     */
    override fun provideView(parent: ViewGroup?): View {
        if (overlayView != null) return overlayView!!

        // The view lookups below fill the fields that the poll callbacks and toggleControls update
        // later.
        val root = parent!!.inflateView(LayoutRes2.item_layout_image_viewer_overlay_actions)
        overlayView = root
        val back = root.findViewById<View>(ResourceIds.view_activity_title_back)
        actionsContainer = root.findViewById(ResourceIds.view_image_viewer_actions_container)
        attachContainer = root.findViewById(ResourceIds.view_image_viewer_attach_container)
        forwardContainer = root.findViewById(ResourceIds.view_image_viewer_forward_container)
        downloadButtonContainer = root.findViewById(ResourceIds.view_image_viewer_download_button_container)
        progressTips = root.findViewById(ResourceIds.tv_download_progress_tips)
        progressTips2 = root.findViewById(ResourceIds.tv_download_progress_tips_2)

        // Dismissal goes through the activity-scoped view model, so nothing happens until
        // attachToActivity has set viewModel.
        back.setOnClickListener {
            Logger.d("on back pressed")
            viewModel?.postDismiss()
        }
        // The lambda keeps the parent passed to this first inflation, and openDownloadedFile uses
        // its context.
        attachContainer?.setThrottledClick {
            openDownloadedFile(parent)
        }
        forwardContainer?.setThrottledClick {
            shareDownloadedFile()
        }
        downloadButtonContainer?.setThrottledClick {
            saveFileToDownloads()
        }
        return root
    }

    /**
     * Forces the overlay and the page's player controls visible and then starts the poll for the
     * new page.
     */
    override fun onPageSelected(position: Int, holder: RecyclerView.ViewHolder) {
        Logger.d("MyViewerCustomizer onPageSelected $position")
        // Always show the overlay when a page is selected
        overlayView?.let {
            // Only visibility is set here; an alpha faded to 0 by toggleControls is left as it is.
            it.visibility = View.VISIBLE
            // ensure player control view (if any) is visible too
            val pcv = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView
            pcv?.setVisibleIf(true)
        }
        // Each bind returns at its type check unless the holder matches, so at most one of these
        // four calls starts a poll.
        bindVideoHolder(holder)
        bindAudioHolder(holder = holder)
        bindPhotoHolder(holder = holder)
        bindImageHolder(holder = holder)
    }


    // onInitialized, inflate the custom templates into the itemView
    override fun initialize(position: Int, holder: RecyclerView.ViewHolder) {
        // inflate item template
        (holder.itemView as? ViewGroup)?.addView((holder.itemView as? ViewGroup)?.inflateView(LayoutRes2.item_message_viewer_custom_layout))
        // inflate video item template
        when(position) {
            3 ->{
                // add video template
                (holder.itemView as? ViewGroup)?.addView((holder.itemView as? ViewGroup)?.inflateView(LayoutRes2.item_video_custom_layout))
                val pcv = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView
                // Controls start hidden when ImageViewerBuilder.enabled is true. This matches the
                // bind methods, which attach the player to the controls only when that flag is
                // false.
                pcv?.visibility = if (ImageViewerBuilder.enabled) View.GONE else View.VISIBLE
                val playerView = findItemView(holder, IdRes.videoView) as? ExoVideoView
                // A tap on the video toggles the overlay and the controls through toggleControls.
                playerView?.setOnClickListener {
                    onVideoClick(holder, it)
                }
                playerView?.setOnLongClickListener {
                   onVideoLongClick(it)
                }

            }
            // Same video template and control visibility as position 3, but with no tap handlers.
            4 ->{
                (holder.itemView as? ViewGroup)?.addView((holder.itemView as? ViewGroup)?.inflateView(LayoutRes2.item_video_custom_layout))
                val pcv = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView
                pcv?.visibility = if (ImageViewerBuilder.enabled) View.GONE else View.VISIBLE

            }
        }
    }

    /**
     * Lets HideControlsTimer reach toggleControls and always passes force through, so a finished
     * countdown hides the overlay.
     */
    private fun forwardToggleControls(holder: RecyclerView.ViewHolder, force: Boolean = false) {
        toggleControls(holder, force)
    }

    /**
     * Restarts a 3000 ms countdown; its 1000 ms ticks do nothing. For example, a tap at t=0
     * followed by another show at t=2 s cancels the first timer, and the hide happens at t=5 s.
     */
    fun startHideTimer(holder: RecyclerView.ViewHolder) {
        hideTimer?.cancel()
        hideTimer = HideControlsTimer(3000, 1000, holder)
        hideTimer?.start()
    }


    /**
     * Inner class, so onFinish can call the outer forwardToggleControls. When the countdown ends,
     * only a VideoViewHolder gets its overlay hidden; for audio, photo and image holders the timer
     * runs and does nothing.
     */
    inner class HideControlsTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        var holder: RecyclerView.ViewHolder
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            (holder as? VideoViewHolder)?.let {
                forwardToggleControls(it, true)
            }
        }

    }

    /**
     * Decides by the overlay's current alpha. A fully opaque overlay, or any call with force,
     * fades out in 100 ms and hides the controls. Any other alpha, including a mid-fade value such
     * as 0.4, fades back in, shows the controls and restarts the hide countdown. Nothing happens
     * while overlayView is null, for example after resetState.
     */
    fun toggleControls(
        holder: RecyclerView.ViewHolder,
        force: Boolean = false,
    ) {

        val pcv = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView

        overlayView?.let {
            // Toggle visibility of overlays. If forced to hide, do that immediately.
            if (it.alpha == 1f || force) {
                // The ViewPropertyAnimator starts on its own on the next frame, so no start() call
                // is needed.
                it.animate().alpha(0f).setDuration(100)
                // hide playerControlView as part of the show/hide flow
                pcv?.setVisibleIf( false)
            } else {
                it.animate().alpha(1f).setDuration(100)
                // show playerControlView
                pcv?.setVisibleIf(true)
                startHideTimer(holder)
            }
        }
    }

    /**
     * Copies the current item's file into the directory named by WmApp.channelId. The copy keeps
     * the item's name, or uses the current epoch milliseconds when the name is null. It returns
     * early when no item or path is set.
     */
    private fun saveFileToDownloads() {
        val sourceFile = currentData?.filePath?.let { File(it) } ?: return
        val savedFile = File(WmApp.channelId, currentData?.name ?: System.currentTimeMillis().toString())
        // Runs on the IO dispatcher inside the activity's lifecycle scope, so nothing starts while
        // activity is null.
        activity?.lifecycleScope?.launch(Dispatchers.IO){
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Compares canonical paths: the target must lie strictly below the base directory.
                // A name such as "../x" resolves beside the base rather than under it, so it is
                // logged and the copy is skipped.
                val baseDir = File(WmApp.channelId.toString()).canonicalFile
                if (!savedFile.canonicalFile.path.startsWith(baseDir.path + File.separator)) {
                    Logger.e("invalid file name: ${savedFile.name}")
                    return@launch
                }
                // Kotlin's copyTo does not overwrite by default; an existing target throws
                // FileAlreadyExistsException, which the catch below logs.
                val destFile =  sourceFile.copyTo(savedFile)
                showToast("Saved to:${destFile.absolutePath}")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    /**
     * Passes the current file path as a one-element list to the contact chooser. It needs both an
     * item and an attached activity.
     */
    private fun shareDownloadedFile() {
        val fileName = currentData?.filePath ?: return
            if (activity != null) {
                val filesPath = ArrayList<String>()
                filesPath.add(fileName)
                ChooseContactUserActivity.startActivityWithSendFiles(activity!!, filesPath)
            }

    }

    private fun openDownloadedFile(parent: ViewGroup?) {
        // Uses the parent captured by provideView for the context, so it asserts that parent is
        // non-null.
        currentData?.let { FileShareUtils.shareFile(parent!!.context, File(it.filePath)) }
    }

    /**
     * The cast throws ClassCastException for any activity that is not a BaseActivity. The view
     * model comes from the activity's ViewModelProvider, so the back button posts dismiss to the
     * same instance any other activity-scoped caller gets.
     */
    fun attachToActivity(activity : FragmentActivity, viewer : ViewerConfigurator) {
        this.activity = activity as BaseActivity
        viewModel = ViewModelProvider(activity).get(ViewerViewModel::class.java)
        activity.lifecycle.addObserver(this)
        viewer.setViewHolderBinder(this)
        viewer.setViewProvider(this)
        viewer.setPageListener(this)
    }

    /**
     * Runs in the poll on a background thread. It stores the fetched info on the item even when it
     * is null, and the filter after it then drops that tick. An item already reported ready is
     * forced to COMPLETED, and a COMPLETED item gets its full path, or an empty string when none
     * is found.
     */
    private fun fetchVideoProgress(item: DownloadsListItemData) {
        val info = DownloadRepository.fetchDownloadInfoByHash(item.hash!!)
        item.info = info
        if (info != null) {
            if (item.isDownloadItemReady()) {
                info.state = DownloadState.COMPLETED
            }
            if (info.state == DownloadState.COMPLETED) {
                item.filePath = DownloadRepository.fetchDownloadFullPath(item.hash!!) ?: ""
            }
            // the total size is 0 until it is known
            val percent = if (info.totalSize != 0L) info.availSize * 100 / info.totalSize else 0L
            Logger.d("rx video io progress:[" + percent + "%], name:[" + item.name + "], state:[" + info.state + "]")
        }
    }

    /**
     * Same steps as fetchVideoProgress; only the log text differs.
     */
    private fun fetchMusicProgress(item: DownloadsListItemData) {
        val info = DownloadRepository.fetchDownloadInfoByHash(item.hash!!)
        item.info = info
        if (info != null) {
            if (item.isDownloadItemReady()) {
                info.state = DownloadState.COMPLETED
            }
            if (info.state == DownloadState.COMPLETED) {
                item.filePath = DownloadRepository.fetchDownloadFullPath(item.hash!!) ?: ""
            }
            // the total size is 0 until it is known
            val percent = if (info.totalSize != 0L) info.availSize * 100 / info.totalSize else 0L
            Logger.d("rx music io progress:[" + percent + "%], name:[" + item.name + "], state:[" + info.state + "]")
        }
    }

    /**
     * Same steps as fetchVideoProgress, used by the image poll.
     */
    private fun fetchImageProgress(item: DownloadsListItemData) {
        val info = DownloadRepository.fetchDownloadInfoByHash(item.hash!!)
        item.info = info
        if (info != null) {
            if (item.isDownloadItemReady()) {
                info.state = DownloadState.COMPLETED
            }
            if (info.state == DownloadState.COMPLETED) {
                item.filePath = DownloadRepository.fetchDownloadFullPath(item.hash!!) ?: ""
            }
            // the total size is 0 until it is known
            val percent = if (info.totalSize != 0L) info.availSize * 100 / info.totalSize else 0L
            Logger.d("rx music io progress:[" + percent + "%], name:[" + item.name + "], state:[" + info.state + "]")
        }
    }

    /**
     * Handles only MusicViewHolder pages. It first stops the previous audio and video players,
     * primes the old audio holder's rotation and disposes every poll. It then reads the item from
     * the player view's tag, and nothing further happens if that tag is not a
     * DownloadsListItemData.
     */
    fun bindAudioHolder(holder: RecyclerView.ViewHolder) {
        if (holder !is MusicViewHolder) return
        audioDisposable?.dispose()
        // Release the other players and dispose observables on holder change
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder?.primeRotation()
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentPhotoHolder = null
        currentVideoHolder = null
        currentImageHolder = null
        photoDisposable?.dispose()
        audioDisposable?.dispose()
        videoDisposable?.dispose()
        imageDisposable?.dispose()
        val playerView = findItemView(holder, IdRes.videoView) as? ExoVideoView

        val item = playerView?.getTag(IdRes.viewer_adapter_item_data)

        if (item != null && item is DownloadsListItemData && playerView != null) {
            currentData = item
            // The first tick waits animationDuration + 50 ms, then ticks follow every 1000 ms.
            // With a 300 ms duration, fetches run at 350 ms, 1350 ms and so on. Ticks without a
            // hash or a known size never reach the main-thread step. takeUntil lets the first
            // ready result through and then ends the poll.
            audioDisposable = Observable.interval(
                ViewerSettings.animationDuration + 50, // wait for the viewer animation before polling
                1000L,
                TimeUnit.MILLISECONDS
            )
                .filter { !TextUtils.isEmpty(item.hash) }
                .doOnNext { fetchMusicProgress(item) }
                .subscribeOn(Schedulers.io())
                .filter { item.info != null && item.info?.totalSize != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    (holder as MusicViewHolder).updateProgress(item)
                    // This branch runs once, on the final emission before takeUntil completes. It
                    // shows the actions, hides the labels, starts the rotation and resumes
                    // playback.
                    if (item.isDownloadItemReady()) {
                        startHideTimer(holder)
                        actionsContainer?.visibility = View.VISIBLE
                        progressTips?.setVisibleIf(false)
                        progressTips2?.setVisibleIf(false)
                        holder.initRotation()

                        // bind player to view
                        if (ImageViewerBuilder.enabled) {
                            // With ImageViewerBuilder.enabled the controls stay detached, matching
                            // initialize, which hid them for that case.
                            playerView.resume()
                        } else {
                            val pc = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView
                            pc?.setPlayer(playerView.player)
                            playerView.resume()
                        }
                    } else {
                        // While still downloading, the action bar is hidden and the labels show
                        // the state-dependent progress text.
                        actionsContainer?.visibility = View.GONE
                        progressTips?.setVisibleIf( true)
                        progressTips2?.setVisibleIf( true)
                        updateProgressText(item.info?.state, item.info)
                    }

                }
                .takeUntil { item.isDownloadItemReady() }
                .subscribe()
                .bindDisposableToLifecycle(playerView)

            // keep references for onDestroy/onPause
            currentAudioHolder = holder
        }
    }

    /**
     * Same sequence as bindAudioHolder for SubsamplingViewHolder pages, with no player to attach.
     * It also clears currentAudioHolder, so pause and destroy no longer reach the previous audio
     * player.
     */
    fun bindImageHolder(holder: RecyclerView.ViewHolder) {
        if (holder !is SubsamplingViewHolder) return

        imageDisposable?.dispose()
        // Release the players and dispose observables on holder change
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder?.primeRotation()
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder = null
        currentVideoHolder = null
        currentPhotoHolder = null

        audioDisposable?.dispose()
        photoDisposable?.dispose()
        videoDisposable?.dispose()
        imageDisposable?.dispose()
        val view = findItemView(holder, IdRes.subsamplingView) as? SubsamplingScaleImageView2

        val item = view?.getTag(IdRes.viewer_adapter_item_data)

        // The tag is read from the subsampling view; pages without a DownloadsListItemData start
        // no poll.
        if (item != null && item is DownloadsListItemData && view != null) {
            currentData = item
            imageDisposable = Observable.interval(
                ViewerSettings.animationDuration + 50, // wait for the viewer animation before polling
                1000L,
                TimeUnit.MILLISECONDS
            )
                .filter { !TextUtils.isEmpty(item.hash) }
                .doOnNext { fetchImageProgress(item) }
                .subscribeOn(Schedulers.io())
                .filter { item.info != null && item.info?.totalSize != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { progressEvent ->
                    (holder as SubsamplingViewHolder).updateProgress(item)
                    if (item.isDownloadItemReady()) {
                        // For this holder type the hide timer's onFinish does nothing, because
                        // only VideoViewHolder pages are hidden.
                        startHideTimer(holder)
                        actionsContainer?.visibility = View.VISIBLE
                        progressTips?.setVisibleIf(false)
                        progressTips2?.setVisibleIf(false)
                    } else {
                        actionsContainer?.visibility = View.GONE
                        progressTips?.setVisibleIf( true)
                        progressTips2?.setVisibleIf( true)
                        updateProgressText(item.info?.state, item.info)
                    }

                }
                .takeUntil { item.isDownloadItemReady() }
                .subscribe()
                .bindDisposableToLifecycle(view)

            // keep reference to the current holder
            currentImageHolder = holder
        }
    }

    /**
     * Same sequence for PhotoViewHolder pages. onResume also calls it, which disposes all polls
     * and restarts this page's poll with the full initial delay.
     */
    fun bindPhotoHolder(holder: RecyclerView.ViewHolder) {
        if (holder !is PhotoViewHolder) return
        photoDisposable?.dispose()
        // Release the players and dispose observables on holder change
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder?.primeRotation()
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder = null
        currentVideoHolder = null
        currentImageHolder = null
        audioDisposable?.dispose()
        imageDisposable?.dispose()
        videoDisposable?.dispose()
        photoDisposable?.dispose()
        val view = findItemView(holder, IdRes.photoView) as? PhotoView2

        val item = view?.getTag(IdRes.viewer_adapter_item_data)

        // currentPhotoHolder is set only after a poll starts, so a page without item data is not
        // rebound on resume.
        if (item != null && item is DownloadsListItemData && view != null) {
            currentData = item
            photoDisposable = Observable.interval(
                ViewerSettings.animationDuration + 50, // wait for the viewer animation before polling
                1000L,
                TimeUnit.MILLISECONDS
            )
                .filter { !TextUtils.isEmpty(item.hash) }
                .doOnNext { fetchMusicProgress(item) }
                .subscribeOn(Schedulers.io())
                .filter { item.info != null && item.info?.totalSize != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { progressEvent ->
                    (holder as PhotoViewHolder).updateProgress(item)
                    if (item.isDownloadItemReady()) {
                        startHideTimer(holder)
                        actionsContainer?.visibility = View.VISIBLE
                        progressTips?.setVisibleIf(false)
                        progressTips2?.setVisibleIf(false)

                    } else {
                        actionsContainer?.visibility = View.GONE
                        progressTips?.setVisibleIf( true)
                        progressTips2?.setVisibleIf( true)
                        updateProgressText(item.info?.state, item.info)
                    }

                }
                .takeUntil { item.isDownloadItemReady() }
                .subscribe()
                .bindDisposableToLifecycle(view)

            // keep reference for onResume
            currentPhotoHolder = holder
        }
    }

    /**
     * For VideoViewHolder pages. It resets the previous video and audio players before any poll is
     * disposed; unlike the other binds, it does not prime the audio holder's rotation.
     */
    fun bindVideoHolder(holder: RecyclerView.ViewHolder) {
        if (holder !is VideoViewHolder) return
        videoDisposable?.dispose()
        // Release the players and dispose observables on holder change
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.reset()
        }
        currentPhotoHolder = null
        currentAudioHolder = null
        currentImageHolder = null
        photoDisposable?.dispose()
        audioDisposable?.dispose()

        videoDisposable?.dispose()
        imageDisposable?.dispose()

        val playerView = findItemView(holder, IdRes.videoView) as? ExoVideoView
        val item = playerView?.getTag(IdRes.viewer_adapter_item_data)

        if (item != null && item is DownloadsListItemData && playerView != null) {
            currentData = item
            videoDisposable = Observable.interval(
                ViewerSettings.animationDuration + 50, // wait for the viewer animation before polling
                1000L,
                TimeUnit.MILLISECONDS
            )
                .filter { !TextUtils.isEmpty(item.hash) }
                .doOnNext { fetchVideoProgress(item) }
                .subscribeOn(Schedulers.io())
                .filter { item.info != null && item.info?.totalSize != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    (holder as VideoViewHolder).updateProgress(item)
                    // Ready branch: the overlay auto-hides after 3 s, because the timer acts on
                    // this holder type.
                    if (item.isDownloadItemReady()) {
                        startHideTimer(holder)
                        actionsContainer?.visibility = View.VISIBLE
                        progressTips?.setVisibleIf(false)
                        progressTips2?.setVisibleIf(false)

                        // bind player to view
                        if (ImageViewerBuilder.enabled) {
                            playerView.resume()
                        } else {
                            val pc = findItemView(holder, ResourceIds.playerControlView) as? PlayerControlView
                            pc?.setPlayer(playerView.player)
                            playerView.resume()
                        }
                    } else {
                        actionsContainer?.visibility = View.GONE
                        progressTips?.setVisibleIf( true)
                        progressTips2?.setVisibleIf( true)
                        updateProgressText(item.info?.state, item.info)
                    }

                }
                .takeUntil { item.isDownloadItemReady() }
                .subscribe()
                .bindDisposableToLifecycle(playerView)
            // Recorded so onPause and onDestroy can pause or release this page's player.
            currentVideoHolder = holder
        }
    }

    /**
     * Leaves both labels untouched when state or info is null. PAUSED shows progress only.
     * DOWNLOADING adds speed plus a packet-loss and ping line. WAITING and CONNECTING show
     * progress with speed. Any other state, COMPLETED included, clears both labels.
     */
    fun updateProgressText(state: Int?, info: DownloadMltInfo?) {
        if (state == null ||info == null) return
        when(state) {
            DownloadState.PAUSED -> {
                progressTips?.text = formatProgress(info.availSize,info.totalSize)
                progressTips2?.text = ""
            }

            DownloadState.DOWNLOADING -> {
                progressTips?.text = formatProgressWithSpeed(info.availSize,info.totalSize, info.bandWidth)
                progressTips2?.text = formatPacketLossAndPing(info.packetLostRate, info.latency)
            }

            DownloadState.WAITING,
            DownloadState.CONNECTING->{
                progressTips?.text = formatProgressWithSpeed(info.availSize,info.totalSize, info.bandWidth)
                progressTips2?.text = ""
            }

            else -> {
                progressTips?.text = ""
                progressTips2?.text = ""
            }
        }
    }

    /**
     * Restores the status-bar icon style and the status and navigation bar colours from the theme,
     * and stops lifecycle callbacks. It then disposes every poll and drops all view and holder
     * references. viewModel, currentData and hideTimer keep their values; a pending timer that
     * fires later finds overlayView null and changes nothing.
     */
    private fun resetState() {
        activity?.let {
            StatusBarUtils.setLightStatusBar(it.window, !ThemeUtils.isDarkTheme())
            it.window?.statusBarColor = ThemeUtils.resolveThemeColor(ColorIds.primary_main_bg_color)
            it.window?.navigationBarColor = DialogWindowUtils.getBottomNavigationColor()
            // Removed inside the let block, so no observer is removed when activity is already
            // null.
            activity?.lifecycle?.removeObserver(this)
        }
        videoDisposable?.dispose()
        audioDisposable?.dispose()
        photoDisposable?.dispose()
        imageDisposable?.dispose()
        videoDisposable = null
        audioDisposable = null
        photoDisposable = null
        imageDisposable = null
        currentVideoHolder = null
        currentPhotoHolder = null
        currentAudioHolder = null
        currentImageHolder = null
        // Clearing the cache makes the next provideView call inflate a new overlay.
        overlayView = null
        actionsContainer = null
        attachContainer = null
        forwardContainer = null
        downloadButtonContainer = null
        progressTips = null
        progressTips2 = null
        activity = null
    }

    /**
     * The clicked view is not used; the toggle always acts on the holder captured in initialize.
     */
    private fun onVideoClick( holder: RecyclerView.ViewHolder, view: View) {
        toggleControls( holder)
    }

    /**
     * Returning true consumes the long press, so the tap handler does not also fire for it.
     */
    private fun onVideoLongClick(view: View): Boolean {
        "Debug mode :MyViewerCustomizer Video Long Clicked".showToastDebug()
        return true
    }

    /**
     * Pauses only the video and audio players; photo and image pages have none. Running polls are
     * not stopped here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // pause all players when activity pauses
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.pause()
        }
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.pause()
        }
    }

    /**
     * Only a photo page is rebound. A tracked video or audio holder is not resumed by this
     * callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // rebind the photo holder when activity resumes
        currentPhotoHolder?.let {
            bindPhotoHolder(it)
        }
    }

    /**
     * Releases the video and audio players and disposes their polls. The photo and image polls are
     * disposed by resetState.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // release players
        currentVideoHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.release()
        }
        currentAudioHolder?.let {
            val ev = findItemView(it, IdRes.videoView) as? ExoVideoView
            ev?.release()
        }
        videoDisposable?.dispose()
        audioDisposable?.dispose()
        videoDisposable = null
    }

    /**
     * Cleans up what this customizer set up when the viewer is closing.
     */
    override fun onRelease(holder: RecyclerView.ViewHolder, view: View) {
        // fade the CustomizeDecor view back to transparent
        val customizeDecor : View? = findItemView(holder, ResourceIds.customizeDecor)
        // Fades the decor out over 200 ms, while the play icon below is hidden at once.
        customizeDecor?.let {
            it.animate().setDuration(200).alpha(0f).start()
        }
        val playIcon : View? = findItemView(holder, IdRes.playIcon)
        playIcon?.alpha = 0f
        // Runs after the lookups above because it clears the fields and references this object
        // holds.
        resetState()
    }

    /**
     * This and the overrides below only call the interface defaults, adding no behaviour of their
     * own.
     */
    override fun onInit(holder: RecyclerView.ViewHolder) {
        super.onInit(holder)
    }

    override fun onDrag(
        holder: RecyclerView.ViewHolder,
        target: View,
        effectivePercent: Float,
    ) {
        super.onDrag(holder, target, effectivePercent)
    }

    override fun onRestore(
        holder: RecyclerView.ViewHolder,
        target: View,
        effectivePercent: Float,
    ) {
        super.onRestore(holder, target, effectivePercent)
    }

    override fun onPageScrolled(currentPosition: Int, effectivePercent: Float, nextPosition: Int) {
        super.onPageScrolled(currentPosition, effectivePercent, nextPosition)
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
    }

    /**
     * Item binding is left to the default; the poll reads its item from the view tag in the bind
     * methods instead.
     */
    override fun bind(
        position: Int,
        item: MediaItem?,
        holder: RecyclerView.ViewHolder,
    ) {
        super.bind(position, item, holder)
    }
}
