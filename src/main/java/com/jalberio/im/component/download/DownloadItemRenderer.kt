/*
 * Renders one downloads-list entry inside a media viewer, loading either the finished file or a
 * cached preview into the video, music, photo or subsampling image views that the viewer supplies.
 * Each load method first attaches a click handler to the progress view. Tapping it pauses or
 * resumes the task through DownloadRepository and then redraws the overlay. Progress redraws
 * arrive through updateProgress and pass through dispatchProgressUpdate to updateProgressState,
 * which maps the item's DownloadState to the overlay, progress style and status text. When the
 * state is COMPLETED, bindViewHolder runs again so the holder reloads with the ready file. The
 * class declares no fields, so all per-item state lives in the views and in the
 * DownloadsListItemData passed in.
 */
package com.jalberio.im.component.download

import com.bumptech.glide.signature.ObjectKey
import android.graphics.PointF
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.calcPercent
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isDownloadItemReady
import com.jalberio.im.component.utils.extension.isLongImage
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setDebouncedClick
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2
import gesture.DragTracker
import com.bumptech.glide.load.engine.DiskCacheStrategy
import imageviewer.DrawableRes2
import imageviewer.IdRes
import java.io.File
import java.io.IOException
import logging.Logger
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.DownloadState
import com.google.android.exoplayer2.analytics.AnalyticsListener
import viewer.MediaItem
import viewer.ViewerEvents
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.SubsamplingViewHolder
import app.viewer.holder.VideoViewHolder
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData

/**
 * Renderer responsible for drawing a single downloads list item across
 * image, music and video previews, synchronizing UI state with download progress and enabling tap actions.
 */

class DownloadItemRenderer : ViewerEvents {

    /**
     * Adds no behaviour beyond the ViewerEvents default.
     */
    override fun aeOff(item: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        super.aeOff(item, viewHolder)
    }

    /**
     * This lookup and the three below return null when the item layout lacks the id, and every
     * caller uses a safe call, so a missing view is skipped rather than failing.
     */
    private fun getDecorView(viewHolder: RecyclerView.ViewHolder): View? {
        return viewHolder.itemView.findViewById(ResourceIds.customizeDecor)
    }

    private fun getLoadingTextView(viewHolder: RecyclerView.ViewHolder): TextView? {
        return viewHolder.itemView.findViewById(ResourceIds.loadingTextViewMlt)
    }

    private fun getProgressView(viewHolder: RecyclerView.ViewHolder): DownloadProgress? {
        return viewHolder.itemView.findViewById(ResourceIds.loadingViewMlt)
    }

    private fun getLoadingCircle(viewHolder: RecyclerView.ViewHolder): ProgressBar? {
        return viewHolder.itemView.findViewById(ResourceIds.loadingViewMltCircle)
    }

    /**
     * setOnClickListener replaces any earlier listener, so rebinding a recycled holder does not
     * stack handlers. The lambda captures this item's data and holder until the next load call
     * rebinds it.
     */
    private fun bindClickListener(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder) {
        getProgressView(viewHolder)?.setOnClickListener {
            handleDownloadClick(data, viewHolder)
        }
    }

    /**
     * Toggles the download task of a downloading, invalid or paused item and
     * refreshes the progress view afterwards.
     */
    private fun handleDownloadClick(
        data: DownloadsListItemData,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // DOWNLOADING and INVALID pass false and PAUSED passes true, so taps move an item between
        // these states. COMPLETED, PENDING, CONNECTING, SOURCE_DELETED and a null info fall
        // through and do nothing.
        when {
            data.info?.state == DownloadState.DOWNLOADING || data.info?.state == DownloadState.INVALID -> {
                DownloadRepository.toggleDownloadTask(data.hash, false)
                // Redraws straight away from whatever data.info holds after the toggle call
                // returns.
                dispatchProgressUpdate(data, viewHolder)
            }
            data.info?.state == DownloadState.PAUSED -> {
                DownloadRepository.toggleDownloadTask(data.hash, true)
                dispatchProgressUpdate(data, viewHolder)
            }
        }
    }

    /**
     * Selects the holder's own load routine by runtime type; holders of any other type are left
     * untouched. updateProgressState calls this on COMPLETED so a holder that was showing a
     * preview reloads with the downloaded file.
     */
    fun bindViewHolder(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder) {
        when (viewHolder) {
            is VideoViewHolder -> {
                viewHolder.loadVideo(data)
            }

            is MusicViewHolder -> {
                viewHolder.loadMusic(data)
            }

            is PhotoViewHolder -> {
                viewHolder.loadImage(data)
            }

            is SubsamplingViewHolder -> {
                viewHolder.loadSubsamplingImage(data)
            }
        }
    }

    /**
     * Playback starts only once the download is ready; otherwise the player is not touched here.
     */
    private fun playCachedMusic(
        data: DownloadsListItemData,
        player: ExoVideoView2,
        uri: String
    ) {
        if (data.isDownloadItemReady()) {
            player.setSource(uri); player.play()
        }
    }

    /**
     * Loads the downloaded file once it is ready, otherwise the offloaded preview.
     */
    override fun loadImage(
        imageView: ImageView,
        item: MediaItem,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Items that are not download entries are ignored, which leaves the view as it was.
        if (item is DownloadsListItemData) {
            bindClickListener(item, viewHolder)
            val hash = item.hash
            // Becomes an empty path when the hint, preview or offloaded value is null, and that
            // path still serves as the cache signature below.
            val offloadedPath = item.hint?.preview?.offloaded.orEmpty()
            if (item.isDownloadItemReady()) {
                // A local File built from filePath, loaded directly once the download is ready.
                val remoteUrl = File(item.filePath)
                val requestBuilder = imageView.let {
                    // Keying the Glide signature on the preview path means the cache entry changes
                    // whenever that path changes, even if the file path stays the same.
                    Glide.with(it).load(remoteUrl).signature(ObjectKey(offloadedPath))
                }
                // Both override dimensions are the screen width, and FIT_CENTER downsampling keeps
                // the aspect ratio inside that square. For example, a 4000×3000 photo on a
                // 1080-pixel-wide screen decodes to roughly 1080×810.
                requestBuilder.override(DimensionUtils.getScreenWidth(), DimensionUtils.getScreenWidth())
                    .downsample(DownsampleStrategy.FIT_CENTER)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            } else {
                // Fills the view with black first, so a recycled view never shows the previous
                // item's picture while the preview loads or when no preview is cached.
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        imageView.context,
                        ColorIds.black
                    )
                )
                val offloaded = FileCacheManager.getCachedImage(offloadedPath)
                // If the preview was never cached, the view stays black until the download
                // completes and a COMPLETED update reloads it.
                if (offloaded.exists()) {
                    val requestBuilder = imageView.let {
                        Glide.with(it).load(offloaded)
                    }
                    requestBuilder.override(DimensionUtils.getScreenWidth(), DimensionUtils.getScreenWidth())
                        .downsample(DownsampleStrategy.FIT_CENTER)
                        .signature(ObjectKey(offloadedPath))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView)
                }
            }
        }
    }

    override fun loadMusic(
        musicTitle: TextView,
        player: ExoVideoView2,
        item: MediaItem,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Returns early for non-download items before the holder cast below.
        if (item !is DownloadsListItemData) {
            return
        }
        bindClickListener(item, viewHolder)
        val musicCover = viewHolder.itemView.findViewById<ImageView>(IdRes.musicCover)
        val musicCoverBg = viewHolder.itemView.findViewById<ImageView>(IdRes.musicBg)
        val musicContainer = viewHolder.itemView.findViewById<RelativeLayout2>(IdRes.musicContainer)
        // Requires a MusicViewHolder; a holder of any other type makes this cast throw.
        val musicPlayIcon = (viewHolder as MusicViewHolder).playIcon
        val duration = item.hint?.duration
        val offloadedPath = item.hint?.preview?.offloaded.orEmpty()
        // The cover and its blurred background both derive from the same preview path, and each is
        // drawn only if its cached file exists.
        val offloadedFile = FileCacheManager.getCachedImage(offloadedPath)
        val offloadedBlurFile = FileCacheManager.getBlurredImageFile(offloadedPath)
        if (offloadedFile.exists()) {
            Glide.with(musicCover).load(offloadedFile)
                .placeholder(DrawableRes2.library_ic_music_icon_new)
                .signature(ObjectKey(offloadedPath))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(musicCover)
        }
        if (offloadedBlurFile.exists()) {
            // Uses the background's current drawable as the placeholder, so the old background
            // stays visible until the new blur loads instead of flashing empty.
            Glide.with(musicCoverBg).load(offloadedBlurFile)
                .placeholder(musicCoverBg.drawable)
                .into(musicCoverBg)
        }
        // Falls back to a localized "unknown" string when the item has no name.
        val name = item.name ?: WmApp.appContext.getString(StringResourceIds.UNKNOWN)
        musicTitle.text = name
        val path = item.filePath
        // The URI is built even when the download is incomplete, but playCachedMusic uses it only
        // once the item is ready.
        val playUri = Uri.fromFile(File(path)).toString()
        Logger.d("download list viewer music cache:[$path], uri:[$playUri]")
        player.setPlayerEventListener(object : AnalyticsListener {

            override fun onLoadError(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData,
                error: IOException,
                wasCanceled: Boolean
            ) {
                // The progress view is hidden directly inside the callback, while the error text
                // is posted through runOnMainThread. The cover rotation is then reset with
                // primeRotation.
                val loadingView = getProgressView(viewHolder)
                loadingView?.setVisibility(View.GONE)
                ExtensionRunner.runOnMainThread {
                    val errorPlaceHolder = findItemView(viewHolder, ResourceIds.errorPlaceHolder) as TextView?
                    errorPlaceHolder?.text = error.message
                }
                (viewHolder as MusicViewHolder).primeRotation()
            }

            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                val viewHolderVod = viewHolder as MusicViewHolder
                // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
                when (playbackState) {
                    // When playback ends, primeRotation resets the cover rotation.
                    4 -> {
                        viewHolderVod.primeRotation()
                        Logger.d("music play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }

                    // In the ready state the cover spins and the play icon hides while playing.
                    // When paused, the spin stops and the icon shows.
                    3 -> {
                        if (playWhenReady) {
                            viewHolderVod.resumeRotation()
                        } else {
                            viewHolderVod.pauseRotation()
                        }
                        Logger.d("music play state :Player.STATE_READY, playWhenReady:$playWhenReady")
                        if (playWhenReady) {
                            musicPlayIcon.setVisibleIf(false)
                        } else {
                            musicPlayIcon.setVisibleIf(true)
                        }
                    }

                    // Buffering pauses the rotation without changing the play icon.
                    2 -> {
                        viewHolderVod.pauseRotation()
                        Logger.d("music play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }

                    // Idle resets the rotation the same way the ended state does.
                    1 -> {
                        viewHolderVod.primeRotation()
                        Logger.d("music play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }
                }
            }
        })

        val playerControlView = findItemView(viewHolder, ResourceIds.playerControlView) as PlayerControlView?
        musicPlayIcon.setDebouncedClick {
        }
        // While dragging, a visible play icon only has its alpha set to 0. Release hides the icon
        // outright, so a later onRestore, which checks isVisible, will not bring it back.
        musicContainer.setDragListener(object : RelativeLayout2.DragListener {
            override fun onDrag(descendent: RelativeLayout2, alpha: Float) {
                musicPlayIcon.apply {
                    if (isVisible()) {
                        setAlpha(0f)
                    }
                }
            }

            override fun onRelease(descendent: RelativeLayout2) {
                musicPlayIcon.apply {
                    setVisibleIf(false)
                    setAlpha(0f)
                }
            }

            override fun onRestore(descendent: RelativeLayout2, alpha: Float) {
                musicPlayIcon.apply {
                    if (isVisible()) {
                        setAlpha(1f)
                    }
                }
            }
        })
        // Called after the listener is attached, so state changes caused by play() reach the
        // handlers above.
        playCachedMusic(item, player, playUri)
    }

    override fun loadSubsamplingImage(
        imageView: SubsamplingScaleImageView,
        item: MediaItem,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Items that are not download entries are ignored.
        if (item is DownloadsListItemData) {
            bindClickListener(item, viewHolder)
            val hash = item.hash
            val offloadedPath = item.hint?.preview?.offloaded.orEmpty()
            val width = item.hint?.preview?.width
            val height = item.hint?.preview?.height
            // Long images get the CENTER_CROP minimum scale. Other images leave the scale type as
            // the view already has it.
            if (width.isLongImage(height)) {
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            }
            // Every image is set with the same initial state of scale 0, centre (0,0) and
            // orientation 0. A not-ready item with no cached preview gets no image at all.
            if (item.isDownloadItemReady()) {
                val uri = Uri.fromFile(File(item.filePath))
                imageView.setImage(ImageSource.uri(uri), ImageViewState(0f, PointF(0f, 0f), 0))
            } else {
                val offloaded = FileCacheManager.getCachedImage(offloadedPath)
                if (offloaded.exists()) {
                    val uri = Uri.fromFile(offloaded)
                    imageView.setImage(ImageSource.uri(uri), ImageViewState(0f, PointF(0f, 0f), 0))
                }
            }
        }
    }

    override fun loadVideo(
        player: ExoVideoView2,
        item: MediaItem,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Returns early for non-download items before the VideoViewHolder cast below.
        if (item !is DownloadsListItemData) {
            return
        }
        bindClickListener(item, viewHolder)
        val videoThumbnailView =
            viewHolder.itemView.findViewById<ImageView>(ResourceIds.imageView)
        val videoPlayIcon = (viewHolder as VideoViewHolder).playIcon
        // Cancels any pending Glide load into the thumbnail so an older request cannot land in
        // this recycled view. The view is then filled with black.
        Glide.with(videoThumbnailView).clear(videoThumbnailView)
        videoThumbnailView.setImageDrawable(
            ContextCompat.getDrawable(
                videoThumbnailView.context,
                ColorIds.black
            )
        )
        // Shows the thumbnail again because the ready-and-playing branch below sets it to GONE,
        // and a recycled holder may still carry that state.
        videoThumbnailView.setVisibility(View.VISIBLE)
        val duration = item.hint?.duration
        val offloadedPath = item.hint?.preview?.offloaded.orEmpty()
        val offloadedFile = FileCacheManager.getCachedImage(offloadedPath)

        // Falls back to 200dp for each side when the preview lacks a width or height; the values
        // feed the Glide override and FIT_CENTER downsample.
        val width = item.hint?.preview?.width ?: dpToPx(200)
        val height = item.hint?.preview?.height ?: dpToPx(200)
        // The black fill set above is the placeholder, so it stays visible if the preview file is
        // missing or still loading.
        Glide.with(player).load(offloadedFile).override(width, height).downsample(DownsampleStrategy.FIT_CENTER)
            .placeholder(videoThumbnailView.drawable).into(videoThumbnailView)
        player.setPlayerEventListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
                when (playbackState) {
                    4 -> {
                        Logger.d("video play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }

                    // Only the combination of ready and playWhenReady hides the thumbnail and the
                    // overlay. A paused-ready player keeps the thumbnail and shows the play icon.
                    3 -> {
                        Logger.d("video play state :Player.STATE_READY, playWhenReady:$playWhenReady")
                        val rendered = playWhenReady
                        if (rendered) {
                            videoThumbnailView.visibility = View.GONE
                            setOverlayVisible(viewHolder, false)
                        }
                        if (!rendered) {
                            videoPlayIcon.setVisibleIf(true)
                        } else {
                            videoPlayIcon.setVisibleIf(false)
                        }
                    }

                    2 -> {
                        Logger.d("video play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }

                    1 -> {
                        Logger.d("video play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }
                }
            }

            override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
                super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
                Logger.d("video onLoadStarted")
            }

            // Marks the player as ready for playback once media loading completes.
            override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
                super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
                Logger.d("video onLoadCompleted")
                player.setPlaybackReady(true)
            }

            override fun onLoadError(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData,
                error: IOException,
                wasCanceled: Boolean
            ) {
                // Hides the progress view and posts the error message to the main thread, without
                // the rotation reset that the music handler does.
                val loadingView = getProgressView(viewHolder)
                loadingView?.setVisibility(View.GONE)
                ExtensionRunner.runOnMainThread {
                    val errorPlaceHolder = findItemView(viewHolder, ResourceIds.errorPlaceHolder) as TextView?
                    errorPlaceHolder?.text = error.message
                }
                Logger.d("video onLoadError")
            }
        })

        // Hides the progress spinner when the view reports that video has been rendered.
        player.setVideoRenderedCallback(object : ExoVideoView.RenderedCallback {
            override fun onRendered(view: ExoVideoView) {
                val loadingView = getProgressView(viewHolder)
                loadingView?.setVisibility(View.GONE)
                Logger.d("video onRendered")
            }
        })

        val playIcon = findItemView(viewHolder, ResourceIds.playerControlView) as PlayerControlView?

        videoPlayIcon.setDebouncedClick {
        }

        // Each drag callback reports to DragTracker before adjusting the play icon. The icon
        // behaves as in the music view: it fades to 0 while dragged, is hidden on release, and
        // regains full alpha on restore only if it is still visible.
        player.setDragListener(object : ExoVideoView2.DragListener {
            override fun onDrag(descendent: ExoVideoView2, alpha: Float) {
                DragTracker.notifyDrag()
                videoPlayIcon.apply {
                    if (isVisible()) {
                        setAlpha(0f)
                    }
                }
            }

            override fun onRelease(descendent: ExoVideoView2) {
                DragTracker.notifyDrag()
                videoPlayIcon.apply {
                    setAlpha(0f)
                    setVisibleIf(false)
                }
            }

            override fun onRestore(descendent: ExoVideoView2, alpha: Float) {
                DragTracker.notifyDrag()
                videoPlayIcon.apply {
                    if (isVisible()) {
                        setAlpha(1f)
                    }
                }
            }
        })

        val path = item.filePath
        val playUri = Uri.fromFile(File(path)).toString()
        Logger.d("download list viewer video cache:[$path], uri:[$playUri]")
        // Started last so the listeners and callbacks above are already attached.
        playCachedVideo(item, playUri, player)
    }

    /**
     * Same readiness rule as playCachedMusic, but this method takes the URI before the player.
     */
    private fun playCachedVideo(
        data: DownloadsListItemData,
        uri: String,
        player: ExoVideoView2
    ) {
        if (data.isDownloadItemReady()) {
            player.setSource(uri); player.play()
        }
    }

    /**
     * With true, the decor gets the black_no_alpha50 background and the progress view is shown.
     * With false, the decor turns transparent and the progress view is removed.
     */
    private fun setOverlayVisible(viewHolder: RecyclerView.ViewHolder, selected: Boolean) {
        if (selected) {
            getDecorView(viewHolder)?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
            getProgressView(viewHolder)?.visibility = View.VISIBLE
        } else {
            getDecorView(viewHolder)?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
            getProgressView(viewHolder)?.visibility = View.GONE
        }
    }


    /**
     * Delegates a download state change for video, music and photo holders so the
     * appropriate progress indicator and text can be shown.
     */
    private fun dispatchProgressUpdate(
        data: DownloadsListItemData,
        viewHolder: RecyclerView.ViewHolder
    ) {
        // Subsampling holders are not matched, so they never receive progress overlay updates.
        when (viewHolder) {
            is VideoViewHolder -> updateProgressState(data, viewHolder)
            is MusicViewHolder -> updateProgressState(data, viewHolder)
            is PhotoViewHolder -> updateProgressState(data, viewHolder)
        }
    }

    /**
     * Translates low level download state into concrete UI updates, toggling
     * progress overlays for active, pending or completed tasks.
     */
    private fun updateProgressState(
        data: DownloadsListItemData,
        viewHolder: RecyclerView.ViewHolder
    ) {
        Logger.d("data.info.state ${data.info?.state}")
        val info = data.info
        // An item without download info leaves the views unchanged.
        if (info == null) {
            return
        }
        // Holds the total size rather than a percentage, and it is the divisor for every
        // calcPercent call below.
        val progress = info.totalSize
        val availSize = info.availSize
        val state = info.state
        // Nothing is redrawn while the total size is zero or negative, for example before the size
        // is known.
        if (progress > 0) {
            // Clamps a negative available size to 0 on the shared info object itself, so an
            // availSize of -1 becomes 0 before any percentage is computed.
            if (info.availSize <= 0) {
                info.availSize = 0
            }
            when (info.state) {
                DownloadState.COMPLETED -> {
                    // Clears the overlay and spinner, then rebinds the holder so the finished file
                    // replaces the preview.
                    setOverlayVisible(viewHolder, false)
                    bindViewHolder(data, viewHolder)
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                DownloadState.PAUSED -> {
                    setOverlayVisible(viewHolder, true)
                    // PAUSED and PENDING both set stateDP to 1; only PENDING adds a status text.
                    getProgressView(viewHolder)?.stateDP = 1
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text = ""
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                DownloadState.DOWNLOADING -> {
                    setOverlayVisible(viewHolder, true)
                    // DOWNLOADING uses stateDP 2, with no status text and no spinner.
                    getProgressView(viewHolder)?.stateDP = 2
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text = ""
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                DownloadState.PENDING -> {
                    setOverlayVisible(viewHolder, true)
                    getProgressView(viewHolder)?.stateDP = 1
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text =
                        getStringOrEmpty(StringResourceIds.FILE_STATUS_PENDING)
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                DownloadState.CONNECTING -> {
                    setOverlayVisible(viewHolder, true)
                    // CONNECTING is the only state that shows the loading circle and explicitly
                    // makes the progress view visible through setInvisibleOrVisible.
                    getProgressView(viewHolder)?.stateDP = 7
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text =
                        getStringOrEmpty(StringResourceIds.FILES_CONNECTING)
                    getProgressView(viewHolder)?.setInvisibleOrVisible(true)
                    getLoadingCircle(viewHolder)?.setVisibleIf(true)
                }

                DownloadState.INVALID -> {
                    setOverlayVisible(viewHolder, true)
                    // INVALID uses stateDP 4 and its own status string, which the click handler
                    // treats like DOWNLOADING.
                    getProgressView(viewHolder)?.stateDP = 4
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text =
                        getStringOrEmpty(StringResourceIds.FILE_STATUS_INVALID)
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                DownloadState.SOURCE_DELETED -> {
                    setOverlayVisible(viewHolder, true)
                    // SOURCE_DELETED uses stateDP 5, and taps on the progress view do nothing in
                    // this state.
                    getProgressView(viewHolder)?.stateDP = 5
                    getProgressView(viewHolder)?.progressDP = info.availSize.calcPercent(progress)
                    getLoadingTextView(viewHolder)?.text =
                        getStringOrEmpty(StringResourceIds.SOURCE_FILE_DELETED)
                    getLoadingCircle(viewHolder)?.setVisibleIf(false)
                }

                else -> {
                    // Any other state is only logged and leaves the views as they were.
                    Logger.d("updateProgressMltCommon com.jalberio.im.library.base.data.osn_download_state error")
                }
            }
        }
    }

    /**
     * Adds no behaviour beyond the ViewerEvents default.
     */
    override fun recall(item: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        super.recall(item, viewHolder)
    }

    /**
     * Entry point for external progress redraws; items that are not download entries are ignored.
     */
    override fun updateProgress(item: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        if (item is DownloadsListItemData) {
            dispatchProgressUpdate(item, viewHolder)
        }
    }

}
