/*
 * Wires the chat screen's media and file flows to message sending, and runs the background loops
 * that keep visible messages' transfers and episode data moving. Results from pickers, the system
 * file chooser and keyboard content arrive through handleActivityResult or handleImeCommitContent,
 * become a local path on an IO coroutine and go to MessageRepository. Four checking jobs are
 * launched in the activity's lifecycleScope; each loops until its check reports true or
 * multi-select mode is turned on. They start on ON_START and are cancelled on ON_STOP, and
 * cancelling also clears the shared visible-message collections in MessageAdapter. Large files in
 * a space conversation are answered with a toast and are not sent.
 */
package com.jalberio.im.component.message.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.album.CameraActivity
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.dialog.ChatMediaAePromptDialog
import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.adapter.checkDownloadMltStateTask
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.copyUriToLocalFile
import com.jalberio.im.component.utils.extension.getDisplayName
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.showDialogSafely
import com.jalberio.im.component.utils.extension.showFileSizeExceededToast
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.showResToast
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import pub.devrel.easypermissions.EasyPermissions
import app.res2.StringResourceIds
import java.io.File

/**
 * Holds the activity and registers itself as its lifecycle observer, so task start and stop follow
 * the activity's start and stop without the activity calling them.
 */
class ChatFileHelper(val activity: ChatActivity) : LifecycleObserver {

    /**
     * At most one job of each kind is kept; every check method cancels the previous job before
     * assigning a new one, so repeated calls do not stack loops.
     */
    private var downloadMltCheckingJob: Job? = null
    private var downloadHvsCheckingJob: Job? = null
    private var uploadingHvsCheckingJob: Job? = null
    private var downloadEpisodesCheckingJob: Job? = null

    /**
     * Built once in init and only shown later by showAeDisabledPrompt; it is never set back to
     * null here.
     */
    private var dialogMediaAE: ChatMediaAePromptDialog? = null

    /**
     * Adding the observer in init means ON_START is delivered even if the activity is already
     * started, because the lifecycle replays states up to its current one.
     */
    init {
        // Register LifecycleObserver
        activity.lifecycle.addObserver(this)
        dialogMediaAE = ChatMediaAePromptDialog(getStringOrEmpty(StringResourceIds.AE_OFF_POPUP_CONTEXT))
    }

    /**
     * Restarts all four loops each time the activity becomes visible; the MLT check runs here with
     * fullCheck set, unlike resumeAllTasks which uses the default false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        // What to do while on start
        checkDownloadHvsTask()
        checkUploadHvsTask()
        checkDownloadMltTask(true)
        checkEpisodesPreHeatTask()
    }

    /**
     * Stopping cancels the loops and empties the adapter's visible lists, so work is not done for
     * a screen the user cannot see.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        // What to do while on stop
        cancelAllTasks()
    }

    /**
     * Reaches the sticker picker through the activity's fileHelper property instead of calling
     * accessStickers on this instance directly.
     */
    private fun performAddSticker() {
        activity.fileHelper.accessStickers()
    }

    /**
     * Opens the gallery for images and videos, GIFs included; the result comes back through
     * handleActivityResult with request code 188, which is the value passed here.
     */
    fun accessPhotos() {
        Intent()
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll())
            .isGif(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .isAndroidQTransform(true)
            .isWithVideoImage(true)
            .forResult(188, activity.peerId)
    }

    /**
     * Choose multiple raw stickers from album and process them
     */
    fun accessStickers() {
        // Unlike accessPhotos, the result is delivered to the callback below rather than through
        // handleActivityResult, and selection is unlimited because maxSelectNum is Int.MAX_VALUE.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .isGif(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .isAndroidQTransform(true)
            .isStickerChosen(true)
            .maxSelectNum(Int.MAX_VALUE)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or empty selection is treated like a cancel, so no log is written and
                    // no dialog is shown.
                    if (result.isNullOrEmpty()) {
                        return
                    }
                    // Builds one log block that frames the chosen files between two marker lines,
                    // one line per file with its name and real path.
                    val msg = StringBuilder("------Choose raw sticker from album------\n")
                    result.forEach {
                        msg.appendLine("[${it.fileName}]  path->${it.realPath}")
                    }
                    // The real paths, in the order they were selected, become the list handed to
                    // the processing dialog.
                    result.map { it.realPath }.also {
                        msg.appendLine("------Choose raw sticker from album------")
                        Logger.debug("$msg")
                        // Show the sticker processing dialog
                        fun showDIYStickerProcessDialog(rawImgList: List<String>) {
                            // showOnce receives the activity's fragment manager and the raw image
                            // paths, so the stickers are processed inside that dialog.
                            StickerProcessingDialog.showOnce(activity.fm, rawImgList)
                        }
                        showDIYStickerProcessDialog(it)
                    }

                }

                // Cancelling the picker does nothing; no state was changed before the picker
                // opened.
                override fun onCancel() {
                }
            })
    }

    /**
     * Cancel all checking tasks
     */
    fun cancelAllTasks() {
        // Cancelling with ?. is harmless when a job was never launched or has already finished.
        downloadHvsCheckingJob?.cancel()
        uploadingHvsCheckingJob?.cancel()
        downloadMltCheckingJob?.cancel()
        downloadEpisodesCheckingJob?.cancel()
        // Clear all visible messages
        MessageAdapter.visibleMessages.clear()
        MessageAdapter.mltVisibleMessageList.clear()
        MessageAdapter.hvsVisibleMessageList.clear()
        MessageAdapter.episodesVisibleMessageList.clear()
    }

    /**
     * Runs inside activity.run so lifecycleScope, adapter and isMultiChosenMode are the activity's
     * own members.
     */
    fun checkDownloadHvsTask() = activity.run {
        downloadHvsCheckingJob?.cancel()
        // lifecycleScope is cancelled when the activity is destroyed, so this loop cannot outlive
        // it even if onStop is skipped.
        downloadHvsCheckingJob = lifecycleScope.launch(Dispatchers.IO) {
            // Returning early when AppStatusManager reports the process as killed avoids touching
            // the adapter while it may not be set up.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The first short wait lets the screen settle before the first check; cancellation
                // during any delay throws and is caught below.
                delay(200)
                var tryDownloadAgain = false
                // The loop ends when the adapter's check returns true or the user enters
                // multi-select mode; otherwise it polls every 500 ms.
                while (!tryDownloadAgain && !isMultiChosenMode) {
                    tryDownloadAgain = adapter.checkDownloadHvsStateTask()
                    Logger.debug("Download task loop, all files downloaded? $tryDownloadAgain")
                    delay(500)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        downloadHvsCheckingJob?.start()
    }

    /**
     * Repeatedly check the MLT download state until all files are downloaded
     */
    fun checkDownloadMltTask(fullCheck: Boolean = false, immediate: Boolean = false) = activity.run {
        // Same pattern as the HVS loop, but the check is the top-level checkDownloadMltStateTask
        // with the adapter passed in, and the period is 1000 ms.
        downloadMltCheckingJob?.cancel()
        downloadMltCheckingJob = lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                delay(200)
                // try download resources
                var tryDownloadAgain = false
                while (!tryDownloadAgain && !isMultiChosenMode) {
                    // fullCheck is passed unchanged on every pass; the first ON_START call sets it
                    // to true and resumeAllTasks leaves it false.
                    tryDownloadAgain = checkDownloadMltStateTask(fullCheck, adapter)
                    Logger.debug("Download task loop, all files downloaded? $tryDownloadAgain , fullCheck?$fullCheck")
                    // With immediate set, passes follow one another with no pause until the check
                    // returns true or multi-select mode starts.
                    if (!immediate) delay(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        downloadMltCheckingJob?.start()
    }

    /**
     * Runs a single pass, not a loop, over the episode messages queued by the adapter, then
     * empties that queue.
     */
    fun checkEpisodesPreHeatTask() = activity.run {
        downloadEpisodesCheckingJob?.cancel()
        // Uses Dispatchers.Default instead of IO; the waiting is left to
        // EpisodeRepo.prepareEpisodes, which is called with the activity as its first argument.
        downloadEpisodesCheckingJob = lifecycleScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                delay(200)
                // Loop through pre heat episodes
                for (entry in MessageAdapter.episodesVisibleMessageList) {
                    // Breaking out for multi-select mode still reaches the clear below, so entries
                    // not yet handled are dropped rather than kept for the next pass.
                    if (isMultiChosenMode) {
                        break
                    }
                    // Each entry's key is only logged; the message value is what drives the
                    // episode preparation.
                    val pre = entry.key
                    val msg = entry.value
                    val name = msg.getVideoEpisodeData()?.title
                    Logger.debug("Episodes task loop, pre-heat[$pre], name[${name}]")
                    // Entries are prepared one after another, so a slow preparation delays every
                    // entry after it.
                    EpisodeRepo.prepareEpisodes(this, msg)
                }
                // Clear the pre heat episodes, which have already been processed
                MessageAdapter.episodesVisibleMessageList.clear()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        downloadEpisodesCheckingJob?.start()
    }

    /**
     * Upload counterpart of checkDownloadHvsTask: same cancel-and-relaunch pattern and 500 ms
     * period, ending when checkUploadHvsStateTask returns true.
     */
    fun checkUploadHvsTask() = activity.run {
        uploadingHvsCheckingJob?.cancel()
        uploadingHvsCheckingJob = lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                delay(200)
                var tryUploadAgain = false
                while (!tryUploadAgain && !isMultiChosenMode) {
                    tryUploadAgain = adapter.checkUploadHvsStateTask()
                    Logger.debug("Upload task loop, all files uploaded? $tryUploadAgain")
                    delay(500)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        uploadingHvsCheckingJob?.start()
    }

    /**
     * Dispatches on request code 2 for the system photo picker, 16 for the file chooser and 188
     * for PictureSelector; any result other than RESULT_OK is ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activity.run {
            Logger.debug("time consuming message onActivityResult start")
            val start = System.currentTimeMillis()
            // Only the timing log above runs for a cancelled result, because the when has no other
            // branch.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    when (requestCode) {
                        // Photo results: a single uri or multiple clip data items
                        2 -> {
                            // A single uri in data.data wins over clipData; clipData is read only
                            // when data.data is null.
                            if (data != null && data.data != null) {
                                lifecycleScope.launch(Dispatchers.IO) {
                                    if (AppStatusManager.isProcessKilled()) return@launch
                                    try {
                                        val uri = data.data!!
                                        // When the uri cannot be turned into a file path, the
                                        // coroutine ends quietly, with no toast as in the file
                                        // branch.
                                        val imagePath = FileCacheManager.getUriFilePath(activity, uri) ?: return@launch
                                        val photoData = PhotoData(data.data, imagePath)
                                        Logger.debug("Album photo data:$photoData")
                                        // Check file length to judge temp message
                                        val photoFileLength = File(imagePath).length()
                                        // The size decides the outcome here: for example, in a
                                        // space conversation a photo for which isMlt is true goes
                                        // to the toast branch, while the same photo in another
                                        // conversation is sent.
                                        val isTempMessage = TransferUtils.isMlt(photoFileLength)
                                        // Large files in a space conversation are not sent, a reminder is shown instead
                                        if (!isSpaceConversation || !isTempMessage) {
                                            MessageRepository.sendPhoto(peerId, photoData)
                                        } else {
                                            // The 500 ms wait runs before the toast in both
                                            // branches; which toast appears depends only on
                                            // WmApp.isPermissionPending.
                                            if (WmApp.isPermissionPending) {
                                                delay(500)
                                                showFileSizeExceededToast()
                                            } else {
                                                delay(500)
                                                showResToast(StringResourceIds.LRS_OFF_REMINDER)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Logger.error(e.message ?: "")
                                    }
                                }
                            } else if (data != null && data.clipData != null) {
                                // Multiple selections are sent without the size check used for a
                                // single photo.
                                val clipData = data.clipData!!
                                // The loop walks the clip items from the last index down to 0, so
                                // photos are sent in reverse order of the clip data.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    if (AppStatusManager.isProcessKilled()) return@launch
                                    try {
                                        // There are multiple pieces of data
                                        for (i in clipData.itemCount - 1 downTo 0) {
                                            // get the uri
                                            val uri = clipData.getItemAt(i).uri
                                            // Get data from photo utils and send it
                                            val photoData = PhotoData(uri, FileCacheManager.getUriFilePath(activity, uri) ?: continue)
                                            // Items whose path cannot be resolved are skipped by
                                            // the continue, and the others are still sent.
                                            MessageRepository.sendPhoto(peerId, photoData)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Logger.error(e.message ?: "")
                                    }
                                }
                            }
                            return
                        }

                        // Local files chosen by the user
                        16 -> {
                            // The uri is read on the main thread before launching, so only the
                            // uri, not the whole intent, is needed inside the coroutine.
                            val fileUri = data!!.data
                            if (fileUri != null) {
                                lifecycleScope.launch(Dispatchers.IO) {
                                    if (AppStatusManager.isProcessKilled()) return@launch
                                    try {
                                        val imagePath = FileCacheManager.getUriFilePath(activity, fileUri)
                                        // A null or empty path ends the work with a file-not-found
                                        // toast instead of sending.
                                        if (imagePath.isNullOrEmpty()) {
                                            showToast(getString(StringResourceIds.FILE_NOT_FOUND))
                                            return@launch
                                        }

                                        // Empty files can not be sent
                                        val fileLength = File(imagePath).length()
                                        // A zero-length file is refused, and its last path segment
                                        // is formatted into the toast so the user sees which file
                                        // it was.
                                        if (fileLength == 0L) {
                                            showToast(
                                                String.format(
                                                    getString(StringResourceIds.SEND_EMPTY_FILE_TOAST),
                                                    FileCacheManager.getLastPathSegment(imagePath)
                                                )
                                            )
                                            return@launch
                                        }

                                        // Check file length to judge temp message
                                        val isTempMessage = TransferUtils.isMlt(fileLength)
                                        // Large files in a space conversation are not sent, a reminder is shown instead
                                        if (isSpaceConversation && isTempMessage) {
                                            // The checks run in order: missing path, then empty
                                            // file, then size in a space conversation; only a file
                                            // that passes all three reaches sendFile.
                                            if (WmApp.isPermissionPending) {
                                                showFileSizeExceededToast()
                                            } else {
                                                showResToast(StringResourceIds.LRS_OFF_REMINDER)
                                            }
                                            return@launch
                                        }
                                        imagePath.let {
                                            MessageRepository.sendFile(peerId, it)
                                            Logger.debug("MessageActivity send file path:$it")
                                            // post runs the hide on the UI thread, which is needed
                                            // because this code is on an IO thread.
                                            binding.editBox.post {
                                                binding.editBox.hideAllWithNoAnim()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Logger.error(e.message ?: "")
                                    }
                                }
                            }
                            return
                        }
                        // Media picked with PictureSelector
                        188 -> {
                            // Results from PictureSelector are read from the returned intent; a
                            // null or empty list sends nothing.
                            val selectList = PictureSelector.obtainMultipleResult(data)

                            // Send albums
                            if (selectList != null && selectList.isNotEmpty()) {
                                // Each selected item gets its own coroutine, so items are copied,
                                // checked and sent concurrently, not one after another.
                                selectList.size.let {
                                    for (index in 0..it - 1) {
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            if (AppStatusManager.isProcessKilled()) return@launch
                                            try {
                                                val localMedia = selectList[index]
                                                // Items with an empty path are skipped individually;
                                                // the other items still go on.
                                                if (localMedia.path.isNullOrEmpty()) {
                                                    return@launch
                                                }
                                                val t2 = System.currentTimeMillis()
                                                Logger.debug("time consuming message album copy sandbox start")
                                                // Use the real path, or copy the content uri to a local file when it is missing
                                                val realFilePathInAppCache = localMedia.realPath.let {
                                                    if (it.isNotEmpty()) {
                                                        it
                                                    } else {
                                                        val start = System.currentTimeMillis()
                                                        val uri = Uri.parse(localMedia.path)
                                                        val path = uri.copyUriToLocalFile(activity) ?: ""
                                                        Logger.debug("time consuming message get real path [${System.currentTimeMillis() - start} ms] ${localMedia.realPath}")
                                                        Logger.debug("send photo name[${localMedia.fileName}] realPath is null, try to getRealPathFromURI[$path]")
                                                        path
                                                    }
                                                }
                                                // In a space conversation the size check is per
                                                // item, so one oversized item shows a toast and
                                                // returns while the rest are still sent.
                                                if (isSpaceConversation) {
                                                    // Check file length to judge temp message
                                                    val photoFileLength = File(realFilePathInAppCache).length()
                                                    val isTempMessage = TransferUtils.isMlt(photoFileLength)
                                                    if (isTempMessage) {
                                                        if (WmApp.isPermissionPending) {
                                                            delay(500)
                                                            showFileSizeExceededToast()
                                                        } else {
                                                            delay(500)
                                                            showResToast(StringResourceIds.LRS_OFF_REMINDER)
                                                        }
                                                        return@launch
                                                    }
                                                }
                                                Logger.debug("send photo name[${localMedia.fileName}], path[${localMedia.path}], original path[${localMedia.originalPath}], real path:[$realFilePathInAppCache]")
                                                // Image and video files go as photo messages built
                                                // from a file uri, and any other type is sent as a
                                                // plain file.
                                                if (FeedFileTypeUtils.isImageFile(realFilePathInAppCache) || FeedFileTypeUtils.isVideoFile(
                                                        realFilePathInAppCache
                                                    )
                                                ) {
                                                    val photoData =
                                                        PhotoData(Uri.fromFile(File(realFilePathInAppCache)), realFilePathInAppCache)
                                                    // This branch sends to an array holding only peerId,
                                                    // unlike the other branches, which pass peerId
                                                    // alone.
                                                    MessageRepository.sendPhoto(intArrayOf(peerId), photoData)
                                                } else {
                                                    MessageRepository.sendFile(intArrayOf(peerId), realFilePathInAppCache)
                                                }
                                                // The short pause is at the end of each item's own
                                                // coroutine, after its send.
                                                delay(30)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                Logger.error(e.message ?: "")
                                            }
                                        }
                                    }
                                    Logger.debug("time consuming message album send end: ${System.currentTimeMillis() - start}ms")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles content committed from the keyboard by copying it to a local file and sending it as
     * a file message.
     */
    fun handleImeCommitContent(uri: Uri?) {
        activity.run {
            // Nothing to send without an attachment uri
            if (uri == null) return
            lifecycleScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    // The copy runs on IO because it reads the whole content stream; if it returns
                    // null, nothing is sent.
                    val path = uri.copyUriToLocalFile(activity)
                    Logger.info("ime commit real uri:[$uri], path:[$path]")
                    MessageRepository.sendFile(peerId, path ?: return@launch)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * Ending the screen uses the same teardown as onStop, including clearing the shared visible
     * lists.
     */
    fun readyToDestroy() {
        cancelAllTasks()
    }

    /**
     * Restarts all four loops; unlike onStart, the MLT check runs without fullCheck.
     */
    fun resumeAllTasks() {
        checkDownloadHvsTask()
        checkUploadHvsTask()
        checkDownloadMltTask()
        checkEpisodesPreHeatTask()
    }

    /**
     * CAMERA and RECORD_AUDIO must both be granted before the camera screen opens; otherwise they
     * are requested together with request code 1.
     */
    fun startCamera() {

        val perms = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
        if (EasyPermissions.hasPermissions(activity, *perms)) {
            activity.startActivity(
                Intent(activity, CameraActivity::class.java).apply {
                    // The peer id is passed to CameraActivity as an extra, under the key shown.
                    putExtra("intent_peer_id", activity.peerId)
                }
            )
        } else {
            Logger.debug("checkPermissionResult != PERMISSION_GRANTED")
            // Request the camera and audio permissions
            EasyPermissions.requestPermissions(activity, "Accessing photos needs permission", 1, *perms)
        }
    }

    /**
     * Shows the prompt built in init through showDialogSafely on the activity's fragment manager.
     */
    fun showAeDisabledPrompt() {
        dialogMediaAE?.showDialogSafely(activity.fm)
    }

}
