/*
 * Connects local album media to the shared media viewer by implementing its ViewerEvents
 * callbacks, and acts only when the item is a LocalMedia, always reading its realPath. Still
 * images go either through Glide into a plain ImageView or as a file URI into the subsampling
 * view. Video and music both play through ExoVideoView2: a cover image is shown first, then player
 * listeners are registered, and only after that is the source set. Those listeners hide the cover
 * and loading indicator, or drive the music holder's rotation and play icon, as the player's state
 * changes. For music, the cover is also blurred on a background coroutine and applied as a
 * backdrop, but only if the view's tag still holds the same path.
 */
package com.jalberio.im.component.album

import android.graphics.PointF
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.find
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.decodeBitmap
import com.jalberio.im.component.utils.extension.runOnMain
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2
import app.imageviewer.ImageViewerBuilder
import app.viewer.holder.MusicViewHolder
import app.res2.ResourceIds
import imageviewer.DrawableRes2
import imageviewer.IdRes
import viewer.MediaContentItem
import viewer.ViewerEvents
import imaging.BitmapCompressor
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

class AlbumImageViewerLoader : ViewerEvents {

    /**
     * Looks up the loading spinner in the item layout by id. The result is nullable when the
     * layout has no such view, so every caller uses a safe call on it.
     */
    private fun RecyclerView.ViewHolder.findLoadingView(): ProgressBar? {
        return itemView.findViewById(ResourceIds.pb_viewer_normal)
    }

    /**
     * Items that are not LocalMedia are ignored. override() sizes the decode to the view's current
     * width and height, and placeholder() reuses the drawable already shown, so the old image
     * stays visible until the new one is ready.
     */
    override fun loadImage(view: ImageView, data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        if (data is LocalMedia) {
            Glide.with(view.context)
                .load(data.realPath)
                .override(view.width, view.height)
                .placeholder(view.drawable)
                .into(view)
        }
    }

    override fun loadSubsamplingImage(subsamplingView: SubsamplingScaleImageView, data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        if (data is LocalMedia) {
            // With CENTER_CROP as the minimum scale type, the smallest zoom level fills the whole
            // view and crops the edges of the image.
            subsamplingView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            // Passes an explicit initial state (scale 0, centre at the origin, orientation 0)
            // together with a file URI built from realPath.
            subsamplingView.setImage(
                ImageSource.uri(Uri.fromFile(File(data.realPath))),
                ImageViewState(0f, PointF(0f, 0f), 0)
            )
        }
    }

    override fun loadVideo(exoVideoView: ExoVideoView2, data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        if (data is LocalMedia) {
            //视频浏览模式
            val mediaCover = viewHolder.itemView.findViewById<ImageView>(ResourceIds.imageView)
            mediaCover.visibility = View.VISIBLE


            // Glide loads the video path into the cover, keeping the cover's current drawable as
            // the placeholder while it loads.
            Glide.with(exoVideoView.context)
                .load(data.realPath)
                .placeholder(mediaCover.drawable)
                .into(mediaCover)

            // Registered before setSource at the end of this method, so the load started by
            // setSource reports to these callbacks.
            exoVideoView.setPlayerEventListener(object : AnalyticsListener {

                override fun onLoadStarted(
                    eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo,
                    mediaLoadData: MediaLoadData
                ) {
                    super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
                    Logger.debug("video onLoadStarted")
                }

                override fun onLoadError(
                    eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo,
                    mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean
                ) {
                    // On a load error the spinner is hidden so it does not keep spinning. The
                    // cover is left visible.
                    val loadingView = viewHolder.findLoadingView()
                    loadingView?.visibility = View.GONE
                    runOnMain { }
                    Logger.debug("video onLoadError")
                }

                override fun onLoadCompleted(
                    eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo,
                    mediaLoadData: MediaLoadData
                ) {
                    super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
                    Logger.debug("video onLoadCompleted")
                    // Marks the view as ready once the media load has completed.
                    exoVideoView.isPlaybackReady = true
                }

                override fun onPlayerStateChanged(
                    eventTime: AnalyticsListener.EventTime,
                    playWhenReady: Boolean, playbackState: Int
                ) {
                    super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                    // Only STATE_READY with playWhenReady true changes the UI, hiding both the
                    // spinner and the cover. For example, READY while paused leaves the cover in
                    // place, and BUFFERING, ENDED and IDLE only log.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            Logger.debug("video play state :Player.STATE_BUFFERING, playWhenReady:" + playWhenReady)
                        }
                        Player.STATE_READY -> {
                            Logger.debug("video play state :Player.STATE_READY, playWhenReady:" + playWhenReady)
                            if (playWhenReady) {
                                val loadingView = viewHolder.findLoadingView()
                                loadingView?.visibility = View.GONE
                                mediaCover.visibility = View.GONE
                            }
                        }
                        Player.STATE_ENDED -> {
                            Logger.debug("video play state :Player.STATE_ENDED, playWhenReady:" + playWhenReady)
                        }
                        Player.STATE_IDLE -> {
                            Logger.debug("video play state :Player.STATE_IDLE, playWhenReady:" + playWhenReady)
                        }
                    }
                }
            })

            // Hides the spinner once the first frame has been rendered. This does not depend on
            // the state callbacks and does not touch the cover.
            exoVideoView.setVideoRenderedCallback(object : ExoVideoView.RenderedCallback {
                override fun onRendered(player: ExoVideoView) {
                    val loadingView = viewHolder.findLoadingView()
                    loadingView?.visibility = View.GONE
                    Logger.debug("video onRendered")
                }
            })
            // find returns a nullable view, so the drag callbacks below use safe calls on it.
            val playerControlView = viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)
            // While ImageViewerBuilder.enabled is false, the control bar is hidden during a drag,
            // shown again on restore and hidden on release. While it is true, these callbacks
            // leave the control bar as it is.
            exoVideoView.setDragListener(object : ExoVideoView2.DragListener {

                override fun onDrag(videoView: ExoVideoView2, fraction: Float) {
                    if (!ImageViewerBuilder.enabled) {
                        playerControlView?.visibility = View.GONE
                    }
                }

                override fun onRestore(videoView: ExoVideoView2, fraction: Float) {
                    if (!ImageViewerBuilder.enabled) {
                        playerControlView?.visibility = View.VISIBLE
                    }
                }

                override fun onRelease(videoView: ExoVideoView2) {
                    if (!ImageViewerBuilder.enabled) {
                        playerControlView?.visibility = View.GONE
                    }
                }
            })

            // Setting the source comes last, after every listener and callback above is attached.
            exoVideoView.setSource(data.realPath)
        }
    }

    override fun updateProgress(data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        // Only the interface's default behaviour runs here; nothing album-specific is added.
        super<ViewerEvents>.updateProgress(data, viewHolder)

    }

    override fun recall(data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        // Delegates straight to the interface default.
        super<ViewerEvents>.recall(data, viewHolder)
    }

    /**
     * Binds a music item. It shows the embedded cover or a default icon, builds a blurred backdrop
     * off the main thread, maps player states to the holder's rotation and play icon, and finally
     * sets the source.
     */
    override fun loadMusic(musicName: TextView, exoVideoView: ExoVideoView2, data: MediaContentItem, viewHolder: RecyclerView.ViewHolder) {
        if (data is LocalMedia) {
            val musicCover = viewHolder.itemView.findViewById<ImageView>(IdRes.musicCover)
            val musicBg = viewHolder.itemView.findViewById<ImageView>(IdRes.musicBg)
            // The path is stored as a tag keyed by IdRes.musicBg. The main-thread check after
            // blurring compares it with the current tag to find out whether the view still shows
            // this item.
            musicBg.setTag(IdRes.musicBg, data.realPath)
            val musicContainer = viewHolder.itemView.findViewById<RelativeLayout2>(IdRes.musicContainer)
            // The cast assumes the holder is a MusicViewHolder; any other holder type throws
            // ClassCastException here.
            val musicControl = (viewHolder as MusicViewHolder).playIcon
            // decodeBitmap returns a nullable bitmap. Null selects the default music icon, and no
            // backdrop is built in that case.
            val bitmap = data.realPath.decodeBitmap()
            try {
                if (bitmap == null) {
                    Glide.with(exoVideoView.context)
                        .load(DrawableRes2.library_ic_music_icon_new)
                        .placeholder(musicCover.drawable)
                        .into(musicCover)
                } else {
                    Glide.with(exoVideoView.context)
                        .load(bitmap)
                        .placeholder(musicCover.drawable)
                        .into(musicCover)
                    // Blur the cover in the background and show it as the backdrop on the main thread
                    viewHolder.itemView.getActivityOfView()?.let { activity ->
                        activity.lifecycleScope.launch(Dispatchers.Default) {
                            if (!AppStatusManager.isProcessKilled()) {
                                try {
                                    val compressBitmap = BitmapCompressor.compressBitmap(bitmap)
                                    // The blur radius is 25. If blurring throws, runCatching falls
                                    // back to the compressed bitmap without blur, so a backdrop is
                                    // still applied.
                                    val blurBitmap = runCatching {
                                        BitmapCompressor.blurBitmap(WmApp.appContext, compressBitmap, 25)
                                    }.getOrDefault(compressBitmap)
                                    withContext(Dispatchers.Main) {
                                        // Guards against a recycled view. If the holder was
                                        // rebound to another track while the blur ran, the tag now
                                        // holds the other path, so this stale bitmap is dropped
                                        // instead of overwriting the new track's backdrop.
                                        if (!AppStatusManager.isProcessKilled() && musicBg.getTag(IdRes.musicBg) == data.realPath) {
                                            try {
                                                blurBitmap?.let {
                                                    Glide.with(exoVideoView.context)
                                                        .load(blurBitmap)
                                                        .into(musicBg)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                Logger.error(e.message.orEmpty())
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message.orEmpty())
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                Logger.logThrowable(e)
            }
            // The visible track name is the file name.
            musicName.text = data.fileName
            exoVideoView.setPlayerEventListener(object : AnalyticsListener {
                override fun onLoadError(
                    eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo,
                    mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean
                ) {
                    runOnMain { }
                    (viewHolder as MusicViewHolder).primeRotation()
                }

                override fun onPlayerStateChanged(
                    eventTime: AnalyticsListener.EventTime,
                    playWhenReady: Boolean, playbackState: Int
                ) {
                    super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                    // The holder is cast again on each callback, which repeats the MusicViewHolder
                    // assumption made above.
                    val musicHolder = viewHolder as MusicViewHolder

                    // Rotation follows playback. BUFFERING pauses it, READY resumes or pauses it
                    // according to playWhenReady, and ENDED and IDLE call primeRotation.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            musicHolder.pauseRotation()
                            Logger.debug("music play state :Player.STATE_BUFFERING, playWhenReady:" + playWhenReady)
                        }

                        Player.STATE_READY -> {
                            if (playWhenReady) {
                                musicHolder.resumeRotation()
                            } else {
                                musicHolder.pauseRotation()
                            }

                            Logger.debug("music play state :Player.STATE_READY, playWhenReady:" + playWhenReady + " duration:" + exoVideoView.player?.duration)
                            // The play icon is shown only when the player is READY but paused. For
                            // example, READY with playWhenReady true hides it, and READY with
                            // playWhenReady false shows it.
                            if (playWhenReady) {
                                musicControl.setVisibleIf(false)
                            } else {
                                musicControl.setVisibleIf(true)
                            }
                        }

                        Player.STATE_ENDED -> {
                            musicHolder.primeRotation()
                            Logger.debug("music play state :Player.STATE_ENDED, playWhenReady:" + playWhenReady)
                        }

                        Player.STATE_IDLE -> {
                            musicHolder.primeRotation()
                            Logger.debug("music play state :Player.STATE_IDLE, playWhenReady:" + playWhenReady)
                        }
                    }
                }
            })
            val playerControlView = viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)
            musicControl.setThrottledClick {
            }
            // During a drag, a visible play icon is made fully transparent and becomes opaque
            // again on restore. On release it is hidden and left at alpha 0 whether or not it was
            // visible before.
            musicContainer.setDragListener(object : RelativeLayout2.DragListener {
                override fun onDrag(layout: RelativeLayout2, fraction: Float) {
                    if (musicControl.isVisible()) {
                        musicControl.alpha = 0f
                    }
                }

                override fun onRestore(layout: RelativeLayout2, fraction: Float) {
                    if (musicControl.isVisible()) {
                        musicControl.alpha = 1f
                    }
                }

                override fun onRelease(layout: RelativeLayout2) {
                    musicControl.setVisibleIf(false)
                    musicControl.alpha = 0f
                }
            })

            val file = Uri.fromFile(File(data.realPath)).toString()
            exoVideoView.setSource(file)

        }
    }
}
