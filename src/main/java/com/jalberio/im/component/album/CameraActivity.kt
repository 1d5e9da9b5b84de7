/*
 * Hosts a camera view that takes a photo or records a video into the msg_camera folder under the
 * app cache directory. It then posts the result file path, paired with the peer id, on
 * LiveEventBus and closes itself. onCreate reads the peer id, registers the stop-all-media
 * observer and then sets up the camera view. Both success callbacks first finish any open
 * PictureSelectorActivity, and errors only show a toast.
 */
package com.jalberio.im.component.album

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.library.camera.listener.WmCameraListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import com.jalberio.library.camera.WmCamera
import java.io.File
import logging.Logger

class CameraActivity : BaseActivity() {
    lateinit var camera: WmCamera
    /**
     * Read from the launching intent's intent_peer_id extra; it stays -1 when the intent or the
     * extra is missing, and that -1 is sent unchanged in the result Pair.
     */
    var peerId: Int = -1

    override fun setStatusBar() {
    }

    companion object {
        const val RC_ALBUM_SHOT_REQUEST = 1
        const val EVENT_CAMERA_TAKING_PHOTO_SUCCESS = "event_camera_taking_photo_success"
        const val EVENT_CAMERA_RECORD_VIDEO_SUCCESS = "event_camera_record_video_success"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_camera)

        peerId = intent?.getIntExtra("intent_peer_id", -1) ?: -1

        initEvent()
        initView()
    }

    private fun initEvent() {
        // Any non-null Boolean on event_stop_all_media, true or false, triggers a capture. The
        // observer relies on camera having been assigned by initView, which onCreate calls right
        // after this.
        observeLiveEvent("event_stop_all_media", Boolean::class.java, Observer<Boolean> {
            if (it != null) {
                camera.triggerCapture()
            }
        })
    }

    private fun initView() {
        camera = findViewById(ResourceIds.camera_activity_camera)
        camera.setduration(16)
            .setOutputDirectory(cacheDir.absolutePath + File.separator + "msg_camera")
            .setBackClickListener { finish() }
            .setCameraListener(object : WmCameraListener {
                override fun captureSuccess(file: File) {
                    // Close the picture selector that opened the camera, if it is still open
                    val activities = AppStatusManager.activities
                    // Searches the activities tracked by AppStatusManager and finishes the first
                    // PictureSelectorActivity it finds, so it is not left behind this screen;
                    // nothing happens when none is open.
                    val activity = activities.find { it is PictureSelectorActivity } as Activity?
                    activity?.finish()

                    Logger.d("WmCamera captureSuccess, send event")
                    // Observers receive Pair(peerId, absolute file path) and must read it as a
                    // Pair, because the channel is typed with Pair::class.java.
                    val message = Pair(peerId, file.absolutePath)
                    LiveEventBus.get(EVENT_CAMERA_TAKING_PHOTO_SUCCESS, Pair::class.java)
                        .postDelay(message, 0)
                    finish()
                }

                override fun recordSuccess(file: File) {
                    // Same steps as captureSuccess but posted on the video channel, so observers
                    // tell a video from a photo by which event name fires.
                    val activities = AppStatusManager.activities
                    val activity = activities.find { it is PictureSelectorActivity } as Activity?
                    activity?.finish()

                    val message = Pair(peerId, file.absolutePath)
                    LiveEventBus.get(EVENT_CAMERA_RECORD_VIDEO_SUCCESS, Pair::class.java)
                        .postDelay(message, 0)
                    finish()
                }

                override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                    // On error the activity stays open and only shows the error code, message and
                    // cause joined by dashes.
                    showToast("$videoCaptureError----$message---$cause")
                }
            })
    }
}
