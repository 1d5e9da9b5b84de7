/*
 * Shows the details screen of one community space identified by peerId, and lets the user edit,
 * mute, invite to, clear, leave or disband it. onCreate reads the intent extras, binds the views,
 * registers the contact observer, wires the listeners and theme event, and starts a database flow
 * for the disappearing-message bar, in that order. onStart refetches the contact, and bindContact
 * then sets spaceType and editable. The leave dialog, the leave label and the edit screens read
 * those two fields. Avatar and wallpaper picking go through runtime permission requests with codes
 * 2 and 1, which onPermissionsGranted maps back to the right picker.
 */
package com.jalberio.im.component.universe

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.bottomsheet.DisMsgSettingBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.dialog.WallpaperDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.bindThrottledClick
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.communityBornInfo
import com.jalberio.im.component.utils.extension.isEditableSpace
import com.jalberio.im.component.utils.extension.isAlritixPeer
import com.jalberio.im.component.utils.extension.isNsfwEnabled
import com.jalberio.im.component.utils.extension.isPublicSpace
import com.jalberio.im.component.utils.extension.isSpaceOwner
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadPathImage
import com.jalberio.im.component.utils.extension.loadResourceImage
import com.jalberio.im.component.utils.extension.setCommunityAvatar
import com.jalberio.im.component.utils.extension.notifyChatListChanged
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.storeWallpaper
import com.jalberio.im.component.utils.extension.supportsInviteLink
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.db.entity.ConnectionEntity
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import pub.devrel.easypermissions.EasyPermissions
import statusbar.StatusBarUtils
import unnamed.LoginRepository
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import wm.widget.ScrollViewIntercepted

class SpaceInfoActivity : BaseActivity() {

    companion object {

        /**
         * Packs the arguments under the same keys that readIntentExtras reads back, so the key
         * strings in both places must stay identical.
         */
        fun start(context: Context, peerId: Int, universeName: String?, uri: String?) {
            Intent(context, SpaceInfoActivity::class.java).apply {
                putExtra("intent_peer_id", peerId)
                putExtra("intent_universe_community_name", universeName)
                putExtra("intent_uri", uri)
            }.also {
                context.startActivity(it)
            }
        }

    }

    //community initial info
    var peerId = -1
    /**
     * Stays empty when the name extra is missing, and is shown in the name view only until
     * bindContact replaces it with the contact's name.
     */
    private var universeName = ""
    private var uri: String? = null
    /**
     * Holds -1 until bindContact copies contact.relationship into it, so any isSpaceOwner check
     * made before the contact arrives sees -1.
     */
    var spaceType = -1
        private set
    /**
     * Starts false and is recomputed on every bindContact; the edit screens receive whatever value
     * it holds when they are opened.
     */
    private var editable = false

    /* views */
    lateinit var back: View
    lateinit var avatar: ImageView
    lateinit var avatarContainer: View
    lateinit var avatarEdit: View

    lateinit var infoContainer: View
    /**
     * Activity-scoped view model; its contactUser LiveData is fed by the fetchContactUser call in
     * onStart.
     */
    private val profileViewModel: ProfileViewModel by viewModels()

    lateinit var nameEdit: View

    lateinit var nameContainer: View
    lateinit var name: TextView
    lateinit var uidText: TextView
    lateinit var description: CommonBarView
    lateinit var announce: CommonBarView
    lateinit var inviteFriends: CommonBarView
    lateinit var inviteLink: CommonBarView
    lateinit var topLineInviteLink: View
    lateinit var clear: CommonBarView
    lateinit var leave: CommonBarView
    lateinit var backgroundBar: View
    lateinit var backgroundThumb: ImageView
    lateinit var mute: ToggleButton
    lateinit var nsfwTb: ToggleButton
    lateinit var nsfwContainer: View
    lateinit var disMsgBar: View
    lateinit var disMsgBarDesc: TextView
    private lateinit var scrollBounce: ScrollViewIntercepted
    lateinit var blockList: CommonBarView
    lateinit var bottomLineBlockList: View
    lateinit var nameCreator: TextView
    lateinit var nameCreatorContainer: View
    lateinit var bornInfo: TextView
    lateinit var bornInfoContainer: View
    lateinit var publicIcon: ImageView
    lateinit var publicInfo: TextView
    lateinit var publicInfoContainer: View
    lateinit var regularSpaceContainer: View


    /**
     * Despite its name, this binds the uid text rather than the avatar, so that tapping the uid
     * copies it.
     */
    private fun bindAvatarClick() {
        uidText.setOnClickListener {
            copyUid(it)
        }
    }

    /**
     * Must run after initView, because every bar touched here is a lateinit view assigned there,
     * and after readIntentExtras, because the invite-link and leave checks read peerId.
     */
    private fun initListener() {
        back.bindThrottledClick { onBackClick() }

        avatar.bindThrottledClick {
            onAvatarClick()
        }

        //uid

        runCatching {
            bindAvatarClick()
        }

        nameContainer.bindThrottledClick { openNameEdit() }

        description.apply {
            setText(getString(StringResourceIds.DESCRIPTION))
            setIconRes(DrawableIds.ic_desc)

            setOnBarClickListener {
                editDescription()
            }
        }


        announce.apply {
            setText(getString(StringResourceIds.ANNOUNCEMENT))
            setIconRes(DrawableIds.ic_anno)
            setOnBarClickListener {
                editAnnouncement()
            }
        }

        backgroundBar.bindThrottledClick {
            onWallpaperClick()
        }
        // The initial checked states of mute (set in observeContact) and nsfwTb (set in initView)
        // are assigned before onCreate attaches these listeners, so those first values never go
        // through the handlers.
        mute.setOnCheckedChangeListener { button, isChecked ->
            onMuteToggled(button, isChecked)
        }
        nsfwTb.setOnCheckedChangeListener { button, isChecked ->
            onNotifyToggled(button, isChecked)
        }


        disMsgBar.bindThrottledClick {
            showDisMsgSettings()
        }

        inviteFriends.apply {
            setText(getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE))
            setIconRes(DrawableIds.ic_invite_friends)

            // With isEnabled fixed at true, setSubText always receives null here, so the bar shows
            // no sub text.
            lifecycleScope.launch(Dispatchers.Main) {
                val isEnabled = true
                withContext(Dispatchers.Main) {
                    inviteFriends.setSubText(if (isEnabled) null else getString(StringResourceIds.NOT_JOINED2))
                }
            }

            setOnBarClickListener {
                openChooseContact()
            }
        }

        inviteLink.apply {

            // The invite-link bar and its top divider share one condition, so they appear and
            // disappear together.
            setVisibleIf(supportsInviteLink(peerId))
            topLineInviteLink.setVisibleIf(supportsInviteLink(peerId))

            lifecycleScope.launch(Dispatchers.Main) {
                val isEnabled = true
                withContext(Dispatchers.Main) {
                    inviteLink.setSubText(if (isEnabled) null else getString(StringResourceIds.NOT_JOINED2))
                }
            }

            setText(getString(StringResourceIds.INVITE_LINK))
            setIconRes(DrawableIds.ic_invite_link)

            setOnBarClickListener {
                openInviteLink()
            }
        }

        blockList.apply {
            setText(getString(StringResourceIds.BLOCK_LIST))
            setIconRes(DrawableIds.ic_space_block_list)

            setOnBarClickListener { openBlockList() }
        }

        clear.apply {
            setText(getString(StringResourceIds.DELETE_ALL_CHAT_BUTTON))
            setIconRes(DrawableIds.ic_clear)

            setOnBarClickListener {
                confirmClearChat()
            }
        }

        // This label is picked in the same priority order as showLeaveDialog: Alritix peer first,
        // then owner, then everyone else. Here spaceType is still -1, and bindContact picks the
        // label again once the contact is loaded.
        leave.apply {
            setText(
                when {
                    isAlritixPeer(peerId) -> getString(StringResourceIds.LEAVE_AND_DISABLE_NEARBY)
                    isSpaceOwner(spaceType) -> getString(StringResourceIds.DISBAND_SPACE)
                    else -> getString(StringResourceIds.DELETE_AND_QUIT)
                }
            )
            setIconRes(DrawableIds.ic_pers_logout)
            setOnBarClickListener {
                showLeaveDialog()
            }
        }
    }

    private fun openChooseContact() {
        // Passes the name as currently displayed, which is the intent name until bindContact has
        // replaced it with the contact's name.
        ChooseContactUserActivity.start(
            this,
            peerId,
            name.text.toString(),
            intArrayOf(0)
        )
    }

    private fun openInviteLink() {
        SpaceLinkShareActivity.start(this, peerId)
    }

    private fun openBlockList() {
        startActivity(Intent(this@SpaceInfoActivity, SpaceBlockListActivity::class.java).apply {
            putExtra("intent_peer_id", peerId)
        })
    }

    /**
     * The dialog's confirm button runs clearChatHistory with the clicked view.
     */
    private fun confirmClearChat() {
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            getString(StringResourceIds.CLEAR_CHAT_HISTORY_TITLE),
            getString(StringResourceIds.YES),
            ColorIds.dialog_bottom_delete_text_color,
            { v ->
                clearChatHistory(v)
            }
        )
    }

    /**
     * Clears the stored history first, then broadcasts the peerId on the clear-chat event with no
     * delay so other screens can react. Posting the refresh to the clear bar's message queue runs
     * it only after the current click handling has returned; the dialog is dismissed last.
     */
    private fun clearChatHistory(v: View) {
        ProfileRepository.clearChatHistory(peerId)
        LiveEventBus.get("event_clear_chat_history", Int::class.javaObjectType).postDelay(
            peerId, 0L
        )
        clear.post {
            refreshChatList()
        }
        dismissTextConfirmedDialog()
    }

    private fun refreshChatList() {
        notifyChatListChanged()
    }

    /**
     * Offers the same three cases as the leave label. The disband path ends in performLeave just
     * like the plain quit path, and only the Alritix path uses performLeaveAlritix, which also
     * shows the loading dialog.
     */
    private fun showLeaveDialog() {
        when {
            isAlritixPeer(peerId) -> {
                TextConfirmedDialog.showOnce(
                    supportFragmentManager,
                    getString(StringResourceIds.LEAVE_AND_DISABLE_NEARBY_DOUBLE_CONFIRM),
                    getString(StringResourceIds.LEAVE_AND_DISABLE),
                    ColorIds.dialog_bottom_delete_text_color,
                    { v -> leaveAndDisable(v) }
                )
            }

            !isSpaceOwner(spaceType) -> {
                TextConfirmedDialog.showOnce(
                    supportFragmentManager,
                    getString(StringResourceIds.SPACE_LEAVE_MSG),
                    getString(StringResourceIds.DELETE_AND_QUIT),
                    ColorIds.dialog_bottom_delete_text_color,
                    { v -> deleteAndQuit(v) }
                )
            }

            else -> {
                TextConfirmedDialog.showOnce(
                    supportFragmentManager,
                    getString(StringResourceIds.DISBAND_SPACE_NOTICE),
                    getString(StringResourceIds.DELETE_AND_DISMISS_GROUP),
                    ColorIds.dialog_bottom_delete_text_color,
                    { v -> disbandSpace(v) }
                )
            }
        }
    }

    /**
     * Each of these confirm handlers dismisses the dialog before starting its leave work, so the
     * dialog is gone while that work runs in the background.
     */
    private fun leaveAndDisable(v: View) {
        dismissTextConfirmedDialog()
        performLeaveAlritix()
    }

    private fun deleteAndQuit(v: View) {
        dismissTextConfirmedDialog()
        performLeave()
    }

    private fun disbandSpace(v: View) {
        dismissTextConfirmedDialog()
        performLeave()
    }

    /**
     * Copies the raw uid: the displayed text, split over two lines by bindContact, joined again.
     */
    private fun copyUid(v: View) {
        copyToClipboard(uidText.text.toString().replace("\n", ""))
    }

    /**
     * The three edit entries differ only in the integer they pass: 0 from openNameEdit, 1 here and
     * 2 from editAnnouncement. Each also passes editable as it stands at the moment of the tap.
     */
    private fun editDescription() {
        SpaceInfoEditActivity.start(
            this, 1, editable, peerId,
        )
    }

    private fun editAnnouncement() {
        SpaceInfoEditActivity.start(
            this, 2, editable, peerId
        )
    }

    /**
     * The observer only forwards updates that arrive while the activity is started. The mute
     * state, by contrast, is read synchronously from the settings repository right away.
     */
    private fun observeContact() {
        profileViewModel.contactUser.observe(this) {
            onContactChanged(it)
        }
        val muted = SettingRepository.getConversationMute(peerId)
        mute.isChecked = muted
    }

    /**
     * When the theme switches, the default community avatar is reloaded; onThemeSwitched skips
     * this once a picked image path sits in avatar.tag.
     */
    private fun initEvent() {
        observeLiveEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> {
            onThemeSwitched(it)
        })
    }

    /**
     * Binds every view, applies 24dp corner outlines to the avatar and its container, loads the
     * wallpaper thumbnail, and hides peer-dependent sections. It depends on peerId and
     * universeName already having been read from the intent.
     */
    private fun initView() {
        loadingDialog = FullScreenLoadingDialog(this)
        back = findViewById(ResourceIds.view_activity_title_back)
        avatar = findViewById(ResourceIds.iv_univ_info_avatar)
        avatarEdit = findViewById(ResourceIds.view_univ_info_avatar_edit)
        nameEdit = findViewById(ResourceIds.iv_universe_info_edit)
        avatar.setRoundCornerOutline(dpToPx(24))
        avatar.setCommunityAvatar(peerId)

        name = findViewById(ResourceIds.tv_universe_info_name)
        nameCreator = findViewById(ResourceIds.tv_activity_feed_profile_head_feed_creator)
        nameCreatorContainer =
            findViewById(ResourceIds.view_activity_feed_profile_head_feed_creator_container)

        bornInfo = findViewById(ResourceIds.tv_activity_feed_profile_head_feed_born)
        bornInfoContainer =
            findViewById(ResourceIds.view_activity_feed_profile_head_feed_born_container)

        publicIcon = findViewById(ResourceIds.iv_profile_head_feed_public)
        publicInfo = findViewById(ResourceIds.tv_activity_feed_profile_head_feed_public)
        publicInfoContainer =
            findViewById(ResourceIds.view_activity_feed_profile_head_feed_public_container)

        uidText = findViewById(ResourceIds.tv_universe_info_uid)


        nameContainer = findViewById(ResourceIds.view_universe_name_container)

        name.apply {
            text = universeName
        }

        infoContainer = findViewById(ResourceIds.view_universe_head_info_container)

        avatarContainer = findViewById(ResourceIds.view_universe_avatar_container)
        avatarContainer.setRoundCornerOutline(dpToPx(24))
        inviteFriends = findViewById(ResourceIds.view_universe_info_invite_friends)
        announce = findViewById(ResourceIds.view_universe_info_anno_bar)
        description = findViewById(ResourceIds.view_universe_info_desc_bar)
        inviteLink = findViewById(ResourceIds.view_universe_info_invite_link)
        topLineInviteLink = findViewById(ResourceIds.line_universe_info_invite_link_top)
        blockList = findViewById(ResourceIds.view_universe_info_block_list)
        bottomLineBlockList =
            findViewById(ResourceIds.view_universe_info_block_list_bottom_line)

        clear = findViewById(ResourceIds.view_universe_info_delete_bar)
        leave = findViewById(ResourceIds.view_universe_info_leave_bar)


        backgroundBar = findViewById(ResourceIds.view_univ_info_background_bar)
        backgroundThumb = findViewById(ResourceIds.iv_universe_info_bg_icon)
        backgroundThumb.setRoundCornerOutline(dpToPx(5))
        // stored wallpaper path for this space
        val key = "bg_$peerId"
        val type = KvType.DEFAULT
        // Because type is fixed to KvType.DEFAULT, this when always selects defaultKv.
        val mmkv: MMKV = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val path = mmkv.getString(key, "") as String
        Logger.debug("kv cache getKV[$key, $path] type[$type]")
        // The stored path is decoded into a 35dp by 35dp thumbnail.
        loadPathImage(
            backgroundThumb,
            path,
            Size(dpToPx(35), dpToPx(35))
        )

        mute = findViewById(ResourceIds.tb_activity_space_info_mute)
        //content warning
        nsfwTb = findViewById(ResourceIds.tb_activity_space_info_content_warning)
        nsfwContainer = findViewById(ResourceIds.nsfw_container)
        // The content-warning row is visible only for public spaces. The toggle's stored state is
        // applied before its listener exists, so this assignment writes nothing back.
        nsfwContainer.setVisibleIf(isPublicSpace(peerId))
        nsfwTb.isChecked = isNsfwEnabled(peerId)

        disMsgBar = findViewById(ResourceIds.view_dis_message_bar_bar)
        disMsgBarDesc = findViewById(ResourceIds.view_dis_message_bar_bar_desc)

        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        regularSpaceContainer = findViewById(ResourceIds.regular_space_container)
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)
        // For Alritix peers the uid, creator, public, born and regular-space sections start
        // hidden. bindContact later re-checks only creator and born, and its conditions include
        // !isAlritixPeer, so those two stay hidden as well.
        if (isAlritixPeer(peerId)) {
            uidText.setVisibleIf(false)
            nameCreatorContainer.setVisibleIf(false)

            publicInfoContainer.setVisibleIf(false)
            bornInfoContainer.setVisibleIf(false)
            regularSpaceContainer.setVisibleIf(false)
        }


    }

    /**
     * Writes the toggle state straight to the community flag for this peer, with no confirmation
     * step.
     */
    private fun onNotifyToggled(button: ToggleButton, state: Boolean) {
        UniverseCommunityRepository.setCommunityFlag(peerId, state)
    }

    /**
     * A null contact is ignored, so the screen keeps whatever was bound last.
     */
    private fun onContactChanged(contact: Contact?) {
        if (contact != null) {
            bindContact(contact)
        }
    }

    private fun showDisMsgSettings() {
        DisMsgSettingBottomSheetDialog.showDialog(supportFragmentManager, peerId)
    }

    private fun onMuteToggled(button: ToggleButton, state: Boolean) {
        SettingRepository.setConversationMute(peerId, state)
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onAvatarClick() {
        requestPhotoPermission()
    }

    private fun onWallpaperClick() {
        showWallpaperDialog()
    }

    /**
     * Fills the header from the contact and applies the owner and editability rules to the
     * controls. It is also where spaceType and editable get their values.
     */
    private fun bindContact(contact: Contact) {

        // Updates that arrive while the app is in the background are dropped; onStart calls
        // fetchContactUser again when the screen comes back.
        if (AppStatusManager.isInBackground) {
            return
        }

        name.text = RelationUtils.pickUnescapedName(contact.name, contact.displayName)
        spaceType = contact.relationship
        nameCreator.text = RelationUtils.getContactDisplayName(contact.feedOwnerContact)
        nameCreator.bindThrottledClick {
            openProfile(contact)
        }
        // The creator row needs both a non-empty creator name and a peer that is not Alritix.
        nameCreatorContainer.setVisibleIf(nameCreator.text.isNotEmpty() && !isAlritixPeer(peerId))

        bornInfo.text = contact.peerId.communityBornInfo()
        bornInfoContainer.setVisibleIf(bornInfo.text.isNotEmpty() && !isAlritixPeer(peerId))

        if (isPublicSpace(contact.peerId)) {
            loadResourceImage(publicIcon, DrawableIds.ic_space_public)
            publicInfo.text = getString(StringResourceIds.PUBLIC_SPACE)
        } else {
            loadResourceImage(publicIcon, DrawableIds.ic_space_private)
            publicInfo.text = getString(StringResourceIds.PRIVATE_SPACE)
        }

        // The space is editable when the user owns it or isEditableSpace allows it. That single
        // flag drives the edit icons, the enabled state of the avatar and name, and the mode
        // passed to the edit screens.
        editable =
            isSpaceOwner(contact.relationship) || isEditableSpace(
                peerId
            )

        // The leave label is picked again here, because spaceType was still -1 when initListener
        // first set it.
        leave.setText(
            when {
                isAlritixPeer(peerId) -> getString(StringResourceIds.LEAVE_AND_DISABLE_NEARBY)
                isSpaceOwner(contact.relationship) -> getString(StringResourceIds.DISBAND_SPACE)
                else -> getString(StringResourceIds.DELETE_AND_QUIT)
            }
        )
        // Only owners can change the content-warning toggle; for everyone else both the row and
        // the toggle are disabled.
        nsfwContainer.isEnabled = isSpaceOwner(contact.relationship)
        nsfwTb.isEnabled = isSpaceOwner(contact.relationship)

        // The bottom divider reads the block list's visibility, so these two lines must stay in
        // this order.
        blockList.setVisibleIf(isSpaceOwner(contact.relationship))
        bottomLineBlockList.setVisibleIf(blockList.isVisible())

        nameEdit.setVisibleIf(editable)
        avatarEdit.setVisibleIf(editable)
        avatar.isEnabled = editable
        nameContainer.isEnabled = editable
        // The uid is displayed across two lines; copyUid strips the line break again before
        // copying.
        uidText.text = RelationUtils.splitIntoTwoLines(contact.uid)

    }

    /**
     * A null contact or creator simply passes null through to the profile screen.
     */
    private fun openProfile(contact: Contact?) {
        ProfileActivity.startWithUid(
            this,
            contact?.ownerGreeting,
            null,
            peerId,
            contact?.feedOwnerContact?.peerId,
            ""
        )
    }


    /**
     * avatar.tag is non-null only after pickAvatar has loaded a picked image, and in that case the
     * picked image is kept instead of being replaced by the default.
     */
    private fun onThemeSwitched(newTheme: Boolean?) {
        if (newTheme != null && avatar.tag == null) {
            avatar.setCommunityAvatar(peerId)
        }
    }

    /**
     * Missing extras fall back to -1 for peerId, "" for the name and null for uri.
     */
    private fun readIntentExtras() {
        peerId = intent.getIntExtra("intent_peer_id", -1)
        universeName = intent.getStringExtra("intent_universe_community_name") ?: ""
        uri = intent.getStringExtra("intent_uri")
    }

    private fun openNameEdit() {
        SpaceInfoEditActivity.start(
            this, 0, editable, peerId
        )
    }

    /**
     * Collects the logged-in user's state on the IO dispatcher and looks for the connection to
     * this peer. If there is none, it inserts a ConnectionEntity for the peer; otherwise it hands
     * the connection's ttl to initDisMsgBarMain on the main thread. The collection is tied to
     * lifecycleScope, and each matching emission launches another main-thread update.
     */
    fun initDisMsgBar() {
        JalbeRioDb.getDatabase().userDao().observeState(LoginRepository.uid).onEach { flow ->
            val connChatStream =
                flow.connections.firstOrNull { stream -> stream.peerId == peerId }
            if (connChatStream == null) {
                JalbeRioDb.getDatabase().connectionDao().insertEntity(
                    ConnectionEntity(
                        peerId,
                        LoginRepository.uid,
                        "",
                        0
                    )
                )
            } else {
                val ttl = connChatStream.ttl
                lifecycleScope.launch(Dispatchers.Main) {
                    initDisMsgBarMain(this@SpaceInfoActivity, ttl)
                }
                Logger.info("database flow getUsersWithConnList peer[$peerId], ttl[$ttl]")
            }
        }.flowOn(Dispatchers.IO).launchIn(lifecycleScope)
    }

    /**
     * Runs PerformLeaveTask on the IO dispatcher without showing the loading dialog, unlike
     * performLeaveAlritix.
     */
    fun performLeave() {
        lifecycleScope.launch(Dispatchers.IO) {
            with(PerformLeaveTask(this@SpaceInfoActivity)) { run() }
        }
    }

    fun performLeaveAlritix() {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            performLeaveAlritixIo()
        }
    }

    /**
     * Suspends the caller while handleSpaceChatRemovedSucceedIo runs on the IO dispatcher, so it
     * can only be called from a coroutine.
     */
    suspend fun handleSpaceChatRemovedSucceed() {
        withContext(Dispatchers.IO) {
            handleSpaceChatRemovedSucceedIo(this@SpaceInfoActivity)
        }
    }

    /**
     * Opens a single-image gallery pick with cropping on and the camera off. Reached only through
     * requestPhotoPermission or request code 2.
     */
    fun pickAvatar() {
        PictureSelector.create(this@SpaceInfoActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCamera(false)
            .selectionMode(1)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    val media = result[0]
                    // Only the cropped output path is used; when it is null, nothing changes.
                    val path = media.cutPath ?: return
                    // The tag is set before loading, so that a later theme switch does not
                    // overwrite the picked image with the default avatar.
                    avatar.tag = path


                    // The upload starts in the background while the preview loads locally with
                    // 24dp rounded corners, and the avatar-changed event then broadcasts this
                    // peerId.
                    uploadAvatar(path)

                    Glide.with(avatar).load(path).apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                dpToPx(24)
                            )
                        )
                    ).into(avatar)

                    LiveEventBus.get("event_space_avatar_changed", Int::class.javaObjectType).postDelay(
                        peerId, 0L
                    )
                }

                override fun onCancel() {

                }
            })
    }


    /**
     * Opens a single-image pick with GIFs, video, crop and camera all off, and passes the first
     * selected item to handleBgPhoto.
     */
    fun pickWallpaper() {
        PictureSelector.create(this@SpaceInfoActivity)
            .openGallery(PictureMimeType.ofImage())
            .isGif(false)
            .selectionMode(1)
            .imageEngine(GlideEngine.createGlideEngine())
            .isWithVideoImage(false)
            .isSingleDirectReturn(true)
            .isEnableCrop(false)
            .isCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    handleBgPhoto(result[0])

                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Starts the upload on the IO dispatcher and returns at once; because it runs in
     * lifecycleScope, the upload is cancelled if the activity is destroyed.
     */
    fun uploadAvatar(path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            uploadAvatarIo(path)
        }
    }

    fun requestPhotoPermission() {
        // Android 13 (TIRAMISU) and later asks for the media image and video permissions, while
        // older versions ask for external storage read access.
        val rwPermissionArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (EasyPermissions.hasPermissions(this, *rwPermissionArray)) {
            pickAvatar()
        } else {
            // Request code 2 must match the avatar branch in onPermissionsGranted.
            EasyPermissions.requestPermissions(
                this,
                "Accessing photos needs permission",
                2,
                *rwPermissionArray
            )
        }
    }

    fun requestWallpaperPermission() {
        val rwPermissionArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (EasyPermissions.hasPermissions(this, *rwPermissionArray)) {
            pickWallpaper()
        } else {
            // Request code 1 must match the wallpaper branch in onPermissionsGranted.
            EasyPermissions.requestPermissions(
                this,
                "Accessing photos needs permission",
                1,
                *rwPermissionArray
            )
        }
    }

    fun showWallpaperDialog() {

        // Does nothing when no peer id came with the intent, because the stored wallpaper is keyed
        // by peerId.
        if (peerId == -1) {
            return
        }
        val wallpaperDialog = WallpaperDialog(object : WallpaperDialog.OnClickListener {
            override fun onChooseClick() {
                requestWallpaperPermission()
            }

            // A reset shows the community avatar in the thumbnail, clears the stored wallpaper for
            // this peer, and notifies the chat list to refresh.
            override fun onResetClick() {
                backgroundThumb.setCommunityAvatar(peerId)
                storeWallpaper(null, peerId)
                notifyChatListChanged()
            }
        })
        wallpaperDialog.showDialogIfNotShown(
            supportFragmentManager,
            WallpaperDialog::class.java.simpleName
        )
    }

    fun handleBgPhoto(localMedia: LocalMedia) {
        // Items without a path are ignored; the rest are processed on the IO dispatcher.
        if (localMedia.path == null) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            handleBgPhotoIo(localMedia, this@SpaceInfoActivity)
        }
    }

    /**
     * The order matters: the extras must be read before initView uses peerId, and the views must
     * be bound before observeContact, initListener and initDisMsgBar touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_space_info)
        readIntentExtras()
        initView()
        observeContact()
        initListener()
        initEvent()
        initDisMsgBar()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            // Both photo requests show the same toast when they are denied.
            2, 1 -> {
                val toast = getString(StringResourceIds.PERMISSIONS_REQUIRED)
                showToast(toast)
            }
        }

    }

    /**
     * Resumes whichever picker was waiting for the permission: code 2 resumes the avatar pick and
     * code 1 the wallpaper pick.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

        when (requestCode) {
            2 -> {
                pickAvatar()
            }
            1 -> {
                pickWallpaper()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The contact is refetched every time the screen becomes visible, including after
        // returning from SpaceInfoEditActivity, so bindContact can refresh the header.
        profileViewModel.fetchContactUser(peerId)

    }


    override fun setStatusBar() {
        super.setStatusBar()

        // Colors the status bar with the settings item background color, and passes true as the
        // last argument only when the dark theme is off.
        StatusBarUtils.setStatusBarColor(
            this,
            ThemeUtils.resolveThemeColor(ColorIds.setting_item_bg_color),
            !ThemeUtils.isDarkTheme()
        )

    }

}
