/*
 * Runs a chat conversation screen for one peer, group or community whose work is spread over
 * helper objects that each receive this activity and share its public view fields and conversation
 * state. onCreate hands setup to initHelper.coldFire, and onNewIntent hands a reused instance to
 * hotFire. The lifecycle callbacks stop and reload GIF playback on the adapter and hide the input
 * view. Permission results pass through EasyPermissions into fileHelper actions or toasts. The
 * companion functions pack the peer details into intent extras and pick task flags before starting
 * the screen.
 */
package com.jalberio.im.component.message

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.badge.Badge
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableLayout
import com.jalberio.im.component.download.model.DownloadsViewModel
import com.jalberio.im.component.image.viewer.TransitionViewsRef
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.audio.MessageAudioHelper
import com.jalberio.im.component.message.bg.MessageBgHelper
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.file.MessageFileHelper
import com.jalberio.im.component.message.mention.MentionContactListAdapter
import com.jalberio.im.component.message.model.MessageViewModel
import com.jalberio.im.component.message.view.MessageClickHelper
import com.jalberio.im.component.message.view.MessageInputView
import com.jalberio.im.component.message.view.MessageKeyboardHelper
import com.jalberio.im.component.message.view.MessageMentionHelper
import com.jalberio.im.component.message.view.MessagePopHelper
import com.jalberio.im.component.message.view.MessageRecyclerView
import com.jalberio.im.component.message.view.MessageSpaceCommunityHelper
import com.jalberio.im.component.message.view.MessageViewInitHelper
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.personal.model.PersonalViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.keyboard.MeasureRelativeLayout
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.imageviewer.ImageViewerActionViewModel
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

class MessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHelper.coldFire()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Android does not replace the stored intent unless setIntent is called, so getIntent
        // still returns the launching intent and only hotFire sees the new one, which may be null.
        initHelper.hotFire(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch-down closes open text popups shortly after
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // The event is only observed here, not consumed, so the same touch still reaches the
            // views through super below.
            LiveEventBus.get("event_dismiss_all_text_pop", Boolean::class.java).postDelay(true, 120)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        Timber.d("MessageActivity onResume")
        // GIFs stopped in onPause are reloaded here, so the two adapter calls pair up across every
        // pause and resume cycle.
        adapter.reloadGifFromCache()
        input.clearInputFocus()
        if (!MessageHolders.isMultiChosenMode()) adapter.resetItem()
    }

    override fun onStop() {
        super.onStop()
        Timber.d("MessageActivity onStop")
        input.hideAll()
    }

    override fun onPause() {
        super.onPause()
        adapter.stopAllGif()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.release()
        // The key must match the one the transition views were registered under, or that reference
        // stays held after this screen is gone.
        TransitionViewsRef.releaseTransitionViewRef("key_messages")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded without checking requestCode, so fileHelper must ignore codes
        // it did not start itself.
        fileHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun performDownloadGifImage() {
        // imageOffload is filled elsewhere, and both a null and an empty value skip the download
        // without any message to the user.
        imageOffload?.let {
            if (!TextUtils.isEmpty(it))
                model.downloadMsgGifImageToGallery(it)
        }
    }

    override fun performDownloadImage() {
        imageOffload?.let {
            if (!TextUtils.isEmpty(it))
                model.downloadMsgImageToGallery(it)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what makes the onPermissionsGranted and
        // onPermissionsDenied callbacks below fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // For code 1 the camera starts only when both permissions arrive in the same grant. For
        // example, granting CAMERA alone does nothing. Code 4 has no grant branch here.
        when (requestCode) {
            2 -> fileHelper.accessPhotos()
            1 -> {
                if (perms.contains(Manifest.permission.RECORD_AUDIO) &&
                    perms.contains(Manifest.permission.CAMERA)
                ) fileHelper.startCamera()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Any request code other than 1, 2 or 4 is denied silently.
        when (requestCode) {
            4 -> toast("Needs Audio Permission")
            2 -> toast("Needs Album Permission")
            1 -> toast("Permissions Needed")
        }
    }

    /**
     * Builds a confirm dialog whose positive button opens this app's system details page through a
     * package URI. Both buttons close the dialog by finding it under tag "0", the same tag it is
     * shown with through showOnce.
     */
    private fun showGotoSettingDialog() {
        val textPositive = getString(StringResourceIds.CONFORMED_BUTTON)
        val color = getColor(ColorIds.blue_common)
        val listener = View.OnClickListener {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
            val fr = supportFragmentManager.findFragmentByTag("0")
            (fr as DialogFragment).dismiss()
        }
        val listenerCancel = View.OnClickListener {
            val fr = supportFragmentManager.findFragmentByTag("0")
            (fr as DialogFragment).dismiss()

        }

        val dialog = TextConfirmedDialog(
            "Permission were closed in settings. Go to settings and open?",
            textPositive,
            color,
            listener,
            positiveCancel = listenerCancel,
            isCancelOutSide = false
        )
        dialog.isCancelable = true
        showOnce(dialog, supportFragmentManager, "0")
    }

    override fun onBackPressed() {
        // The adapter gets the first chance at the back press. Only when it returns false does the
        // screen post the community switch event, when it was opened from community creation, and
        // then finish through super.
        if (!adapter.handleBackPressed()) {
            if (fromCommunityCreate)
                LiveEventBus.get("event_community_fragment_switch_to_yours", Boolean::class.java)
                    .postDelay(true, 0)
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Stores fromPeer as the last conversation extra. NEW_TASK is added only when fromPeer
         * equals peer: the defaults of -1 and -1 add it, while fromPeer 5 with peer 7 does not.
         */
        fun startMessageInTask(
            context: Context,
            fromPeer: Int = -1,
            peer: Int = -1,
            name: String? = "",
            displayName: String? = "",
            isGroup: Boolean = false,
            fromRoute: Boolean = false,
            fromNoti: Boolean = false,
            isCommunity: Boolean = false
        ) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.apply {
                putExtra("intent_peer_id", peer)
                putExtra("intent_peer_name", name)
                putExtra("intent_peer_display_name", displayName)
                putExtra("intent_peer_is_group", isGroup)
                putExtra("intent_from_route", fromRoute)
                putExtra("intent_from_notification", fromNoti)
                putExtra("intent_peer_is_community", isCommunity)
                putExtra("intent_peer_last_conversation", fromPeer)
                if (fromPeer == peer)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Scans the live activities for a MessageActivity already showing this peerId. If one is
         * found, REORDER_TO_FRONT brings that instance forward, where onNewIntent receives the
         * extras. Unlike startMessageInTask, no last-conversation extra is written.
         */
        fun startMessage(
            context: Context,
            peer: Int = -1,
            name: String? = "",
            displayName: String? = "",
            isGroup: Boolean = false,
            fromRoute: Boolean = false,
            fromNoti: Boolean = false,
            isCommunity: Boolean = false
        ) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.apply {
                putExtra("intent_peer_id", peer)
                putExtra("intent_peer_name", name)
                putExtra("intent_peer_display_name", displayName)
                putExtra("intent_peer_is_group", isGroup)
                putExtra("intent_from_route", fromRoute)
                putExtra("intent_from_notification", fromNoti)
                putExtra("intent_peer_is_community", isCommunity)
                AppStatusManager.activities.forEach {
                    if (it is MessageActivity && it.peerId == peer)
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
            }
            context.startActivity(intent)
        }

        /**
         * CLEAR_TASK with NEW_TASK removes the existing task, so the new screen starts a fresh
         * one. Only the id and the two names are passed, and the caller's animation is switched
         * off before it finishes.
         */
        fun startMessageClearLastStack(
            context: BaseActivity,
            peer: Int = -1,
            name: String = "",
            displayName: String = ""
        ) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("intent_peer_id", peer)
                putExtra("intent_peer_name", name)
                putExtra("intent_peer_display_name", displayName)
            }
            context.setNeedAnim(false)
            context.startActivity(intent)
            context.finish()
        }

        /**
         * Forces the group and community extras to true and marks the origin, so onBackPressed can
         * later post the switch event. The caller finishes after its transition.
         */
        fun startFromCommunityCreate(
            context: BaseActivity,
            peer: Int = -1,
            name: String? = "",
            displayName: String? = ""
        ) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.apply {
                putExtra("intent_peer_id", peer)
                putExtra("intent_peer_name", name)
                putExtra("intent_peer_display_name", displayName)
                putExtra("intent_peer_is_group", true)
                putExtra("intent_peer_is_community", true)
                putExtra("intent_back_pressed_to_main", true)
                putExtra("intent_from_community_create", true)
            }
            context.startActivity(intent)
            context.finishAfterTransition()
        }
    }


    /**
     * Each model is scoped to this activity and created lazily on first access, so helpers share
     * one instance per screen.
     */
    val model: MessageViewModel by viewModels()
    val imageViewerModel: ImageViewerActionViewModel by viewModels()
    val downloadViewModel: DownloadsViewModel by viewModels()
    val personalViewModel: PersonalViewModel by viewModels()

    lateinit var back: View
    lateinit var cancel: View
    lateinit var setting: View
    lateinit var call: View
    lateinit var adapter: MessageAdapter
    lateinit var title: TextView
    lateinit var titleBadge: Badge

    lateinit var list: MessageRecyclerView
    lateinit var root: MeasureRelativeLayout
    lateinit var swipe: SwipeRefreshLayout

    lateinit var background: ImageView
    /**
     * Background image height and path are kept here for bgHelper, with 0 and null meaning that
     * nothing has been set yet.
     */
    var backgroundHeight: Int = 0
    var backgroundPath: String? = null
    lateinit var mentionPop: PopupWindow
    lateinit var mentionPopClose: View
    lateinit var mentionContactList: IndexableLayout
    lateinit var mentionContactListAdapter: MentionContactListAdapter
    lateinit var input: MessageInputView

    /**
     * Messages handed to the image viewer are collected in this shared list.
     */
    val imageViewerMessages: ArrayList<Message> = ArrayList()

    /**
     * Holds the target for performDownloadImage and performDownloadGifImage, where null or empty
     * means there is nothing to save.
     */
    var imageOffload: String? = null

    /**
     * Helpers are built during field initialization, before onCreate runs, and each receives this
     * activity rather than individual views.
     */
    val initHelper = MessageViewInitHelper(this)
    val bgHelper = MessageBgHelper(this)
    val popHelper = MessagePopHelper(this)

    val audioHelper = MessageAudioHelper(this)
    val keyboardHelper = MessageKeyboardHelper(this)

    val clickHelper = MessageClickHelper(this)
    val fileHelper = MessageFileHelper(this)

    val mentionHelper = MessageMentionHelper(this)
    val communityHelper = MessageSpaceCommunityHelper(this)

    /**
     * Set from outside this file and read by the helpers through the activity.
     */
    var isKeyboardActive = false
    var backPressedToMain: Boolean = false

    var fromPeerId: Int = -1
    /**
     * startMessage compares this field when looking for a running instance, and its default of -1
     * matches the default peer argument.
     */
    var peerId: Int = -1
    var contactName: String? = ""
    var displayName: String? = ""
    var contactDisplayName = ""
    var isGroup = false
    var isGroupDismissed = false
    var groupSize: Int = 0
    var isFirstLoad = true

    var isCommunity = false
    var isCommunityDismissed = false

    var intentFromRoute = false
    /**
     * Read in onBackPressed to decide whether the community switch event is posted.
     */
    var fromCommunityCreate = false
    var fromGreeting = false

    /**
     * Views of the multi-select processing bar are assigned later, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mltProcessing: View
    lateinit var mltDelete: View
    lateinit var mltDeleteConfirm: View
    lateinit var mltProcessFile: TextView
    lateinit var mltProcessDetail: TextView
    lateinit var mltRemove: View
    lateinit var mltBack: View
    lateinit var mltRemoveFile: TextView
    lateinit var mltBubble: View
}
