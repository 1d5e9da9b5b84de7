/*
 * ChatActivity is the screen for one conversation: it holds that conversation's state in plain
 * fields and hands most work to helper objects. initHelper does the setup, through coldFire on
 * creation and hotFire when an existing instance gets a new intent. Back presses go to the adapter
 * first, and activity and permission results go to fileHelper. The lateinit helpers, adapter
 * included, must be assigned before onBackPressed, onActivityResult or onDestroy run, or Kotlin
 * throws UninitializedPropertyAccessException. The companion builds the intents that open this
 * screen, putting the conversation in "intent_peer_*" extras and choosing task flags for each
 * entry path.
 */
package com.jalberio.im.component.message.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import androidx.activity.viewModels
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.badge.Badge
import com.jalberio.im.component.download.model.DownloadsViewModel
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageViewModel
import com.jalberio.im.component.personal.model.PersonalViewModel
import com.jalberio.im.component.sticker.viewmodel.StickerViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.core.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import imageviewer.ViewerViewModel
import app.binding.ChatActivityBinding
import app.res2.StringResourceIds
import pub.devrel.easypermissions.EasyPermissions

@AndroidEntryPoint
class ChatActivity : Hilt_ChatActivity() {
    /**
     * Inflated through the activity's layoutInflater on first access, not at construction, so
     * nothing is inflated until something reads binding.
     */
    val binding: ChatActivityBinding by lazy { inflateBinding(this@ChatActivity) }

    /**
     * Each of these view models is scoped to this activity and created on first access, so it
     * survives configuration changes.
     */
    val model: MessageViewModel by viewModels()
    val stickerModel: StickerViewModel by viewModels()
    val imageViewerModel: ViewerViewModel by viewModels()
    internal val downloadViewModel: DownloadsViewModel by viewModels()
    val personalViewModel: PersonalViewModel by viewModels()
    lateinit var adapter: MessageAdapter
    lateinit var linkPreviewHelper: ChatLinkPreviewHelper
    val imageViewerMessages = arrayListOf<Message>()
    val imageViewerSingleQuoteMessages = arrayListOf<Message>()

    lateinit var scrollHelper: ChatScrollHelper
    lateinit var communityHelper: ChatSpaceCommunityHelper
    lateinit var keyboardHelper: ChatKeyboardHelper
    lateinit var audioHelper: ChatAudioHelper
    lateinit var statusHelper: ChatStatusHelper
    lateinit var payHelper: ChatPayHelper
    lateinit var popHelper: ChatPopHelper
    lateinit var bgHelper: ChatBgHelper
    lateinit var countdownHelper: ChatCountdownHelper
    lateinit var fileHelper: ChatFileHelper
    lateinit var quoteHelper: ChatQuoteHelper
    lateinit var mltBubbleHelper: ChatMltBubbleHelper
    lateinit var hvsBubbleHelper: ChatHvsBubbleHelper
    lateinit var clickHelper: ChatClickHelper
    lateinit var flowHelper: ChatFlowHelper
    /**
     * Built eagerly while the activity is constructed, before onCreate, so at that moment none of
     * the lateinit helpers above are assigned yet.
     */
    val initHelper = ChatInitHelper(this)

    var fromPeerId: Int = -1
    /**
     * -1 is the default when no peer is set; startMessage compares this field with the target peer
     * to decide which running chats to finish or bring forward.
     */
    var peerId: Int = -1
    var contactName: String? = ""
    var displayName: String? = ""
    var contactDisplayName: String = ""
    var countdown: Int = 0
    var contact: Contact? = null
    var isSpaceConversation = false
    var mentionGroupHelper: ChatGroupMentionHelper? = null
    var mentionSpaceHelper: ChatSpaceMentionHelper? = null
    var isSpaceOwner = false
    var isFirstLoad = true
    /**
     * Read by performDownloadImage and performDownloadGifImage; a null or empty value makes both
     * do nothing.
     */
    var imageOffload: String? = null
    lateinit var titleBadge: Badge
    var backPressedToMain = false
    var intentFromRoute = false
    var isMultiChosenMode = false
    var isChatBlockMode = false;
    var groupSize: Int = 0
    var isGroupConversation = false
    var isGroupDismissed = false
    var isSpaceDismissed = false
    var isKeyboardActive = false

    var fromCommunityCreate = false

    var fromGreeting = false

    /**
     * On every ACTION_DOWN, posts true on "event_dismiss_all_text_pop" with a 120 ms delay, then
     * dispatches the event normally; the touch itself is never consumed here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            LiveEventBus.get("event_dismiss_all_text_pop", Boolean::class.javaObjectType)
                .postDelay(true, 120L)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Adds nothing to the base behaviour; it only calls super.
     */
    override fun onActivityForeground() {
        super.onActivityForeground()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code; fileHelper decides which codes it
        // handles.
        fileHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The adapter gets the first chance; if it returns true the press is consumed and the
        // activity stays open.
        if (!adapter.handleBackPressed()) {
            if (fromCommunityCreate) {
                // Posted with no delay before the activity finishes, but only when the screen was
                // opened with fromCommunityCreate set.
                LiveEventBus.get("event_community_fragment_switch_to_yours", Boolean::class.javaObjectType).postDelay(true, 0L)
            }
            super.onBackPressed()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All first-time setup happens in coldFire, after super.onCreate has restored the base
        // state.
        initHelper.coldFire()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released after the base teardown, and the image viewer cache entry stored
        // under "key_messages" is cleared.
        adapter.release()
        ViewerCache.clearCache("key_messages")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reached when a running instance is reused, for example through REORDER_TO_FRONT or
        // CLEAR_TOP with SINGLE_TOP from the companion starters; hotFire applies the new intent to
        // it.
        initHelper.hotFire(intent)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Only request codes 1, 2 and 4 show the toast; other codes are denied silently.
        if (requestCode == 1 || requestCode == 2 || requestCode == 4) {
            showToast(getString(StringResourceIds.PERMISSIONS_REQUIRED))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Code 1 opens the camera only when both RECORD_AUDIO and CAMERA are in the granted list;
        // if only one was granted, nothing happens. Code 4 has no action on grant.
        if (requestCode == 1) {
            if (perms.contains(Manifest.permission.RECORD_AUDIO)
                && perms.contains(Manifest.permission.CAMERA)) {
                fileHelper.startCamera()
            }
        } else if (requestCode == 2) {
            fileHelper.accessPhotos()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The raw result goes both to the base class and to EasyPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun performDownloadGifImage() {
        // TextUtils.isEmpty returns true for both null and "", so the !! below is reached only
        // with a non-empty string.
        if (!TextUtils.isEmpty(this@ChatActivity.imageOffload)) {
            model.downloadMsgGifImageToGallery(this@ChatActivity.imageOffload!!)
        }
    }

    override fun performDownloadImage() {
        if (!TextUtils.isEmpty(this@ChatActivity.imageOffload)) {
            model.downloadMsgImageToGallery(this@ChatActivity.imageOffload!!)
        }
    }

    companion object {
        /**
         * Used only by the lazy binding property.
         */
        private fun inflateBinding(activity: ChatActivity): ChatActivityBinding {
            return ChatActivityBinding.inflate(activity.layoutInflater)
        }

        /**
         * Opens a group community chat that is marked to go back to the main screen, then finishes
         * the caller with its transition, so pressing back in the chat cannot return to the
         * caller.
         */
        fun startFromCommunityCreate(
            context: BaseActivity,
            peer: Int = -1,
            name: String? = "",
            displayName: String? = "",
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("intent_peer_id", peer)
            intent.putExtra("intent_peer_name", name)
            intent.putExtra("intent_peer_display_name", displayName)
            intent.putExtra("intent_peer_is_group", true)
            intent.putExtra("intent_peer_is_community", true)
            intent.putExtra("intent_back_pressed_to_main", true)
            intent.putExtra("intent_from_community_create", true)
            context.startActivity(intent)
            context.finishAfterTransition()
        }

        /**
         * Main entry point. For a notification it also cleans up the running activities; in both
         * paths it reuses an existing chat for the same peer instead of stacking a new one.
         */
        fun startMessage(
            context: Context,
            peer: Int = -1,
            name: String? = "",
            displayName: String? = "",
            isGroupConversation: Boolean = false,
            fromRoute: Boolean = false,
            fromNoti: Boolean = false,
            isSpaceConversation: Boolean = false,
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("intent_peer_id", peer)
            intent.putExtra("intent_peer_name", name)
            intent.putExtra("intent_peer_display_name", displayName)
            intent.putExtra("intent_peer_is_group", isGroupConversation)
            intent.putExtra("intent_from_route", fromRoute)
            intent.putExtra("intent_from_notification", fromNoti)
            intent.putExtra("intent_peer_is_community", isSpaceConversation)
            if (fromNoti) {
                // Example: chats for peers 5 and 7 are running and a notification arrives for 7.
                // Chat 5 is finished, and the continue skips the reorder check. Any episode player
                // is also finished. Chat 7 adds REORDER_TO_FRONT, so it comes forward and receives
                // onNewIntent.
                for (act in AppStatusManager.activities) {
                    if (act is WmEpisodePlayerActivity) {
                        act.finish()
                    } else if (act is ChatActivity && act.peerId != peer) {
                        act.finish()
                        continue
                    } else if (act is BaseActivity) {
                        // In any other BaseActivity, a full-screen image viewer is dismissed, but
                        // only if it is visible.
                        act.fm.fragments.firstOrNull { it is FullScreenImageViewerDialogFragment }
                            ?.takeIf { it.isVisible }
                            ?.let {
                                (act.fm.fragments.firstOrNull { it is FullScreenImageViewerDialogFragment } as? FullScreenImageViewerDialogFragment)?.dismissAllowingStateLoss()
                            }
                    }

                    if (act is ChatActivity && act.peerId == peer) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                }
            } else {
                // Outside the notification path nothing is finished; a matching chat is only
                // brought to the front.
                for (act in AppStatusManager.activities) {
                    if (act is ChatActivity && act.peerId == peer) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                }
            }
            context.startActivity(intent)
        }

        /**
         * CLEAR_TASK together with NEW_TASK clears the whole task, so the new chat becomes its
         * root. Only the id and names are passed, so the group and community extras are absent.
         * needAnim is cleared before the caller is started and finished.
         */
        fun startMessageClearLastStack(
            context: BaseActivity,
            peer: Int = -1,
            name: String = "",
            displayName: String = "",
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("intent_peer_id", peer)
            intent.putExtra("intent_peer_name", name)
            intent.putExtra("intent_peer_display_name", displayName)
            context.needAnim = false
            context.startActivity(intent)
            context.finish()
        }

        /**
         * With CLEAR_TOP and SINGLE_TOP, if a ChatActivity is already in the task, the activities
         * above it are removed and it receives onNewIntent instead of a new instance being
         * created. The caller is then finished without animation.
         */
        fun startMessageClearTop(
            context: BaseActivity,
            peer: Int? = -1,
            name: String? = "",
            displayName: String = "",
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("intent_peer_id", peer)
            intent.putExtra("intent_peer_name", name)
            intent.putExtra("intent_peer_display_name", displayName)
            context.needAnim = false
            context.startActivity(intent)
            context.finish()
        }

        /**
         * The previous conversation goes into "intent_peer_last_conversation". NEW_TASK is added
         * only when fromPeer equals peer. With the defaults, -1 and -1, the flag is added; with
         * fromPeer 3 and peer 8 it is not.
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
            isCommunity: Boolean = false,
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("intent_peer_id", peer)
            intent.putExtra("intent_peer_name", name)
            intent.putExtra("intent_peer_display_name", displayName)
            intent.putExtra("intent_peer_is_group", isGroup)
            intent.putExtra("intent_from_route", fromRoute)
            intent.putExtra("intent_from_notification", fromNoti)
            intent.putExtra("intent_peer_is_community", isCommunity)
            intent.putExtra("intent_peer_last_conversation", fromPeer)
            if (fromPeer == peer) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
