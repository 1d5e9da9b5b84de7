/*
 * Binds chat messages and wallpaper items to the pages of a media viewer: still images, tiled long
 * images, music and video. Each load method first routes a Message by content.isBigFile to an Mlt
 * path (local file or preview, plus a tap-to-download progress overlay) or an Hvs path (thumbnail
 * placeholder, then network images). Player listeners and updateProgress keep the shared loading
 * overlay in step with download and playback state, and call back into the view holder to reload
 * once a download is done. A WeakHashMap of per-view tokens lets only the newest Hvs image bind
 * start its second Glide stage.
 */
package com.jalberio.im.component.message.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.progress.CircleProgressBar
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ContentDataHd
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.base64DecodeBytes
import com.jalberio.im.component.utils.extension.calcPercent
import com.jalberio.im.component.utils.extension.debouncedClicks
import com.jalberio.im.component.utils.extension.find
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.getImageHeight
import com.jalberio.im.component.utils.extension.getImageUrl
import com.jalberio.im.component.utils.extension.getImageWidth
import com.jalberio.im.component.utils.extension.getMediaKey
import com.jalberio.im.component.utils.extension.getMltFilePath
import com.jalberio.im.component.utils.extension.getMessageHash
import com.jalberio.im.component.utils.extension.getMessageSize
import com.jalberio.im.component.utils.extension.getOffloadedUrl
import com.jalberio.im.component.utils.extension.getPlayableUrl
import com.jalberio.im.component.utils.extension.isLongImage
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.isNotNullOrEmpty
import com.jalberio.im.component.utils.extension.isRemoved
import com.jalberio.im.component.utils.extension.isSquareIcon
import com.jalberio.im.component.utils.extension.isUnavailable
import com.jalberio.im.component.utils.extension.isViewVisible
import com.jalberio.im.component.utils.extension.loadBlurred
import com.jalberio.im.component.utils.extension.loadInto
import com.jalberio.im.component.utils.extension.md5
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.runOnUi
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2
import com.jalberio.sdk.deso.OsnByteArrayReceiver

import imaging.BitmapCompressor
import app.imageviewer.ImageViewerBuilder
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.SubsamplingViewHolder
import app.viewer.holder.VideoViewHolder
import imageviewer.DrawableRes2
import imageviewer.IdRes
import logging.Logger
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.DownloadState
import viewer.MediaItem
import viewer.ViewerEvents
import wallpaper.FeedWallpaperItem

import java.io.File
import java.io.IOException
import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns the overlay root that both the Hvs and Mlt toggles recolour; null when the item layout
 * lacks that id, which is why every caller uses a safe call.
 */
internal fun RecyclerView.ViewHolder.findLoadingRoot(): View? {
    return itemView.findViewById(ResourceIds.customizeDecor)
}

/**
 * Circular progress used by the Hvs path; updateProgressHvs drives it on a 0..1000 scale.
 */
internal fun RecyclerView.ViewHolder.findLoadingViewHvs(): CircleProgressBar? {
    return itemView.findViewById(ResourceIds.pb_viewer_normal)
}

/**
 * Always returns null, so anything looked up through it is absent.
 */
internal fun RecyclerView.ViewHolder.findAeTipsHvs(): View? {
    return null
}

/**
 * Download indicator for the Mlt path, whose stateDP and progressDP fields updateProgressMltCommon
 * and initMltCommonBehavior set.
 */
internal fun RecyclerView.ViewHolder.findLoadingViewMlt(): DownloadProgress? {
    return itemView.findViewById(ResourceIds.loadingViewMlt)
}

/**
 * Spinner next to the Mlt indicator; updateProgressMltCommon shows it only in the CONNECTING state
 * and hides it in every other branch it handles.
 */
internal fun RecyclerView.ViewHolder.findLoadingViewMltCircle(): ProgressBar? {
    return itemView.findViewById(ResourceIds.loadingViewMltCircle)
}

/**
 * Status text under the Mlt indicator; it is cleared to "" for the states that carry no message.
 */
internal fun RecyclerView.ViewHolder.findLoadingTextViewMlt(): TextView? {
    return itemView.findViewById(ResourceIds.loadingTextViewMlt)
}

/**
 * Implements the ViewerEvents callbacks for one viewer. The token map it holds is only read and
 * written by loadImage and loadImageHvs, and its weak keys mean a discarded ImageView is not kept
 * alive by the map.
 */
class MessageImageViewerLoader : ViewerEvents {

    // Latest Hvs bind per image view, so an older first-stage result does not start its second stage.
    private val hvsFirstStageTokens = WeakHashMap<ImageView, Any>()

    /**
     * Shows or hides the Hvs progress while swapping the shared root's background between a
     * translucent black colour and transparent. It leaves the Mlt indicator alone, so callers that
     * need both overlays cleared call toggleLoadingBackgroundMlt too.
     */
    internal fun toggleLoadingBackgroundHvs(viewHolder: RecyclerView.ViewHolder, isShow: Boolean) {
        if (isShow) {
            viewHolder.findLoadingRoot()?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
            viewHolder.findLoadingViewHvs()?.visibility = View.VISIBLE
        } else {
            viewHolder.findLoadingRoot()?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
            viewHolder.findLoadingViewHvs()?.visibility = View.GONE
        }
    }

    internal fun toggleAeHvsWarningVisible(viewHolder: RecyclerView.ViewHolder, isShow: Boolean) {

    }

    /**
     * Same background swap as the Hvs toggle, but it flips the Mlt download indicator instead of
     * the Hvs progress.
     */
    internal fun toggleLoadingBackgroundMlt(viewHolder: RecyclerView.ViewHolder, isShow: Boolean) {
        if (isShow) {
            viewHolder.findLoadingRoot()?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
            viewHolder.findLoadingViewMlt()?.visibility = View.VISIBLE
        } else {
            viewHolder.findLoadingRoot()?.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
            viewHolder.findLoadingViewMlt()?.visibility = View.GONE
        }
    }

    /**
     * Two-stage Glide load for a normal image. The decoded thumbnail is the placeholder while
     * imageUrl loads; that result then becomes the placeholder while offloadedUrl loads straight
     * into the view, and the Hvs loading view is hidden once that second stage succeeds.
     */
    private fun loadImageHvs(data: Message, imageView: ImageView, viewHolder: RecyclerView.ViewHolder) {
        val offloadedUrl = data.getOffloadedUrl()
        val imageUrl = data.getImageUrl()
        // The thumbnail is base64 text inside the photo content; any missing link in the chain
        // leaves thumbnailBytes null.
        val thumbnailBytes = data.content?.dataPhoto?.thumbnail?.base64DecodeBytes()
        val thumbnailBitmap = if (thumbnailBytes.isNotNullOrEmpty()) {
            val bytes = thumbnailBytes!!
            // BitmapCompressor is tried first with an argument of 2; if it throws, the raw decoded
            // bitmap is used instead, so a compressor failure never blocks the placeholder.
            kotlin.runCatching {
                BitmapCompressor.compress(WmApp.appContext, BitmapFactory.decodeByteArray(bytes, 0, bytes.size), 2)
            }.getOrElse {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } else {
            null
        }
        // Built even when thumbnailBitmap is null, in which case the placeholder holds no bitmap.
        val thumbnailDrawable = BitmapDrawable(imageView.context.resources, thumbnailBitmap)
        // A fresh object per call, compared by identity. Example: two binds to the same view store
        // tokens A then B, so when A's first stage finishes, the map holds B, the check fails and
        // A never starts its second stage.
        val bindToken = Any()
        hvsFirstStageTokens[imageView] = bindToken
        // The first stage goes into a CustomTarget, not the view, and skips the memory cache, so
        // its result only ever reaches the screen as the second stage's placeholder.
        Glide.with(imageView.context)
            .load(MessageImage(imageUrl))
            .placeholder(thumbnailDrawable)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Drawable>() {
                // Runs on completion of the first stage; the resource is passed on as the
                // placeholder rather than shown directly.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // A later loadImage call either removed this view's entry or replaced it with
                    // a newer token, so a stale result stops here.
                    if (hvsFirstStageTokens[imageView] !== bindToken) return
                    // The second stage uses DiskCacheStrategy.NONE, so this image is fetched again
                    // on every bind rather than read from Glide's disk cache.
                    Glide.with(imageView.context)
                        .load(MessageImage(offloadedUrl, data.isSquareIcon()))
                        .placeholder(resource)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(object : RequestListener<Drawable> {
                            // Returning false leaves failure handling to Glide, so the view keeps
                            // its placeholder.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

                            // Returning false lets Glide still set the resource into the view; the
                            // listener only adds the hiding of the loading view.
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                //在图被加载后就影藏loading
                                viewHolder.findLoadingViewHvs()?.setVisibleIf(false)
                                return false
                            }
                        }).into(imageView)
                }

                // Nothing is kept from the first-stage resource, so there is nothing to release
                // when Glide clears it.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    /**
     * Long-image variant of the Hvs path: one Glide bitmap load of offloadedUrl with the thumbnail
     * as placeholder, handed to the subsampling view once ready. The result of getImageUrl is not
     * used.
     */
    private fun loadSubsamplingImageHvs(
        longImage: SubsamplingScaleImageView,
        data: Message,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val offloadedUrl = data.getOffloadedUrl()
        data.getImageUrl()

        // Same thumbnail decoding and compressor fallback as loadImageHvs.
        val thumbnailBytes = data.content?.dataPhoto?.thumbnail?.base64DecodeBytes()
        val thumbnailBitmap = if (thumbnailBytes.isNotNullOrEmpty()) {
            val bytes = thumbnailBytes!!
            kotlin.runCatching {
                BitmapCompressor.compress(WmApp.appContext, BitmapFactory.decodeByteArray(bytes, 0, bytes.size), 2)
            }.getOrElse {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } else {
            null
        }
        val thumbnailDrawable = BitmapDrawable(longImage.context.resources, thumbnailBitmap)

        // asBitmap is needed because SubsamplingScaleImageView takes a Bitmap through ImageSource,
        // not a Drawable; unlike the second Hvs stage, DiskCacheStrategy.ALL lets later binds
        // reuse the download.
        Glide.with(longImage.context)
            .asBitmap()
            .load(MessageImage(offloadedUrl, data.isSquareIcon()))
            .placeholder(thumbnailDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                // The loading view is hidden before the image is set, whichever scale type
                // follows.
                override fun onResourceReady(resource: Bitmap,
                    transition: Transition<in Bitmap>?) {
                    //在图被加载后就影藏loading
                    viewHolder.findLoadingViewHvs()?.setVisibleIf(false)
                    val view = longImage
                    // Only long images get SCALE_TYPE_CENTER_CROP as their minimum scale type;
                    // other images keep the view's current setting.
                    if (data.isLongImage()) {
                        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                    }
                    // cachedBitmap marks the bitmap as owned outside the view; every call passes
                    // the same fixed ImageViewState instead of any saved one.
                    view.setImage(
                        ImageSource.cachedBitmap(resource),
                        ImageViewState(0f, PointF(0f, 0f), 0)
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    /**
     * Mlt long image: a finished local file is shown straight from disk, otherwise the preview is
     * fetched with a black placeholder. The hash and viewHolder values are not used here.
     */
    private fun loadSubsamplingImageMlt(
        longImage: SubsamplingScaleImageView,
        data: Message,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val imageUrl = data.content?.dataFileMlt?.metaDataInfo?.hash
        // With no preview field, the URL falls back to "".
        val offloadedUrl = data.content?.dataFileMlt?.preview?.offloaded ?: ""

        val blackDrawable: Drawable? = ContextCompat.getDrawable(longImage.context, ColorIds.black)

        // When the file is local, the view decodes it itself from the file URI and Glide is not
        // involved; the early return skips the preview load.
        if (data.isMessageFileAvailable()) {
            val fileUri = Uri.fromFile(File(data.getMltFilePath()))
            longImage.setImage(
                ImageSource.uri(fileUri),
                ImageViewState(0f, PointF(0f, 0f), 0)
            )
            return
        }

        // Same bitmap-target pattern as the Hvs long image, but with no thumbnail, no loading-view
        // change and no scale-type change.
        Glide.with(longImage.context)
            .asBitmap()
            .load(MessageImage(offloadedUrl))
            .placeholder(blackDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap,
                    transition: Transition<in Bitmap>?) {
                    longImage.setImage(
                        ImageSource.cachedBitmap(resource),
                        ImageViewState(0f, PointF(0f, 0f), 0)
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    /**
     * Mlt still image: the local file if present, otherwise the preview URL through the loadInto
     * extension.
     */
    private fun loadImageMlt(data: Message, imageView: ImageView) {
        val hash = data.content?.dataFileMlt?.metaDataInfo?.hash
        val offloadedUrl = data.content?.dataFileMlt?.preview?.offloaded ?: ""
        if (data.isMessageFileAvailable()) {
            val mltFilePath = data.getMltFilePath()
            // Both bounds are the screen width, so FIT_CENTER scales the decode to fit inside a
            // square of that side whatever the image's aspect ratio.
            Glide.with(imageView)
                .load(File(mltFilePath))
                .downsample(DownsampleStrategy.FIT_CENTER)
                .override(DimensionUtils.getScreenWidth(), DimensionUtils.getScreenWidth())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        } else {
            imageView.loadInto(offloadedUrl)
        }
    }

    /**
     * Gives the player the playable URL only for a message that is neither unavailable nor
     * removed; otherwise it hides the player view without touching its source.
     */
    private fun playVideo(message: Message, exoVideoView: ExoVideoView2, videoCover: ImageView) {
        if (!message.isUnavailable() && !message.isRemoved()) {
            exoVideoView.setSource(message.getPlayableUrl())
        } else {
            exoVideoView.setVisibleIf(false)
        }
    }

    /**
     * Same guard as playVideo, but an unavailable or removed message leaves the view as it is.
     */
    private fun playMusic(message: Message, exoVideoView: ExoVideoView2) {
        if (!message.isUnavailable() && !message.isRemoved()) {
            exoVideoView.setSource(message.getPlayableUrl())
        }
    }

    /**
     * Entry point for a still image. The token entry is dropped first, so any Hvs first stage
     * still in flight for this view, including one from an earlier bind of a different item type,
     * finds no matching token and stops.
     */
    override fun loadImage(imageView: ImageView, data: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        hvsFirstStageTokens.remove(imageView)
        // Wallpaper items are served only from a file already on disk; they never touch the
        // network or the loading overlays.
        if (data is FeedWallpaperItem) {
            val wallpaper = data
            // Without base64 data there is no file name to build, so the view keeps whatever it
            // shows.
            if (wallpaper.imageBase64.isNullOrEmpty()) return
            // The file name is derived from the md5 of the base64 string inside the owner's user
            // data directory; ownerId must convert with toInt.
            val file = FileCacheManager.getUserDataFile(wallpaper.ownerId.toInt(), "avatar_" + wallpaper.imageBase64!!.md5() + ".webp")
            if (!file.exists()) return
            // The placeholder is the view's current drawable, so the old content stays on screen
            // until the file decodes; the size is capped at the view's current width and height.
            Glide.with(imageView.context)
                .load(file)
                .override(imageView.width, imageView.height)
                .downsample(DownsampleStrategy.FIT_CENTER)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(imageView.drawable)
                .into(imageView)
            return
        }

        // Other MediaItem types are ignored.
        if (data !is Message) {
            return
        }
        // isBigFile decides the whole path: Mlt sets up the download overlay before loading, while
        // Hvs clears its overlay and starts the two-stage load.
        if (data.content?.isBigFile == true) {
            initMltCommonBehavior(data, viewHolder)
            loadImageMlt(data, imageView)
        } else {
            toggleLoadingBackgroundHvs(viewHolder, false)
            toggleAeHvsWarningVisible(viewHolder, false)
            loadImageHvs(data, imageView, viewHolder)
        }
    }

    /**
     * Binds a music page: title, cover, blurred background, player listener, drag handling, then
     * the source.
     */
    override fun loadMusic(
        musicName: TextView,
        exoVideoView: ExoVideoView2,
        data: MediaItem,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        if (data !is Message) {
            return
        }
        val message: Message = data
        initMltCommonBehavior(message, viewHolder)
        val musicCover = viewHolder.itemView.findViewById<ImageView>(IdRes.musicCover)
        val musicBg = viewHolder.itemView.findViewById<ImageView>(IdRes.musicBg)
        val musicContainer = viewHolder.itemView.findViewById<RelativeLayout2>(IdRes.musicContainer)
        // The cast throws unless the holder is a MusicViewHolder, so this callback may only be
        // sent for music pages.
        val musicPlayIcon = (viewHolder as MusicViewHolder).playIcon
        // The media key is the lookup key for both the cover and the blurred background; the two
        // FileCacheManager results are not used.
        val hash = message.getMediaKey()
        FileCacheManager.getCachedImage(hash)
        FileCacheManager.getBlurredImageFile(hash)
        // Falls back to the UNKNOWN string when the message has no file name.
        musicName.text = message.getFileName() ?: WmApp.appContext.getString(StringResourceIds.UNKNOWN)
        // The bundled music icon is passed to loadInto alongside the key, so a cover is shown even
        // when no cached image exists for it.
        musicCover.loadInto(hash, getDrawableOrNull(DrawableRes2.library_ic_music_icon_new))
        musicBg.loadBlurred(hash, 25)
        // Assigned before playMusic sets the source at the end of this method, so events from that
        // source reach this listener.
        exoVideoView.playerEventListener = object : AnalyticsListener {
            // A load error clears the Hvs and Mlt overlays, writes the exception message into the
            // error text on the UI thread and resets the cover rotation.
            override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)
                runOnUi { showPlaybackError(viewHolder, error) }
                (viewHolder as MusicViewHolder).primeRotation()
            }

            // playbackState holds ExoPlayer's Player.STATE_* values (1 idle, 2 buffering, 3 ready,
            // 4 ended), as the log lines name them; the cast on the next line is repeated so the
            // branches can call rotation methods.
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                (viewHolder as MusicViewHolder)
                // Idle and ended reset the rotation, buffering pauses it, and ready resumes it
                // only while playWhenReady is true.
                when (playbackState) {
                    1 -> {
                        viewHolder.primeRotation()
                        Logger.d("music play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }

                    2 -> {
                        viewHolder.pauseRotation()
                        Logger.d("music play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }

                    3 -> {
                        if (playWhenReady) {
                            viewHolder.resumeRotation()
                        } else {
                            viewHolder.pauseRotation()
                        }
                        val player = exoVideoView.player
                        val duration = player?.getDuration()?.toString() ?: "null"
                        Logger.d("music play state :Player.STATE_READY, playWhenReady:$playWhenReady duration:$duration")
                        // The play icon is shown exactly when the player is ready but not set to
                        // play, i.e. paused.
                        if (playWhenReady) {
                            musicPlayIcon.setVisibleIf(false)
                        } else {
                            musicPlayIcon.setVisibleIf(true)
                        }
                    }

                    4 -> {
                        viewHolder.primeRotation()
                        Logger.d("music play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }
                }
            }

            // Private to the listener object; errorPlaceHolder is looked up by id each time, and a
            // missing view makes the write a no-op.
            private fun showPlaybackError(viewHolder: RecyclerView.ViewHolder, error: IOException) {
                viewHolder.find<TextView>(ResourceIds.errorPlaceHolder)?.text = error.message
            }
        }
        viewHolder.findItemView(ResourceIds.playerControlView)
        musicPlayIcon.debouncedClicks(action = {})
        // While dragging, a visible play icon is only made transparent; a release hides it; a
        // restore brings back full opacity only if it is still visible, so a released drag leaves
        // it hidden.
        musicContainer.dragListener = object : RelativeLayout2.DragListener {
            override fun onDrag(view: RelativeLayout2, fraction: Float) {
                if (musicPlayIcon.isViewVisible()) {
                    musicPlayIcon.alpha = 0f
                }
            }

            override fun onRelease(view: RelativeLayout2) {
                musicPlayIcon.setVisibleIf(false)
                musicPlayIcon.alpha = 0f
            }

            override fun onRestore(view: RelativeLayout2, fraction: Float) {
                if (musicPlayIcon.isViewVisible()) {
                    musicPlayIcon.alpha = 1f
                }
            }
        }
        // Called last so that the listener, drag handling and overlay state are in place before
        // loading starts.
        playMusic(message, exoVideoView)
    }

    /**
     * Long-image entry point; same isBigFile routing as loadImage, but it does not touch the token
     * map.
     */
    override fun loadSubsamplingImage(
        longImage: SubsamplingScaleImageView,
        data: MediaItem,
        viewHolder: RecyclerView.ViewHolder
    ) {
        if (data !is Message) {
            return
        }
        if (data.content?.isBigFile == true) {
            initMltCommonBehavior(data, viewHolder)
            loadSubsamplingImageMlt(longImage, data, viewHolder)
        } else {
            toggleLoadingBackgroundHvs(viewHolder, false)
            toggleAeHvsWarningVisible(viewHolder, false)
            loadSubsamplingImageHvs(longImage, data, viewHolder)
        }
    }

    /**
     * Binds a video page: black cover, cached thumbnail, player listener, render callback, drag
     * handling, then the source.
     */
    override fun loadVideo(exoVideoView: ExoVideoView2, data: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) {
            return
        }
        // The cast throws unless the holder is a VideoViewHolder.
        val holder = viewHolder as VideoViewHolder
        val imageView = holder.imageView
        val playIcon = holder.playIcon
        // Clearing the pending Glide request first stops a load from an earlier bind of this
        // recycled holder landing on the new cover.
        Glide.with(imageView).clear(imageView)
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, ColorIds.black))
        imageView.setVisibility(View.VISIBLE)
        val message: Message = data
        //unavailable
        if (message.isUnavailable() || message.isRemoved()) {
            // Playback is paused and stopped before the view is hidden, and the return skips the
            // Mlt overlay and click setup for such messages.
            exoVideoView.pause()
            exoVideoView.stop()
            exoVideoView.setVisibleIf(false)
            return
        }
        initMltCommonBehavior(message, viewHolder)
        val hash = message.getMediaKey()
        // The cover comes from a cached image keyed by the media key, decoded at the message's
        // stated width and height; the black drawable set above is its placeholder.
        val file = FileCacheManager.getCachedImage(hash)
        val width = message.getImageWidth()
        val height = message.getImageHeight()

        Glide.with(exoVideoView)
            .load(file)
            .override(width, height)
            .downsample(DownsampleStrategy.FIT_CENTER)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(imageView.drawable)
            .into(imageView)
        // The listener is set before playVideo supplies the source, so the first load events are
        // observed.
        exoVideoView.playerEventListener = object : AnalyticsListener {
            override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
                super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
                Logger.d("video onLoadCompleted")
                // Each completed load sets the view's playback-ready flag.
                exoVideoView.setPlaybackReady(true)
            }

            // Unlike the music listener, an error here touches no play icon or rotation; it clears
            // both overlays and writes the message into the error text on the UI thread.
            override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)
                runOnUi { showPlaybackError(viewHolder, error) }
                Logger.d("video onLoadError")
            }

            override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
                super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
                Logger.d("video onLoadStarted")
            }

            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                when (playbackState) {
                    1 -> {
                        Logger.d("video play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }

                    2 -> {
                        Logger.d("video play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }

                    // At STATE_READY with playWhenReady true the cover is hidden for good on this
                    // bind, since no branch shows it again; the play icon mirrors playWhenReady as
                    // in the music page.
                    3 -> {
                        Logger.d("video play state :Player.STATE_READY, playWhenReady:$playWhenReady")
                        if (playWhenReady) {
                            imageView.setVisibleIf(false)
                        }
                        if (playWhenReady) {
                            playIcon.setVisibleIf(false)
                        } else {
                            playIcon.setVisibleIf(true)
                        }
                    }

                    4 -> {
                        Logger.d("video play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }
                }
            }

            private fun showPlaybackError(viewHolder: RecyclerView.ViewHolder, error: IOException) {
                viewHolder.find<TextView>(ResourceIds.errorPlaceHolder)?.text = error.message
            }
        }
        // Overlays are cleared when the first frame is rendered, not when loading completes, so
        // the spinner stays up until there is something to see.
        exoVideoView.setVideoRenderedCallback(object : ExoVideoView.RenderedCallback {
            override fun onRendered(view: ExoVideoView) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)
                Logger.d("video onRendered")
            }
        })
        viewHolder.findItemView(ResourceIds.playerControlView)
        playIcon.debouncedClicks(action = {})
        // Same drag rules as the music container: transparent while dragging, hidden on release,
        // opaque again on restore only if still visible.
        exoVideoView.dragListener = object : ExoVideoView2.DragListener {
            override fun onDrag(view: ExoVideoView2, fraction: Float) {
                ImageViewerBuilder.enabled
                //隐藏播放图标（Icon的可见的情况下）
                if (playIcon.isViewVisible()) playIcon.setAlpha(0f)
            }

            override fun onRelease(view: ExoVideoView2) {
                playIcon.setAlpha(0f)
                playIcon.setVisibleIf(false)
            }

            override fun onRestore(view: ExoVideoView2, fraction: Float) {
                ImageViewerBuilder.enabled
                if (playIcon.isViewVisible()) playIcon.setAlpha(1f)
            }

        }
        // Runs last, after the listeners are in place.
        playVideo(message, exoVideoView, imageView)
    }

    /**
     * Routing here goes by isMltMessage, while the load methods route by content.isBigFile.
     */
    override fun updateProgress(data: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        // Non-message items get no progress handling.
        if (data !is Message) {
            return
        }
        if (data.isMltMessage()) {
            updateProgressMlt(data, viewHolder)
            return
        }
        updateProgressHvs(data, viewHolder)
    }

    /**
     * Prepares the Mlt overlay for a big file that has no download record yet. When mltInfo
     * already exists it only sets the tap listener and leaves the overlay to
     * updateProgressMltCommon.
     */
    private fun initMltCommonBehavior(data: Message, viewHolder: RecyclerView.ViewHolder) {
        // A message with neither a download record nor big-file content gets no listener at all.
        if (data.mltInfo == null) {
            if (data.content?.isBigFile != true) {
                return
            }
            //如果大文件已被删除
            if (data.content?.dataFileMlt?.deleted == true) {
                // Deleted content gets the overlay with stateDP 5, the same value
                // updateProgressMltCommon uses for DELETED, and the return leaves it without a tap
                // listener.
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 5
                viewHolder.findLoadingViewMlt()?.progressDP = 0
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
                viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
                return
            }
            //初始化MLT组件默认行为，点击进入下载
            toggleLoadingBackgroundMlt(viewHolder, true)
            // stateDP 2 is the same value the PAUSED branch uses, with zero progress.
            viewHolder.findLoadingViewMlt()?.stateDP = 2
            viewHolder.findLoadingViewMlt()?.progressDP = 0
            viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
        }
        // Bound on every call, replacing the previous listener, so a recycled holder always acts
        // on the message now bound to it.
        viewHolder.findLoadingViewMlt()?.setOnClickListener {
            handleBigFileClick(data, this, viewHolder, it)
        }
    }

    /**
     * Hides the Hvs progress and then runs the shared Mlt update for the four known holder types;
     * any other holder gets only the hiding.
     */
    private fun updateProgressMlt(data: Message, viewHolder: RecyclerView.ViewHolder) {
        viewHolder.findLoadingViewHvs()?.setVisibleIf(false)
        if (viewHolder is MusicViewHolder) {
            updateProgressMltCommon(data, viewHolder)
        } else if (viewHolder is VideoViewHolder) {
            updateProgressMltCommon(data, viewHolder)
        } else if (viewHolder is PhotoViewHolder) {
            updateProgressMltCommon(data, viewHolder)
        } else if (viewHolder is SubsamplingViewHolder) {
            updateProgressMltCommon(data, viewHolder)
        }
    }

    /**
     * Maps the download record's state onto the Mlt overlay; COMPLETED also asks the holder to
     * load the finished file.
     */
    private fun updateProgressMltCommon(data: Message, viewHolder: RecyclerView.ViewHolder) {
        val mltInfo = data.mltInfo
        if (mltInfo == null) return
        val mltTotalSize = mltInfo.totalSize
        val mltAvailSize = mltInfo.availSize
        val mltDownloadState = mltInfo.state
        // Returns before any UI change when the total is zero or negative, so calcPercent always
        // gets a positive total.
        if (mltInfo.totalSize <= 0) return
        // A negative availSize is written back as 0 on the shared record, so later reads see 0
        // too.
        if (mltInfo.availSize <= 0) {
            mltInfo.availSize = 0
        }
        when (mltInfo.state) {
            // Hides the overlay first, then reloads through the holder so it can pick up the local
            // file.
            DownloadState.COMPLETED -> {
                Logger.d("ready to hide mlt viewer load progress")
                toggleLoadingBackgroundMlt(viewHolder, false)
                performLoadSource(data, viewHolder)
                viewHolder.findLoadingTextViewMlt()?.text = ""
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }

            // DOWNLOADING and PENDING both use stateDP 1; they differ only in PENDING showing the
            // pending text.
            DownloadState.DOWNLOADING -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 1
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = ""
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }

            DownloadState.PAUSED -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 2
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = ""
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }

            DownloadState.PENDING -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 1
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILE_STATUS_PENDING)
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }

            // Only CONNECTING shows the spinner; it sets stateDP 8 and makes the indicator visible
            // as well.
            DownloadState.CONNECTING -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 8
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILES_CONNECTING)
                // Not repeated in the other branches, so they rely on the visibility set by the
                // background toggle.
                viewHolder.findLoadingViewMlt()?.setInvisibleOrVisible(true)
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(true)
            }

            DownloadState.INVALID -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 4
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILE_STATUS_INVALID)
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }

            DownloadState.DELETED -> {
                toggleLoadingBackgroundMlt(viewHolder, true)
                viewHolder.findLoadingViewMlt()?.stateDP = 5
                viewHolder.findLoadingViewMlt()?.progressDP = calcPercent(mltInfo.availSize, mltInfo.totalSize)
                viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
                viewHolder.findLoadingViewMltCircle()?.setVisibleIf(false)
            }
        }
    }

    /**
     * Hands the message back to the holder matching its type; other holder types do nothing.
     */
    private fun performLoadSource(data: Message, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is VideoViewHolder) {
            viewHolder.loadVideo(data)
        } else if (viewHolder is MusicViewHolder) {
            viewHolder.loadMusic(data)
        } else if (viewHolder is PhotoViewHolder) {
            viewHolder.loadImage(data)
        }
    }

    /**
     * Hvs overlay update. In each holder branch the checks run in a fixed order: warning flag,
     * then progress -2, -1, 0..999 and at least 1000, and the first match returns.
     */
    private fun updateProgressHvs(data: Message, viewHolder: RecyclerView.ViewHolder) {
        viewHolder.findLoadingViewMlt()?.setVisibleIf(false)
        if (viewHolder is VideoViewHolder) {
            val cacheFile = FileCacheManager.getSharedFile(data.getMessageHash(), data.getFileName())
            // With no download state the progress is taken as -1, so a message without a download
            // record shows the spinner.
            val cacheProgress = data.downloadState?.progress ?: -1
            Logger.d("message viewer updateProgressHvs video progress[$cacheProgress] size[${FileCacheManager.formatBinarySize(data.downloadState?.size)}]")
            // The warning flag takes priority over any progress value; the loading background is
            // hidden and the warning toggle is asked to show.
            if (data.isHvsViewerAeWarning) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, true)
                return
            }
            // -2 clears both the loading background and the warning, with no reload.
            if (cacheProgress == -2) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                return
            }
            // -1 shows the spinner at max 1000; the value written is the raw progress, or 0 when
            // there is no download state.
            if (cacheProgress == -1) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            }
            // For video a finished progress is not enough: the cached file length must match the
            // message size. Example: progress 1000, file 800 bytes, message 1000 bytes, so the
            // spinner stays at 1000/1000 instead of loading.
            if ((cacheProgress in 0..<1000) || cacheFile!!.length() != data.getMessageSize()) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            } else if (cacheProgress >= 1000) {
                // Reached only at progress 1000 or more with the sizes matching; the overlay is
                // cleared before the holder reloads.
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                viewHolder.loadVideo(data)
                return
            }
        } else if (viewHolder is MusicViewHolder) {
            // Music uses the same progress and size checks as video, but the reload calls
            // loadMusic.
            val cacheFile = FileCacheManager.getSharedFile(data.getMessageHash(), data.getFileName())
            val cacheProgress = data.downloadState?.progress ?: -1
            Logger.d("message viewer updateProgressHvs video progress[$cacheProgress] size[${FileCacheManager.formatBinarySize(data.downloadState?.size)}]")
            if (data.isHvsViewerAeWarning) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, true)
                return
            }
            if (cacheProgress == -2) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                return
            }
            if (cacheProgress == -1) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            }
            // Same rule as video: a length mismatch keeps the spinner even at 1000.
            if ((cacheProgress in 0..<1000) || cacheFile!!.length() != data.getMessageSize()) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            } else if (cacheProgress >= 1000) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                viewHolder.loadMusic(data)
                return
            }
        } else if (viewHolder is PhotoViewHolder) {
            // Photos skip the file-size check, so any progress of 1000 or more reloads the image.
            val cacheProgress = data.downloadState?.progress ?: -1
            Logger.d("message viewer updateProgressHvs video progress[$cacheProgress] size[${FileCacheManager.formatBinarySize(data.downloadState?.size)}]")
            if (data.isHvsViewerAeWarning) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, true)
                return
            }
            if (cacheProgress == -2) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                return
            }
            if (cacheProgress == -1) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            }
            // Progress below -2 matches none of these checks, so the overlay is left as it was.
            if (cacheProgress in 0..<1000) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            } else if (cacheProgress >= 1000) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                viewHolder.loadImage(data)
                return
            }
        } else if (viewHolder is SubsamplingViewHolder) {
            // A message with photo content loads directly, before the warning and progress checks.
            if (data.content?.dataPhoto != null) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                viewHolder.loadSubsamplingImage(data)
                return
            }
            val cacheProgress = data.downloadState?.progress ?: -1
            Logger.d("message viewer updateProgressHvs video progress[$cacheProgress] size[${FileCacheManager.formatBinarySize(data.downloadState?.size)}]")
            if (data.isHvsViewerAeWarning) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, true)
                return
            }
            if (cacheProgress == -2) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                return
            }
            if (cacheProgress == -1) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            }
            if (cacheProgress in 0..<1000) {
                toggleLoadingBackgroundHvs(viewHolder, true)
                viewHolder.findLoadingViewHvs()?.max = 1000
                viewHolder.findLoadingViewHvs()?.progress = data.downloadState?.progress ?: 0
                return
            } else if (cacheProgress >= 1000) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleAeHvsWarningVisible(viewHolder, false)
                viewHolder.loadSubsamplingImage(data)
                return
            }
        }
    }

    /**
     * Hides the shared loading root for the four known holder types; other holders are left
     * unchanged.
     */
    override fun recall(data: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) return
        viewHolder.findItemView(ResourceIds.playerControlView)
        when (viewHolder) {
            is PhotoViewHolder -> {
                viewHolder.findLoadingRoot()?.setVisibleIf(false)
            }

            is SubsamplingViewHolder -> {
                viewHolder.findLoadingRoot()?.setVisibleIf(false)
            }

            is MusicViewHolder -> {
                viewHolder.findLoadingRoot()?.setVisibleIf(false)
            }

            is VideoViewHolder -> {
                viewHolder.findLoadingRoot()?.setVisibleIf(false)
            }
        }
    }

    /**
     * Adds nothing to the ViewerEvents default behaviour.
     */
    override fun aeOff(data: MediaItem, viewHolder: RecyclerView.ViewHolder) {
        super.aeOff(data, viewHolder)
    }

    /**
     * Receives a high-resolution image as bytes, stores it in cache and shows it in image.
     */
    inner class MsgHdImageReceiver(
        val image: ImageView,
        val hd: ContentDataHd,
        val cache: File,
        val lifecycleOwner: LifecycleOwner,
    ) : OsnByteArrayReceiver {
        /**
         * Runs in lifecycleOwner's scope, so the work is cancelled when that lifecycle is
         * destroyed.
         */
        override fun onData(data: ByteArray) {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // Checked before the file write and again before the UI step, so a killed process
                // neither writes the cache nor touches the view.
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    // writeBytes replaces the whole file, so a repeat delivery leaves only the
                    // latest bytes.
                    cache.writeBytes(data)
                    // Glide is started from the main thread once the bytes are on disk.
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            // A missing width or height becomes 0 in the override.
                            Glide.with(image)
                                .load(cache)
                                .override(hd.width ?: 0, hd.height ?: 0)
                                .downsample(DownsampleStrategy.FIT_CENTER)
                                .into(image)
                        } catch (e: Exception) {
                            // Errors are printed and logged, never rethrown, so a failed load
                            // leaves the view's previous image in place.
                            e.printStackTrace()
                            Logger.e(e.message ?: "")
                        }
                    }
                } catch (e: Exception) {
                    // An exception from the file write skips the display step and is only logged.
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }
            }
        }

    }

    companion object {

        /**
         * Tap handler for the Mlt indicator. It may start a download, then pauses or resumes
         * according to the state read after that, and refreshes the overlay itself whenever it
         * toggles.
         */
        private fun handleBigFileClick(message: Message, loader: MessageImageViewerLoader, viewHolder: RecyclerView.ViewHolder, view: View) {
            // Only big files react to taps.
            if (message.content?.isBigFile != true) {
                return
            }
            //如果大文件已被删除
            if (message.content?.dataFileMlt?.deleted == true) {
                // Deleted content ignores taps.
                return
            }
            //如果没有下载，就开始下载
            if (message.mltInfo == null) {
                // No record means no download yet, so a task is added and started.
                DownloadRepository.addDownloadTaskAndStart(message)
            } else {
                //如果下载出错，重下
                if (message.mltInfo?.state == DownloadState.INVALID) {
                    // An INVALID record starts the task again.
                    DownloadRepository.addDownloadTaskAndStart(message)
                }
            }
            //如果是暂停，点击下，就继续下载，否则就暂停
            if (message.mltInfo?.state == DownloadState.PAUSED) {
                // The state is read again after any start above; a pause or resume goes through
                // the metadata hash and msgCrc, with 0L when msgCrc is null.
                val hash = message.content?.dataFileMlt?.metaDataInfo?.hash
                // Following the comment above, a paused download passes false here and a
                // downloading one passes true below.
                DownloadRepository.toggleDownloadTask(hash, false, message.msgCrc ?: 0L)
                // The overlay is redrawn at once from the current record rather than waiting for
                // the next updateProgress call.
                loader.updateProgressMlt(message, viewHolder)
            } else if (message.mltInfo?.state == DownloadState.DOWNLOADING) {
                val hash = message.content?.dataFileMlt?.metaDataInfo?.hash
                DownloadRepository.toggleDownloadTask(hash, true, message.msgCrc ?: 0L)
                loader.updateProgressMlt(message, viewHolder)
            }
        }
    }
}
