/*
 * Sets up the new-post screen of FeedNewPostActivity. It looks up every view into fields on the
 * activity, creates the click, audio and keyboard helpers, and registers the event observers and a
 * text watcher. Most attachment paths (picked file, music, photo or GIF, video) check the file
 * against the byte limit in activity.startTime and clear the previous attachment through
 * resetState. They then show one media panel, disable the entrances that cannot be combined with
 * it, store the attachment in feedDataFile or imgData and call refreshSendButton. Slow file reads
 * run on Dispatchers.IO and switch back to Dispatchers.Main before touching views. Picked media
 * arrives through handleActivityResult, and camera and map results arrive through the events
 * observed in registerEventObservers.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.audio.AudioPlayer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalberio.im.component.album.CameraActivity
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImageDataRaw
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.img.ComplextImageDataHd
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.feed.view.FolderPopupWindow
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.feedImageSize
import com.jalberio.im.component.utils.extension.getMediaDuration
import com.jalberio.im.component.utils.extension.getTrimmedLength
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showFileInfo
import com.jalberio.im.component.utils.extension.showToastMessage
import com.jalberio.im.component.utils.extension.showToastResource
import imaging.BitmapCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import pub.devrel.easypermissions.EasyPermissions
import app.res2.DrawableIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import java.io.File
import kotlin.math.pow
import kotlin.math.roundToInt
import top.zibin.luban.Luban

/**
 * Keeps no state besides the activity reference. Every view, attachment and size limit it reads or
 * writes is a field of FeedNewPostActivity, so the other helpers see the same values.
 */
class FeedNewPostInitHelper(val activity: FeedNewPostActivity) {

    /** Intent / 状态 */

    fun init() {
        // Must run first, because it sets activity.mode, which handleInit uses for the title and
        // avatar.
        readIntentCommunity()
        handleInit()
        // Creates clickHelper, so it has to come before clickHelper.bindClickListeners below and
        // before the popup adapter listener is assigned at the end.
        bindClickHelpers()
        // Needs postEdit, which handleInit has just looked up.
        bindTextWatcher()
        handleList()
        activity.clickHelper.bindClickListeners()
        registerEventObservers()
        handleFrom()

        // feedPop is created in handleInit. If its adapter is still null, no listener is set.
        activity.feedPop.adapter?.listener = activity.clickHelper
    }


    fun readIntentCommunity() {
        // The community id is stored as the screen's mode, and a missing extra gives -1.
        activity.mode = activity.intent.getIntExtra("intent_community_id", -1)
        // Only a positive id loads a size limit. For 0 or -1, startTime keeps whatever value the
        // activity already holds.
        if (activity.mode > 0) {
            loadCommunity()
        }
    }

    fun loadCommunity() {
        // Despite its name, startTime holds a byte count: every size check in this class compares
        // File.length() against it.
        activity.startTime = UniverseCommunityRepository.getCommunityFeedLimit(activity.mode)
    }

    /** View 初始化 */

    fun handleInit() {
        activity.root = activity.findViewById(ResourceIds.root)
        activity.overlap = activity.findViewById(ResourceIds.view_activity_new_post_choose_space_overlap)
        activity.overlap.setOnClickListener { onOverlapClicked(it) }

        activity.overlapBack = activity.findViewById(ResourceIds.view_activity_new_post_choose_space_close)
        activity.overlapNext = activity.findViewById(ResourceIds.view_activity_new_post_choose_space_next)
        activity.overlapNext.isSelected = false
        activity.selectHint = activity.findViewById(ResourceIds.select_hint)
        activity.touchBlocker = activity.findViewById(ResourceIds.touch_blocker)

        activity.overlapRecyclerView = activity.findViewById(ResourceIds.view_activity_new_post_choose_space_list)
        activity.loadingDialog = FullScreenLoadingDialog(activity)
        activity.back = activity.findViewById(ResourceIds.view_activity_title_back)

        activity.titleContainer = activity.findViewById(ResourceIds.view_activity_new_post_title_container)
        activity.titleText = activity.findViewById(ResourceIds.tv_activity_new_post_title)
        // The community info is fetched in a coroutine, so the title is filled in after the rest
        // of handleInit has returned. When no community is found, the title falls back to the
        // PUBLIC string.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.contentSpaceItemData =
                UniverseCommunityRepository.getCurrentCommunityInfo(activity.mode)
            activity.titleText.text =
                activity.contentSpaceItemData?.name ?: activity.getString(StringResourceIds.PUBLIC)
        }
        activity.titleArrow = activity.findViewById(ResourceIds.iv_activity_new_post_title_arrow)
        activity.post = activity.findViewById(ResourceIds.tv_activity_new_post_btn)
        // The post button starts unselected, and refreshSendButton selects it once the text or an
        // attachment qualifies.
        activity.post.isSelected = false

        activity.postEdit = activity.findViewById(ResourceIds.et_activity_new_post_text)

        activity.avatar = activity.findViewById(ResourceIds.iv_activity_new_post_avatar)
        // The same arguments are passed again in onThemeSwitched, so both loads draw the avatar
        // the same way.
        activity.loadAvatar(activity.avatar, activity.mode, isCommunity = true, radius = 0)


        activity.mediaContainer = activity.findViewById(ResourceIds.view_activity_new_post_media_container)
        activity.photo = activity.findViewById(ResourceIds.iv_activity_new_post_media_photo_cover)
        activity.gifTag = activity.findViewById(ResourceIds.tv_activity_new_post_media_gif_flag)
        activity.photoClose =
            activity.findViewById(ResourceIds.iv_activity_new_post_media_photo_cover_close)
        activity.videoPlayContainer = activity.findViewById(ResourceIds.iv_activity_new_post_media_play)
        activity.videoPlayGradient =
            activity.findViewById(ResourceIds.view_activity_new_post_media_play_gradient)
        activity.videoDuration =
            activity.findViewById(ResourceIds.tv_activity_new_post_media_duration)

        activity.musicContainer = activity.findViewById(ResourceIds.view_activity_new_post_music_container)
        activity.musicIcon = activity.findViewById(ResourceIds.iv_msg_list_right_item_music_icon)
        activity.musicName = activity.findViewById(ResourceIds.tv_msg_list_right_item_music_name)
        activity.musicSize = activity.findViewById(ResourceIds.tv_msg_list_right_item_music_desc)
        activity.musicClose = activity.findViewById(ResourceIds.iv_activity_new_post_music_close)

        activity.voiceContainer = activity.findViewById(ResourceIds.view_activity_new_post_voice_container)
        activity.voiceDuration = activity.findViewById(ResourceIds.view_activity_new_post_voice_duration)
        activity.voicePlayIcon = activity.findViewById(ResourceIds.iv_activity_new_post_voice_play_icon)
        activity.voiceBar = activity.findViewById(ResourceIds.view_activity_new_post_voice_bar)
        activity.voiceClose = activity.findViewById(ResourceIds.iv_activity_new_post_voice_close)

        activity.feedPop = FolderPopupWindow(activity)
        activity.feedPop.setArrowImageView(activity.titleArrow)

        activity.overlapRecyclerView.layoutManager = LinearLayoutManager(activity)

        activity.filesContainer = activity.findViewById(ResourceIds.view_activity_new_post_files_container)
        activity.filesIcon = activity.findViewById(ResourceIds.iv_activity_new_post_files_icon)
        activity.filesName = activity.findViewById(ResourceIds.tv_activity_new_post_files_name)
        activity.filesContainerClose = activity.findViewById(ResourceIds.iv_activity_new_post_files_close)
        activity.filesCardView = activity.findViewById(ResourceIds.card_activity_new_post_forward)

        // set the map container
        activity.locationContainer =
            activity.findViewById(ResourceIds.view_activity_new_post_location_detail_container)
        activity.locationText = activity.findViewById(ResourceIds.tv_activity_new_post_location_detail)

        activity.cameraEntrance = activity.findViewById(ResourceIds.view_activity_new_post_camera)
        activity.cameraEntranceIcon = activity.findViewById(ResourceIds.iv_activity_new_post_camera)
        // Each entrance icon is made non-clickable so that a tap on the icon is not consumed by it
        // and reaches the surrounding entrance view instead.
        activity.cameraEntranceIcon.isClickable = false

        activity.albumEntrance = activity.findViewById(ResourceIds.view_activity_new_post_photo)
        activity.albumEntranceIcon = activity.findViewById(ResourceIds.iv_activity_new_post_photo)
        activity.albumEntranceIcon.isClickable = false
        activity.locationEntrance = activity.findViewById(ResourceIds.view_activity_new_post_location)
        activity.locationEntranceIcon = activity.findViewById(ResourceIds.iv_activity_new_post_location)
        activity.locationEntranceIcon.isClickable = false

        activity.filesEntrance = activity.findViewById(ResourceIds.view_activity_new_post_files)
        activity.filesEntranceIcon = activity.findViewById(ResourceIds.iv_activity_new_post_files)
        activity.filesEntranceIcon.isClickable = false
        activity.voiceEntrance = activity.findViewById(ResourceIds.view_activity_new_post_voice)
        activity.voiceEntranceIcon = activity.findViewById(ResourceIds.iv_activity_new_post_voice)
        activity.voiceEntranceIcon.isClickable = false

        activity.voicePanel = activity.findViewById(ResourceIds.audio_record_view)

    }

    fun bindClickHelpers() {
        activity.clickHelper = FeedNewPostClickHelper(activity)
        activity.audioHelper = FeedNewPostAudioHelper(activity)
        activity.keyboardHelper = NewPostKeyboardHelper(activity)
    }

    fun bindTextWatcher() {
        // The watcher re-evaluates the post button after every edit of the text.
        activity.postEdit.addTextChangedListener(CharLimitWatcher(activity, this))
    }

    /** 文件 / 媒体状态 */

    fun resetState() {
        // Clearing both fields keeps at most one attachment at a time, which refreshSendButton
        // relies on when it checks feedDataFile before imgData.
        activity.feedDataFile = null
        activity.imgData = null
        refreshSendButton()
    }

    /**
     * Checks the attached file against the community size limit and shows a toast when it is exceeded
     */
    fun checkFeedFileSize(): Boolean {
        // Unlike checkFileSizeLimit, a missing file or path counts as valid here, and the toast is
        // shown immediately.
        var valid = true
        if (activity.feedDataFile != null && activity.feedDataFile?.realPath != null) {
            val path = activity.feedDataFile?.realPath!!
            // With a limit of 10485760 bytes, an 11 MB file fails, and the toast shows the limit
            // through formatSize as 10.
            if (File(path).length() > activity.startTime) {
                val format = activity.getString(StringResourceIds.POST_FILE_SIZE_EXCEED_LIMIT)
                val text = String.format(
                    format,
                    formatSize(activity.startTime)
                )
                valid = false
                showToastMessage(text)
            }
        }
        return valid
    }

    fun checkFileSizeLimit(path: String?): Boolean {
        // A null or empty path is rejected silently, with no toast.
        if (path.isNullOrEmpty()) return false

        val size = File(path).length()
        if (size > activity.startTime) {
            val format = activity.getString(StringResourceIds.POST_FILE_SIZE_EXCEED_LIMIT)
            val text = String.format(
                format,
                formatSize(activity.startTime)
            )

            // The toast is posted to the root view 400 ms later rather than shown immediately.
            activity.root.postDelayed({
                showToastMessage(text)
            }, 400L)
            return false
        }
        return true
    }

    /**
     * [path] - local path of the picked media
     */
    fun handleSelectedPath(path: String?) {
        // The size check also rejects null and empty paths, so nothing below runs for them.
        if (!checkFileSizeLimit(path)) return
        if (path.isNullOrEmpty()) return

        resetState()

        // Video and audio are tested first, and GIF before the general image test, though both
        // image branches reach setPhoto. Any other path is shown as a plain file attachment.
        when {
            FeedFileTypeUtils.isVideo(path) -> {
                performSetVideo(path)
            }
            FeedFileTypeUtils.isAudio(path) -> {
                performSetMusic(path)
            }
            FeedFileTypeUtils.isGifPath(path) -> {
                setPhoto(path)
            }
            FeedFileTypeUtils.isImage(path) -> {
                setPhoto(path)
            }
            else -> {
                // This branch stores 4 in flag. The other setters store 1, 2, 3 and 5.
                activity.flag = 4

                setVisibleIf(activity.mediaContainer, true)
                setVisibleIf(activity.photoClose, false)
                setVisibleIf(activity.photo, false)
                setVisibleIf(activity.videoDuration, false)
                setVisibleIf(activity.videoPlayContainer, false)
                setVisibleIf(activity.voiceContainer, false)
                setVisibleIf(activity.filesContainer, true)
                setVisibleIf(activity.musicContainer, false)
                // The path is kept on the container's tag as well as in feedDataFile.
                activity.filesContainer.tag = path

                // Only the camera, album and voice entrances are switched off. The files and
                // location entrances keep their current state.
                setCameraEnabled(false)
                setAlbumEnabled(false)
                setVoiceEnabled(false)

                val sizeBytes = File(path).length()
                val name = FileCacheManager.getLastPathSegment(path)
                // The duration is 0 for a plain file. realPath is the value refreshSendButton
                // later measures against startTime.
                activity.feedDataFile = FeedDataFile(0L, sizeBytes, 0, name = name, realPath = path)

                showFileInfo(activity.filesIcon, activity.filesName, path)

                refreshSendButton()
            }
        }
    }

    fun performSetMusic(path: String?) {
        // check file limit size
        if (!checkFileSizeLimit(path)) return

        if (path.isNullOrEmpty()) return
        resetState()

        // The name and size are read on Dispatchers.IO, and every view change happens after
        // switching back to Dispatchers.Main.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val name = FileCacheManager.getLastPathSegment(path)
            val musicSize = File(path).length()
            withContext(Dispatchers.Main) {
                activity.flag = 3

                setVisibleIf(activity.mediaContainer, true)
                setVisibleIf(activity.photo, false)
                setVisibleIf(activity.photoClose, false)
                setVisibleIf(activity.videoDuration, false)
                setVisibleIf(activity.videoPlayContainer, false)
                setVisibleIf(activity.voiceContainer, false)
                setVisibleIf(activity.filesContainer, false)
                setVisibleIf(activity.musicContainer, true)

                // Every entrance except location is disabled, so music cannot be combined with a
                // photo, file or voice note.
                setCameraEnabled(false)
                setAlbumEnabled(false)
                setFilesEnabled(false)
                setVoiceEnabled(false)

                activity.musicName.text = name
                activity.musicSize.text = FileCacheManager.formatBinarySize(musicSize)

                activity.feedDataFile = FeedDataFile(0L, musicSize, 0, name = name, realPath = path)

                refreshSendButton()
            }
        }
    }

    /**
     * Unlike the other setters, this one runs the size check only after compression. An original
     * that is too large but compresses below the limit is therefore accepted.
     */
    fun setPhoto(path: String?) {
        resetState()

        // compress image
        val compressed = Luban.with(activity)
            .load(path)
            .ignoreBy(2000)
            .setTargetDir(activity.cacheDir.absolutePath)
            .filter { !FeedFileTypeUtils.isGifPath(it) }
            .get()

        // An empty compression result becomes an empty path. checkFileSizeLimit rejects it, so the
        // method returns with the attachment already cleared by resetState.
        val currentPath = if (compressed.isNullOrEmpty()) {
            ""
        } else {
            compressed[0].absolutePath
        }
        if (!checkFileSizeLimit(currentPath)) return
        if (!checkFileSizeLimit(currentPath)) return

        if (currentPath.isNotEmpty()) {
            activity.flag = 1
            setVisibleIf(activity.mediaContainer, true)
            setVisibleIf(activity.photoClose, true)
            setVisibleIf(activity.photo, true)

            val isGif = FeedFileTypeUtils.isGifPath(currentPath)
            setVisibleIf(activity.gifTag, isGif)

            setVisibleIf(activity.videoDuration, false)
            setVisibleIf(activity.videoPlayContainer, false)
            setVisibleIf(activity.voiceContainer, false)
            setVisibleIf(activity.filesContainer, false)
            setVisibleIf(activity.musicContainer, false)
            // Only files and voice are disabled. Camera, album and location are left as they were.
            setFilesEnabled(false)
            setVoiceEnabled(false)

            val sizeArr = BitmapCompressor.getImageSize(currentPath)
            val imgWidth = sizeArr[0]
            val imgHeight = sizeArr[1]

            Logger.d("feed new post set photo width[${imgWidth}], height[${imgHeight}]")

            // feedImageSize returns width first, then height. Swapping the destructuring order
            // would transpose the preview.
            val (w, h) = imgWidth.feedImageSize(imgHeight)
            // The preview view gets the scaled size from feedImageSize, while imgData below keeps
            // the image's full pixel size.
            activity.photo.layoutParams.height = h
            activity.photo.layoutParams.width = w

            // hd and pre both carry the same full dimensions of the image.
            activity.imgData = ComplexImgData(
                hd = ComplextImageDataHd(
                    height = imgHeight,
                    width = imgWidth,
                ),
                pre = ComplextImageDataHd(
                    height = imgHeight,
                    width = imgWidth,
                ),
                realPath = currentPath,
            )
            // Only a GIF gets a raw entry, marked with isGif.
            if (isGif) {
                activity.imgData!!.raw = ComplexImageDataRaw(
                    isGif = true,
                    height = imgHeight,
                    width = imgWidth
                )
            }

            Glide.with(activity)
                .load(currentPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(activity.photo)
            activity.photo.tag = currentPath
            // Corners of the preview are clipped to 8 dp.
            setRoundCornerOutline(activity.photo, dpToPx(8))
        }

        refreshSendButton()
    }

    fun performSetVideo(path: String?) {
        if (!checkFileSizeLimit(path)) return

        if (path.isNullOrEmpty()) return
        resetState()

        // Reading the media duration and file size can be slow, so it runs on Dispatchers.IO. The
        // view updates switch back to Dispatchers.Main.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val videoPath = path
            val fileName = FileCacheManager.getLastPathSegment(videoPath)
            val videoLength = videoPath.getMediaDuration()
            val videoSize = File(videoPath).length()

            withContext(Dispatchers.Main) {
                activity.flag = 2
                setVisibleIf(activity.mediaContainer, true)
                setVisibleIf(activity.photoClose, true)
                setVisibleIf(activity.photo, true)
                setVisibleIf(activity.videoDuration, true)
                setVisibleIf(activity.videoPlayContainer, true)
                setVisibleIf(activity.voiceContainer, false)
                setVisibleIf(activity.filesContainer, false)
                setVisibleIf(activity.musicContainer, false)

                // the video's first frame is shown as cover
                Glide.with(activity)
                    .load(videoPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(activity.photo)
                activity.photo.tag = videoPath
                setRoundCornerOutline(activity.photo, dpToPx(8))

                // videoLength from getMediaDuration is used both for the shown duration and as the
                // duration stored in FeedDataFile.
                activity.videoDuration.text = DateUtils.formatDurationTime(videoLength.toLong())
                // A video disables every entrance, location included. No other setter disables
                // location.
                setAllEnabled(false)

                activity.feedDataFile = FeedDataFile(videoLength.toLong(), videoSize, 0, false, fileName, videoPath)

                refreshSendButton()
            }
        }
    }

    /**
     * This setter does not call resetState. feedDataFile is overwritten below, but imgData is left
     * as it is.
     */
    fun setVoice(path: String?) {
        if (!checkFileSizeLimit(path)) return
        if (path == null) return
        activity.flag = 5
        setVisibleIf(activity.mediaContainer, true)
        setVisibleIf(activity.photoClose, false)
        setVisibleIf(activity.photo, false)
        setVisibleIf(activity.videoDuration, false)
        setVisibleIf(activity.videoPlayContainer, false)
        setVisibleIf(activity.voiceContainer, true)
        setVisibleIf(activity.filesContainer, false)
        setVisibleIf(activity.musicContainer, false)

        // The path and raw duration are stored on audioHelper, and the rest of this method reads
        // the duration back from there.
        activity.audioHelper.voicePath = path

        activity.audioHelper.recordDuration = path.getMediaDuration()
        // The raw duration is rounded to a whole number before being stored as the file duration.
        val duration = (activity.audioHelper.recordDuration * 1.0).roundToInt().toLong()

        activity.voicePlayIcon.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)

        setCameraEnabled(false)
        setAlbumEnabled(false)
        setFilesEnabled(false)

        val fileSize = File(path).length()
        val name = FileCacheManager.getLastPathSegment(path)
        activity.feedDataFile = FeedDataFile(duration, fileSize, 0, true, name, path)

        // The duration is divided by 1000 and rounded, so a recordDuration of 14600 gives 15.
        val durationSeconds = (activity.audioHelper.recordDuration * 1.0 / 1000).roundToInt()

        val minDp = 80
        val maxDp = 220
        // With these bounds, the bar width is the minimum plus the dp span times (seconds / 30)
        // raised to the power 0.35. For example, 15 s gives about 80 + 140 × 0.785 ≈ 190 dp, and
        // 30 s gives 220 dp.
        val maxSeconds = 30

        // the voice bar grows with the recording length between the min and max width
        val lengthPx = dpToPx(minDp) + (dpToPx(maxDp) - dpToPx(minDp)) * ((durationSeconds.toDouble() / maxSeconds).pow(0.35))

        // The shown duration is capped at 30 seconds, while feedDataFile keeps the full length.
        activity.voiceDuration.text = DateUtils.formatDurationTime((durationSeconds * 1000).toLong().coerceAtMost(maxSeconds * 1000L))
        // The clamp keeps the width between 80 and 220 dp. For example, a 60 s recording raises
        // the power term to about 1.27, which would otherwise exceed the maximum.
        activity.voiceBar.layoutParams.width = lengthPx.toInt().coerceAtLeast(dpToPx(minDp)).coerceAtMost(dpToPx(maxDp))

        refreshSendButton()
    }

    /**
     * Text alone enables posting when it is non-empty and at most 600 by getTrimmedLength. With an
     * attachment, the text may be empty but must still stay within 600, and the file must be
     * strictly smaller than startTime.
     */
    fun refreshSendButton() {
        // The 600 limit is measured with getTrimmedLength, while emptiness is tested on the raw
        // text.
        val textEnabled = (getTrimmedLength(activity.postEdit.text) <= 600 && !activity.postEdit.text.isNullOrEmpty())

        val filePath = activity.feedDataFile?.realPath
        val fileCheck = if (filePath.isNullOrEmpty()) {
            false
        } else {
            // This check uses a strict < where the check methods reject only >, so a file of
            // exactly startTime bytes passes them but leaves the button unselected. A missing file
            // has length 0 and passes.
            File(activity.feedDataFile?.realPath ?: "").length() < activity.startTime
        }

        val gifPath = activity.imgData?.realPath
        val gifCheck = if (gifPath.isNullOrEmpty()) {
            false
        } else {
            File(activity.imgData?.realPath ?: "").length() < activity.startTime
        }

        when {
            // feedDataFile is checked before imgData, and resetState normally leaves only one of
            // them set.
            activity.feedDataFile != null -> activity.post.isSelected = getTrimmedLength(activity.postEdit.text) <= 600 && fileCheck
            activity.imgData != null -> activity.post.isSelected = getTrimmedLength(activity.postEdit.text) <= 600 && gifCheck
            else -> activity.post.isSelected = textEnabled
        }
    }

    /** Remove location info */
    private fun onMapRemoveClicked(arg: Boolean?) {
        // Hides the location panel and drops the stored location, so it is no longer attached to
        // the post.
        setVisibleIf(activity.locationContainer, false)
        activity.locationData = null
        activity.locationText.text = ""
    }

    private fun onStopAllMedia(arg: Boolean?) {
        // Any non-null value, true or false, stops playback and resets the recorder panel.
        if (arg == null) return
        AudioPlayer.instance.stopPlayback()

        val view = activity.voicePanel
        view.cancelRecording()
        view.resetState()
    }

    private fun onOverlapClicked(view: View) {
    }

    fun handleList() {
        // The contact list is loaded on Dispatchers.IO.
        activity.lifecycleScope.launch(Dispatchers.IO) { loadContactList(activity) }
    }

    fun handleFrom() {
        activity.lifecycleScope.launch(Dispatchers.Main) { FromOverlapVisibility(activity).run() }
    }

    /** Register event observers */
    fun registerEventObservers() {
        // for event theme switched
        observeEvent(activity, "event_theme_switched", Boolean::class.java) { onThemeSwitched(it) }

        // for map search result
        observeEvent(activity, "event_feed_map_search_result", ComplexLocationData::class.java) { onMapSearchResult(it) }

        // for handling photo taken result from camera activity
        observeEvent(activity, "event_camera_taking_photo_success", Pair::class.java) { onCameraPhotoResult(it) }
        // for handling video recorded by camera activity
        observeEvent(activity, "event_camera_record_video_success", Pair::class.java) { onCameraVideoResult(it) }

        // for event map remove clicked
        observeEvent(activity, "event_map_remove_clicked", Boolean::class.java) { onMapRemoveClicked(it) }

        // stop all media
        observeEvent(activity, "event_stop_all_media", Boolean::class.java) { onStopAllMedia(it) }
    }

    /**
     * Opens the camera when camera and audio permissions are granted, otherwise requests them
     */
    fun checkCameraPermission() {
        // Both camera and microphone permissions are required, because the camera screen reports
        // recorded videos as well as photos.
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val checkPermissionResult = EasyPermissions.hasPermissions(activity, *perms)

        if (!checkPermissionResult) {
            Logger.d("checkPermissionResult != PERMISSION_GRANTED")

            // Request code 1 is passed to EasyPermissions. The camera is started only in the else
            // branch, when both permissions are already granted.
            EasyPermissions.requestPermissions(activity, "Accessing photos needs permission", 1, *perms)
        } else {
            val intent = Intent(activity, CameraActivity::class.java)
            // The community id is sent as the peer id. onCameraPhotoResult and onCameraVideoResult
            // ignore results whose first element does not equal activity.mode.
            intent.putExtra("intent_peer_id", activity.mode)
            activity.startActivity(intent)
        }
    }

    /**
     * Set whether the album entrance can be clicked
     */
    fun setAlbumEnabled(state: Boolean) {
        activity.albumEntrance.isEnabled = state
        activity.albumEntranceIcon.isEnabled = state
    }

    /**
     * Set whether all entrances can be clicked
     */
    fun setAllEnabled(state: Boolean) {
        // Switches all five entrances together. performSetVideo uses this to block every other
        // attachment.
        setCameraEnabled(state)
        setAlbumEnabled(state)
        setLocationEnabled(state)
        setFilesEnabled(state)
        setVoiceEnabled(state)
    }

    /**
     * Set whether the camera entrance can be clicked
     */
    fun setCameraEnabled(state: Boolean) {
        activity.cameraEntrance.isEnabled = state
        activity.cameraEntranceIcon.isEnabled = state
    }

    /**
     * Set whether the files entrance can be clicked
     */
    fun setFilesEnabled(state: Boolean) {
        activity.filesEntrance.isEnabled = state
        activity.filesEntranceIcon.isEnabled = state
    }

    /**
     * Set whether the location entrance can be clicked
     */
    fun setLocationEnabled(state: Boolean) {
        activity.locationEntrance.isEnabled = state
        activity.locationEntranceIcon.isEnabled = state
    }

    /**
     * Set whether the voice entrance can be clicked
     */
    fun setVoiceEnabled(state: Boolean) {
        activity.voiceEntrance.isEnabled = state
        activity.voiceEntranceIcon.isEnabled = state
    }

    /* 相册 */
    /**
     * Open the album in order to pick photo or video
     */
    fun openAlbum() {
        // Allows one item, with GIFs and videos included. The result comes back to
        // handleActivityResult under request code 188.
        PictureSelector
            .create(activity)
            .openGallery(PictureMimeType.ofAll())
            .isGif(true)
            .maxSelectNum(1)
            .isZoomAnim(false)
            .isMaxSelectEnabledMask(false)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .isAndroidQTransform(true)
            .isWithVideoImage(true)
            .forResult(188, activity.mode)
    }

    fun formatSize(sizeBytes: Long): String {
        // 1048576 is the number of bytes in one MiB. A whole value prints without decimals,
        // otherwise with one decimal: 5242880 gives 5 and 1572864 gives 1.5. String.format uses
        // the default locale's decimal separator.
        val sizeMb = sizeBytes / 1048576.0
        return if (sizeMb % 1.0 == 0.0) {
            sizeMb.toInt().toString()
        } else {
            String.format("%.1f", sizeMb)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d("time consuming message onActivityResult start")
        val time = System.currentTimeMillis()

        // Only results with RESULT_OK are handled, and any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A single item is expected in intent.data and several in clipData. data is
                // checked first, so clipData is used only when data is null.
                2 -> {
                    if (intent != null) {
                        if (intent.data != null) {
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                AlbumPhotoUploadCoroutine(this@FeedNewPostInitHelper, intent, activity).run()
                            }
                        } else if (intent.clipData != null) {
                            val clipData = intent.clipData!!

                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                ClipDataPhotoUploadCoroutine(clipData, this@FeedNewPostInitHelper, activity).run()
                            }
                        }
                    }
                }
                16 -> {
                    val uri = intent!!.data
                    if (uri != null) {
                        // The shared file is imported on Dispatchers.IO.
                        activity.lifecycleScope.launch(Dispatchers.IO) { importSharedFile(this@FeedNewPostInitHelper, uri, activity) }
                    }
                }
                // 188 matches the request code that openAlbum passes to forResult.
                188 -> {
                    val mediaList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(intent)

                    // If the selected list is not empty
                    if (!mediaList.isNullOrEmpty()) {
                        // Each item gets its own coroutine with the whole list and its index. With
                        // several items, these coroutines run concurrently and can finish in any
                        // order.
                        for (index in 0 until mediaList.size) {
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                importAlbumMedia(mediaList, index, this@FeedNewPostInitHelper, activity)
                            }
                        }

                        // The logged time covers only launching the coroutines, not the imports
                        // themselves.
                        Logger.d("time consuming message album send end: ${System.currentTimeMillis() - time}ms")
                    }
                }
            }
        }
    }

    private fun onThemeSwitched(arg: Boolean?) {
        if (arg == null) return

        // The avatar is reloaded so that it picks up the new theme.
        activity.loadAvatar(activity.avatar, activity.mode, isCommunity = true, radius = 0)
    }

    private fun onMapSearchResult(arg: ComplexLocationData?) {
        // The panel is shown only for a result with a non-empty name. A null result hides it but
        // keeps the previous locationData.
        setVisibleIf(activity.locationContainer, !arg?.name.isNullOrEmpty())

        if (arg != null) {
            // The name and city are joined with no separator.
            activity.locationText.text = arg.name + arg.city

            activity.locationData = arg
        }
    }

    private fun onCameraPhotoResult(arg: Pair<*, *>?) {
        if (arg == null) return
        // Results carrying a different id than activity.mode are ignored.
        if (arg.first != activity.mode) return
        if (arg.second !is String) return
        // The photo goes through setPhoto, so it is compressed and size-checked the same way as an
        // album pick.
        setPhoto(arg.second as? String)
    }

    private fun onCameraVideoResult(arg: Pair<*, *>?) {
        if (arg == null) return
        if (arg.first != activity.mode) return
        if (arg.second !is String) return
        val path = arg.second as String
        // File.length() is 0 for both an empty file and a missing one, and both cases get the
        // empty-file toast.
        val len = File(path).length()
        Logger.d("feed new post recording video size [${FileCacheManager.formatBinarySize(len)}]")
        if (len == 0L) {
            runDelayed(activity, 500L) { showEmptyFileToast(path) }
        } else if (TransferUtils.isMlt(len)) {
            if (WmApp.isPermissionPending) {
                runDelayed(activity, 500L) { showFileTooLargeToast() }
            } else {
                runDelayed(activity, 500L) { showLrsOffReminder() }
            }
        } else {
            // Only this branch passes the video to performSetVideo, which still applies the
            // startTime limit.
            performSetVideo(path)
        }
    }

    private fun showEmptyFileToast(path: String) {
        showToastMessage(String.format(activity.getString(StringResourceIds.SEND_EMPTY_FILE_TOAST), FileCacheManager.getLastPathSegment(path)))
    }

    /**
     * The limit is fetched again from the repository rather than read from activity.startTime.
     */
    private fun showFileTooLargeToast() {
        showToastMessage(
            String.format(
                activity.getString(StringResourceIds.FILE_TOO_LARGE_PROMPT),
                formatSize(UniverseCommunityRepository.getCommunityFeedLimit(activity.mode))
            )
        )
    }

    private fun showLrsOffReminder() {
        showToastResource(StringResourceIds.LRS_OFF_REMINDER)
    }

    /**
     * Bound to postEdit in bindTextWatcher. Only afterTextChanged does any work.
     */
    private class CharLimitWatcher(private val activity: FeedNewPostActivity, private val helper: FeedNewPostInitHelper) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            helper.refreshSendButton()
        }
    }
}
