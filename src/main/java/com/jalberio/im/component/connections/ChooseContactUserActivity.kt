/*
 * Runs one contact picker that many flows share: forwarding messages, sharing text or file paths,
 * creating small groups, adding or removing group members, and inviting contacts to a community.
 * Each starter in the companion packs a MODE and its data into Intent extras. onCreate reads them
 * back in handleIntent before any view work, so every later step branches on actionMode. A
 * contacts list, plus a hidden spaces list in the four send-to modes, holds the selection.
 * ConnectionsViewModel reports the checked count and send results, which drive the button label
 * and what happens after a send. The send button hands the chosen contacts to the view model
 * method that fits the mode.
 */
package com.jalberio.im.component.connections

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.AnimRes
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.model.ConnectionsViewModel
import com.jalberio.im.component.feed.activity.FeedCreateActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.activity.UniverseCreateEntranceActivity
import com.jalberio.im.component.group.GroupAvatarBar
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.SpaceCreateActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.getInviteSchemeHead
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.setInVisible
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.component.utils.extension.dismissConfirmedDialogWithCheck
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.getCommunityInviteKey
import com.jalberio.im.core.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance serves a single mode, fixed when it is created. The lateinit views are bound in
 * initView, which onCreate calls before any listener is installed, so click handlers can use them
 * freely.
 */
class ChooseContactUserActivity : BaseActivity() {
    companion object {

        /**
         * The starters pass this as a Serializable extra. Four values are never set by any starter
         * here and match no branch of any when in this class, so they take the else paths:
         * CONNECTIONS_MODE_TAB_CONTACT, which is also the fallback when the extra is missing,
         * CONNECTIONS_MODE_TAB_GROUP, CONNECTIONS_MODE_AIT_CONTACT and
         * CONNECTIONS_MODE_SHARING_OUTSIDE_APP.
         */
        enum class MODE {
            CONNECTIONS_MODE_TAB_CONTACT,
            CONNECTIONS_MODE_TAB_GROUP,
            CONNECTIONS_MODE_AIT_CONTACT,
            CONNECTIONS_MODE_FORWARD,
            CONNECTIONS_MODE_SHARING,
            CONNECTIONS_MODE_SHARING_OUTSIDE_APP,
            CONNECTIONS_MODE_GROUP_CREATE,
            CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE,
            CONNECTIONS_MODE_GROUP_ADD_MEMBERS,
            CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS,
            CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE,
            CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE,
            CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS,
            CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED,
            CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE
        }

        private const val INTENT_MODE = "intent_connections_mode"
        private const val INTENT_MESSAGES = "intent_messages"
        private const val INTENT_PATH = "intent_path"
        private const val INTENT_GROUPING = "intent_grouping"
        private const val INTENT_GROUP_PRESENT_MEMBERS = "intent_group_present_members"
        private const val INTENT_MESSAGE = "intent_message"
        private const val INTENT_GROUP_MEMBERS = "intent_group_members"
        /**
         * Holds a group id or a community id, depending on the mode. handleIntent copies the same
         * value into both groupId and communityId.
         */
        private const val INTENT_PEER_ID = "intent_peer_id"
        private const val INTENT_GROUP_EXCLUDE_PEER = "intent_group_exclude_peer"
        private const val INTENT_GROUP_REMOVE_MEMBERS = "intent_group_remove_members"
        private const val INTENT_UNIVERSE_COMMUNITY_NAME = "intent_universe_community_name"
        private const val INTENT_UNIVERSE_COMMUNITY_AVATAR_PATH = "intent_universe_community_avatar_path"
        private const val INTENT_UNIVERSE_COMMUNITY_BG_PATH = "intent_universe_community_bg_path"
        private const val INTENT_UNIVERSE_COMMUNITY_DESC = "intent_universe_community_desc"
        private const val INTENT_UNIVERSE_COMMUNITY_ANNOUNCEMENT = "intent_universe_community_announcement"
        private const val INTENT_UNIVERSE_COMMUNITY_PUBLIC = "intent_universe_community_public"
        private const val INTENT_UNIVERSE_COMMUNITY_LINKABLE = "intent_universe_community_linkable"
        private const val INTENT_UNIVERSE_COMMUNITY_EDIT_FREE = "intent_universe_community_edit_free"

        // The starters below are the forms the callers use; each hands on to the starter of its mode.
        fun start(from: Activity) = startGroupCreateFromScratch(from)
        fun startNewGroup(from: Activity) = startGroupCreateFromScratch(from)
        /**
         * excludePeer goes to the contacts list. handleCheckingCount also uses it: once it is set,
         * Create is enabled at one pick instead of two.
         */
        fun start(from: Activity, excludePeer: Int) = startGroupCreateFromContactProfile(from, excludePeer)
        /**
         * Both this overload and the messages overload take an ArrayList, so they erase to the
         * same JVM signature. The JvmName gives this one a distinct JVM name so the two can
         * coexist.
         */
        @JvmName("startWithPaths")
        fun start(from: Activity, paths: ArrayList<String>) = startSharing(from, paths)
        fun start(from: Activity, messages: ArrayList<Message>) = startForward(from, messages)
        fun start(from: Activity, text: String, messages: ArrayList<Message>) = startSharing(from, text)
        fun start(from: Context, communityId: Int, name: String, oldMembers: IntArray) =
            startUniverseInviteFriends(from, communityId, name, oldMembers)
        /**
         * No isPublic is passed, so the feed starter writes its default false for the public flag.
         */
        fun start(from: Activity, communityId: Int, name: String, avatarPath: String, bgPath: String, desc: String) =
            startUniverseFeedCreateFromScratch(from, communityId, name, avatarPath, bgPath, desc)
        fun startAddMember(from: Activity, groupId: Int, oldMembers: IntArray) = startGroupAddMembers(from, groupId, oldMembers)
        fun startRemoveMember(from: Activity, groupId: Int, oldMembers: IntArray) = startGroupRemoveMembers(from, groupId, oldMembers)
        fun forwardMessages(from: Activity, messages: ArrayList<Message>) = startForward(from, messages)
        fun startWithMessages(from: Activity, messages: ArrayList<Message>) = startForward(from, messages)
        fun startToForward(from: Activity, text: String) = startSharing(from, text)
        fun startWithText(from: Activity, text: String) = startSharing(from, text)
        fun startForwardText(from: Activity, text: String, messages: ArrayList<Message>) = startSharing(from, text)
        fun shareToContacts(from: Activity, text: String, messages: ArrayList<Message>) = startSharing(from, text)
        fun startWithFiles(from: Activity, paths: ArrayList<String>) = startSharing(from, paths)
        fun startWithSharedFiles(from: Activity, paths: ArrayList<String>) = startSharing(from, paths)
        fun startActivityWithSendFiles(from: Activity, paths: ArrayList<String>) = startSharing(from, paths)

        /**
         * The messages travel as a Parcelable list; handleIntent reads them back with
         * getParcelableArrayListExtra. No other extra is set, so groupId, communityId and
         * excludePeer stay -1.
         */
        fun startForward(from: Activity,messages:ArrayList<Message>) {
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent ->
                intent.putParcelableArrayListExtra(INTENT_MESSAGES, messages)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_FORWARD)
            })

        }

        /**
         * Both sharing starters set the same mode. The send handler tells them apart: a non-empty
         * sharingText wins, and only if it is empty are the paths used.
         */
        fun startSharing(from: Activity,path:ArrayList<String>) {
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent ->
                intent.putStringArrayListExtra(INTENT_PATH, path)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_SHARING)
            })

        }

        /**
         * handleIntent reads this text into sharingText. The send handler prefers it over any
         * paths.
         */
        fun startSharing(from: Activity,text:String) {
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent ->
                intent.putExtra(INTENT_MESSAGE, text)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_SHARING)
            })
        }

        /**
         * Only the mode is sent, so excludePeer stays -1 and oldGroupMembers stays empty.
         * handleCheckingCount then needs two picks before it enables Create.
         */
        fun startGroupCreateFromScratch(from:Activity){
            from.startActivity(Intent(from, ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_GROUP_CREATE)
            })
        }

        /**
         * With excludePeer set, one pick is enough to enable Create. The send handler still checks
         * for at least two selected contacts.
         */
        fun startGroupCreateFromContactProfile(from:Activity,excludePeer:Int){
            from.startActivity(Intent(from, ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE)
                intent.putExtra(INTENT_GROUP_EXCLUDE_PEER,excludePeer)
            })
        }

        /**
         * groupId, read from INTENT_PEER_ID, is the group later passed to addTinyGroupMembers.
         * oldMembers go to the contacts list as its starting member set.
         */
        fun startGroupAddMembers(from:Activity,groupId:Int,oldMembers:IntArray){
            from.startActivity(Intent(from, ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_PEER_ID,groupId)
                intent.putExtra(INTENT_GROUP_MEMBERS,oldMembers)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS)
            })
        }

        /**
         * Same extras as adding members, but in remove mode. The send handler sends the list's
         * selectable contacts to removeTinyGroupMembers, after the user confirms.
         */
        fun startGroupRemoveMembers(from:Activity,groupId:Int,oldMembers:IntArray){
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_PEER_ID,groupId)
                intent.putExtra(INTENT_GROUP_MEMBERS,oldMembers)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS)
            })
        }

        /**
         * Accepts any Context, unlike the other starters. The community id travels under
         * INTENT_PEER_ID, and the name is stored in universeCommunityName.
         */
        fun startUniverseInviteFriends(from: Context, communityId: Int, name:String, oldMembers:IntArray) {
            from.startActivity(Intent(from, ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_PEER_ID,communityId)
                intent.putExtra(INTENT_GROUP_MEMBERS,oldMembers)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_NAME,name)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS)
            })
        }

        /**
         * In this link-share mode the screen shows the Contacts/Spaces tabs. The send button
         * starts disabled until at least one contact is checked.
         */
        fun startUniverseAddMembersFromLinkShare(from:Activity,communityId:Int,name:String,oldMembers:IntArray){
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_PEER_ID,communityId)
                intent.putExtra(INTENT_GROUP_MEMBERS,oldMembers)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_NAME,name)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE)
            })
        }

        /**
         * No member list is sent, so oldGroupMembers falls back to an empty array in handleIntent.
         */
        fun startUniverseFeedInviteFromLinkShare(from:Activity,communityId:Int,name:String){
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_PEER_ID,communityId)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_NAME,name)
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE)
            })
        }

        /**
         * In the mode set here, back is ignored by onBackPressed. The skip button leaves for
         * FeedProfileActivity, and Send runs performFeedInviteSend. Omitted strings default to ""
         * and isPublic to false.
         */
        fun startUniverseFeedCreateFromScratch(from:Activity, communityId:Int, name:String, avatarPath:String = "", bgPath:String = "", desc:String = "", isPublic:Boolean = false){
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED)
                intent.putExtra(INTENT_PEER_ID,communityId)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_NAME,name)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_AVATAR_PATH,avatarPath)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_BG_PATH,bgPath)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_DESC,desc)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_PUBLIC,isPublic)
            })
        }

        /**
         * In the mode set here, back is ignored and skip opens the community chat. isLinkable
         * becomes universeCommunityLinkable, which is passed to addCommunityMember when the invite
         * is sent.
         */
        fun startUniverseGroupCreateFromScratch(from:Activity,communityId:Int,name:String,avatarPath:String = "",desc:String = "",
                                                announcement:String = "",isPublic:Boolean = false,isLinkable:Boolean = false,isFreelyEdit:Boolean = false){
            from.startActivity(Intent(from,ChooseContactUserActivity::class.java).also { intent->
                intent.putExtra(INTENT_MODE,MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE)
                intent.putExtra(INTENT_PEER_ID,communityId)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_NAME,name)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_AVATAR_PATH,avatarPath)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_DESC,desc)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_ANNOUNCEMENT,announcement)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_PUBLIC,isPublic)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_LINKABLE,isLinkable)
                intent.putExtra(INTENT_UNIVERSE_COMMUNITY_EDIT_FREE,isFreelyEdit)
            })
        }
    }

    /**
     * Always assigned in addFragment, either restored by its "Contacts" tag or newly created.
     */
    lateinit var fragmentContacts:ConnectionsFragment
    /**
     * Non-null only in the four send-to modes. Everywhere else it stays null, which is why every
     * use goes through a safe call.
     */
    var fragmentSpaces:ConnectionsFragment? = null

    lateinit var back:View
    lateinit var skip:View
    lateinit var root:ViewGroup
    lateinit var tabContainer:View
    lateinit var tabContacts: View
    lateinit var tabSpaces: View
    lateinit var fragmentContainer:ViewGroup
    lateinit var groupBar:GroupAvatarBar
    lateinit var sendContainer:CommonButton
    lateinit var send:TextView
    lateinit var sendContainerBottom: View

    /**
     * Nullable because findViewById returns null when the layout has no tv_page_name view. Every
     * use is guarded.
     */
    var pageName: TextView? = null

    /**
     * The count last delivered by checkedCount. handleCheckingCount writes it; isInSelectionMode
     * and the sendResult observer read it.
     */
    private var checkCount:Int = 0

    /**
     * handleIntent overwrites the "" initial value with getStringExtra, which gives null when no
     * text was passed.
     */
    var sharingText: String? = ""
    var paths: ArrayList<String>? = null
    var messages: ArrayList<Message>? = null
    /**
     * Stays -1 when the intent carries no INTENT_PEER_ID.
     */
    var groupId = -1
    var modifyGroup = false
    var presentGroup = false
    var excludePeer = -1
    var oldGroupMembers:IntArray = intArrayOf()
    var removeMembers = false
    /**
     * Set once in handleIntent and never changed afterwards. Every mode-specific branch in this
     * class reads it.
     */
    var actionMode: MODE = MODE.CONNECTIONS_MODE_TAB_CONTACT

    var communityId = -1
    var universeCommunityName = ""
    private var universeCommunityDesc = ""
    private var universeCommunityAnno = ""
    private var universeCommunityPublic = false
    private var universeCommunityLinkable = false
    private var universeCommunityFreelyEdit = false

    /**
     * The viewModels delegate scopes this to the activity, so it survives configuration changes.
     * All selection counts and send results come through it.
     */
    val connectionsViewModel: ConnectionsViewModel by viewModels()


    /**
     * The order matters. handleIntent must run first because every later step reads actionMode.
     * setContentView must precede initView's findViewById calls. initView binds the lateinit views
     * that the title bar, listeners and fragments touch. initSendButton assigns send, which
     * handleCheckingCount writes whenever a count arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
        setContentView(LayoutRes2.activity_choose_contact_user)
        initView()
        handleTitleBar()
        initDefaultPage()
        initPageName()
        addFragment(savedInstanceState)
        initEvent()
        initViewModel()
        initListener()
        initSendButton()
    }

    /** True while contacts are picked (the count the view model last reported is not zero). */
    fun isInSelectionMode(): Boolean = checkCount > 0

    /**
     * Chooses the title from the mode. For example, CONNECTIONS_MODE_GROUP_ADD_MEMBERS shows
     * INVITE, and any unlisted mode falls back to SEND_TO_POPUP.
     */
    private fun initPageName() {
        pageName?.run {
            text = when(actionMode) {
                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE, MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
                MODE.CONNECTIONS_MODE_FORWARD, MODE.CONNECTIONS_MODE_SHARING -> getString(StringResourceIds.SEND_TO_POPUP)
                MODE.CONNECTIONS_MODE_GROUP_CREATE, MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> getString(StringResourceIds.CREATE_GROUP_CHAT)
                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED -> getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE)
                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE -> getString(StringResourceIds.NEW_SPACE)
                MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> getString(StringResourceIds.INVITE)
                MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS -> getString(StringResourceIds.REMOVE_GROUP_MEMBERS)
                else -> getString(StringResourceIds.SEND_TO_POPUP)
            }
        }
    }

    /**
     * loadingDialog is created here, so it exists before the invite paths show it.
     */
    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        skip = findViewById(ResourceIds.view_activity_title_skip)
        root = findViewById(ResourceIds.view_choose_contact_root)
        tabContainer = findViewById(ResourceIds.view_title_tabs)
        tabContacts = findViewById(ResourceIds.tv_tab_contacts)
        tabSpaces = findViewById(ResourceIds.tv_tab_spaces)
        fragmentContainer = findViewById(ResourceIds.container_activity_choose_contact_fragment)
        groupBar = findViewById(ResourceIds.rv_activity_choose_contact_bar)
        sendContainer = findViewById(ResourceIds.view_activity_choose_contact_send_container)
        sendContainerBottom = findViewById(ResourceIds.view_activity_choose_contact_bottom)
        // getDp converts 80 dp to pixels. This gives the button a fixed lower bound on width
        // however short its label is.
        sendContainer.minimumWidth = getDp(80)
        pageName = findViewById(ResourceIds.tv_page_name)
        loadingDialog = FullScreenLoadingDialog(this)

    }

    /**
     * Arranges the title bar per mode. The send-to modes hide the page name and show two tabs,
     * with Contacts selected first. The two community-creation modes show a skip button that
     * leaves the flow. CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS only hides skip.
     * All other modes hide skip and clear its listener.
     */
    private fun handleTitleBar(){
        when(actionMode){
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE, MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
            MODE.CONNECTIONS_MODE_FORWARD, MODE.CONNECTIONS_MODE_SHARING -> {
                sendContainer.isEnabled = false
                setInVisible(back, false)
                setVisible(skip, false)
                pageName?.let {
                    setVisible(it, false)
                }
                setVisible(tabContainer, true)
                tabContacts.isSelected = true
                // Returning to Contacts first clears the Spaces selection, so only one tab's picks
                // can be sent. Send is disabled until the next count arrives. popBackStack undoes
                // the hide/show transaction that the Spaces tab pushed.
                tabContacts.setOnClickListener {
                    sendContainer.isEnabled = false
                    fragmentSpaces?.resetSelection()
                    tabContacts.isSelected = true
                    tabSpaces.isSelected = false
                    supportFragmentManager.popBackStack()
                }
                // Clears the Contacts selection, then hides Contacts and shows Spaces in a
                // transaction added to the back stack. The Contacts tab later reverses it with
                // popBackStack, and the last two animations play on that pop. Nothing happens when
                // fragmentSpaces is null.
                tabSpaces.setOnClickListener {
                    sendContainer.isEnabled = false
                    fragmentContacts.resetSelection()
                    tabContacts.isSelected = false
                    tabSpaces.isSelected = true
                    fragmentSpaces?.let {
                        supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                AnimRes.anim_enter_from_right,
                                AnimRes.anim_exit_to_left_fast,
                                AnimRes.anim_enter_from_left,
                                AnimRes.anim_exit_to_right_fast
                            )
                            .hide(fragmentContacts)
                            .show(it)
                            .addToBackStack(null)
                            .commit()
                    }
                }

                // An empty listener, so a tap on the hidden skip view does nothing.
                skip.setOnDebouncedClickListener {}
            }

            // Skipping closes any FeedCreateActivity and UniverseCreateEntranceActivity found in
            // AppStatusManager.activities, then opens the feed profile for communityId through
            // startAndFinish.
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED -> {
                setInVisible(back,true)
                setVisible(skip, true)
                skip.setOnDebouncedClickListener {
                        AppStatusManager.activities.firstOrNull { v-> v is FeedCreateActivity }?.finishAfterTransition()
                        AppStatusManager.activities.firstOrNull { v-> v is UniverseCreateEntranceActivity }?.finishAfterTransition()
                        FeedProfileActivity.startAndFinish(this@ChooseContactUserActivity,communityId)
                }
            }
            // Skipping closes any SpaceCreateActivity and UniverseCreateEntranceActivity still
            // open, then opens the chat for the new community, passing communityId and
            // universeCommunityName.
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE -> {
                setInVisible(back,true)
                setVisible(skip, true)
                skip.setOnDebouncedClickListener {
                    AppStatusManager.activities.firstOrNull { v-> v is SpaceCreateActivity }?.finishAfterTransition()
                    AppStatusManager.activities.firstOrNull { v-> v is UniverseCreateEntranceActivity }?.finishAfterTransition()
                    ChatActivity.startFromCommunityCreate(this@ChooseContactUserActivity,communityId,universeCommunityName)

                }
            }
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS -> {
                setVisible(skip, false)
            }
            else -> {
                setInVisible(back, false)
                setVisible(skip, false)
                skip.setOnDebouncedClickListener {}
            }
        }

    }

    /**
     * Every getter has a default, so missing extras give -1, false, null or an empty value. The
     * mode uses a safe cast: a missing or foreign extra yields CONNECTIONS_MODE_TAB_CONTACT, which
     * leaves every mode-specific branch on its else path.
     */
    private fun handleIntent(){
        messages = intent.getParcelableArrayListExtra(INTENT_MESSAGES)
        paths = intent.getStringArrayListExtra(INTENT_PATH)
        sharingText = intent.getStringExtra(INTENT_MESSAGE)
        modifyGroup = intent.getBooleanExtra(INTENT_GROUPING,false)
        presentGroup = intent.getBooleanExtra(INTENT_GROUP_PRESENT_MEMBERS,false)
        groupId = intent.getIntExtra(INTENT_PEER_ID, -1)
        excludePeer = intent.getIntExtra(INTENT_GROUP_EXCLUDE_PEER, -1)
        removeMembers = intent.getBooleanExtra(INTENT_GROUP_REMOVE_MEMBERS,false)
        oldGroupMembers = intent.getIntArrayExtra(INTENT_GROUP_MEMBERS) ?: intArrayOf()
        actionMode = (intent.getSerializableExtra(INTENT_MODE) as? MODE) ?: MODE.CONNECTIONS_MODE_TAB_CONTACT

        // Reads the same key as groupId. The two fields always hold the same number, and each mode
        // uses whichever name fits it.
        communityId = intent.getIntExtra(INTENT_PEER_ID,-1)
        universeCommunityName = intent.getStringExtra(INTENT_UNIVERSE_COMMUNITY_NAME) ?: ""
        universeCommunityDesc = intent.getStringExtra(INTENT_UNIVERSE_COMMUNITY_DESC) ?: ""
        universeCommunityAnno = intent.getStringExtra(INTENT_UNIVERSE_COMMUNITY_ANNOUNCEMENT) ?: ""
        universeCommunityPublic = intent.getBooleanExtra(INTENT_UNIVERSE_COMMUNITY_PUBLIC,false)
        universeCommunityLinkable = intent.getBooleanExtra(INTENT_UNIVERSE_COMMUNITY_LINKABLE,false)
        universeCommunityFreelyEdit = intent.getBooleanExtra(INTENT_UNIVERSE_COMMUNITY_EDIT_FREE,false)
    }

    /**
     * Gives the bare label only. handleCheckingCount appends the count, turning a label of Send
     * with 3 picks into Send(3).
     */
    private fun getSendString():String{
        return when(actionMode){
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE, MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
            MODE.CONNECTIONS_MODE_FORWARD, MODE.CONNECTIONS_MODE_SHARING -> getString(StringResourceIds.SEND_BUTTON)
            MODE.CONNECTIONS_MODE_GROUP_CREATE, MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> getString(StringResourceIds.CREATE_BUTTON)
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS -> getString(StringResourceIds.INVITE)
            MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> getString(StringResourceIds.INVITE)
            MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS -> getString(StringResourceIds.REMOVE)
            else -> getString(StringResourceIds.SEND_BUTTON)
        }
    }

    /**
     * Wires the two view model streams. checkedCount drives the label and enablement through
     * handleCheckingCount. sendResult ends the flow after a send.
     */
    private fun initViewModel(){
        connectionsViewModel.checkedCount.observe(this) {
            handleCheckingCount(it)
        }

        // null is ignored, and false shows SEND_FAILED. On true the success toast always shows,
        // but the screen only leaves when checkCount is non-zero. In sharing mode with
        // MainActivity not active, it launches MainActivity instead of going back. Every other
        // case goes back.
        connectionsViewModel.sendResult.observe(this) {
            if (it == null) return@observe
            if (it) {
                toastSucceed(displayIcon = true)
                if(checkCount == 0) return@observe
                if(actionMode == MODE.CONNECTIONS_MODE_SHARING){
                    if (!MainActivity.isMainActive()) {
                        startActivity(Intent(this@ChooseContactUserActivity, MainActivity::class.java))
                    } else {
                        onBackPressed()
                    }
                }else
                    onBackPressed()
            } else toast(getString(StringResourceIds.SEND_FAILED))
        }
    }

    /**
     * The version check runs on every resume, not only on first launch.
     */
    override fun onResume() {
        super.onResume()
        VersionHelper.checkVersion()
    }

    /**
     * In the two community-creation modes, both system back and the title back view do nothing, so
     * skip or Send are the only ways out. super is never called, so pending fragment back-stack
     * entries are not popped here.
     */
    override fun onBackPressed() {
        if(actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE
            || actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED) return
        finishAfterTransition()
    }

    private fun initListener() {

        // Sends title-bar clicks through the same back logic as system back, so the creation modes
        // block both.
        back.setOnClickListener {
            this.onBackPressed()
        }

        // Dispatches by mode. Modes without a branch ignore the tap.
        sendContainer.setOnClickListener({
            when(actionMode){
                // Picks from both tabs are merged, though the tab switch normally clears the other
                // tab's picks. Regular contacts and groups are split into two calls;
                // tabSpaces.isSelected tells the group call whether the pick came from the Spaces
                // tab. For example, picking A, B and group G sends [A, B] to the first call and
                // [G] to the second.
                MODE.CONNECTIONS_MODE_FORWARD -> {
                    val contacts = fragmentContacts.getSelectedContacts()
                    val spaces = fragmentSpaces?.getSelectedContacts() ?: arrayListOf()
                    val chooseList:List<Contact> = contacts + spaces
                    if(!messages.isNullOrEmpty()) {
                        if(chooseList.isEmpty()) return@setOnClickListener
                        connectionsViewModel.forwardMessagesToRegularContacts(messages!!, chooseList.filter { !it.isGroup() })
                        connectionsViewModel.forwardMessagesToGroupsOrSpaces(messages!!, chooseList.filter { it.isGroup() }, tabSpaces.isSelected)
                    }
                }
                // Text takes priority. Without text, each path is sent separately to the whole
                // list, so 2 paths and 3 contacts make two calls with the same three contacts
                // each.
                MODE.CONNECTIONS_MODE_SHARING -> {
                    val contacts = fragmentContacts.getSelectedContacts()
                    val spaces = fragmentSpaces?.getSelectedContacts() ?: arrayListOf()
                    val chooseList:List<Contact> = contacts + spaces
                    if(chooseList.isEmpty()) return@setOnClickListener
                    if(!sharingText.isNullOrEmpty()) {
                        connectionsViewModel.sharingTextToContacts(sharingText, chooseList)
                    }else{
                        if(paths.isNullOrEmpty()){
                            toast("Share Failed!")
                            return@setOnClickListener
                        }
                        paths!!.forEach {path->
                            connectionsViewModel.sharingContentToContacts(path, chooseList)
                        }
                    }
                }
                // Needs at least two selected contacts. A non-negative id from createTinyGroup is
                // posted on LiveEventBus under event_create_tiny_group_result, and the screen
                // closes. A negative id shows FAILED and keeps the screen open so the user can
                // retry.
                MODE.CONNECTIONS_MODE_GROUP_CREATE, MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> {
                    val contacts = fragmentContacts.getSelectedContacts()
                    if(contacts.size < 2) {
                        toast(StringResourceIds.NEED_3_PEOPLE)
                        return@setOnClickListener
                    }
                    val result = connectionsViewModel.createTinyGroup(contacts)
                    if (result >= 0) {
                        LiveEventBus.get("event_create_tiny_group_result", Int::class.javaObjectType)
                            .postDelay(result, 0L)
                    } else {
                        toast(getString(StringResourceIds.FAILED))
                        return@setOnClickListener
                    }
                    finish()
                }
                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED -> {
                    performFeedInviteSend()
                }
                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE -> {
                    performSpaceInviteSend()
                }
                // Refuses when the list has no selectable contacts. Otherwise it sends only the
                // selected contacts whose checkedGray is false, and stays on the screen if the
                // view model reports failure.
                MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> {
                    if(fragmentContacts.getSelectableContacts().isEmpty()) {
                        toast(StringResourceIds.NO_CONTACT_INVITE)
                        return@setOnClickListener
                    }
                    val result = connectionsViewModel.addTinyGroupMembers(groupId, fragmentContacts.getSelectedContacts().filter { !it.checkedGray })
                    if (!result) {
                        toast(getString(StringResourceIds.FAILED))
                        return@setOnClickListener
                    }
                    onBackPressed()
                }

                // The removal runs only from the confirm dialog's action. The dialog is shown once
                // under its tag and closed first. The contacts sent for removal are read when the
                // user confirms, not when Send is tapped.
                MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS ->{
                    if(fragmentContacts.getSelectableContacts().isEmpty()) return@setOnClickListener
                    val title = getString(StringResourceIds.REMOVE_MEMBER_CONFIRMATION)
                    val action = getString(StringResourceIds.REMOVE)
                    val color = getColor(ColorIds.red_error_f31629)
                    val listener = View.OnClickListener {
                        dismissConfirmedDialogWithCheck(this)
                        if(!connectionsViewModel.removeTinyGroupMembers(groupId,
                                fragmentContacts.getSelectableContacts()))
                            toast(getString(StringResourceIds.FAILED))
                        else
                            onBackPressed()
                    }
                    TextConfirmedDialog(title, action, color, listener).showOnce(supportFragmentManager, "TextConfirmedDialog")
                }

                // The work runs in lifecycleScope on the IO dispatcher, so it is cancelled if the
                // activity is destroyed.
                MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        addFeedMembers()
                    }
                }

                MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS, MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        addCommunityMembers()
                    }
                }

                else -> {}
            }
        }, false)
    }

    /**
     * Returns early when the button is disabled. The loading dialog is shown on Main. The invite
     * link is then built as getInviteSchemeHead() + "?g=" + the community invite key, and sent
     * with the selected contacts and the "feed" tag. The follow-up screens are finished back on
     * Main.
     */
    private fun performFeedInviteSend() {
        if(!sendContainer.enabled()) return
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                showFeedInviteLoadingDialog()
            }
            val ticketString = getCommunityInviteKey(communityId)
            val finalTicket = getInviteSchemeHead() + "?g=" + ticketString
            connectionsViewModel.addCommunityMember(fragmentContacts.getSelectedContacts(),finalTicket,universeCommunityLinkable,universeCommunityDesc,universeCommunityName, "feed")
            withContext(Dispatchers.Main){
                finishFeedInviteActivities()
            }
        }
    }

    /**
     * Same steps as the feed invite, but tagged "space", with its own loading dialog and finishing
     * step, and without the enabled check.
     */
    private fun performSpaceInviteSend() {
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                showSpaceInviteLoadingDialog()
            }
            val ticketString = getCommunityInviteKey(communityId)
            val finalTicket = getInviteSchemeHead() + "?g=" + ticketString
            connectionsViewModel.addCommunityMember(fragmentContacts.getSelectedContacts(),finalTicket,universeCommunityLinkable,universeCommunityDesc,universeCommunityName, "space")
            withContext(Dispatchers.Main){
                finishSpaceInviteActivities()
            }
        }
    }

    /**
     * Stores the count and then updates the label and enablement for the mode. In the send-to
     * modes, zero picks means a bare label and disabled, and n picks means label(n) and enabled.
     */
    private fun handleCheckingCount(it: Int) {
        checkCount = it
        when(actionMode){
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE, MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
            MODE.CONNECTIONS_MODE_FORWARD, MODE.CONNECTIONS_MODE_SHARING -> {
                if(it == 0){
                    send.text = getSendString()
                    sendContainer.isEnabled = false
                }else {
                    send.text = getSendString() + "($it)"
                    sendContainer.isEnabled = true
                }
            }
            // Create needs two picks, or one when excludePeer is set. With excludePeer -1: 1 gives
            // label(1), disabled; 2 gives label(2), enabled. With excludePeer set: 0 gives the
            // bare label, disabled; 1 gives label(1), enabled.
            MODE.CONNECTIONS_MODE_GROUP_CREATE, MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> {
                if(it <= 1 && (excludePeer == -1 || it < 1)) {
                    if(it > 0) {
                        send.text = getSendString() + "($it)"
                    }else{
                        send.text = getSendString()
                    }
                    sendContainer.isEnabled = false
                }else{
                    if(it > 0){
                        send.text = getSendString() + "($it)"
                    }else{
                        send.text = getSendString()
                    }
                    sendContainer.isEnabled = true
                }
            }

            // In these modes, enablement follows whether the list still has selectable contacts,
            // not the count itself. The count is still appended to the label, so it can read
            // label(0) while enabled.
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE,
            MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS,
            MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS -> {
                if(fragmentContacts.getSelectableContacts().isEmpty()){
                    send.text = getSendString()
                    sendContainer.isEnabled = false
                } else{
                    send.text = getSendString() + "($it)"
                    sendContainer.isEnabled = true
                }

            }
            else -> {}
        }
    }

    /**
     * send is the CommonButton's inner TextView and must be assigned before any count arrives.
     * Modes not listed keep the button's layout default. The send-to modes were already disabled
     * in handleTitleBar.
     */
    private fun initSendButton(){
        send = sendContainer.textView
        send.text = getSendString()
        when(actionMode){
            MODE.CONNECTIONS_MODE_GROUP_CREATE, MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE, MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE,
            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS,
            MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> sendContainer.isEnabled = false
            MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS -> {
                sendContainer.isEnabled = false
                // Only remove mode gets the delete styling, which matches the red confirm action.
                sendContainer.setDeleteStyle()
            }
            else -> {}
        }
    }

    /**
     * Listens on the event bus by string key. A positive item count shows the avatar bar, and a
     * true oversize flag shows FILE_SIZE_EXCEED_LIMIT.
     */
    private fun initEvent(){
        this.observe("event_group_choosing_item_size", Int::class.java){
            if (it != null) {
                setGroupAvatarBarVisible(it > 0)
            }
        }
        this.observe("event_forward_message_result_oversize_to_space", Boolean::class.java) {
            if(it == true) {
                toast(StringResourceIds.FILE_SIZE_EXCEED_LIMIT)
            }
        }
    }

    /**
     * In the four send-to modes the bar stays hidden whatever the count. Elsewhere, showing sets a
     * white background first. Hiding waits 300 ms and then clears the background to transparent.
     */
    private fun setGroupAvatarBarVisible(become:Boolean){
        if(actionMode == MODE.CONNECTIONS_MODE_SHARING || actionMode == MODE.CONNECTIONS_MODE_FORWARD
            || actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE || actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE) {
            setVisible(groupBar,false)
        }else{
            if(become){
                groupBar.background = ContextCompat.getDrawable(this,ColorIds.white)
                setVisible(groupBar,true)
            }else{
                mainThreadDelay(ms = 300) {
                    setVisible(groupBar,false)
                    groupBar.background = ContextCompat.getDrawable(this,ColorIds.transparent)
                }
            }
        }

    }

    private fun initDefaultPage(){
    }

    private fun addFragment(savedInstanceState: Bundle?) {
        // Contacts is always present (restored or created), and excludePeer and the old members go to the list.
        fragmentContacts = (supportFragmentManager.findFragmentByTag("Contacts") as? ConnectionsFragment)
            ?: ConnectionsFragment.newInstance(actionMode, oldGroupMembers, excludePeer)
        // On restore, the fragment manager re-adds the saved fragments itself. Adding them again
        // here would stack a second copy in the container, so new fragments are added only on a
        // fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ResourceIds.container_activity_choose_contact_fragment,fragmentContacts,"Contacts")
                .commit()
        }
        // The spaces list exists only in the send-to modes that show the tabs. It is built with
        // TYPE_CONTACT_SPACE and added hidden until the Spaces tab shows it.
        if(actionMode == MODE.CONNECTIONS_MODE_SHARING || actionMode == MODE.CONNECTIONS_MODE_FORWARD
            || actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE || actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE) {
            fragmentSpaces = (supportFragmentManager.findFragmentByTag("Spaces") as? ConnectionsFragment)
                ?: ConnectionsFragment.newInstance(actionMode, oldGroupMembers, excludePeer, ConnectionsListAdapter.TYPE_CONTACT_SPACE)
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(ResourceIds.container_activity_choose_contact_fragment,fragmentSpaces!!,"Spaces")
                    .hide(fragmentSpaces!!)
                    .commit()
            }
        }
    }

    /**
     * Skips the enter animation for the revealed screen and fades this one out. This applies to
     * every plain finish() call, including after a group is created.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0,AnimRes.anim_fade_out)
    }
}
