/*
 * Fills the image viewer's pages for downloaded items (photos, music and video) and keeps their
 * download overlay in step with the download's state. Each load method does nothing unless the
 * item is a DownloadsListItemData. Otherwise it first makes the loading view pause or resume the
 * download through DownloadRepository. It then shows cached previews with Glide and, for media,
 * attaches player and drag listeners before preparing the local file, which happens only when
 * mltFileValid accepts the item. updateProgress maps the item's DownloadState onto the overlay,
 * and on COMPLETED hands the item back to the holder's own load. Views are looked up by id on the
 * holder's itemView each time and may be absent, so every lookup is null-checked.
 */
package com.jalberio.im.component.download

import Peers.DownloadState
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.signature.ObjectKey
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import imageviewer.DrawableRes2
import imageviewer.IdRes
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.progress.CircleProgressBar
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.getString
import com.jalberio.im.component.utils.extension.find
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.setInVisible
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.mltFileProcess
import com.jalberio.im.component.utils.extension.mltFileValid
import com.jalberio.im.library.imageviewer.core.ImageLoader
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import com.jalberio.im.library.imageviewer.video.ExoVideoView2
import com.jalberio.im.library.imageviewer.video.PlayerControlView
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.VideoViewHolder
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2

import java.io.File
import java.io.IOException

import timber.log.Timber

/**
 * Declares no properties. Per-page state lives in the view holders and in the listeners this class
 * attaches to them, so one instance can serve every page.
 */
class DownloadItemViewerLoader: ImageLoader {


    /**
     * Reloads the finished source into the matching viewer holder.
     */
    private fun performLoadSource(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder){
        // Holders other than the three viewer types are ignored. Each holder's load receives the
        // download item, not a file path.
        when(viewHolder){
            is VideoViewHolder -> viewHolder.load(data)
            is MusicViewHolder -> viewHolder.load(data)
            is PhotoViewHolder -> viewHolder.load(data)
            else ->{}
        }
    }

    /**
     * Any Photo that is not a download item leaves the page untouched.
     */
    override fun updateProgress(data: Photo, viewHolder: RecyclerView.ViewHolder) {
        when(data){
            is DownloadsListItemData-> updateProgressMlt(data, viewHolder)
        }
    }

    @UiThread
    private fun updateProgressMlt(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder){
         // All three holder types go through the same routine. The check only filters out other
         // holder types, which get no update.
         when(viewHolder){
             is VideoViewHolder -> updateProgressMltCommon(data, viewHolder)
             is MusicViewHolder -> updateProgressMltCommon(data, viewHolder)
             is PhotoViewHolder -> updateProgressMltCommon(data, viewHolder)
         }
    }

    /**
     * Returns with no view changed when info is null or totalSize is 0 or below, so a size that is
     * not yet known leaves the overlay as it was.
     */
    private fun updateProgressMltCommon(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder){
        data.info?.let { info->
            val totalSize = info.totalSize
            val availSize = info.availSize
            if(totalSize <= 0) return
            // Clamps in the shared info object itself, not in a copy held here, so this and later
            // progress calls compute from 0. For example, availSize -1 with totalSize 500 shows
            // the progress of 0 out of 500.
            if(availSize <= 0) {
                info.availSize = 0L
            }
            // DownloadProgress.state gets 1 for ACTIVE and PENDING, 2 for PAUSED, 4 for FAILED, 5
            // for MISSING and 7 for CONNECTING. The codes are interpreted by DownloadProgress.
            // States not listed fall to the empty else and change nothing.
            when(info.state){
                DownloadState.ACTIVE->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 1
                    // Progress comes from mltFileProcess applied to the clamped available size and
                    // the total size. Every non-completed branch repeats this, so the ring keeps
                    // the last known fraction even when paused, failed or missing.
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    findLoadingTextViewMlt(viewHolder)?.text = ""
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)

                }
                DownloadState.FAILED ->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 4
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    // Only FAILED, PENDING, MISSING and CONNECTING put a status string in the text
                    // view. ACTIVE and PAUSED clear it, so text from an earlier state does not
                    // linger.
                    findLoadingTextViewMlt(viewHolder)?.text = getString(StringResourceIds.FILE_STATUS_INVALID)
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)
                }
                DownloadState.PAUSED ->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 2
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    findLoadingTextViewMlt(viewHolder)?.text = ""
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)
                }
                DownloadState.PENDING ->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 1
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    findLoadingTextViewMlt(viewHolder)?.text = getString(StringResourceIds.FILE_STATUS_PENDING)
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)
                }
                // The only branch that removes the dim overlay. It then reloads the page from the
                // finished file through the holder.
                DownloadState.COMPLETED ->{
                    toggleLoadingBackgroundMlt(viewHolder, false)
                    performLoadSource(data, viewHolder)
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)
                }
                DownloadState.MISSING->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 5
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    findLoadingTextViewMlt(viewHolder)?.text = getString(StringResourceIds.SOURCE_FILE_DELETED)
                    findLoadingViewMltCircle(viewHolder)?.setVisible(false)
                }
                // The overlay is first made visible by toggleLoadingBackgroundMlt and then set
                // invisible with setInVisible. The circular ProgressBar is shown here, and it is
                // hidden in every other branch.
                DownloadState.CONNECTING->{
                    toggleLoadingBackgroundMlt(viewHolder, true)
                    findLoadingViewMlt(viewHolder)?.state = 7
                    findLoadingViewMlt(viewHolder)?.progress = info.availSize.mltFileProcess(info.totalSize)
                    findLoadingTextViewMlt(viewHolder)?.text = getString(StringResourceIds.FILES_CONNECTING)
                    findLoadingViewMlt(viewHolder)?.setInVisible(true)
                    findLoadingViewMltCircle(viewHolder)?.setVisible(true)
                }
                else ->{

                }
            }
        }
    }


    /**
     * setOnClickListener replaces any earlier listener, so repeated loads of the same page do not
     * stack clicks. PAUSED or FAILED calls toggleDownloadTask with false, ACTIVE calls it with
     * true, and any other state ignores the click.
     */
    private fun initMltCommonBehavior(data: DownloadsListItemData, viewHolder: RecyclerView.ViewHolder){
        findLoadingViewMlt(viewHolder)?.setOnClickListener {
            data.info?.let {info->
                if(info.state == DownloadState.PAUSED
                    || info.state == DownloadState.FAILED
                ){
                    DownloadRepository.toggleDownloadTask(data.hash, false)
                    // Redraws from whatever info holds right after the toggle call. Whether the
                    // new state shows at once depends on how the repository updates info.
                    updateProgressMlt(data, viewHolder)
                }else if(info.state == DownloadState.ACTIVE){
                    DownloadRepository.toggleDownloadTask(data.hash, true)
                    updateProgressMlt(data, viewHolder)
                }
            }
        }
    }

    /**
     * Requires a MusicViewHolder: the cast below fails for any other holder once the data check
     * passes. The analytics and drag listeners are added on each call.
     */
    override fun loadMusic(
        musicName: TextView,
        exoVideoView: ExoVideoView2,
        data: Photo,
        viewHolder: RecyclerView.ViewHolder
    ) {
        if(data !is DownloadsListItemData) return
        initMltCommonBehavior(data, viewHolder)
        val musicCover = viewHolder.itemView.findViewById<ImageView>(IdRes.musicCover)
        val musicBg = viewHolder.itemView.findViewById<ImageView>(IdRes.musicBg)
        val musicContainer = viewHolder.itemView.findViewById<RelativeLayout2>(IdRes.musicContainer)
        val vh = viewHolder as MusicViewHolder
        val playBtnView = vh.playIcon
        // With no hint the control view is set up with a duration of 0.
        val duration = data.hint?.duration ?: 0L
        val coverOffload = data.hint?.preview?.offloaded ?: ""

        val imageFileCache = FileCacheManager.getCachedImage(coverOffload)
        val blurImageFileCache = FileCacheManager.getBlurredImageFile(coverOffload)
        // Cover and blurred background are drawn only when their cached files exist. Otherwise
        // both views keep their current image. The ObjectKey signature ties the Glide cache entry
        // to the preview key, so a new key reloads even when the file path is the same.
        if(imageFileCache.exists()) {
            Glide.with(musicCover)
                .load(imageFileCache)
                .placeholder(DrawableRes2.library_ic_music_icon_new)
                .signature(ObjectKey(coverOffload)) //use offload as signature
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(musicCover)
        }
        if(blurImageFileCache.exists()) {
            Glide.with(musicBg)
                .load(blurImageFileCache)
                .placeholder(musicBg.drawable)
                .into(musicBg)
        }

        val cacheName = data.name

        // A null name shows the localized UNKNOWN string.
        musicName.text = cacheName ?: WmApp.appContext.getString(StringResourceIds.UNKNOWN)
        val fileCachePath = data.filePath
        // Builds a file URI string from the local path; this string is what the player's prepare
        // receives.
        val uriPath = Uri.fromFile(File(fileCachePath)).toString()
        Timber.d("download list viewer music cache:[${fileCachePath}], uri:[${uriPath}]")


        //add listener
        exoVideoView.addAnalyticsListener(object: AnalyticsListener{
            override fun onPlayerStateChanged(
                eventTime: AnalyticsListener.EventTime,
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                // Shadows the outer holder with a typed cast, so the branches can call reset,
                // pause and resume.
                val viewHolder = viewHolder as MusicViewHolder
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        viewHolder.reset()
                        Timber.d("music play state :Player.STATE_IDLE, playWhenReady:${playWhenReady}")
                    }
                    Player.STATE_BUFFERING -> {
                        viewHolder.pause()
                        Timber.d("music play state :Player.STATE_BUFFERING, playWhenReady:${playWhenReady}")
                    }
                    // Ready with playWhenReady true resumes the holder and hides the play icon.
                    // Ready and paused pauses the holder and shows the icon so the user can start
                    // playback.
                    Player.STATE_READY -> {
                        if(playWhenReady){
                            viewHolder.resume()
                        }else{
                            viewHolder.pause()
                        }
                        Timber.d("music play state :Player.STATE_READY, playWhenReady:${playWhenReady}")
                        if(!playWhenReady){
                            playBtnView.setVisible(true)
                        }else{
                            playBtnView.setVisible(false)
                        }
                    }
                    Player.STATE_ENDED -> {
                        viewHolder.reset()
                        Timber.d("music play state :Player.STATE_ENDED, playWhenReady:${playWhenReady}")
                    }
                }

            }

            // Hides the download overlay and puts the IOException message into the error
            // placeholder, if the layout has one. A null message shows as empty text. The holder
            // is then reset.
            override fun onLoadError(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData,
                error: IOException,
                wasCanceled: Boolean
            ) {
                findLoadingViewMlt(viewHolder)?.visibility = View.GONE
                find<TextView>(viewHolder, ResourceIds.errorPlaceHolder)?.let{
                    it.text = error.message

                }
                (viewHolder as MusicViewHolder).reset()

            }
        })

        //set up control view
        val controlView = find<PlayerControlView>(viewHolder, ResourceIds.playerControlView)
        // Both the big play icon and the control view's own button go through the control view's
        // play button, so they toggle the player the same way.
        playBtnView.setOnDebouncedClickListener {
            controlView?.playButton?.performClick()
        }
        controlView?.initMltStyleVod(duration)
        // While the page is being dragged, a visible play icon is made fully transparent. It is
        // made opaque again if the drag is restored and hidden outright on release.
        musicContainer.addListener(object : RelativeLayout2.Listener{
            override fun onDrag(view: RelativeLayout2, fraction: Float) {
                if(playBtnView.visibility == View.VISIBLE) {
                    playBtnView.alpha = 0F
                }
            }

            override fun onRestore(view: RelativeLayout2, fraction: Float) {
                if(playBtnView.visibility == View.VISIBLE) {
                    playBtnView.alpha = 1F
                }
            }

            override fun onRelease(view: RelativeLayout2) {
                playBtnView.setVisible(false)
                playBtnView.alpha = 0F
            }
        })

        // Runs after all listeners are attached, so the first player state changes reach them.
        playMusic(data, exoVideoView, uriPath)
    }

    /**
     * true : dim background and show the progress view
     * false : clear background and hide the progress view
     */
    @UiThread
    fun toggleLoadingBackgroundMlt(viewHolder: RecyclerView.ViewHolder, isProcessing: Boolean){
        // True dims the decor root with the translucent black color and shows the progress view.
        // False sets a transparent background and removes the progress view from layout with GONE.
        if(isProcessing){
            findLoadingRoot(viewHolder)?.background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.black_no_alpha50)
            findLoadingViewMlt(viewHolder)?.visibility = View.VISIBLE
        }else{
            findLoadingRoot(viewHolder)?.background = ContextCompat.getDrawable(viewHolder.itemView.context, ColorIds.transparent)
            findLoadingViewMlt(viewHolder)?.visibility = View.GONE
        }
    }

    @UiThread
    private fun findLoadingRoot(viewHolder: RecyclerView.ViewHolder): View?{
        // Each finder returns null when the layout lacks the id, and every caller handles that
        // with a safe call.
        return viewHolder.itemView.findViewById(ResourceIds.customizeDecor)
    }

    @UiThread
    private fun findLoadingViewHvs(viewHolder: RecyclerView.ViewHolder): CircleProgressBar?{
       return viewHolder.itemView.findViewById(ResourceIds.pb_viewer_normal)
    }

    @UiThread
    private fun findLoadingViewMlt(viewHolder: RecyclerView.ViewHolder): DownloadProgress?{
        return viewHolder.itemView.findViewById(ResourceIds.loadingViewMlt)
    }

    @UiThread
    private fun findLoadingViewMltCircle(viewHolder: RecyclerView.ViewHolder):ProgressBar?{
        return viewHolder.itemView.findViewById(ResourceIds.loadingViewMltCircle)
    }
    @UiThread
    private fun findLoadingTextViewMlt(viewHolder: RecyclerView.ViewHolder): TextView?{
        return viewHolder.itemView.findViewById(ResourceIds.loadingTextViewMlt)
    }

    private fun playMusic(data: DownloadsListItemData, exoVideoView: ExoVideoView2, uri: String){
        // When mltFileValid rejects the item nothing is prepared. The page then shows only the
        // overlay that updateProgress draws.
        if(mltFileValid(data)){
            exoVideoView.prepare(uri)
        }
    }

    /**
     * Requires a VideoViewHolder, as the cast below shows. The poster image stays on top of the
     * player until playback really starts.
     */
    override fun loadVideo(
        exoVideoView: ExoVideoView2,
        data: Photo,
        viewHolder: RecyclerView.ViewHolder
    ){
        if(data !is DownloadsListItemData) return
        initMltCommonBehavior(data, viewHolder)
        val imageView = viewHolder.itemView.findViewById<ImageView>(ResourceIds.imageView)
        val vh = viewHolder as VideoViewHolder
        val playBtnView = vh.playIcon
        // Clearing the pending Glide request and painting black first stops a recycled page from
        // showing the previous item's poster.
        Glide.with(imageView).clear(imageView)
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, ColorIds.black))
        imageView.visibility = View.VISIBLE
        val duration = data.hint?.duration ?: 0L

        val imageOffload = data.hint?.preview?.offloaded ?: ""

        val imageFileCache = FileCacheManager.getCachedImage(imageOffload)
        // Missing preview sizes fall back to getDp(200) each, so with no hint the poster is
        // decoded to fit a 200 by 200 dp box.
        val imageWidth = data.hint?.preview?.width ?: getDp(200)
        val imageHeight = data.hint?.preview?.height ?: getDp(200)

        // The request is bound to the player view's lifecycle but draws into the poster image. The
        // black drawable just set is the placeholder.
        Glide.with(exoVideoView)
            .load(imageFileCache)
            .override(imageWidth, imageHeight)
            .downsample(DownsampleStrategy.FIT_CENTER)
            .placeholder(imageView.drawable)
            .into(imageView)

        //add listener
        exoVideoView.addAnalyticsListener(object: AnalyticsListener{
            override fun onPlayerStateChanged(
                eventTime: AnalyticsListener.EventTime,
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
                when(playbackState){
                    Player.STATE_IDLE -> {
                        Timber.d("video play state :Player.STATE_IDLE, playWhenReady:${playWhenReady}")
                    }
                    Player.STATE_BUFFERING -> {
                        Timber.d("video play state :Player.STATE_BUFFERING, playWhenReady:${playWhenReady}")
                    }
                    Player.STATE_READY -> {
                        Timber.d("video play state :Player.STATE_READY, playWhenReady:${playWhenReady}")
                        // Only actual playback hides the poster and clears the dim overlay. A
                        // ready but paused player keeps both and shows the play icon.
                        if(playWhenReady){
                            imageView.visibility = View.GONE
                            toggleLoadingBackgroundMlt(viewHolder, false)
                        }
                        if(!playWhenReady){
                            playBtnView.setVisible(true)
                        }else{
                            playBtnView.setVisible(false)
                        }
                    }
                    Player.STATE_ENDED -> {
                        Timber.d("video play state :Player.STATE_ENDED, playWhenReady:${playWhenReady}")
                    }
                }

            }

            override fun onLoadError(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData,
                error: IOException,
                wasCanceled: Boolean
            ) {
                // Hides the overlay and shows the error text, but unlike music, leaves the player
                // and holder as they are.
                findLoadingViewMlt(viewHolder)?.visibility = View.GONE
                find<TextView>(viewHolder, ResourceIds.errorPlaceHolder)?.let{
                    it.text = error.message

                }
                Timber.d("video onLoadError")
            }

            override fun onLoadCompleted(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData
            ) {
                super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
                Timber.d("video onLoadCompleted")
                // Marks the video view ready once the media load finishes.
                exoVideoView.videoReady(true)
            }

            override fun onLoadStarted(
                eventTime: AnalyticsListener.EventTime,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData
            ) {
                super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
                Timber.d("video onLoadStarted")
            }
        })

        // Hides the download overlay when the view reports a rendered frame. This can happen
        // before STATE_READY with playWhenReady clears the rest.
        exoVideoView.setVideoRenderedCallback(object: ExoVideoView.VideoRenderedListener{
            override fun onRendered(view: ExoVideoView) {
                findLoadingViewMlt(viewHolder)?.visibility = View.GONE
                Timber.d("video onRendered")
            }
        })

        //set up control view
        val controlView = find<PlayerControlView>(viewHolder, ResourceIds.playerControlView)
        playBtnView.setOnDebouncedClickListener {
            controlView?.playButton?.performClick()
        }

        controlView?.initMltStyleVod(duration)
        // Same drag behavior as the music page: the icon is made transparent while dragging,
        // restored on restore and hidden on release.
        exoVideoView.addListener(object : ExoVideoView2.Listener{
            override fun onDrag(view: ExoVideoView2, fraction: Float) {
                if (playBtnView.visibility == View.VISIBLE) {
                    playBtnView.alpha = 0F
                }
            }

            override fun onRestore(view: ExoVideoView2, fraction: Float) {
                if (playBtnView.visibility == View.VISIBLE) {
                    playBtnView.alpha = 1F
                }
            }

            override fun onRelease(view: ExoVideoView2) {
                playBtnView.alpha = 0F
                playBtnView.setVisible(false)
            }
        })

        val fileCachePath = data.filePath
        val uriPath = Uri.fromFile(File(fileCachePath)).toString()
        Timber.d("download list viewer video cache:[${fileCachePath}], uri:[${uriPath}]")

        // Prepared last, after the poster, listeners and controls are in place.
        playVideo(data, uriPath, exoVideoView)
    }

    private fun playVideo(data: DownloadsListItemData, uri: String, exoVideoView: ExoVideoView2){
        if(mltFileValid(data)) {
            exoVideoView.prepare(uri)
        }
    }

    /**
     * A valid file is decoded into the screen width squared with FIT_CENTER. On a 1080-pixel-wide
     * screen, a 4000 by 3000 photo comes out at about 1080 by 810.
     */
    override fun loadImage(view: ImageView, data: Photo, viewHolder: RecyclerView.ViewHolder) {
        if(data !is DownloadsListItemData) return
        initMltCommonBehavior(data, viewHolder)
        val thumbName = data.hint?.preview?.offloaded ?: ""
        if(mltFileValid(data)) {
            Glide.with(view)
                .load(File(data.filePath))
                .signature(ObjectKey(thumbName))
                .override( ScreenHelper.getScreenWidth(), ScreenHelper.getScreenWidth())
                .downsample(DownsampleStrategy.FIT_CENTER)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view)
        }else{
            // An invalid file shows black, then the cached thumbnail at the same bounds if it
            // exists. Otherwise the page stays black under the download overlay.
            view.setImageDrawable(ContextCompat.getDrawable(view.context, ColorIds.black))
            val file = FileCacheManager.getCachedImage(thumbName)
            if(file.exists()) {
                Glide.with(view)
                    .load(file)
                    .override( ScreenHelper.getScreenWidth(), ScreenHelper.getScreenWidth())
                    .downsample(DownsampleStrategy.FIT_CENTER)
                    .signature(ObjectKey(thumbName))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view)

            }
        }

    }
}
