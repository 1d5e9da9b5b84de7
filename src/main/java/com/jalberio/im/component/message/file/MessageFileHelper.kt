/*
 * Runs the file and media side of a chat screen: it polls the message adapter until downloads
 * finish, opens the camera or gallery, and sends the files the user picks back to the current
 * peer. The helper registers itself as a lifecycle observer of the activity, so both download
 * polling loops start on every ON_START and are cancelled on ON_STOP. Picked results arrive
 * through handleActivityResult, which resolves each URI to a local path on an IO coroutine, checks
 * size limits and then hands the path to MessageRepository. The gallery is opened with request
 * code 188, which is the branch that handles its result.
 */
package com.jalberio.im.component.message.file

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.res2.StringResourceIds
import com.jalberio.im.component.album.CameraActivity
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.adapter.checkDownloadMltStateTask
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getString
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastFailed
import com.jalberio.im.library.qrcode.zxing.common.UriUtils
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

class MessageFileHelper(val activity: MessageActivity) : LifecycleObserver {

    /**
     * Each polling loop keeps its Job so a new start can cancel the old one, leaving at most one
     * loop of each kind running.
     */
    private var downloadHvsCheckingJob: Job? = null
    private var downloadMltCheckingJob: Job? = null

    init {
        // Registering here ties onStart and onStop to the activity's lifecycle without the
        // activity having to call them.
        activity.lifecycle.addObserver(this)
    }

    fun checkDownloadHvsTask() {
        // Cancelling first stops a repeat call from leaving two loops polling the adapter at once.
        downloadHvsCheckingJob?.cancel()
        downloadHvsCheckingJob = activity.lifecycleScope.launch(Dispatchers.IO) {
            var done = false
            // Polls every 500 ms until the adapter reports that all its downloads are done; the
            // check runs at least once, and only cancellation or a true result ends the loop.
            while (!done) {
                done = activity.adapter.checkDownloadHvsStateTask()
                Timber.d("Download task loop, all files downloaded? $done")
                delay(500)
            }
        }
    }

    /**
     * fullCheck is passed through unchanged to checkDownloadMltStateTask on every pass, and
     * onStart calls this with fullCheck true.
     */
    fun checkDownloadMltTask(fullCheck: Boolean = false,immediate: Boolean = false) {
        downloadMltCheckingJob?.cancel()
        downloadMltCheckingJob = activity.lifecycleScope.launch(Dispatchers.IO) {
            // The first check runs before any delay, so a state that is already complete is seen
            // at once.
            var done = checkDownloadMltStateTask(fullCheck, activity.adapter)
            while (true) {
                Timber.d("Download task loop, all files downloaded? $done , fullCheck?$fullCheck")
                // When immediate is false, the loop waits 1000 ms before the done test, so it
                // still pauses once after the final true result; when immediate is true, checks
                // run back to back with no pause.
                if (!immediate) delay(1000)
                if (done) break
                done = checkDownloadMltStateTask(fullCheck, activity.adapter)
            }
        }
    }

    fun startCamera() {
        val perms =
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        // The camera opens only when both camera and microphone permissions are held; otherwise
        // EasyPermissions asks for both under request code 1, and the camera is not started by
        // this method.
        if (EasyPermissions.hasPermissions(activity, *perms)) {
            activity.startActivity(Intent(activity, CameraActivity::class.java))
        } else {
            Timber.d("checkPermissionResult != PERMISSION_GRANTED")
            EasyPermissions.requestPermissions(
                activity,
                "Accessing photos needs permission",
                1,
                *perms
            )
        }
    }

    fun accessPhotos() {
        val intent = Intent()
        // The gallery allows all media types, GIFs included, and a mix of videos and images; its
        // result is returned with request code 188, which handleActivityResult reads with
        // obtainMultipleResult.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll())
            .isGif(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .isAndroidQTransform(true)
            .isWithVideoImage(true)
            .forResult(188)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("time consuming message onActivityResult start")
        // start is read again only by the timing log at the end of the 188 branch.
        val start = System.currentTimeMillis()
        // Only RESULT_OK is handled; a cancelled or failed result falls through and nothing is
        // sent.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    2 -> {
                        data ?: return

                        // single select photo
                        if (data.data != null) {
                            // The path lookup and the send run off the main thread because the URI
                            // has to be resolved to a file path first.
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                               withContext(Dispatchers.IO){
                                   val realPath =
                                       FileCacheManager.getUriFilePath(activity, data.data!!)
                                           ?: return@withContext

                                   val photoData = PhotoData(data.data!!, realPath)
                                   Timber.d("Album photo data:$photoData")

                                   // The size limit applies only when activity.isCommunity is
                                   // true; in other chats any size is sent.
                                   val isExceed = File(realPath).length()>3355443L && activity.isCommunity

                                   if(!isExceed){
                                       MessageRepository.sendPhoto(activity,activity.peerId,photoData)
                                   }else{
                                       // The pause before the toast is the only step between the
                                       // size check and the message on the exceed path.
                                       delay(500)
                                       toast(getString(StringResourceIds.FILE_SIZE_EXCEED_LIMIT))
                                   }
                               }
                            }
                            return
                        }

                        // multi select photos
                        if (data.clipData != null) {
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                withContext(Dispatchers.IO) {
                                    val clipData = data.clipData!!
                                    // Items are walked from the last index down to 0, so the
                                    // photos are sent in the reverse of the order held in
                                    // clipData.
                                    for (i in (clipData.itemCount - 1) downTo 0) {
                                        val item = clipData.getItemAt(i)
                                        val uri = item.uri
                                        val photoData = UriUtils.getImagePathFromUri(activity, uri)
                                        MessageRepository.sendPhoto(
                                            activity,
                                            activity.peerId,
                                            photoData
                                        )
                                    }
                                }
                            }
                            return
                        }
                    }
                    // handle file message
                    16 -> {
                        val uri = data?.data ?: return
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            val path = FileCacheManager.getUriFilePath(activity, uri)
                            // A null and an empty path are treated alike, and both show the
                            // generic failure toast.
                            if (path.isNullOrEmpty()) {
                                toastFailed()
                                return@launch
                            }
                            val file = File(path)
                            if (file.length() == 0L) {
                                // The empty-file text is a format string; the file name from the
                                // path's last segment fills its placeholder.
                                val text = activity.getString(StringResourceIds.SEND_EMPTY_FILE_TOAST)
                                toast(
                                    String.format(
                                        text,
                                        FileCacheManager.getLastPathSegment(path)
                                    )
                                )
                                return@launch
                            }
                            // The same size limit as the photo branch, and again only for
                            // community chats.
                            if(file.length() > 3355443L && activity.isCommunity){
                                toast(getString(StringResourceIds.FILE_SIZE_EXCEED_LIMIT))
                                return@launch
                            }
                            MessageRepository.sendFile(activity, activity.peerId, path)
                            Timber.d("MessageActivity send file path:$path")
                        }
                    }
                    188 -> {
                        // PictureSelector returns the gallery picks for request code 188; a null
                        // or empty list sends nothing.
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        if (selectList != null && selectList.isNotEmpty()) {
                            for (i in selectList.indices) {
                                // Each selected item gets its own IO coroutine, so items are
                                // resolved and sent independently and the loop does not fix the
                                // order in which they go out.
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    val media = selectList[i]

                                    if (!media.path.isNullOrEmpty()) {
                                        val sandboxStart = System.currentTimeMillis()
                                        Timber.d("time consuming message album copy sandbox start")
                                        val uri = Uri.parse(media.path)
                                        // An unresolved path becomes "", and the send stops here.
                                        val path = FileCacheManager.getUriFilePath(activity, uri) ?: ""
                                        if (path.isEmpty()) return@launch
                                        val file = File(path)
                                        // An item over the limit in a community chat is skipped
                                        // with a toast, and the other items are still sent.
                                        if(file.length() > 3355443L && activity.isCommunity){
                                            delay(500)
                                            toast(getString(StringResourceIds.FILE_SIZE_EXCEED_LIMIT))
                                            return@launch
                                        }
                                        val sandboxEnd = System.currentTimeMillis()
                                        Timber.d("time consuming message album copy sandbox end: ${sandboxEnd - sandboxStart}ms")
                                        Timber.d("send photo name[${media.fileName}], path[${media.path}], original path[${media.originalPath}], real path:[$path]")
                                        // This branch sends through sendFileSyn with a one-element
                                        // array of peer ids, unlike the other branches, which call
                                        // sendPhoto or sendFile.
                                        MessageRepository.sendFileSyn(
                                            intArrayOf(activity.peerId),
                                            path
                                        )
                                        delay(30)
                                    }
                                }
                            }
                            // These coroutines return at once when launched, so this time covers
                            // only starting them, not copying or sending the files.
                            val end = System.currentTimeMillis()
                            Timber.d("time consuming message album send end: ${end - start}ms")
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops both polling loops; the Job references are kept, and the next check call cancels them
     * again harmlessly before starting new ones.
     */
    fun cancelAllTasks() {
        downloadHvsCheckingJob?.cancel()
        downloadMltCheckingJob?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        // Polling stops while the screen is not visible, and onStart starts it again.
        cancelAllTasks()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        checkDownloadHvsTask()
        // On return to the screen the multi-file loop runs with fullCheck true and the default
        // one-second wait.
        checkDownloadMltTask(true)
    }
}
