/*
 * ProfileActivity is a profile page for a peer, a group member, a shared link, a greeting or an
 * id, and it hands all of its setup to ProfileInitHelper: onCreate calls initAll and onNewIntent
 * forwards the new intent. The view and state fields are public vars, so the helper, which is
 * built with this activity, can reach them. The companion starters each build an Intent with an
 * "intent_from" code and the extras that fit their case: 2 for a link, 3 for a greeting, 6 for an
 * id, 7 for a uri, or the caller's own code. Only the link starter does any work first: it fetches
 * the link's expiry before it opens the page.
 */
package com.jalberio.im.component.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import logging.Logger
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.textview.UidView
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.profile.helper.ProfileInitHelper
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.universe.view.SpaceAvatarBar
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.voip.view.RtcProfileCallButton
import com.jalberio.im.component.voip.view.RtcProfileMessageButton
import com.jalberio.im.core.BaseActivity
import imageviewer.ViewerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.AppConstants
import java.lang.ref.WeakReference
import wm.widget.ScrollViewIntercepted

class ProfileActivity: BaseActivity() {
    /**
     * Both view models come from viewModels(), which creates them lazily on first access and
     * scopes them to this activity.
     */
    val viewModel: ProfileViewModel by viewModels()
    val imageViewerModel: ViewerViewModel by viewModels()
    /**
     * The helper is built while the activity itself is being constructed, before onCreate, so it
     * receives the activity before any view or intent data exists.
     */
    val initHelper = ProfileInitHelper(this)

    /**
     * Each lateinit view must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException, so nothing may touch these before the helper's setup
     * has run.
     */
    lateinit var back: View
    lateinit var avatar: ImageView
    lateinit var nameAndGender: NameGenderNewView
    lateinit var qr: View
    lateinit var location: TextView
    lateinit var locationGroup: Group
    lateinit var addingDeniedTip: TextView
    lateinit var button: RtcProfileMessageButton
    lateinit var call: RtcProfileCallButton
    lateinit var relation: TextView
    lateinit var original: TextView
    lateinit var relationHeader: TextView
    lateinit var scrollView: ScrollViewIntercepted
    lateinit var main: ViewGroup
    lateinit var originalNameHeader: TextView
    lateinit var protectedContainer: View
    lateinit var protectToggle: ToggleButton
    lateinit var originalContainerBarLine: View
    lateinit var addBy: TextView
    lateinit var greetingsContainer: View
    lateinit var greetingList: RecyclerView
    lateinit var spaceAvatarList: SpaceAvatarBar
    lateinit var spaceAvatarsBarContainer: View
    lateinit var barsContainer: View
    lateinit var inviteBar: CommonBarView
    lateinit var inviteBarLine: View
    lateinit var setting: View
    lateinit var addressBar: CommonBarView
    lateinit var relationContainer: View
    lateinit var addressBarLine: View
    lateinit var originalContainer: View
    lateinit var disMsgBar: View
    lateinit var disMsgBarDesc: TextView
    lateinit var disMsgLine: View
    lateinit var clearHistory: CommonBarView
    lateinit var clearBarLine: View
    lateinit var backgroundBar: View
    lateinit var backgroundThumb: ImageView
    lateinit var blockSomeone: ToggleButton
    lateinit var card: UidView
    lateinit var blockSomeoneContainer: View
    lateinit var mute: ToggleButton
    lateinit var muteContainer: View
    lateinit var buttonContainer: View
    lateinit var connectButton: View
    lateinit var messageLayout: View
    lateinit var bottomLayout: View
    lateinit var footerLayout: View
    lateinit var mediaContainer: View
    lateinit var descriptionText: TextView
    lateinit var descriptionGroup: View

    /**
     * This holds the entry code that the starters put under "intent_from", and -1 means none was
     * set.
     */
    var from = -1
    var intentFromRoute = false
    var contact: Contact? = null
    var imageBytes: ByteArray? = null

    /**
     * The value -1 stands for no peer, and isPeerRestricted only counts ids above zero.
     */
    var peerId = -1 // peer id
    var groupId = -1
    var communityId = -1
    var showSetting = true
    var timestamp = 0L
    var peerName = ""
    /**
     * The dialog is held weakly, so this reference alone does not keep a ConnectDialog alive.
     */
    var weakSelf: WeakReference<ConnectDialog>? = null
    var remark: String = ""
    var link: String = ""
    var uid: String = ""
    var greetingBase64: String = ""
    var avatarUrl: String? = null
    /** The name the contact or profile carries (profileName) and the account's own name (realName). */
    var profileName: String = ""
    var realName: String = ""
    /** The add/connect footer shows only where the page was opened to add someone. */
    var isFooterEnabled = false

    /**
     * The activity finishes directly instead of running the base class's back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHelper.initAll()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initHelper.onNewIntent(intent)
    }

    /**
     * Only request code 2 gets a toast when permission is denied, and a denial for any other code
     * passes silently.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            2 -> showToast(
                "Permissions needed to access photos")
        }
    }

    /**
     * Code 1 resumes the photo pick in the bars helper, and code 2 resumes opening the gallery
     * through the helper's permission-checked path.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            1 -> initHelper.barsHelper.pickPhoto()
            2 -> initHelper.openGalleryWithPermissionCheck()
        }
    }

    /**
     * The avatar is saved only when the bytes pass hasNonNullBytes, and the non-null assertion
     * that follows depends on that check having rejected null.
     */
    override fun performDownloadImage() {
        if (imageBytes.hasNonNullBytes()) {
            viewModel.saveAvatarToFile(imageBytes!!)
        }
    }

    /** The hide-from-normal-mode toggle shows only in master mode. */
    fun showMasterToggle(): Boolean = WmApp.isNightModeSet

    /**
     * A peer is restricted only in night mode and only when it is a real peer other than yourself.
     * For example, with night mode on and a selfPeerId of 7, a peerId of 42 gives true, while a
     * peerId of 7 or -1 gives false.
     */
    fun isPeerRestricted(): Boolean {
        return WmApp.isNightModeSet && peerId > 0 && peerId != AppConstants.selfPeerId
    }

    companion object {
        // The starters below are the forms the callers use; each hands on to the starter of its kind.
        fun startProfile(context: Context, from: Int, peerId: Int) = startWithPeer(context, from, peerId)
        fun startByLink(context: Context, link: String) = startProfileByLink(context, link)
        fun start(context: Context, link: String, fromRoute: Boolean = false, name: String = "") =
            startProfileByLink(context, link, fromRoute, name)
        fun start(context: Context, peerId: Int, uri: String) = startWithUri(context, peerId, uri)
        fun startForAccount(context: Context, peerId: Int, uri: String?, showButton: Boolean) =
            startWithUri(context, peerId, uri, showButton)
        fun startWithGroupMember(context: Context, from: Int, peerId: Int, groupId: Int) =
            startInGroup(context, from, peerId, groupId)

        @JvmField
        var cachedValue = ""

        /**
         * This starter passes the caller's own from code, and the settings entry is off unless the
         * caller asks for it.
         */
        fun startWithPeer(context: Context, from: Int, peerId: Int, showSetting: Boolean = false) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("intent_from", from)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_show_setting", showSetting)
            context.startActivity(intent)
        }

        /**
         * This starter always uses entry code 7 and always shows settings, and it puts the uri in
         * as given, even when it is null.
         */
        fun startWithUri(
            context: Context,
            peerId: Int,
            uri: String? = "",
            showButton: Boolean = true
        ) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("intent_from", 7)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_show_setting", true)
            intent.putExtra("intent_show_button", showButton)
            intent.putExtra("intent_uri", uri)
            context.startActivity(intent)
        }

        /**
         * This starter uses entry code 3, and it carries the greeting text and its timestamp along
         * with the peer id, any of which may be null.
         */
        fun startFromGreeting(
            context: Context,
            peerId: Int?,
            greeting: String?,
            timestamp: Long?
        ) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("intent_from", 3)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("INTENT_STRING_GREETING_BASE_64", greeting)
            intent.putExtra("intent_timestamp", timestamp)
            context.startActivity(intent)
        }

        fun startProfileByLink(context: Context, link: String, fromRoute: Boolean = false, name: String = "") {
            // Only a BaseActivity can show the loading indicator and start the profile, so any
            // other context returns without opening anything.
            val act = context as? BaseActivity ?: return
            act.showLoading()
            // the app's scope: a route that finishes at once must not cancel the fetch
            WmApp.appScope.launch(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    // The expiry stays 0 when the fetch fails or returns no response, and in that
                    // case the profile still opens.
                    var expired = 0L
                    // The network fetch runs on the IO dispatcher, while the loading indicator and
                    // the startActivity call stay on Main.
                    withContext(Dispatchers.IO) {
                        // The process-killed check is repeated here because the process may be
                        // killed while the coroutine is waiting to switch dispatchers.
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            val response = ProfileRepository.fetchProfileByLink(link)
                            expired = response?.expired ?: 0L
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.log(e.message.orEmpty())
                        }
                    }
                    // The indicator is hidden only after the fetch is done, and that happens
                    // before the expiry check, so it does not stay up when the toast is shown.
                    act.hideLoading()
                    // the link carries an expiry time; an elapsed one is not opened
                    if (expired > 0 && expired < System.currentTimeMillis()) {
                        showToast(StringResourceIds.ACCOUNT_LINK_EXPIRED)
                        return@launch
                    }
                    // The page opens with entry code 2 and the link, and it also carries the route
                    // flag and the optional name.
                    val intent = Intent(context, ProfileActivity::class.java)
                    intent.putExtra("intent_string_link", link)
                    intent.putExtra("intent_from", 2)
                    intent.putExtra("intent_from_route", fromRoute)
                    intent.putExtra("intent_peer_name", name)
                    act.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.log(e.message.orEmpty())
                }
            }
        }

        /**
         * This starter works like startWithPeer, but it adds the group id so the page knows which
         * group the member belongs to.
         */
        fun startInGroup(
            context: Context,
            from: Int,
            peerId: Int,
            groupId: Int,
            showSetting: Boolean = false
        ) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("intent_from", from)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_group_id", groupId)
            intent.putExtra("intent_show_setting", showSetting)
            context.startActivity(intent)
        }

        /**
         * This starter uses entry code 6, and by default it sends -1 for both community and peer
         * and an empty uid.
         */
        fun startWithUid(
            context: Context,
            greetingBase64: String? = "",
            timestamp: Long? = 0L,
            communityId: Int? = -1,
            peerId: Int? = -1,
            uid: String = ""
        ) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("intent_from", 6)
            intent.putExtra("INTENT_STRING_GREETING_BASE_64", greetingBase64)
            intent.putExtra("intent_timestamp", timestamp)
            intent.putExtra("intent_community_id", communityId)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_peer_uid", uid)
            context.startActivity(intent)
        }
    }
}
