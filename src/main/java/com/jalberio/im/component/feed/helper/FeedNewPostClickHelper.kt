/*
 * Connects the click, long-click and popup events of the post composer to actions on its activity.
 * These actions preview attachments, open pickers, switch the target chosen in the popup list and
 * send the post. Apart from one flag of its own, the class reads and writes the activity's fields:
 * flag, mode, imgData, feedDataFile and locationData. It also drives the activity's helpers
 * (initHelper and audioHelper). The album, camera and files entries are switched on and off by the
 * voice panel's visibility and by whether feedDataFile is set. A send goes from performPostSending
 * to one repository call chosen by attachment type, and on success to onPostSucceeded, which
 * finishes the composer.
 */
package com.jalberio.im.component.feed.helper

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.adapter.ContactAdapter
import com.jalberio.im.component.feed.adapter.FeedSpacePopListAdapter
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.map.MapSearchActivity
import com.jalberio.im.component.message.detail.FileDetailActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.MimeTypes
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.extension.displayName
import com.jalberio.im.component.utils.extension.getMediaDuration
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadUserAvatar
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showEmptyContentTip
import app.imageviewer.ImageViewerBuilder
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Click and popup actions for `FeedNewPostActivity`.
 */
class FeedNewPostClickHelper(val activity: FeedNewPostActivity) : ContactAdapter.OnItemClickListener {

    /** Set when the panel toggle had to hide the soft keyboard first. */
    var keyboardWasShown = false
        /**
         * The setter is private, so only toggleInputPanel changes the flag, and it only ever sets
         * it to true; no code in this class sets it back to false.
         */
        private set

    /**
     * Binds the click listeners of the post composer.
     */
    fun bindClickListeners() = with(activity) {
        overlapBack.setOnClickListener { onBackPressed() }
        // Acts only while overlapNext is selected. It takes the first checked row and replays
        // onItemClick with that row's index, so the confirm button goes through the same path as
        // tapping the row. The 0 fallback applies only when the adapter's list is missing.
        overlapNext.setOnClickListener {
            if (overlapNext.isSelected) {
                val contact = feedPop.adapter?.items?.firstOrNull { it.isChecked }
                if (contact != null) {
                    selectHint.setVisibleIf(false)
                    val index = feedPop.adapter?.items?.indexOf(contact)
                    this@FeedNewPostClickHelper.onItemClick(index ?: 0)
                }
            }
        }
        // The throttled listeners below drop rapid repeat taps, while the close buttons and
        // voiceBar use plain listeners.
        back.setThrottledClick { onBackPressed() }
        // The empty handler still makes the blocker consume taps, so touches do not reach the
        // views beneath it.
        touchBlocker.setThrottledClick { }
        locationContainer.setThrottledClick { openMapSearchPage() }
        post.setThrottledClick { performPostSending() }
        photo.setThrottledClick { sendAttachedMedia() }
        // Closing the photo goes through the reset that also sets imgData to null, so a later send
        // no longer takes the image branch.
        photoClose.setOnClickListener { resetPanelsAndClearLocation() }
        voiceEntrance.setThrottledClick { dismissPopup() }
        voiceClose.setOnClickListener { removeVoiceRecord() }
        musicContainer.setThrottledClick { previewMainMedia() }
        // Resets the same panels as voiceClose but does not call audioHelper.resetRecording.
        voiceBar.setOnClickListener { resetComposerPanels() }
        filesContainer.setThrottledClick { openAttachedFile() }
        filesContainerClose.setOnClickListener { removeAttachedFile() }
        // Each entrance hides the soft keyboard before leaving for another screen or picker.
        albumEntrance.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            openAlbum()
        }
        cameraEntrance.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            openCamera()
        }
        locationEntrance.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            openLocationPicker()
        }
        filesEntrance.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            pickDocument()
        }
        voicePanel.setOnClickListener { toggleInputPanel() }
        // Returning false leaves the long press unconsumed, so Android may still deliver the
        // ordinary click on release and toggle the panel as well.
        voicePanel.setOnLongClickListener {
            handleInputLongClick()
            false
        }
    }

    /**
     * Delegates to initHelper, which runs the camera permission check.
     */
    fun openCamera() {
        activity.initHelper.checkCameraPermission()
    }

    fun openAlbum() {
        activity.initHelper.openAlbum()
    }

    /**
     * The file path is kept in the container's tag, and nothing opens when the tag is null or not
     * a String. The extra safe-cast is redundant after the is-check but harmless.
     */
    fun openAttachedFile() {
        val tag = activity.filesContainer.tag
        if (tag != null && tag is String) {
            FileDetailActivity.startFileDetail(activity, tag as? String ?: "", false)
        }
    }

    /**
     * Clears the attachment kind (flag 0), hides every attachment view and re-enables all entries.
     * It matches resetComposerPanels step for step.
     */
    fun removeAttachedFile() {
        activity.apply {
            initHelper.resetState()
            flag = 0
            val view = mediaContainer
            view.setVisibleIf(false)
            photoClose.setVisibleIf(false)
            photo.setVisibleIf(false)
            gifTag.setVisibleIf(false)
            videoDuration.setVisibleIf(false)
            videoPlayContainer.setVisibleIf(false)
            voiceContainer.setVisibleIf(false)
            filesContainer.setVisibleIf(false)
            musicContainer.setVisibleIf(false)
            initHelper.setAllEnabled(true)
        }
    }

    /**
     * Opens the system document picker for any MIME type, with the primary storage root as the
     * initial location. The result comes back to the activity under request code 16.
     */
    fun pickDocument() {
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:")
        val intent = Intent("android.intent.action.OPEN_DOCUMENT")
        intent.addCategory("android.intent.category.OPENABLE")
        intent.type = "*/*"
        intent.putExtra("android.provider.extra.INITIAL_URI", uri)
        activity.startActivityForResult(intent, 16)
    }

    fun openMapSearchPage() {
        activity.apply {
            // Passes whether the location chip is shown and whether location data is already held.
            MapSearchActivity.startSearch(this, locationContainer.isVisible(), locationData != null)
        }
    }

    /**
     * After starting the picker, it closes an open voice panel. With no attached file, all entries
     * are re-enabled and the method returns. With a file attached, album, camera and files stay
     * disabled. This is the same rule as the VISIBLE branch of toggleInputPanel.
     */
    fun openLocationPicker() {
        activity.apply {
            MapSearchActivity.start(this, hasLocation = locationData != null)
            if (voicePanel.isVisible()) {
                voicePanel.setVisibleIf(false)
                if (feedDataFile == null) {
                    initHelper.setAllEnabled(true)
                    return
                }
                initHelper.setAlbumEnabled(false)
                initHelper.setCameraEnabled(false)
                initHelper.setFilesEnabled(false)
            }
        }
    }

    /**
     * Builds a one-item viewer list from the path stored in musicIcon's tag; a missing tag gives
     * an empty path. The media id is mode, and the same id keys the view in the "key_single"
     * cache, which links the viewer item to musicIcon.
     */
    fun previewMainMedia() {
        activity.apply {
            val media = LocalMedia()
            media.path = musicIcon.tag as? String ?: ""
            media.realPath = musicIcon.tag as? String ?: ""
            media.duration = media.realPath.getMediaDuration()
            media.id = mode.toLong()
            media.fileName = FileCacheManager.getLastPathSegment(media.realPath)
            ViewerCache.getCache("key_single")
                .put(media.id, musicIcon)
            val builder =
                ImageViewerBuilder.createChatAlbumViewer(this, media, arrayListOf(media))
            builder.show()
        }
    }

    /**
     * Same steps as removeAttachedFile; imgData and the recording are left alone.
     */
    fun resetComposerPanels() {
        activity.apply {
            initHelper.resetState()
            flag = 0
            val view = mediaContainer
            view.setVisibleIf(false)
            photoClose.setVisibleIf(false)
            photo.setVisibleIf(false)
            gifTag.setVisibleIf(false)
            videoDuration.setVisibleIf(false)
            videoPlayContainer.setVisibleIf(false)
            voiceContainer.setVisibleIf(false)
            filesContainer.setVisibleIf(false)
            musicContainer.setVisibleIf(false)
            initHelper.setAllEnabled(true)
        }
    }

    /**
     * Despite the name, this only opens a viewer preview of the attached media in photo's tag and
     * does not send anything. For flag 1 only realPath is set. For flag 2, path and the media
     * duration are also filled. Any other flag, or a tag that is not a String, does nothing.
     */
    fun sendAttachedMedia() {
        activity.apply {
            if (photo.tag != null && photo.tag is String) {
                if (flag == 1) {
                    val media = LocalMedia()
                    media.realPath = photo.tag as? String ?: ""
                    media.id = mode.toLong()
                    media.fileName = FileCacheManager.getLastPathSegment(media.realPath)
                    ViewerCache.getCache("key_single")
                        .put(media.id, photo)
                    val builder = ImageViewerBuilder.createChatAlbumViewer(
                        this,
                        media,
                        arrayListOf(media)
                    )
                    builder.show()
                } else if (flag == 2) {
                    val media = LocalMedia()
                    media.path = photo.tag as? String ?: ""
                    media.realPath = photo.tag as? String ?: ""
                    media.id = mode.toLong()
                    media.duration = media.realPath.getMediaDuration()
                    media.fileName = FileCacheManager.getLastPathSegment(media.realPath)
                    ViewerCache.getCache("key_single")
                        .put(media.id, photo)
                    val builder = ImageViewerBuilder.createChatAlbumViewer(
                        this,
                        media,
                        arrayListOf(media)
                    )
                    builder.show()
                }
            }
        }
    }

    /**
     * Same reset as resetComposerPanels, plus dropping imgData.
     */
    fun resetPanelsAndClearLocation() {
        activity.apply {
            initHelper.resetState()
            flag = 0
            val view = mediaContainer
            view.setVisibleIf(false)
            photoClose.setVisibleIf(false)
            photo.setVisibleIf(false)
            gifTag.setVisibleIf(false)
            imgData = null
            videoDuration.setVisibleIf(false)
            videoPlayContainer.setVisibleIf(false)
            voiceContainer.setVisibleIf(false)
            filesContainer.setVisibleIf(false)
            musicContainer.setVisibleIf(false)
            initHelper.setAllEnabled(true)
        }
    }

    /**
     * Returns at once if the size check fails or the post button is not selected. The button is
     * then disabled so repeated taps cannot start a second send, and every branch below re-enables
     * it when finished.
     */
    fun performPostSending() {
        activity.apply {
            if (!initHelper.checkFeedFileSize() || !post.isSelected) return
            // Written only inside the branches and read only to decide whether onPostSucceeded
            // runs.
            var result = false
            post.isEnabled = false
            // Branch order sets priority: image data wins over any file, then video, audio
            // (not a recorded voice note), record, any other file, and plain text last.
            if (imgData != null) {
                fun reportError(e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }

                // The launch returns immediately, so the method exits while the send runs in the
                // activity's lifecycle scope, and the coroutine is cancelled if the activity is
                // destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    // When the process is reported killed, the coroutine ends here before
                    // showLoading, and the post button stays disabled.
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        showLoading(60000)
                        result = UniverseCommunityRepository.sendComplexImage(
                            intArrayOf(mode),
                            postEdit.text.toString(),
                            imgData!!,
                            locationData,
                            0
                        )
                        hideLoading()
                        // onPostSucceeded finishes the activity, so re-enabling the button
                        // afterwards only matters when the send returned false.
                        if (result) onPostSucceeded()
                        activity.post.isEnabled = true
                    } catch (e: Exception) {
                        reportError(e)
                        hideLoading()
                        activity.post.isEnabled = true
                    }
                }
                return
            }
            // The video check runs before the record check. A file whose path resolves to a video
            // MIME type is therefore sent here even if its record flag is set.
            if (feedDataFile != null && MimeTypes.isVideo(FeedFileTypeUtils.getMimeType(feedDataFile!!.realPath))) {
                fun reportError(e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }

                // Waits 100 ms unless the process is reported killed; a failure of the delay
                // itself is only logged.
                suspend fun pauseBeforeNotify() {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            delay(100)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        showLoading(60000)
                        result = UniverseCommunityRepository.sendComplexFile(
                            intArrayOf(mode),
                            postEdit.text.toString(),
                            feedDataFile!!,
                            locationData,
                            0
                        )
                        // Logs the send result before the pause.
                        Logger.d("feed post list json: before deso result[$result]")
                        // The short pause runs on the IO dispatcher between the send and hiding
                        // the loading view, and only then is success handled.
                        withContext(Dispatchers.IO) { pauseBeforeNotify() }
                        hideLoading()
                        if (result) onPostSucceeded()
                        activity.post.isEnabled = true
                    } catch (e: Exception) {
                        reportError(e)
                        hideLoading()
                        activity.post.isEnabled = true
                    }
                }
                return
            }
            // A recorded voice note (record flag set) is left to the record branch below.
            if (feedDataFile != null && feedDataFile?.record != true && MimeTypes.isAudio(FeedFileTypeUtils.getMimeType(feedDataFile!!.realPath))) {
                fun reportError(e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }

                suspend fun pauseBeforeNotify() {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            delay(100)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        showLoading(60000)
                        // Audio is sent through the same call and steps as video, with the
                        // trailing 0 argument.
                        result = UniverseCommunityRepository.sendComplexFile(
                            intArrayOf(mode),
                            postEdit.text.toString(),
                            feedDataFile!!,
                            locationData,
                            0
                        )
                        Logger.d("feed post list json: before deso result[$result]")
                        withContext(Dispatchers.IO) { pauseBeforeNotify() }
                        hideLoading()
                        if (result) onPostSucceeded()
                        activity.post.isEnabled = true
                    } catch (e: Exception) {
                        reportError(e)
                        hideLoading()
                        activity.post.isEnabled = true
                    }
                }
                return
            }
            // A recorded voice note goes through sendComplexVoice rather than sendComplexFile.
            if (feedDataFile != null && feedDataFile?.record == true) {
                fun reportError(e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }

                suspend fun pauseBeforeNotify() {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            delay(100)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        showLoading(60000)
                        // Unlike sendComplexFile, this call takes no trailing numeric argument.
                        result = UniverseCommunityRepository.sendComplexVoice(
                            intArrayOf(mode),
                            postEdit.text.toString(),
                            feedDataFile!!,
                            locationData
                        )
                        Logger.d("feed post list json: before deso result[$result]")
                        withContext(Dispatchers.IO) { pauseBeforeNotify() }
                        hideLoading()
                        if (result) onPostSucceeded()
                        activity.post.isEnabled = true
                    } catch (e: Exception) {
                        reportError(e)
                        hideLoading()
                        activity.post.isEnabled = true
                    }
                }
                return
            }
            // Any remaining attachment that is neither video nor audio, for example a document, is
            // sent as a plain file.
            if (feedDataFile != null) {
                fun reportError(e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message ?: "")
                }

                suspend fun pauseBeforeNotify() {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            delay(100)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        showLoading(60000)
                        result = UniverseCommunityRepository.sendComplexFile(
                            intArrayOf(mode),
                            postEdit.text.toString(),
                            feedDataFile!!,
                            locationData,
                            0
                        )
                        Logger.d("feed post list json: before deso result[$result]")
                        withContext(Dispatchers.IO) { pauseBeforeNotify() }
                        hideLoading()
                        if (result) onPostSucceeded()
                        activity.post.isEnabled = true
                    } catch (e: Exception) {
                        reportError(e)
                        hideLoading()
                        activity.post.isEnabled = true
                    }
                }
                return
            }
            // With no attachment and empty text, a tip is shown and the button re-enabled without
            // calling the repository.
            if (postEdit.text.isNullOrEmpty()) {
                showEmptyContentTip()
                activity.post.isEnabled = true
                return
            }
            // The text-only post is sent directly on the click's thread, with no coroutine and no
            // loading view, unlike the branches above.
            result = UniverseCommunityRepository.sendComplexPost(
                intArrayOf(mode),
                postEdit.text.toString(),
                locationData,
                0
            )
            if (result) onPostSucceeded()
            activity.post.isEnabled = true
        }
    }

    /**
     * When the screen under the composer is a profile, it opens this target's profile only if the
     * target differs, and no event is posted. Otherwise listeners of "event_feed_post_succeed"
     * receive mode after 300 ms. The composer finishes in every case.
     */
    fun onPostSucceeded() {
        activity.apply {
            // The previous activity is checked to decide whether to route to a profile or post an
            // event.
            val top = AppStatusManager.getPreviousActivity()
            if (top != null && top is FeedProfileActivity) {
                // If that profile already shows this target, nothing new is started, and finishing
                // the composer returns the user to it.
                if (top.communityId != mode) {
                    FeedProfileActivity.start(this, mode)
                }
            } else {
                LiveEventBus.get("event_feed_post_succeed", Int::class.javaObjectType).postDelay(mode, 300L)
            }
            // Runs on every path, so the composer closes after any successful send.
            finishAfterTransition()
        }
    }

    /**
     * Only toggles the voice panel, through the same rules as a direct voicePanel click.
     */
    fun dismissPopup() {
        toggleInputPanel()
    }

    /**
     * Performs the shared panel reset and also discards the recording through audioHelper. After
     * all entries are re-enabled, album, camera and files are disabled again while the voice panel
     * is still shown.
     */
    fun removeVoiceRecord() {
        activity.apply {
            initHelper.resetState()
            flag = 0
            val view = mediaContainer
            view.setVisibleIf(false)
            photoClose.setVisibleIf(false)
            photo.setVisibleIf(false)
            gifTag.setVisibleIf(false)
            videoDuration.setVisibleIf(false)
            videoPlayContainer.setVisibleIf(false)
            voiceContainer.setVisibleIf(false)
            filesContainer.setVisibleIf(false)
            musicContainer.setVisibleIf(false)
            audioHelper.resetRecording()
            initHelper.setAllEnabled(true)
            if (voicePanel.isVisible()) {
                initHelper.setAlbumEnabled(false)
                initHelper.setCameraEnabled(false)
                initHelper.setFilesEnabled(false)
            }
        }
    }

    /**
     * VISIBLE closes the panel. It re-enables everything when no file is attached; otherwise it
     * keeps album, camera and files disabled. GONE opens the panel and always disables those three
     * entries. INVISIBLE matches neither branch, so a tap then does nothing.
     */
    fun toggleInputPanel() {
        activity.apply {
            when (voicePanel.visibility) {
                View.VISIBLE -> {
                    voicePanel.setVisibleIf(false)
                    if (feedDataFile == null) {
                        initHelper.setAllEnabled(true)
                        return
                    }
                    initHelper.setAlbumEnabled(false)
                    initHelper.setCameraEnabled(false)
                    initHelper.setFilesEnabled(false)
                }
                View.GONE -> {
                    // While the keyboard is up, the panel is not shown here; the flag records that
                    // it should appear after the keyboard hides.
                    if (activity.isKeyboardActive) {
                        // The panel is shown once the keyboard has gone.
                        keyboardWasShown = true
                        KeyboardUtils.hideKeyboard(activity)
                    } else {
                        voicePanel.setVisibleIf(true)
                    }
                    val helper = initHelper
                    helper.setAlbumEnabled(false)
                    helper.setCameraEnabled(false)
                    helper.setFilesEnabled(false)
                }
            }
        }
    }

    /**
     * Starting the recording is left entirely to audioHelper.
     */
    fun handleInputLongClick() {
        activity.audioHelper.startRecording()
    }

    /**
     * position must index into the adapter's current list, or items[position] throws; an empty or
     * missing list returns early. Example: peerIds [5, 8], mode 5, tap position 1. All rows are
     * unchecked and row 1 checked, rows 0..1 are refreshed, mode becomes 8, and the community is
     * reloaded.
     */
    override fun onItemClick(position: Int) {
        activity.apply {
            val items = feedPop.adapter?.items
            if (items.isNullOrEmpty()) return
            val contact = items[position]
            // Marks the confirm button selected even when the tapped row is already the current
            // target.
            overlapNext.isSelected = true
            // Tapping the current target skips the reselection and only dismisses the popup.
            if (contact.peerId != mode) {
                items.forEach { it.isChecked = false }
                contact.isChecked = true
                // The payload lets the adapter update only the check state of the visible rows
                // instead of rebinding them fully.
                feedPop.adapter?.notifyItemRangeChanged(0, items.size, FeedSpacePopListAdapter.PAYLOAD_CHECK_CHANGE)
                // A row with a null peerId throws here.
                mode = contact.peerId!!
                // Community loading, the size check and the send-button refresh run only for
                // positive ids, while the avatar and title below update for any id.
                if (mode > 0) {
                    initHelper.loadCommunity()
                    initHelper.checkFeedFileSize()
                    initHelper.refreshSendButton()
                }
                loadUserAvatar(avatar, contact.peerId, isCircle = true)
                titleText.text = contact.displayName()
            }
            // The popup is closed after any tap, whether or not the target changed.
            if (feedPop.isShowing) {
                feedPop.dismiss()
            }
        }
    }
}
