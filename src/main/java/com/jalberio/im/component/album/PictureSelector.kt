/*
 * Entry point of the album picker. create wraps the calling activity, openGallery gives a
 * PictureSelectionModel, its chained setters collect options, and forResult starts
 * PictureSelectorActivity through an intent built from those options. The result comes back either
 * through a listener handed over in a static field, or through onActivityResult, where
 * obtainMultipleResult reads the list back out.
 */
package com.jalberio.im.component.album

import android.app.Activity
import android.content.Intent
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import java.lang.ref.WeakReference

/**
 * Entry of the album picker: create(activity).openGallery(kind), then the options, then forResult.
 */
class PictureSelector private constructor(activity: Activity) {
    /**
     * A weak reference keeps a pending picker setup from holding the activity alive. If the
     * activity has been collected, every forResult returns without doing anything.
     */
    private val activityRef = WeakReference(activity)

    fun openGallery(chooseMode: Int): PictureSelectionModel =
        PictureSelectionModel(activityRef, chooseMode)

    companion object {
        // The same key is used by PictureSelectorActivity.finishWith when it puts the list into
        // the result.
        const val EXTRA_RESULT_SELECTION = "extra_result_media"

        @JvmStatic
        fun create(activity: Activity): PictureSelector = PictureSelector(activity)

        /** The items PictureSelectorActivity put into its result; empty when none. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun obtainMultipleResult(data: Intent?): MutableList<LocalMedia> {
            // The safe cast gives null when there is no intent, no extra, or an extra of another
            // type, and all three cases end as a new empty list.
            val list = data?.getSerializableExtra(EXTRA_RESULT_SELECTION) as? ArrayList<LocalMedia>
            return list ?: ArrayList()
        }
    }
}

/**
 * The options of one picking; forResult starts PictureSelectorActivity with them.
 */
class PictureSelectionModel internal constructor(
    private val activityRef: WeakReference<Activity>,
    private val chooseMode: Int
) {
    /**
     * By default several items can be picked, up to 9, with no cropping and a 1:1 aspect ratio.
     */
    private var selectionMode = 2
    private var maxSelectNum = 9
    private var camera = true
    private var enableCrop = false
    private var singleDirectReturn = false
    private var gif = false
    private var withVideoImage = false
    private var androidQTransform = false
    private var stickerChosen = false
    private var zoomAnim = true
    private var maxSelectEnabledMask = false
    private var aspectRatioX = 1
    private var aspectRatioY = 1
    private var engine: GlideEngine? = null

    fun imageEngine(engine: GlideEngine) = apply { this.engine = engine }

    /** 1 picks one item, 2 several. */
    fun selectionMode(mode: Int) = apply { selectionMode = mode }

    fun maxSelectNum(num: Int) = apply { maxSelectNum = num }

    fun isCamera(enable: Boolean) = apply { camera = enable }

    fun isEnableCrop(enable: Boolean) = apply { enableCrop = enable }

    fun isSingleDirectReturn(enable: Boolean) = apply { singleDirectReturn = enable }

    fun isGif(enable: Boolean) = apply { gif = enable }

    fun isWithVideoImage(enable: Boolean) = apply { withVideoImage = enable }

    fun isAndroidQTransform(enable: Boolean) = apply { androidQTransform = enable }

    fun isStickerChosen(enable: Boolean) = apply { stickerChosen = enable }

    fun isZoomAnim(enable: Boolean) = apply { zoomAnim = enable }

    fun isMaxSelectEnabledMask(enable: Boolean) = apply { maxSelectEnabledMask = enable }

    fun withAspectRatio(x: Int, y: Int) = apply {
        aspectRatioX = x
        aspectRatioY = y
    }

    /** The picked items go to [listener]; picking nothing calls its onCancel. */
    fun forResult(listener: OnResultCallbackListener<LocalMedia>) {
        val activity = activityRef.get() ?: return
        // The listener passes to the activity through a static field, which the activity takes
        // over and clears in onCreate. Starting a second picking before the first activity is
        // created replaces the first listener.
        PictureSelectorActivity.resultListener = listener
        activity.startActivity(buildIntent(activity))
    }

    /** The picked items come back to the activity's onActivityResult under [requestCode]. */
    fun forResult(requestCode: Int) {
        val activity = activityRef.get() ?: return
        // Clears any leftover listener so this picking reports only through the activity result.
        PictureSelectorActivity.resultListener = null
        activity.startActivityForResult(buildIntent(activity), requestCode)
    }

    /**
     * The peer id travels in the intent and is copied back into the result intent under
     * EXTRA_PEER_ID, so the caller can tell which peer the picks belong to.
     */
    fun forResult(requestCode: Int, peerId: Int) {
        val activity = activityRef.get() ?: return
        PictureSelectorActivity.resultListener = null
        activity.startActivityForResult(
            buildIntent(activity).putExtra(PictureSelectorActivity.EXTRA_PEER_ID, peerId),
            requestCode
        )
    }

    /**
     * Example: with the defaults (mode 2, limit 9) EXTRA_MULTIPLE is true and EXTRA_MAX is 9. With
     * mode 1, or a limit of 1, EXTRA_MULTIPLE is false and EXTRA_MAX is 1. Choosing stickers turns
     * GIFs on, and chooseMode ofAll turns videos on.
     */
    private fun buildIntent(activity: Activity): Intent {
        // Several selections are allowed unless the mode is single or the limit is one.
        val multiple = selectionMode != 1 && maxSelectNum > 1
        return Intent(activity, PictureSelectorActivity::class.java)
            .putExtra(PictureSelectorActivity.EXTRA_CHOOSE_MODE, chooseMode)
            .putExtra(PictureSelectorActivity.EXTRA_MULTIPLE, multiple)
            .putExtra(PictureSelectorActivity.EXTRA_MAX, if (multiple) maxSelectNum else 1)
            .putExtra(PictureSelectorActivity.EXTRA_CROP, enableCrop)
            .putExtra(PictureSelectorActivity.EXTRA_GIF, gif || stickerChosen)
            .putExtra(PictureSelectorActivity.EXTRA_WITH_VIDEO, withVideoImage || chooseMode == PictureMimeType.ofAll())
            .putExtra(PictureSelectorActivity.EXTRA_ASPECT_X, aspectRatioX)
            .putExtra(PictureSelectorActivity.EXTRA_ASPECT_Y, aspectRatioY)
    }
}
