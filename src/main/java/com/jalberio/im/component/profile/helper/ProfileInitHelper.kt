/*
 * Builds the profile screen in a fixed order. initAll inflates the layout and fills the activity's
 * view fields, reads the intent into the activity's fields, sets listeners, and then start hands
 * the page to one helper. onNewIntent repeats only the reading and starting, reusing the same
 * views and listeners. The helpers are lazy, so only those the chosen path touches are created.
 * Fetched contacts arrive in bind, which stores the contact, may correct the activity's peerId and
 * re-decides the call button and settings bars through refreshViews.
 */
package com.jalberio.im.component.profile.helper

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.R
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.commonui.dialog.ProfileSettingDialog
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.voip.view.VoipActivity
import Peers.AppConstants

/**
 * Wires ProfileActivity: finds its views, reads the starter's extras and hands the page to the helper of
 * the way it was opened (intent_from): 2 a scanned or shared link, 3 a contact request, 5 a group member,
 * 6 a request seen in a community, 7 an account uri, anything else a contact by peer id.
 * It is also the listener of the connect dialog the helpers open.
 */
class ProfileInitHelper(val activity: ProfileActivity) : ConnectDialog.ConnectDialogSendTextCallback {
    /**
     * Public and lazy: built only on first use, for example by refreshViews or a photo pick.
     */
    val barsHelper by lazy { ProfileBarsHelper(activity) }
    private val binder by lazy { ProfileBinder(activity) }
    private val contactHelper by lazy { ProfileContactHelper(activity) }
    private val greetingHelper by lazy { ProfileGreetingHelper(activity) }
    private val groupHelper by lazy { ProfileGroupHelper(activity) }
    private val qrHelper by lazy { ProfileQrHelper(activity) }

    /** The contact the page shows, once known. */
    var contact: Contact? = null

    /**
     * The order matters. findViews must follow setContentView, readIntent needs buttonContainer
     * from findViews, and the listeners and start read the fields that readIntent sets.
     */
    fun initAll() {
        activity.setContentView(LayoutRes2.activity_profile)
        findViews()
        readIntent(activity.intent)
        activity.back.setOnClickListener { activity.finish() }
        // The peer id, name text and from are read when the button is clicked, so they follow
        // later changes from bind or the connect dialog.
        activity.setting.setOnClickListener {
            ProfileSettingDialog(activity.peerId, activity.nameAndGender.name.text.toString(), activity.from)
                .showDialogIfNotShown(activity.supportFragmentManager, ProfileSettingDialog::class.java.simpleName)
        }
        // The same voice call as the chat's call button.
        activity.call.setOnClickListener { VoipActivity.startAsCaller(activity, activity.peerId) }
        // Checked: the contact is hidden from normal mode.
        activity.protectToggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) activity.viewModel.unbindToNormalMode(activity.peerId) else activity.viewModel.bindToNormalMode(activity.peerId)
        }
        // The greeting list needs its layout manager before any helper fills it.
        activity.greetingList.layoutManager = LinearLayoutManager(activity)
        // Every way in that fetches a contact decides the call button; a stranger's page fetches none and offers no call.
        activity.viewModel.contactUser.observe(activity) { it?.let(::toggleCallButton) }
        // Runs last, once the views and the intent's fields are set.
        start()
    }

    /**
     * Replacing the activity's intent makes later getIntent calls see the new one. readIntent
     * resets every field, using defaults for missing extras.
     */
    fun onNewIntent(intent: Intent) {
        activity.intent = intent
        readIntent(intent)
        start()
    }

    /**
     * Fills the activity's view fields and must run after setContentView; any missing id leaves
     * that field null.
     */
    private fun findViews() = with(activity) {
        back = findViewById(ResourceIds.view_activity_title_back)
        setting = findViewById(ResourceIds.view_title_setting_container)
        avatar = findViewById(ResourceIds.iv_pers_prof_avatar)
        nameAndGender = findViewById(ResourceIds.view_pers_prof_name_container)
        qr = findViewById(ResourceIds.iv_pers_qr)
        card = findViewById(ResourceIds.tv_pers_prof_card)
        location = findViewById(ResourceIds.tv_pers_prof_location)
        locationGroup = findViewById(ResourceIds.group_location)
        descriptionText = findViewById(R.id.tv_profile_description)
        descriptionGroup = findViewById(R.id.view_profile_description_group)
        addingDeniedTip = findViewById(ResourceIds.adding_denied_tip)
        originalContainer = findViewById(ResourceIds.view_activity_profile_display_name)
        originalNameHeader = findViewById(ResourceIds.tv_profile_activity_display_header)
        original = findViewById(ResourceIds.tv_profile_activity_display_name)
        originalContainerBarLine = findViewById(ResourceIds.view_activity_profile_display_name_line)
        relationContainer = findViewById(ResourceIds.view_activity_profile_relation)
        relationHeader = findViewById(ResourceIds.tv_profile_activity_relationship_header)
        relation = findViewById(ResourceIds.tv_profile_activity_relationship_name)
        protectedContainer = findViewById(ResourceIds.view_activity_profile_protected_contact_bar)
        protectToggle = findViewById(ResourceIds.tb_activity_profile_protected_contact)
        greetingsContainer = findViewById(ResourceIds.view_activity_profile_greetings_container)
        addBy = findViewById(ResourceIds.tv_profile_activity_add_by)
        greetingList = findViewById(ResourceIds.rv_profile_activity_greetings_list)
        spaceAvatarsBarContainer = findViewById(ResourceIds.view_activity_profile_space_avatar_bar_container)
        spaceAvatarList = findViewById(ResourceIds.cus_activity_profile_space_avatar_list)
        mediaContainer = findViewById(R.id.view_profile_media_container)
        scrollView = findViewById(ResourceIds.scroll_bounce)
        main = findViewById(ResourceIds.default_activity_profile_main)
        barsContainer = findViewById(ResourceIds.view_profile_bars_container)
        inviteBar = findViewById(ResourceIds.view_chat_info_invite_bar)
        inviteBarLine = findViewById(ResourceIds.view_chat_info_invite_bar_line)
        addressBar = findViewById(ResourceIds.view_chat_info_eth_address_bar)
        addressBarLine = findViewById(ResourceIds.view_chat_info_eth_address_bar_line)
        muteContainer = findViewById(ResourceIds.view_activity_chat_info_mute_container)
        mute = findViewById(ResourceIds.tb_activity_chat_info_mute)
        disMsgBar = findViewById(ResourceIds.view_dis_message_bar_bar)
        disMsgBarDesc = findViewById(ResourceIds.view_dis_message_bar_bar_desc)
        disMsgLine = findViewById(ResourceIds.view_dis_message_bar_line)
        backgroundBar = findViewById(ResourceIds.view_chat_info_background_bar)
        backgroundThumb = findViewById(ResourceIds.iv_chat_info_background_bar_thumb)
        clearHistory = findViewById(ResourceIds.view_chat_info_delete_bar)
        clearBarLine = findViewById(ResourceIds.view_chat_info_clear_bar_line)
        blockSomeoneContainer = findViewById(ResourceIds.view_activity_chat_info_block_container)
        blockSomeone = findViewById(ResourceIds.tb_activity_chat_info_block)
        buttonContainer = findViewById(R.id.view_profile_activity_buttons)
        footerLayout = findViewById(ResourceIds.view_profile_activity_add_from_container)
        bottomLayout = findViewById(ResourceIds.view_profile_activity_connect_container)
        // messageLayout and bottomLayout are the same view, so hiding one hides the other.
        messageLayout = bottomLayout
        connectButton = findViewById(ResourceIds.tv_profile_activity_connect)
        button = findViewById(R.id.view_profile_activity_message)
        call = findViewById(ResourceIds.tv_profile_activity_voip_call)
    }

    private fun readIntent(intent: Intent) = with(activity) {
        // A missing from gives -1, which start handles as a contact by peer id.
        from = intent.getIntExtra("intent_from", -1)
        peerId = intent.getIntExtra("intent_peer_id", -1)
        groupId = intent.getIntExtra("intent_group_id", -1)
        communityId = intent.getIntExtra("intent_community_id", -1)
        // Settings show unless the starter says otherwise.
        showSetting = intent.getBooleanExtra("intent_show_setting", true)
        timestamp = intent.getLongExtra("intent_timestamp", 0L)
        intentFromRoute = intent.getBooleanExtra("intent_from_route", false)
        peerName = intent.getStringExtra("intent_peer_name") ?: ""
        uid = intent.getStringExtra("intent_peer_uid") ?: ""
        greetingBase64 = intent.getStringExtra("INTENT_STRING_GREETING_BASE_64") ?: ""
        // The greeting pages read the request's greeting where the link pages read the link.
        link = when (from) {
            3, 6 -> greetingBase64
            // From 7 reads the uri; a missing uri gives an empty link, which start treats as no
            // link.
            7 -> intent.getStringExtra("intent_uri") ?: ""
            else -> intent.getStringExtra("intent_string_link") ?: ""
        }
        // The footer is on for the link path and both request paths: 2, 3 and 6.
        isFooterEnabled = from == 2 || from == 3 || from == 6
        // Buttons are hidden only when the extra is explicitly false.
        buttonContainer.setVisibleIf(intent.getBooleanExtra("intent_show_button", true))
    }

    private fun start() {
        when (activity.from) {
            // The link page resolves the person itself from the link read into the activity.
            2 -> qrHelper.startQrProfile()
            3 -> {
                greetingHelper.start()
                // From 3 fetches the request's details, while from 6 below fetches its user.
                greetingHelper.fetchGreetingDetails()
            }
            6 -> {
                greetingHelper.start()
                greetingHelper.fetchGreetingUser()
            }
            // A page without a link (a chat's settings, one's own) shows the contact by peer id.
            7 -> if (activity.link.isNotEmpty()) binder.start() else {
                contactHelper.start()
                activity.viewModel.fetchContactUser(activity.peerId)
            }
            5 -> {
                groupHelper.start()
                // A group member page fetches its contact through the group helper.
                groupHelper.fetchContact()
            }
            else -> {
                contactHelper.start()
                // The result arrives through contactUser, whose observer set in initAll decides
                // the call button.
                activity.viewModel.fetchContactUser(activity.peerId)
            }
        }
        // Bars are set up only for a positive peer id other than one's own, as known when start
        // runs.
        if (activity.peerId > 0 && activity.peerId != AppConstants.selfPeerId) {
            barsHelper.initBars()
        }
        // Visibility is re-decided once the chosen helper has started.
        refreshViews()
    }

    /** Shows a contact the helpers fetched: its relation, the hide toggle and the call button. */
    fun bind(contact: Contact) {
        this.contact = contact
        // A null or non-positive id keeps the current peerId; a positive one replaces it, for
        // example after the page was opened by link.
        contact.peerId?.takeIf { it > 0 }?.let { activity.peerId = it }
        activity.protectToggle.isChecked = contact.isProtected
        // Shown only when the activity allows the master toggle and the relationship counts as a
        // contact.
        activity.protectedContainer.setVisibleIf(activity.showMasterToggle() && RelationUtils.isContact(contact.relationship))
        activity.relation.text = RelationUtils.getRelationshipText(contact.relationship)
        toggleCallButton(contact)
        // Runs after peerId may have changed, so the settings bars follow the new id.
        refreshViews()
    }

    fun bindContact(contact: Contact) = bind(contact)

    fun updateContact(contact: Contact) = bind(contact)

    /** A call can be placed to contacts only. */
    fun toggleCallButton(contact: Contact) {
        // Shown for a contact whose groupSize is null or at most 0; for example, a groupSize of 3
        // hides it.
        activity.call.setVisibleIf(RelationUtils.isContact(contact.relationship) && (contact.groupSize ?: 0) <= 0)
    }

    /** The settings bars show for a known person other than oneself. */
    fun refreshViews() {
        // Known means a positive id that is not the user's own; -1 from a missing extra is not
        // known.
        val known = activity.peerId > 0 && activity.peerId != AppConstants.selfPeerId
        activity.barsContainer.setVisibleIf(known && activity.showSetting)
        activity.setting.setVisibleIf(known && activity.showSetting)
        // Bars are refreshed only for a known peer.
        if (known) barsHelper.refreshBars()
    }

    /**
     * Same as refreshViews.
     */
    fun refresh() = refreshViews()

    /**
     * Delegates the photo pick to barsHelper.
     */
    fun openGalleryWithPermissionCheck() = barsHelper.pickPhoto()

    /** A request sent from the connect dialog: the page follows the new contact. */
    override fun onDialogSendResult(peerId: Int, result: ConnectDialog.Companion.Result) {
        // A failed request or a negative id leaves the page unchanged.
        if (result != ConnectDialog.Companion.Result.SUCCESS || peerId < 0) return
        // The page switches to the new contact's id before fetching it, so later clicks and
        // refreshes use that id.
        activity.peerId = peerId
        activity.button.text = activity.getString(StringResourceIds.MESSAGE_BUTTON)
        // The fetched contact reaches the contactUser observer, which updates the call button.
        activity.viewModel.fetchContactUser(peerId)
    }
}
