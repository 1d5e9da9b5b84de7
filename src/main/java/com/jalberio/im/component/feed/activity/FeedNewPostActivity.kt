/*
 * Hosts the screen for writing a new feed post, passing its setup, activity results and permission
 * follow-ups to helper objects. The activity mainly holds public view references and draft state
 * (mode, attached image, file, location, contact) that the helpers can read and write. onCreate
 * inflates the layout and then calls initHelper.init, so the helper runs against a laid-out
 * activity. When the screen is destroyed, the image viewer cache entry it uses is cleared.
 */
package com.jalberio.im.component.feed.activity

import com.jalberio.im.component.chat.data.Contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView

import app.res2.ColorIds
import app.res2.LayoutRes2

import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.feed.helper.FeedNewPostAudioHelper
import com.jalberio.im.component.feed.helper.FeedNewPostClickHelper
import com.jalberio.im.component.feed.helper.FeedNewPostInitHelper
import com.jalberio.im.component.feed.helper.NewPostKeyboardHelper
import com.jalberio.im.component.feed.view.FolderPopupWindow
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.showToastMessage
import com.jalberio.im.component.utils.keyboard.MeasureRelativeLayout
import com.jalberio.im.core.BaseActivity

import statusbar.StatusBarUtils

import de.hdodenhof.circleimageview.CircleImageView

class FeedNewPostActivity : BaseActivity() {

    companion object {
        /**
         * Callers without a community get -1, which is stored in the Intent as
         * "intent_community_id" together with any real id, so the reader must treat -1 as "no
         * community".
         */
        fun launch(activity: BaseActivity, communityId: Int = -1) {
            Intent(activity, FeedNewPostActivity::class.java).apply {
                putExtra("intent_community_id", communityId)
            }.also {
                activity.startActivity(it)
            }
        }
    }

    /**
     * No line in this class assigns these lateinit views or helpers; they are public so other code
     * can set them, and reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var overlap: View
    lateinit var overlapRecyclerView: RecyclerView
    lateinit var overlapBack: View
    lateinit var overlapNext: TextView
    lateinit var selectHint: View
    lateinit var touchBlocker: View

    lateinit var root: MeasureRelativeLayout
    lateinit var back: View
    lateinit var post: TextView
    lateinit var avatar: CircleImageView
    lateinit var postEdit: EditText
    lateinit var voiceContainer: View
    lateinit var voiceClose: View
    lateinit var voiceBar: View
    lateinit var voicePlayIcon: ImageView
    lateinit var voiceDuration: TextView
    lateinit var mediaContainer: View
    lateinit var videoPlayContainer: View
    lateinit var photo: ImageView
    lateinit var videoPlayGradient: View
    lateinit var videoDuration: TextView
    lateinit var gifTag: View
    lateinit var photoClose: View
    lateinit var musicContainer: View
    lateinit var musicIcon: ImageView
    lateinit var musicName: TextView
    lateinit var musicSize: TextView
    lateinit var musicClose: View
    lateinit var filesContainer: View
    lateinit var filesContainerClose: View
    lateinit var filesCardView: CardView
    lateinit var filesIcon: ImageView
    lateinit var filesName: TextView
    lateinit var titleText: TextView
    lateinit var titleContainer: View
    lateinit var titleArrow: ImageView
    lateinit var locationText: TextView
    lateinit var locationContainer: View
    lateinit var cameraEntrance: View
    lateinit var cameraEntranceIcon: View
    lateinit var albumEntrance: View
    lateinit var albumEntranceIcon: View
    lateinit var filesEntrance: View
    lateinit var filesEntranceIcon: View
    lateinit var locationEntrance: View
    lateinit var locationEntranceIcon: View
    lateinit var voiceEntrance: View
    lateinit var voiceEntranceIcon: View

    /**
     * Built during construction with this activity as its argument, before onCreate runs, so its
     * constructor must not touch views or the window yet.
     */
    val initHelper = FeedNewPostInitHelper(this)
    lateinit var clickHelper: FeedNewPostClickHelper
    lateinit var audioHelper: FeedNewPostAudioHelper
    lateinit var keyboardHelper: NewPostKeyboardHelper

    /**
     * These start as -1, 0, 0 and nulls, and nothing in this class changes them; other code that
     * shares the activity sets them.
     */
    var mode = -1
    var startTime = 0L
    var flag = 0
    var imgData: ComplexImgData? = null
    var feedDataFile: FeedDataFile? = null
    var locationData: ComplexLocationData? = null
    var contentSpaceItemData: Contact? = null
    lateinit var feedPop: FolderPopupWindow
    var isKeyboardActive = false
    lateinit var voicePanel: AudioRecordView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The superclass handles the result first, then every request code and result, including
        // cancelled ones, is handed unchanged to initHelper to sort out.
        initHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_new_post)
        // The layout must be set before init runs, because init comes after setContentView and
        // view lookups made before it would find nothing.
        initHelper.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the "key_single" cache entry is cleared, and only when the activity is destroyed.
        ViewerCache.clearCache("key_single")
    }

    /**
     * Each denied request code gets its own toast: 1 is the general camera request, 2 the album
     * and 4 audio; any other code shows nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        when (requestCode) {
            1 -> {
                showToastMessage("Permissions Needed")
            }
            2 -> {
                showToastMessage("Needs Album Permission")
            }
            4 -> {
                showToastMessage("Needs Audio Permission")
            }
        }
    }

    /**
     * Only codes 1 and 2 lead to further work here, so a grant for code 4 does nothing in this
     * class.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            1 -> {
                // The camera check runs again only when this callback's list holds both
                // RECORD_AUDIO and CAMERA; for example, a grant of CAMERA alone skips it.
                if (perms.contains("android.permission.RECORD_AUDIO") && perms.contains("android.permission.CAMERA")) {
                    initHelper.checkCameraPermission()
                }
            }
            2 -> {
                initHelper.openAlbum()
            }
        }
    }

    override fun setStatusBar() {
        // On the insets-controller path only the status bar icon tone is set, dark icons in light
        // mode; the other path also colours the status bar and navigation bar.
        if (ExtensionRunner.shouldUseInsetsController()) {
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.isAppearanceLightStatusBars = !ThemeUtils.isDarkMode()
        } else {
            // The last argument is true in light mode, matching the light-status-bar flag used on
            // the other path.
            StatusBarUtils.setStatusBarColor(this, ThemeUtils.getColor(ColorIds.status_bg_color), !ThemeUtils.isDarkMode())
            window.navigationBarColor = DialogWindowUtils.getBottomNavigationColor()
        }
    }


}
