/*
 * Binds message media into image-viewer pages under the library's ImageLoader contract: still
 * images, avatars, videos and music, plus the download overlay laid over each page. Messages split
 * on content?.isBigFile. Big files take the Mlt path, where a DownloadProgress view is driven by
 * mltInfo state and DownloadRepository tasks. All other messages take the Hvs path, where a
 * CircleProgressBar is driven by downloadState.progress on a 0–1000 scale. loadImage, loadVideo
 * and loadMusic set up a page, calling initMltCommonBehavior first for big files; later
 * updateProgress calls redraw the overlay and make the view holder load the source once the
 * download is done. Both overlays paint the same loading root, and pendingLoads ties each
 * ImageView to its latest background load so that stale results are dropped.
 */
package com.jalberio.im.component.message.viewer

import Peers.DownloadState
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.signature.ObjectKey
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSourceEventListener
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import imageviewer.DrawableRes2
import imageviewer.IdRes
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.progress.CircleProgressBar
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.image.data.MyData
import com.jalberio.im.component.message.data.ContentDataHd
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.*
import androidx.core.view.isVisible
import com.jalberio.im.library.imageviewer.core.ImageLoader
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.video.PlayerControlView
import com.jalberio.im.library.imageviewer.viewholders.MusicViewHolder
import com.jalberio.im.library.imageviewer.viewholders.PhotoViewHolder
import com.jalberio.im.library.imageviewer.viewholders.VideoViewHolder
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.WeakHashMap

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class MessageImageViewerLoader : ImageLoader {
    /**
     * Maps each ImageView to the token of its newest background load in loadImageHvs. loadImage
     * removes the entry on every bind, so an older coroutine finds a missing or different token
     * and skips its Glide call. Keys are weak, so a view dropped by the pager is not kept
     * referenced by this map.
     */
    private val pendingLoads = WeakHashMap<ImageView, Any>()

    /**
     * Receives HD image bytes for one ImageView, writes them to the given cache file, then shows
     * that file with Glide sized to the hd dimensions. The work runs in the owner's
     * lifecycleScope, so it is cancelled when that lifecycle is destroyed.
     */
    inner class MsgHdImageReceiver(
        val image: ImageView,
        val hd: ContentDataHd,
        val cache: File,
        val lifecycleOwner: LifecycleOwner
    ) : OsnByteArrayReceiver {
        override fun onData(data: ByteArray) {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    // The write completes before the Main block starts, so Glide reads the whole
                    // file rather than a partial one.
                    cache.writeBytes(data)
                }
                withContext(Dispatchers.Main) {
                    Glide.with(image)
                            .load(cache)
                            .override(hd.width ?: 0, hd.height ?: 0)
                            .downsample(DownsampleStrategy.FIT_CENTER)
                            .into(image)
                }
            }
        }
    }

    /**
     * Switches a page to the recalled look by hiding the loading overlay for the three handled
     * holder types; for music and video it also puts the player controls in recall style.
     * Non-Message data and other holder types are left untouched.
     */
    override fun recall(data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) {
            return
        }
        // Looked up once before the when. It is null when the layout has no control view, and then
        // only the overlay is hidden.
        val playerControlView: PlayerControlView? = viewHolder.find(ResourceIds.playerControlView)
        when (viewHolder) {
            is PhotoViewHolder -> {
                viewHolder.findLoadingRoot()?.isVisible = false
            }
            is MusicViewHolder -> {
                viewHolder.findLoadingRoot()?.isVisible = false
                playerControlView?.recallStyleVod()
            }
            is VideoViewHolder -> {
                viewHolder.findLoadingRoot()?.isVisible = false
                playerControlView?.recallStyleVod()
            }
        }
    }

    /**
     * Redraws a page's download overlay. A null content or a null isBigFile counts as false, so
     * such messages take the Hvs path.
     */
    override fun updateProgress(data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) {
            return
        }
        when (data.content?.isBigFile == true) {
            true -> {
                updateProgressMlt(data, viewHolder)
            }
            false -> {
                updateProgressHvs(data, viewHolder)
            }
        }
    }

    /**
     * Draws the big-file overlay before any download state arrives and installs the click handler
     * that starts, retries or toggles the task. With mltInfo null and a non-big file it returns
     * without a listener. A deleted big file shows the deleted text and also returns without a
     * listener, so clicks do nothing. When mltInfo already exists, the initial drawing is skipped
     * and left to updateProgressMlt.
     */
    private fun initMltCommonBehavior(message: Message, viewHolder: RecyclerView.ViewHolder) {
        if (message.mltInfo == null) {
            if (message.content?.isBigFile == true) {
                if (message.content?.dataFileMlt?.deleted == true) {
                    //file is deleted
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    // Uses the same state code that updateProgressMltCommon sets for MISSING, with
                    // progress reset to 0.
                    viewHolder.findLoadingViewMlt()?.setState(5)
                    viewHolder.findLoadingViewMlt()?.setProgress(0)
                    viewHolder.findLoadingViewMltCircle()?.isVisible = false
                    viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
                    return
                } else {
                    //before Receive Download State , default begin
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    // Uses the same state code as the PAUSED branch of updateProgressMltCommon, at
                    // progress 0, until the first download state is received.
                    viewHolder.findLoadingViewMlt()?.setState(2)
                    viewHolder.findLoadingViewMlt()?.setProgress(0)
                    viewHolder.findLoadingViewMltCircle()?.apply {
                        isVisible = false
                    }
                }
            } else {
                return
            }
        }
        // The listener reads message.mltInfo at click time, not at bind time, so it reflects any
        // state assigned to this Message after binding.
        viewHolder.findLoadingViewMlt()?.setOnClickListener {
            if (message.content?.isBigFile == true) {
                if (message.content?.dataFileMlt?.deleted == true) {
                    return@setOnClickListener
                }

                // A first click with no mltInfo, or a click after FAILED, queues and starts a task
                // through DownloadRepository.
                if (message.mltInfo == null) {
                    //first so send download request
                    DownloadRepository.addDownloadTaskAndStart(message)
                } else {
                    if (message.mltInfo?.state == DownloadState.FAILED) {
                        //if last download failed .so send one download request
                        DownloadRepository.addDownloadTaskAndStart(message)
                    }
                }

                //toggle pause/start  default by receive state
                if (message.mltInfo?.state == DownloadState.PAUSED) {
                    // Passes false for PAUSED and true for ACTIVE to toggleDownloadTask, keyed by
                    // the metadata hash and msgCrc, with msgCrc becoming 0 when null. Other states
                    // send no toggle. After a toggle, the overlay is redrawn from the current
                    // mltInfo.
                    DownloadRepository.toggleDownloadTask(message.content?.dataFileMlt?.metaDataInfo?.hash, false, message.msgCrc ?: 0L)
                    updateProgressMlt(message, viewHolder)
                } else if (message.mltInfo?.state == DownloadState.ACTIVE) {
                    DownloadRepository.toggleDownloadTask(message.content?.dataFileMlt?.metaDataInfo?.hash, true, message.msgCrc ?: 0L)
                    updateProgressMlt(message, viewHolder)
                }

            }
        }
    }

    /**
     * Hides the Hvs circle so that only one overlay shows, then hands the three known holder types
     * to updateProgressMltCommon. Any other holder type gets the circle hidden and nothing more.
     */
    private fun updateProgressMlt(message: Message, viewHolder: RecyclerView.ViewHolder) {
        //hide progress of CircleProgressBar
        viewHolder.findLoadingViewHvs()?.isVisible = false
        when (viewHolder) {
            is VideoViewHolder -> {
                updateProgressMltCommon(message, viewHolder)
            }
            is MusicViewHolder -> {
                updateProgressMltCommon(message, viewHolder)
            }
            is PhotoViewHolder -> {
                updateProgressMltCommon(message, viewHolder)
            }
        }
    }

    /**
     * Maps mltInfo.state to the DownloadProgress state code, progress value, status text and
     * spinner. It returns with no change if mltInfo is null or totalSize is not positive, so
     * mltFileProcess never receives a zero or negative total. States not listed below leave the
     * overlay as it was.
     */
    private fun updateProgressMltCommon(message: Message, viewHolder: RecyclerView.ViewHolder) {
        val mltInfo = message.mltInfo ?: return

        if (mltInfo.totalSize <= 0) {
            return
        }
        // A negative availSize is clamped to 0 on the mltInfo object itself, so later readers of
        // this message also see 0.
        if (mltInfo.availSize <= 0) {
            mltInfo.availSize = 0
        }
        val state = mltInfo.state
        // COMPLETED removes the overlay and has the holder load the finished file through
        // performLoadSource.
        if (state == DownloadState.COMPLETED) {
            Timber.d("ready to hide mlt viewer load progress")
            toggleLoadingBackgroundMlt(viewHolder, false)

            //viewer load source
            performLoadSource(message, viewHolder)
            //hide progress text
            viewHolder.findLoadingTextViewMlt()?.text = ""
            //hide progress UI
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        } else if (state == DownloadState.ACTIVE) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            viewHolder.findLoadingViewMlt()?.setState(1)
            // Progress comes from mltFileProcess(availSize, totalSize). Every non-completed branch
            // below computes it the same way and differs only in state code, text and spinner.
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = ""
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        } else if (state == DownloadState.PAUSED) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            viewHolder.findLoadingViewMlt()?.setState(2)
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = ""
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        } else if (state == DownloadState.PENDING) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            // PENDING reuses ACTIVE's state code and differs only by showing the pending text.
            viewHolder.findLoadingViewMlt()?.setState(1)
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILE_STATUS_PENDING)
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        } else if (state == DownloadState.CONNECTING) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            // Only CONNECTING calls setInVisible(true) and shows the circular spinner, alongside
            // the connecting text.
            viewHolder.findLoadingViewMlt()?.setState(8)
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILES_CONNECTING)
            viewHolder.findLoadingViewMlt()?.setInVisible(true)
            viewHolder.findLoadingViewMltCircle()?.isVisible = true
        } else if (state == DownloadState.FAILED) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            // After FAILED, the click handler from initMltCommonBehavior starts a new task on the
            // next tap.
            viewHolder.findLoadingViewMlt()?.setState(4)
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.FILE_STATUS_INVALID)
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        } else if (state == DownloadState.MISSING) {
            toggleLoadingBackgroundMlt(viewHolder, true)
            // MISSING renders the same state code and text as the deleted-file case in
            // initMltCommonBehavior, but keeps the computed progress.
            viewHolder.findLoadingViewMlt()?.setState(5)
            viewHolder.findLoadingViewMlt()?.setProgress(mltFileProcess(mltInfo.availSize, mltInfo.totalSize))
            viewHolder.findLoadingTextViewMlt()?.text = viewHolder.itemView.context.getString(StringResourceIds.SOURCE_FILE_DELETED)
            viewHolder.findLoadingViewMltCircle()?.isVisible = false
        }
    }

    /**
     * Asks the holder to load the message's media itself. Smart casts pick each holder type's own
     * load call, and other holder types load nothing.
     */
    private fun performLoadSource(message: Message, viewHolder: RecyclerView.ViewHolder) {
        when (viewHolder) {
            is VideoViewHolder -> {
                viewHolder.load(message)
            }
            is MusicViewHolder -> {
                viewHolder.load(message)
            }
            is PhotoViewHolder -> {
                viewHolder.load(message)
            }
        }
    }

    /**
     * Decides per holder type whether the download is complete enough to load. Otherwise it shows
     * the CircleProgressBar with max 1000 and downloadState.progress, using 0 when progress is
     * null.
     */
    private fun updateProgressHvs(data: Message, viewHolder: RecyclerView.ViewHolder) {
        //hide progress of BigFile
        viewHolder.findLoadingViewMlt()?.isVisible = false
        when (viewHolder) {
            is VideoViewHolder -> {
                // Video and music load only when progress has reached 1000 and the shared file on
                // disk has exactly getMsgFileSize bytes. For example, progress 1000 with 900 of
                // 1000 bytes written keeps the bar full until a later call sees the whole file.
                val file = FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())
                // Elvis binds tighter than >=, so this reads (progress ?: 0) >= 1000, and a null
                // downloadState counts as 0.
                if (data.downloadState?.progress ?: 0 >= 1000 && file.length() == data.getMsgFileSize()) {
                    toggleLoadingBackgroundHvs(viewHolder, false)
                    viewHolder.load(data)
                } else {
                    toggleLoadingBackgroundHvs(viewHolder, true)
                    viewHolder.findLoadingViewHvs()?.setMax(1000)
                    viewHolder.findLoadingViewHvs()?.setProgress(data.downloadState?.progress ?: 0)
                }
            }
            is MusicViewHolder -> {
                val file = FileCacheManager.getSharedFile(data.getMsgFileOffload(), data.getMsgFileName())
                if (data.downloadState?.progress ?: 0 >= 1000 && file.length() == data.getMsgFileSize()) {
                    toggleLoadingBackgroundHvs(viewHolder, false)
                    viewHolder.load(data)
                } else {
                    toggleLoadingBackgroundHvs(viewHolder, true)
                    viewHolder.findLoadingViewHvs()?.setMax(1000)
                    viewHolder.findLoadingViewHvs()?.setProgress(data.downloadState?.progress ?: 0)
                }
            }
            is PhotoViewHolder -> {
                // Photos load at once when the message already holds dataPhoto. Otherwise progress
                // alone decides, with no file-size check.
                if (data.content?.dataPhoto != null) {
                    toggleLoadingBackgroundHvs(viewHolder, false)
                    viewHolder.load(data)
                } else {
                    if (data.downloadState?.progress ?: 0 < 1000) {
                        toggleLoadingBackgroundHvs(viewHolder, true)
                        viewHolder.findLoadingViewHvs()?.setMax(1000)
                        viewHolder.findLoadingViewHvs()?.setProgress(data.downloadState?.progress ?: 0)
                    } else {
                        toggleLoadingBackgroundHvs(viewHolder, false)
                        viewHolder.load(data)
                    }
                }
            }
        }
    }

    /**
     * Entry point for still images. Removing the view's pendingLoads entry first makes any earlier
     * background load for this view skip its drawing, whichever branch runs next.
     */
    override fun loadImage(view: ImageView, data: Photo, viewHolder: RecyclerView.ViewHolder) {
        pendingLoads.remove(view)
        when (data) {
            is MyData -> {
                val base64 = data.base64Bytes
                if (base64.isNullOrEmpty()) {
                    return
                }
                // The avatar file name comes from an md5 of the base64 bytes, so changed bytes
                // give a new file in the peer's folder. When that file is missing nothing loads
                // and the view keeps its current drawable.
                val cache = FileCacheManager.getPeerFile(data.id.toInt(), "avatar_${base64.md5()}.webp")
                if (cache.exists()) {
                    Glide.with(view)
                            .load(cache)
                            .override(view.width, view.height)
                            .downsample(DownsampleStrategy.FIT_CENTER)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(view.drawable)
                            .into(view)
                }
            }
            is Message -> {
                when (data.content?.isBigFile == true) {
                    true -> {
                        //Common Big File
                        initMltCommonBehavior(data, viewHolder)
                        loadImageMlt(data, view)
                    }
                    false -> {
                        // Non-big files start with the Hvs overlay hidden; updateProgress shows it
                        // again while a download runs.
                        toggleLoadingBackgroundHvs(viewHolder, false)
                        loadImageHvs(data, view, viewHolder)
                    }
                }
            }
        }

    }

    /**
     * Shows the finished big file, sized to a screen-width square, when mltFileValid() holds.
     * Otherwise it paints black and tries the preview image cached under the preview's offloaded
     * key.
     */
    private fun loadImageMlt(data: Message, view: ImageView) {
        val hash = data.content?.dataFileMlt?.metaDataInfo?.hash
        val offloaded = data.content?.dataFileMlt?.preview?.offloaded ?: ""
        when (data.mltFileValid()) {
            true -> {
                Glide.with(view)
                        .load(File(data.mltFilePath))
                        .signature(ObjectKey(offloaded))
                        .downsample(DownsampleStrategy.FIT_CENTER)
                        .override(ScreenHelper.screenWidth, ScreenHelper.screenWidth)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view)
            }
            false -> {
                // Black is set first so that a recycled view does not keep another message's image
                // when no thumbnail is cached.
                view.setImageDrawable(ContextCompat.getDrawable(view.context, ColorIds.black))
                //try to load thumb from hvs
                val fileOffloaded = data.content?.dataFileMlt?.preview?.offloaded ?: ""
                val cache = FileCacheManager.getCachedImage(fileOffloaded)
                if (cache.fileValid()) {
                    try {
                        Glide.with(view)
                                .load(cache)
                                .override(ScreenHelper.screenWidth, ScreenHelper.screenWidth)
                                .downsample(DownsampleStrategy.FIT_CENTER)
                                .signature(ObjectKey(fileOffloaded))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(view)
                    } catch (e: Throwable) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * Loads a normal message image. If the HD file is cached it is loaded directly. Otherwise an
     * IO coroutine loads the preview and then the HD file, each drawn only if the view still holds
     * this call's token.
     */
    private fun loadImageHvs(data: Message, view: ImageView, viewHolder: RecyclerView.ViewHolder) {
        val hd = data.getMsgImageOffload()
        val hdPreview = data.getMsgImagePreviewOffload()
        //clear target
        Glide.with(view)
                .clear(view)
        // The Glide clear just above cancels the view's earlier request before either branch
        // starts a new one.
        val cache = FileCacheManager.getCachedImage(hd)
        val exists = cache.exists()
        // With no Activity behind the view, the method stops here after the clear, leaving the
        // view empty.
        val activity = view.getActivity() ?: return
        val width = data.getMsgImageWidth()
        when (exists) {
            true -> {
                Glide.with(view)
                        .load(cache)
                        .placeholder(ColorDrawable(getColor(ColorIds.black)))
                        .signature(ObjectKey(hd))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view)
                // Returning here keeps the cached-HD case from also starting the background load.
                return
            }
            false -> {
                //just load
                val token = Any()
                // The token is stored before the launch, so the coroutine's checks compare against
                // this call's token.
                pendingLoads[view] = token
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // getMsgImageCache runs on the IO dispatcher, first for the preview and then
                    // for the HD key. The HD image therefore replaces the preview when both are
                    // valid.
                    val previewCache = getMsgImageCache(hdPreview)
                    withContext(Dispatchers.Main) {
                        // Skips drawing when loadImage has since removed or replaced this view's
                        // token, for example after the page was rebound to another message.
                        if (pendingLoads[view] !== token) return@withContext
                        try {
                            if (previewCache.fileValid()) {
                                Glide.with(view)
                                        .load(previewCache)
                                        .placeholder(ColorDrawable(getColor(ColorIds.black)))
                                        .signature(ObjectKey(hdPreview))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(view)
                            }
                        } catch (e: Throwable) {
                            Timber.e(e)
                        }
                    }
                    val cache = getMsgImageCache(hd)
                    try {
                        if (cache.fileValid()) {
                            withContext(Dispatchers.Main) {
                                // Checked again because the HD lookup can finish after the view
                                // has been bound again.
                                if (pendingLoads[view] !== token) return@withContext
                                Glide.with(view)
                                        .load(cache)
                                        .placeholder(ColorDrawable(getColor(ColorIds.black)))
                                        .signature(ObjectKey(hd))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(view)
                            }
                        }
                    } catch (e: Throwable) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * Recalled messages are never prepared, so the player stays idle for them; all other messages
     * prepare from getMsgFileUri.
     */
    private fun playVideo(data: Message, exoVideoView: ExoVideoView2) {
        if (data.isMessageRecalled()) {

            return
        }
        exoVideoView.prepare(data.getMsgFileUri())
    }

    /**
     * Builds a video page in order: cover image, player callbacks that manage the overlays,
     * play-icon wiring and control setup, then preparation of playback. The cast requires a
     * VideoViewHolder and throws ClassCastException for any other holder. Each call adds new
     * listeners to the given ExoVideoView2.
     */
    override fun loadVideo(exoVideoView: ExoVideoView2, data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) {
            return
        }
        initMltCommonBehavior(data, viewHolder)

        val videoViewHolder = viewHolder as VideoViewHolder
        val imageView = videoViewHolder.imageView
        val playIcon = videoViewHolder.playIcon
        Glide.with(imageView)
                .clear(imageView)
        // Black shows until the cover loads, and that drawable then serves as the cover request's
        // placeholder.
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, ColorIds.black))
        imageView.visibility = View.VISIBLE
        val covel = data.getMsgMediaCoverOffload()
        // The cover comes from the cached image for the media cover key and is sized to the file's
        // width and height.
        val cache = FileCacheManager.getCachedImage(covel)
        val width = data.getMsgFileWidth()
        val height = data.getMsgFileHeight()

        Glide.with(exoVideoView)
            .load(cache)
            .override(width, height)
            .downsample(DownsampleStrategy.FIT_CENTER)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(imageView.drawable)
            .into(imageView)
        exoVideoView.addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {

                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        Timber.d("video play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }
                    Player.STATE_BUFFERING -> {
                        Timber.d("video play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }
                    // The cover hides only once playback is ready with playWhenReady set. The play
                    // icon shows whenever playback is ready but not set to play.
                    Player.STATE_READY -> {
                        Timber.d("video play state :Player.STATE_READY, playWhenReady:$playWhenReady")
                        if (playWhenReady) {
                            imageView.isVisible = false
                        }
                        playIcon.isVisible = !playWhenReady
                    }
                    Player.STATE_ENDED -> {
                        Timber.d("video play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }
                }
            }

            // A load error drops both overlays and puts the IOException message in the
            // errorPlaceHolder text, if the layout has one.
            override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData, error: IOException, wasCanceled: Boolean) {
                //setError
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)

                viewHolder.find<TextView>(ResourceIds.errorPlaceHolder)?.text = error.message

                Timber.d("video onLoadError")
            }

            override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
                super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
                Timber.d("video onLoadCompleted")
                // A completed load marks the view as video-ready.
                exoVideoView.videoReady(true)
            }

            override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
                super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
                Timber.d("video onLoadStarted")
            }

        })

        // The first rendered frame hides both overlays, so this covers big-file and normal pages
        // alike.
        exoVideoView.setVideoRenderedCallback(object : ExoVideoView.VideoRenderedListener {
            override fun onRendered(view: ExoVideoView) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)

                Timber.d("video onRendered")
            }

        })

        val playController = viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)

        // Tapping the play icon clicks the controller's play button, so play is started through
        // the controller's own handler.
        playIcon.setOnDebouncedClickListener {
            playController?.playButton?.performClick()
        }
        // Controls are set up with the file duration, then switched to recall style for recalled
        // messages, the same look that recall() applies.
        playController?.initMltStyleVod(data.getMsgFileDuration())

        if (data.isMessageRecalled()) {
            playController?.recallStyleVod()
        }


        // While the page is dragged, the play icon fades to alpha 0 if it is visible. Release
        // hides it, and restore brings alpha back to 1 only if it is still visible.
        exoVideoView.addListener(object : ExoVideoView2.Listener {
            override fun onDrag(view: ExoVideoView2, fraction: Float) {
                if (playIcon.isVisible) {
                    playIcon.alpha = 0f
                }
            }

            override fun onRelease(view: ExoVideoView2) {
                playIcon.alpha = 0f
                playIcon.isVisible = false
            }

            override fun onRestore(view: ExoVideoView2, fraction: Float) {
                if (playIcon.isVisible) {
                    playIcon.alpha = 1f
                }
            }
        })


        // Playback is prepared last, after every listener is attached, so state changes caused by
        // preparing reach them.
        playVideo(data, exoVideoView)
    }

    /**
     * Builds a music page: cover and blurred background from cache, the file name as title, player
     * state mirrored into the MusicViewHolder, then preparation of playback. The cast requires a
     * MusicViewHolder. The local named cache holds the holder's playIcon, not a file.
     */
    @SuppressLint("SetTextI18n")
    override fun loadMusic(musicName: TextView, exoVideoView: ExoVideoView2, data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if (data !is Message) {
            return
        }
        initMltCommonBehavior(data, viewHolder)
        val musicCover = viewHolder.itemView.findViewById<ImageView>(IdRes.musicCover)
        val musicBg = viewHolder.itemView.findViewById<ImageView>(IdRes.musicBg)
        val container = viewHolder.itemView.findViewById<RelativeLayout2>(IdRes.musicContainer)
        val cache = (viewHolder as MusicViewHolder).playIcon
        val covel = data.getMsgMediaCoverOffload()
        val resource = FileCacheManager.getCachedImage(covel)
        val resource2 = FileCacheManager.getBlurredImageFile(covel)
        // Each image loads only if its file exists. The cover uses the library music icon as its
        // placeholder.
        if (resource.exists()) {
            Glide.with(musicCover)
                .load(resource)
                .placeholder(DrawableRes2.library_ic_music_icon_new)
                .signature(ObjectKey(covel))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(musicCover)
        }
        if (resource2.exists()) {
            Glide.with(musicBg)
                .load(resource2)
                .placeholder(musicBg.drawable)
                .into(musicBg)
        }
        // Falls back to the UNKNOWN string when the message has no file name.
        musicName.text = data.getMsgFileName() ?: WmApp.appContext.getString(StringResourceIds.UNKNOWN)
        exoVideoView.addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                val vh = viewHolder as MusicViewHolder
                // IDLE and ENDED reset the holder, BUFFERING pauses it, and READY resumes or
                // pauses according to playWhenReady. The play icon shows whenever playback is
                // ready but not playing.
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        vh.reset()
                        Timber.d("music play state :Player.STATE_IDLE, playWhenReady:$playWhenReady")
                    }
                    Player.STATE_BUFFERING -> {
                        vh.pause()
                        Timber.d("music play state :Player.STATE_BUFFERING, playWhenReady:$playWhenReady")
                    }
                    Player.STATE_READY -> {
                        if (playWhenReady) {
                            vh.resume()
                        } else {
                            vh.pause()
                        }
                        Timber.d("music play state :Player.STATE_READY, playWhenReady:$playWhenReady duration:${exoVideoView.player()?.duration}")
                        cache.isVisible = !playWhenReady
                    }
                    Player.STATE_ENDED -> {
                        vh.reset()
                        Timber.d("music play state :Player.STATE_ENDED, playWhenReady:$playWhenReady")
                    }
                }
            }

            // A load error clears both overlays, shows the error message text and resets the
            // holder.
            override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData, error: IOException, wasCanceled: Boolean) {
                toggleLoadingBackgroundHvs(viewHolder, false)
                toggleLoadingBackgroundMlt(viewHolder, false)
                viewHolder.find<TextView>(ResourceIds.errorPlaceHolder)?.text = error.message
                (viewHolder as MusicViewHolder).reset()
            }
        })

        val playController = viewHolder.find<PlayerControlView>(ResourceIds.playerControlView)
        cache.setOnDebouncedClickListener {
            playController?.playButton?.performClick()
        }

        playController?.initMltStyleVod(data.getMsgFileDuration())
        if (data.isMessageRecalled()) {
            playController?.recallStyleVod()
        }

        // Drag handling is attached to the RelativeLayout2 container rather than the player, but
        // fades the play icon the same way as in loadVideo.
        container.addListener(object : RelativeLayout2.Listener {
            override fun onDrag(view: RelativeLayout2, fraction: Float) {
                if (cache.isVisible) {
                    cache.alpha = 0f
                }
            }

            override fun onRelease(view: RelativeLayout2) {
                cache.isVisible = false
                cache.alpha = 0f
            }

            override fun onRestore(view: RelativeLayout2, fraction: Float) {
                if (cache.isVisible) {
                    cache.alpha = 1f
                }
            }
        })
        // Prepared after all listeners are attached, as in loadVideo.
        playMusic(data, exoVideoView)
    }

    /**
     * Same rule as playVideo: a recalled message is never prepared.
     */
    private fun playMusic(data: Message, exoVideoView: ExoVideoView2) {
        if (data.isMessageRecalled()) {

            return
        }
        exoVideoView.prepare(data.getMsgFileUri())
    }

    /**
     * Shows or hides the CircleProgressBar and sets the loading root's background to the
     * black_no_alpha50 or transparent color. The Mlt toggle writes the same root, so whichever
     * toggle runs last decides the background.
     */
    private fun toggleLoadingBackgroundHvs(viewHolder: RecyclerView.ViewHolder, isProgressing: Boolean) {
        when (isProgressing) {
            true -> {
                viewHolder.findLoadingRoot()
                    ?.apply {
                        background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
                    }
                viewHolder.findLoadingViewHvs()?.visibility = View.VISIBLE
            }
            false -> {
                viewHolder.findLoadingRoot()
                    ?.apply {
                        background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
                    }
                viewHolder.findLoadingViewHvs()?.visibility = View.GONE
            }
        }
    }

    /**
     * Same as the Hvs toggle but for the DownloadProgress view. Callers set the spinner and status
     * text themselves.
     */
    private fun toggleLoadingBackgroundMlt(viewHolder: RecyclerView.ViewHolder, isProgressing: Boolean) {
        when (isProgressing) {
            true -> {
                viewHolder.findLoadingRoot()
                    ?.apply {
                        background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
                    }
                viewHolder.findLoadingViewMlt()?.visibility = View.VISIBLE
            }
            false -> {
                viewHolder.findLoadingRoot()
                    ?.apply {
                        background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
                    }
                viewHolder.findLoadingViewMlt()?.visibility = View.GONE
            }
        }
    }

    /**
     * These finders return null when the page layout lacks the id, and every caller uses
     * null-checked calls, so a missing view is simply skipped.
     */
    private fun RecyclerView.ViewHolder.findLoadingRoot(): View? {
        return this.itemView.findViewById(ResourceIds.customizeDecor)
    }

    private fun RecyclerView.ViewHolder.findLoadingViewHvs(): CircleProgressBar? {
        return this.itemView.findViewById(ResourceIds.pb_viewer_normal)
    }

    private fun RecyclerView.ViewHolder.findLoadingViewMlt(): DownloadProgress? {
        return this.itemView.findViewById(ResourceIds.loadingViewMlt)
    }

    private fun RecyclerView.ViewHolder.findLoadingViewMltCircle(): ProgressBar? {
        return this.itemView.findViewById(ResourceIds.loadingViewMltCircle)
    }

    private fun RecyclerView.ViewHolder.findLoadingTextViewMlt(): TextView? {
        return this.itemView.findViewById(ResourceIds.loadingTextViewMlt)
    }

}
