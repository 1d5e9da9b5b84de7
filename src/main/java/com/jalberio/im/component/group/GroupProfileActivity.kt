/*
 * Shows a group's profile screen, started through start() with a peer id and an entry source that
 * onCreate reads back into fields. onCreate binds every view, wires LiveData observers and bus
 * events, attaches click handlers, starts the avatar load and then hands the settings bars to
 * GroupProfileBarsHelper. Each onStart re-reads the group's participant ids and asks
 * ProfileViewModel for the contact, and the contactUser observer then fills in names, location,
 * status and the message button through bindContact. The avatar bytes load on the IO dispatcher
 * into avatarBytes, which both the full-screen viewer and the download action need before they do
 * anything.
 */
package com.jalberio.im.component.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.imageviewer.ImageViewerBuilder
import logging.Logger
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.bottomsheet.DisMsgSettingBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.GroupProfileSettingDialog
import com.jalberio.im.component.commonui.dialog.ProfileSettingDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.loadPeerAvatar
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.image.data.MyData
import com.jalberio.im.component.utils.extension.loadAvatarBytes
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.BaseActivity
import imageviewer.ViewerViewModel
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import Peers.AppConstants
import wm.widget.ScrollViewIntercepted

class GroupProfileActivity : BaseActivity() {
    
    companion object {
        /**
         * Puts the three extras that onCreate reads back; the entry source is always 7 here, and
         * it later reaches the setting dialogs through entryFrom.
         */
        fun start(context: Context, peerId: Int, uri: String) {
            val intent = Intent(context, GroupProfileActivity::class.java)
            intent.putExtra("intent_from", 7)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_uri", uri)
            context.startActivity(intent)
        }
    }
    
    private val profileViewModel by viewModels<ProfileViewModel>()

    private val imageViewerModel: ViewerViewModel by viewModels()

    /**
     * Built during field initialization with this activity, but its initBars only runs as the last
     * step of onCreate, after all the bar views have been looked up.
     */
    private val barsHelper = GroupProfileBarsHelper(this)

    /**
     * Stays -1 when the intent has no peer id; onAvatarClicked may overwrite -1 with
     * AppConstants.USER_DEFAULT for the rest of the activity's life.
     */
    var peerId: Int = -1
        private set
    
    // Views
    lateinit var back: View
    lateinit var setting: View
    lateinit var avatar: ImageView
    lateinit var nameAndGender: NameGenderNewView
    lateinit var qr: View
    lateinit var location: TextView
    lateinit var locationGroup: Group
    lateinit var card: TextView
    lateinit var groupName: TextView
    lateinit var groupNameContainer: View
    lateinit var relationship: TextView
    lateinit var protectedContainer: View
    lateinit var protectToggle: ToggleButton
    lateinit var recyclerView: GroupAvatarGrid
    lateinit var button: CommonButton
    private lateinit var scrollBounce: ScrollViewIntercepted
    
    // Bars views
    lateinit var inviteBar: CommonBarView
    lateinit var clearHistory: CommonBarView
    lateinit var backgroundBar: View
    lateinit var backgroundThumb: ImageView
    lateinit var mute: ToggleButton
    lateinit var disMsgBar: View
    lateinit var disMsgBarDesc: TextView
    lateinit var barsContainer: View

    var entryFrom: Int = -1
        private set
    /**
     * Replaced on every onStart and passed as-is to the add and remove member pickers, so those
     * pickers see the list as it was at the last onStart.
     */
    private var participantIds: IntArray = intArrayOf()
    /**
     * Holds -1 until the first bindContact; onSettingClicked uses it to choose which settings
     * dialog to open.
     */
    private var contactType: Int = -1

    /**
     * Written from the IO coroutine in initAvatar and read on the main thread; while it is still
     * null, avatar taps and viewer download requests do nothing.
     */
    var avatarBytes: ByteArray? = null

    /**
     * The extras must be read before initView, because initView calls shouldShowProtectedContact,
     * which reads peerId; initView must run before the observers and click bindings, because they
     * use the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_profile_group)
        peerId = intent.getIntExtra("intent_peer_id", -1)
        entryFrom = intent.getIntExtra("intent_from", -1)
        intentUri = intent.getStringExtra("intent_uri")
        initView()
        observeData()
        initEvent()
        bindClicks()
        initAvatar()
        initBarsHelper()
    }

    /**
     * Runs again each time the screen becomes visible, for example after returning from the member
     * picker, so the grid and the contact reflect any membership change; the fetched contact
     * arrives through the contactUser observer.
     */
    override fun onStart() {
        super.onStart()
        participantIds = ConnectionRepository.participantOfGroup(peerId) ?: intArrayOf()
        refreshAvatarGrid()
        profileViewModel.fetchContactUser(peerId)
    }

    /**
     * The key_single cache holds the avatar ImageView that onAvatarClicked put there, so emptying
     * it here keeps that view from outliving this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear cache when view is destroyed
        ViewerCache.getCache("key_single").remove(peerId.toLong())
        ViewerCache.getCache("key_single").clear()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Finishes the activity directly, and the back arrow, the system back key and the
        // master-mode handler all close the screen through this path.
        super.finish()
    }
    
    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        setting = findViewById(ResourceIds.view_title_setting_container)
        avatar = findViewById(ResourceIds.iv_pers_prof_avatar)
        nameAndGender = findViewById(ResourceIds.view_pers_prof_name_container)
        nameAndGender.setGender(-1)
        qr = findViewById(ResourceIds.iv_pers_qr)
        setVisibleIf(qr, false)
        location = findViewById(ResourceIds.tv_pers_prof_location)
        locationGroup = findViewById(ResourceIds.group_location)
        card = findViewById(ResourceIds.tv_pers_prof_card)
        groupName = findViewById(ResourceIds.tv_profile_activity_display_name)
        val tvDisplayNameHeader = findViewById<TextView>(ResourceIds.tv_profile_activity_display_header)
        val tvRelationHeader = findViewById<TextView>(ResourceIds.tv_profile_activity_relationship_header)
        // Appends a separator to the header text from the layout; the headers are never rebound,
        // so this runs once per onCreate.
        tvDisplayNameHeader.text = tvDisplayNameHeader.text.toString() + " : "
        tvRelationHeader.text = tvRelationHeader.text.toString() + " : "
        groupNameContainer = findViewById(ResourceIds.view_activity_profile_display_name)
        relationship = findViewById(ResourceIds.tv_profile_activity_relationship_name)
        protectedContainer = findViewById(ResourceIds.view_activity_profile_protected_contact_bar)
        // Decided once from night mode and peerId; after this, only onMasterModeChanged changes
        // the visibility.
        protectedContainer.visibility = if (shouldShowProtectedContact()) View.VISIBLE else View.GONE
        protectToggle = findViewById(ResourceIds.tb_activity_profile_protected_contact)
        // Set before bindClicks attaches the listener; setChecked never calls bind or unbind, only
        // a tap on the toggle reaches onProtectToggled.
        protectToggle.isChecked = false
        recyclerView = findViewById(ResourceIds.rv_activity_group_profile)
        button = findViewById(ResourceIds.tv_profile_activity_connect)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)
        // Set message button text
        button.text = getString(StringResourceIds.MESSAGE_BUTTON)
        
        // Initialize bars container
        barsContainer = findViewById(ResourceIds.view_profile_bars_container)
        
        // Initialize bars views
        inviteBar = findViewById(ResourceIds.view_chat_info_invite_bar)
        clearHistory = findViewById(ResourceIds.view_chat_info_delete_bar)
        backgroundBar = findViewById(ResourceIds.view_chat_info_background_bar)
        backgroundThumb = findViewById(ResourceIds.iv_chat_info_background_bar_thumb)
        backgroundThumb.setRoundCornerOutline(dpToPx(5))
        mute = findViewById(ResourceIds.tb_activity_chat_info_mute)
        disMsgBar = findViewById(ResourceIds.view_dis_message_bar_bar)
        disMsgBarDesc = findViewById(ResourceIds.view_dis_message_bar_bar_desc)
    }
    
    private fun observeData() {
        // Null contacts are ignored, so the screen keeps showing the last contact that was bound.
        profileViewModel.contactUser.observe(this) {
            it?.let {
                bindContact(it)
            }
        }
        profileViewModel.isContactBindToNormalMode.observe(this, this::onBindModeChanged)
        // Starts the lookup after the observer is attached, so its result reaches
        // onBindModeChanged.
        profileViewModel.isContactBindToNormalMode(peerId)
        
        // Observe image viewer actions
        imageViewerModel.liveData.observe(this) { pair ->
            if (pair?.first == "download_clicked" && avatarBytes.hasNonNullBytes()) {
                performDownloadImage()
            }
        }
        
        // Observe avatar save result
        profileViewModel.downloadResult.observe(this) { success ->
            if (success) {
                showToast(StringResourceIds.SAVED_TO_PHOTOS)
            }
        }
    }
    
    private fun onBindModeChanged(isBind: Boolean) {
        // Inverted mapping: a contact bound to normal mode shows the toggle unchecked, and an
        // unbound one shows it checked.
        protectToggle.isChecked = !isBind
    }
    
    private fun initEvent() {
        // Any non-null payload opens the picker; the Boolean value itself is not used.
        observeEvent(this, "event_tiny_group_add_member", Boolean::class.java) {
            if (it != null) {
                ChooseContactUserActivity.startAddMember(this, peerId, participantIds)
            }
        }
        observeEvent(this, "event_tiny_group_remove_member", Boolean::class.java) {
            if (it != null) {
                ChooseContactUserActivity.startRemoveMember(this, peerId, participantIds)
            }
        }
        observeEvent(this, "event_toggle_master_mode", Boolean::class.java) {
            onMasterModeChanged(it)
        }
    }
    
    /**
     * If the contact is no longer bound to normal mode, the screen closes before anything else
     * happens. Otherwise, true shows the protected bar for any peer except USER_MASTER, and false
     * hides it. Unlike shouldShowProtectedContact, this does not check night mode or peerId > 0.
     */
    private fun onMasterModeChanged(it: Boolean?) {
        if (it != null) {
            Logger.d("MainActivity observe master mode, update UI")
            if (!SettingRepository.isContactBindToNormalMode(peerId)) {
                onBackPressed()
                return
            }
            if (it) {
                if (peerId != AppConstants.USER_MASTER) {
                    protectedContainer.visibility = View.VISIBLE
                }
            } else {
                protectedContainer.visibility = View.GONE
            }
        }
    }
    
    private fun onMessageClicked(contact: Contact) {
        // contact.peerId is force-unwrapped, so a contact without a peer id throws here.
        ChatActivity.startMessage(this, contact.peerId!!, contact.name, contact.displayName, RelationUtils.hasUnreadCount(contact))
    }
    
    private fun shouldShowProtectedContact(): Boolean {
        // All three must hold: for example, peerId 0 or USER_MASTER hides the bar even in night
        // mode.
        return WmApp.isNightModeSet && peerId > 0 && peerId != AppConstants.USER_MASTER
    }
    
    private fun bindClicks() {
        // Avatar click - view image
        setThrottledClick(avatar) { onAvatarClicked() }
        
        setThrottledClick(back) { onBackClicked() }
        setThrottledClick(setting) { onSettingClicked() }
        
        // Protected contact toggle
        protectToggle.setOnCheckedChangeListener { _, isChecked -> onProtectToggled(isChecked) }
        
        // Disappearing message
        setThrottledClick(disMsgBar) { onDisMsgClicked() }
    }

    private fun bindContact(contact: Contact) {
        // While the app is invalid, the whole bind is skipped and the views keep their previous
        // values.
        if (AppStatusManager.isAppInvalid()) return
        contactType = contact.relationship
        // With displayName "Team" and name "abc", the header gets Team and the secondary row shows
        // abc. With an empty displayName, the header gets the name and the secondary row is
        // hidden.
        if (contact.displayName.isNullOrEmpty()) {
            nameAndGender.name.text = contact.name ?: ""
            groupName.text = ""
            setVisibleIf(groupNameContainer, false)
        } else {
            nameAndGender.name.text = contact.displayName ?: ""
            groupName.text = contact.name ?: ""
            setVisibleIf(groupNameContainer, true)
        }
        
        RelationUtils.applyEllipsize(contact.relationship, contact.groupSize, nameAndGender.name)
        
        // The header's final text comes from this call, which combines the chosen name with the
        // group size and overwrites the text set above.
        val displayName = RelationUtils.pickUnescapedName(contact.name, contact.displayName)
        RelationUtils.setTextWithCount(contact.groupSize, nameAndGender.name, displayName)
        
        // A non-empty locationLocal wins; otherwise the location id is resolved through
        // ProfileRepository, and the location row is hidden whenever the result is empty.
        if (!TextUtils.isEmpty(contact.locationLocal)) {
            location.text = if (contact.locationLocal.isNullOrEmpty()) "" else contact.locationLocal
        } else {
            val loc = ProfileRepository.getLocationById(contact.location)
            location.text = loc.ifEmpty { "" }
        }
        
        // Handle location visibility
        setVisibleIf(locationGroup, location.text.isNotEmpty())
        card.text = contact.uid
        relationship.text = RelationUtils.getMemberStatusText(contact.relationship)
        
        // Show the member grid only while the group is active
        val isGroupActive = !RelationUtils.isRemoved(contact.relationship) 
            && !RelationUtils.isDissolved(contact.relationship) 
            && !RelationUtils.isLeft(contact.relationship)
        setVisibleIf(recyclerView, isGroupActive)
        
        // Re-attached on every bind so that the click uses the newest contact; before the first
        // bind, the message button has no listener set here.
        button.setOnClickListener { onMessageClicked(contact) }
    }
    
    private var intentUri: String? = null

    private fun initAvatar() {
        // The visible avatar is loaded separately from the bytes below, so the picture can appear
        // even if the byte load fails.
        loadPeerAvatar(avatar, peerId, true, dpToPx(15))
        
        // Load the avatar bytes for the viewer on the IO dispatcher
        lifecycleScope.launch(Dispatchers.IO) {
            // Skips the load when the process is marked killed, which leaves avatarBytes null.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val bytes = loadAvatarBytes(peerId)
                avatarBytes = bytes
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
    
    /**
     * Does nothing until the bytes have loaded. The old cache entry for this peer is removed
     * before the current avatar view is stored under peerId as a Long, and the bytes go to the
     * viewer Base64-encoded inside MyData.
     */
    private fun onAvatarClicked() {
        if (avatarBytes.hasNonNullBytes()) {
            if (peerId == -1) {
                peerId = AppConstants.USER_DEFAULT
            }
            // Store the avatar view in the viewer cache
            ViewerCache.getCache("key_single").remove(peerId.toLong())
            ViewerCache.getCache("key_single").put(peerId.toLong(), avatar)
            
            val item = MyData(
                id = peerId,
                base64Bytes = base64EncodeDefault(avatarBytes!!),
            )
            ImageViewerBuilder.createProfileViewer(this, item).show()
        }
    }
    
    /**
     * With 3 participants the list becomes the 3 ids, then -2147483647, then Int.MIN_VALUE, which
     * is 5 entries. With 10 or more participants only Int.MIN_VALUE is appended, so 10 ids give 11
     * entries.
     */
    private fun refreshAvatarGrid() {
        // Members followed by sentinel entries for the grid's extra cells
        val members = mutableListOf<Int>()
        members.addAll(participantIds.toList())
        
        if (members.size >= 10) {
            members.add(Int.MIN_VALUE)
        } else {
            members.add(-2147483647)
            members.add(Int.MIN_VALUE)
        }
        
        recyclerView.updateMembers(members, peerId)
    }

    /**
     * Reached from the viewer's download action; the outcome comes back through downloadResult,
     * which observeData turns into a toast.
     */
    override fun performDownloadImage() {
        // Download avatar to file
        if (avatarBytes.hasNonNullBytes()) {
            profileViewModel.saveAvatarToFile(avatarBytes!!)
        }
    }
    
    private fun initBarsHelper() {
        // Initialize bars using helper
        barsHelper.initBars()
    }
    
    private fun onBackClicked() {
        onBackPressed()
    }
    
    /**
     * Without a peer id no dialog opens. A removed, dissolved or left group gets
     * ProfileSettingDialog with the flag true, and an active group gets GroupProfileSettingDialog
     * with its relationship value. Both take the header text currently shown as the name.
     */
    private fun onSettingClicked() {
        if (peerId == -1) return
        if (RelationUtils.isRemoved(contactType) || RelationUtils.isDissolved(contactType) || RelationUtils.isLeft(contactType)) {
            // Contact is removed/dissolved/left
            val dialog = ProfileSettingDialog(peerId, nameAndGender.name.text.toString(), entryFrom, true)
            dialog.showDialogIfNotShown(supportFragmentManager, ProfileSettingDialog::class.java.simpleName)
        } else {
            // Contact is active, show group profile settings
            val dialog = GroupProfileSettingDialog(peerId, nameAndGender.name.text.toString(), entryFrom, contactType)
            dialog.showDialogIfNotShown(supportFragmentManager, GroupProfileSettingDialog::class.java.simpleName)
        }
    }
    
    private fun onDisMsgClicked() {
        // Show disappearing message settings
        DisMsgSettingBottomSheetDialog.showDialog(supportFragmentManager, peerId)
    }
    
    /**
     * This is the reverse of onBindModeChanged: checking the toggle unbinds the contact from
     * normal mode, and unchecking it binds the contact again.
     */
    private fun onProtectToggled(isChecked: Boolean) {
        // Checked means the contact is not bound to normal mode
        if (isChecked) {
            profileViewModel.unbindToNormalMode(peerId)
        } else {
            profileViewModel.bindToNormalMode(peerId)
        }
    }
}
