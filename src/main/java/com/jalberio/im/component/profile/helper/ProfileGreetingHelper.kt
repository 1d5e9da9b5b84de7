/*
 * Drives the profile screen when it is opened from a greeting link. It loads the avatar, asks the
 * activity's view model for the greeting messages and the greeting's contact, and fills the
 * activity's views from the LiveData results. setup() only loads the avatar and registers
 * observers. start() also switches greetingMode on, hides the greeting list, listens to
 * image-viewer events and opens the avatar viewer. greetingMode has to be set before the observers
 * fire, because both contact observers read it when labelling the button. The click handlers in
 * the companion object write the activity's peerId and dialog reference, and later handlers read
 * them.
 */
package com.jalberio.im.component.profile.helper

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.GreetingsAdapter
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadAvatarByGreeting
import com.jalberio.im.component.utils.extension.loadAvatarByPeerId
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import java.io.File
import java.lang.ref.WeakReference
import kotlin.Pair
import app.imageviewer.ImageViewerBuilder
import app.res2.StringResourceIds
import com.jalberio.im.component.image.data.MyData
import Peers.AppConstants
import Peers.ChatConstants
import Peers.NativeClassHolder
import unnamed.LoginRepository

/**
 * Keeps no view state apart from greetingMode, and reaches every view and the view model through
 * activity.
 */
class ProfileGreetingHelper(val activity: ProfileActivity) {
    /**
     * Only start() sets this. It chooses between the connect-dialog flow (true) and the direct
     * accept flow (false), and it decides how openChatFromGreeting starts the chat.
     */
    var greetingMode = false

    /**
     * Registers the observers without entering greeting mode, so a stranger's contact result wires
     * the button to addAndNotify.
     */
    fun setup() {
        loadAvatar()
        observeGreetingData()
    }

    fun start() {
        with(activity) {
            // Set before observeGreetingData so that the contact observers pick the add-label text
            // and the connect dialog.
            greetingMode = true
            loadAvatar()
            // Hidden up front; showGreetingList makes it visible again once greetingDetailList
            // delivers a list.
            greetingsContainer.setVisibleIf(false)
            observeGreetingData()
            observeImageViewer()
            loadAvatarDelayed()
        }
    }

    /**
     * Requests the message list and the contact for the same link, and their results arrive
     * through greetingDetailList and greetingContactUser.
     */
    fun fetchGreetingDetails() {
        with(activity) {
            viewModel.fetchGreetingsMessageListByBase64(link)
            viewModel.fetchGreetingUser(link)
        }
    }

    fun fetchGreetingUser() {
        with(activity) {
            viewModel.fetchGreetingUser(link)
        }
    }

    /**
     * Writes the "added by" text for each message that has a sender. Later messages overwrite
     * earlier ones, so the last matching message in the list decides the text.
     */
    fun bindMessages(list: List<Message>) {
        for (message in list) {
            // Skipping messages without a sender also keeps the sender!! in the next branch from
            // throwing.
            if (message.sender == null) continue
            when {
                message.action == ChatConstants.ACTION_ADD_BY_ID -> {
                    activity.addBy.text = getStringOrEmpty(StringResourceIds.JALBERIO_ID)
                }
                // Group additions need a positive sender id; a sender of 0 or less with this
                // action falls through to the later branches.
                message.sender!! > 0 && message.action == ChatConstants.ACTION_ADD_FROM_GROUP -> {
                    val contactInfo = ConnectionRepository.fetchContactInfo(message.sender)
                    // setTextWithCount writes the group name with its size into addBy, and the
                    // next statement reads that text back to fill the source-group template.
                    RelationUtils.setTextWithCount(
                        contactInfo?.groupSize,
                        activity.addBy,
                        RelationUtils.pickUnescapedName(contactInfo?.name, contactInfo?.displayName)
                    )
                    activity.addBy.text = String.format(
                        getStringOrEmpty(StringResourceIds.ADD_METHOD_SOURCE_GROUP),
                        activity.addBy.text.toString()
                    )
                }
                message.action == ChatConstants.ACTION_VIEWED -> {
                    val contactInfo = ConnectionRepository.fetchContactInfo(message.sender)
                    val contactName = RelationUtils.getContactDisplayName(contactInfo)
                    // Example: a contact named Ann gives the VIEWED text followed by a space and
                    // "Ann" in quotes, and an empty name leaves just the VIEWED text.
                    if (contactName.isEmpty()) {
                        activity.addBy.text = getStringOrEmpty(StringResourceIds.VIEWED)
                    } else {
                        activity.addBy.text =
                            getStringOrEmpty(StringResourceIds.VIEWED) + " \"" + contactName + "\""
                    }
                }
            }
        }
    }

    fun showGreetingList(list: List<Message>) {
        // When isAppInvalid() is true, returns early and leaves all views as they were.
        if (AppStatusManager.isAppInvalid()) return
        with(activity) {
            originalContainer.setVisibleIf(false)
            originalContainerBarLine.setVisibleIf(false)
            // The button becomes an accept button whose click runs onAddGreetingClick, which can
            // rewire it to open the chat.
            button.text =
                activity.getString(StringResourceIds.NEW_CONTACTS_ACCEPT_BUTTON)
            button.setOnClickListener { onAddGreetingClick(this, it) }
            originalContainer.setVisibleIf(false)
            originalContainerBarLine.setVisibleIf(false)
            greetingsContainer.setVisibleIf(true)
            val adapter = GreetingsAdapter(list)
            bindMessages(list)
            greetingList.layoutManager = LinearLayoutManager(activity)
            greetingList.adapter = adapter
            // Each call adds one listener, and that listener removes itself after its first layout
            // callback.
            greetingList.viewTreeObserver.addOnGlobalLayoutListener(
                GlobalLayoutHeightAdjuster(this)
            )
            adapter.notifyDataSetChanged()
        }
    }

    fun observeGreetingData() {
        with(activity) {
            // With an empty link nothing is observed, so no greeting, contact or contactUser
            // result reaches the views.
            if (TextUtils.isEmpty(link)) return

            viewModel.greetingDetailList.observe(
                this,
                FunctionObserverAdapter { list -> list?.let { showGreetingList(it) } })

            // Runs on every new contact value and rewrites every field it touches, so a repeated
            // value simply redraws the same profile.
            viewModel.greetingContactUser.observe(this, FunctionObserverAdapter { contact ->
                contact?.run {
                    // With no display name, name is replaced by greetingBase64, which then feeds
                    // peerName, the contact and the shown name.
                    if (RelationUtils.getContactDisplayName(this).isEmpty()) {
                        name = greetingBase64
                    }

                    spaceAvatarList.initList(
                        peerId,
                        link,
                        spaceAvatarsBarContainer
                    )

                    // Any value other than -1 is stored on the activity and triggers
                    // fetchContactUser, whose result reaches the contactUser observer below.
                    if (peerId != -1) {
                        activity.peerId = peerId!!
                        viewModel.fetchContactUser(peerId!!)
                    }
                    // On one's own profile the relation row and the original-name row are hidden.
                    if (peerId == AppConstants.SELF_PEER_ID) {
                        relationContainer.setVisibleIf(false)
                        originalContainer.setVisibleIf(false)
                        originalContainerBarLine.setVisibleIf(false)
                    }
                    peerName = name ?: ""
                    card.text = uid
                    activity.uid = uid ?: ""
                    activity.contact = Contact(
                        peer = peerId, name = name, displayName = displayName
                    )
                    activity.location.text = RelationUtils.getContactLocation(this)
                    locationGroup.setVisibleIf(activity.location.text.isNotEmpty())
                    nameAndGender.setGender(gender)
                    initHelper.bindContact(this)
                    initHelper.refreshViews()
                    // Strangers, being neither new contacts nor contacts, get an add button whose
                    // label and click handler depend on greetingMode.
                    if (!RelationUtils.isNewContacts(relationship)
                        && !RelationUtils.isContact(relationship)
                    ) {
                        button.text = activity.getString(
                            if (greetingMode) StringResourceIds.ADD_NEW_LABEL_BUTTON
                            else StringResourceIds.NEW_CONTACTS_ACCEPT_BUTTON
                        )

                        if (greetingMode) {
                            // The tip shows unless the mask check of flag against v (0 when null)
                            // passes and contact space is enabled. The button is visible exactly
                            // when the tip is not.
                            addingDeniedTip.setVisibleIf(
                                !(RelationUtils.isAllowedByMask(
                                    flag,
                                    v ?: 0
                                ) && ProfileRepository.isContactSpaceEnabled(this))
                            )
                            button.setVisibleIf(addingDeniedTip.visibility != View.VISIBLE)
                            button.setOnClickListener {
                                addAndShowConnectDialog(activity, this@ProfileGreetingHelper, it)
                            }
                        } else {
                            button.setOnClickListener { addAndNotify(activity, it) }
                        }
                    } else {
                        button.text = activity.getString(StringResourceIds.MESSAGE_BUTTON)
                    }

                    // protectedContainer is updated only for new contacts and contacts; for a
                    // stranger it keeps its earlier visibility.
                    if (RelationUtils.isNewContacts(relationship)) {
                        protectedContainer.visibility =
                            if (activity.isPeerRestricted()) View.VISIBLE else View.GONE
                        activity.relation.text = activity.getString(StringResourceIds.NEW_CONTACTS_ACCEPTED)
                    } else if (RelationUtils.isContact(relationship)) {
                        protectedContainer.visibility =
                            if (activity.isPeerRestricted()) View.VISIBLE else View.GONE
                        activity.relation.text = activity.getString(StringResourceIds.RELATIONSHIP_TEXT_CONTACT)
                    } else {
                        activity.relation.text =
                            activity.getString(StringResourceIds.RELATIONSHIP_TEXT_STRANGER)
                    }

                    initHelper.refresh()
                    // A display name becomes the main name and moves the raw name to the original
                    // row. Without a display name, the raw name is shown and that row is hidden.
                    if (displayName.isNullOrEmpty()) {
                        nameAndGender.setName(name ?: "")
                        originalContainer.setVisibleIf(false)
                        originalContainerBarLine.setVisibleIf(false)
                        original.text = ""
                    } else {
                        originalContainer.setVisibleIf(true)
                        originalContainerBarLine.setVisibleIf(true)
                        original.text = name
                        nameAndGender.setName(displayName ?: "")
                    }

                    setting.setVisibleIf(
                        RelationUtils.isContact(relationship)
                    )
                }
            })

            // Fed by fetchContactUser. Unlike the greeting observer, it takes the relation text
            // from getRelationshipText. For new contacts and contacts it wires the button to open
            // the chat. For strangers only the label changes, and the earlier click handler stays.
            viewModel.contactUser.observe(this) { result ->
                result?.run {
                    spaceAvatarList.initList(
                        peerId,
                        link,
                        spaceAvatarsBarContainer
                    )

                    // Unlike the greeting observer, this does not call fetchContactUser again, so
                    // a result does not trigger another fetch.
                    if (peerId != -1) {
                        activity.peerId = peerId!!
                    }

                    if (peerId == AppConstants.SELF_PEER_ID) {
                        relationContainer.setVisibleIf(false)
                        originalContainer.setVisibleIf(false)
                        originalContainerBarLine.setVisibleIf(false)
                    }

                    peerName = name ?: ""
                    if (displayName.isNullOrEmpty()) {
                        nameAndGender.setName(name)
                        originalContainer.setVisibleIf(false)
                        originalContainerBarLine.setVisibleIf(false)
                        original.text = ""
                    } else {
                        originalContainer.setVisibleIf(true)
                        originalContainerBarLine.setVisibleIf(true)
                        original.text = name
                        nameAndGender.setName(displayName ?: "")
                    }

                    nameAndGender.setGender(gender)
                    setting.setVisibleIf(
                        RelationUtils.isContact(relationship)
                    )
                    relation.text = RelationUtils.getRelationshipText(relationship)

                    initHelper.bindContact(this)
                    initHelper.refresh()

                    // A new contact counts here like a contact: both get the message button.
                    if (RelationUtils.isNewContacts(relationship)
                        || RelationUtils.isContact(relationship)
                    ) {
                        button.text = activity.getString(StringResourceIds.MESSAGE_BUTTON)
                        button.setOnClickListener {
                            openChatFromGreeting(this@ProfileGreetingHelper, activity, this@run, it)
                        }
                    } else {
                        button.text = activity.getString(
                            if (greetingMode) StringResourceIds.ADD_NEW_LABEL_BUTTON
                            else StringResourceIds.NEW_CONTACTS_ACCEPT_BUTTON
                        )
                    }
                }
            }
        }
    }

    /**
     * The observer passes every event on, but handleImageViewerEvent acts only on downloads.
     */
    fun observeImageViewer() {
        with(activity) {
            imageViewerModel.liveData.observe(
                this,
                FunctionObserverAdapter { event -> handleImageViewerEvent(activity, event) })
        }
    }

    fun loadAvatar() {
        with(activity) {
            // A non-empty link takes priority over peerId; with no link and a peerId of 0 or less,
            // no avatar is loaded.
            if (link.isNotEmpty()) {
                avatar.loadAvatarByGreeting(link)
            } else if (peerId > 0) {
                avatar.loadAvatarByPeerId(peerId)
            }
        }
    }

    /**
     * Posting to the avatar view's queue delays opening the viewer until after pending layout, and
     * the viewer reads whatever path the avatar's tag holds at that moment.
     */
    fun loadAvatarDelayed() {
        with(activity) {
            avatar.post {
                openProfileImageViewer(activity)
            }
        }
    }

    companion object {
        /**
         * Accepts the greeting, and an addByGreeting result of -1 stops here. Otherwise the peer
         * id is resolved from the link through the native call. A non-negative id reloads the
         * contact and turns the button into a message button that opens the chat.
         */
        private fun onAddGreetingClick(activity: ProfileActivity, view: View) {
            with(activity) {
                val sameAccount =
                    ConnectionRepository
                        .addByGreeting(
                            nameAndGender.getName().text.toString(),
                            timestamp,
                            link
                        )
                if (sameAccount != -1) {
                    if (!link.isNullOrEmpty()) {
                        // Overwrites any peerId set earlier, so the check below tests the id the
                        // native call returned for this link.
                        activity.peerId = NativeClassHolder.instance
                            .osnContactGetByGreeting(stringToUtf8Bytes(link))
                    }
                    if (activity.peerId >= 0) {
                        viewModel.fetchContactUser(activity.peerId)
                        button.text = getString(StringResourceIds.MESSAGE_BUTTON)
                        button.setOnClickListener { openChat(this, it) }
                    }
                }
            }
        }

        private fun openChat(activity: ProfileActivity, view: View) {
            with(activity) {
                // Does nothing while contact is null; the greeting-contact observer sets contact,
                // so the chat can open only after that observer has delivered.
                if (contact != null) {
                    val intent =
                        Intent(activity, ChatActivity::class.java)
                    intent.putExtra(
                        "intent_peer_id",
                        contact!!.peerId
                    )
                    intent.putExtra(
                        "intent_peer_name",
                        contact!!.name
                    )
                    intent.putExtra(
                        "intent_peer_display_name",
                        contact!!.displayName
                    )
                    startActivity(intent)
                }
            }
        }

        // Reuses the connect dialog while it is still alive, otherwise creates a new one.
        private fun addAndShowConnectDialog(activity: ProfileActivity, helper: ProfileGreetingHelper, view: View) {
            with(activity) {
                // The dialog is held only weakly, so after it has been collected a fresh one is
                // built from the current link and profileName.
                if (weakSelf?.get() == null) {
                    val dialog = ConnectDialog.newInstance(
                        userName = LoginRepository.currentUserName,
                        showRemark = false,
                        fromGreeting = true,
                        greeting = link,
                        profileName = profileName
                    )
                    weakSelf = WeakReference(dialog)
                }
                // On every click the dialog's listener is pointed at the activity's initHelper,
                // and the dialog goes to showDialogIfNotShown with tag "0".
                weakSelf?.get()?.listener = helper.activity.initHelper
                weakSelf?.get()?.showDialogIfNotShown(supportFragmentManager, "0")
            }
        }

        /**
         * Follows the same accept flow as onAddGreetingClick, but instead of rewiring the button
         * it posts true on event_contact_added after 200 ms.
         */
        private fun addAndNotify(activity: ProfileActivity, view: View) {
            with(activity) {
                val sameAccount =
                    ConnectionRepository
                        .addByGreeting(
                            nameAndGender.getName().text.toString(),
                            timestamp,
                            link
                        )
                if (sameAccount != -1) {
                    if (!link.isNullOrEmpty()) {
                        activity.peerId = NativeClassHolder.instance
                            .osnContactGetByGreeting(stringToUtf8Bytes(link))
                    }
                    if (activity.peerId >= 0) {
                        viewModel.fetchContactUser(activity.peerId)
                        button.text = getString(StringResourceIds.MESSAGE_BUTTON)
                        LiveEventBus.get("event_contact_added", Boolean::class.javaObjectType)
                            .postDelay(true, 200L)
                    }
                }
            }
        }

        private fun openChatFromGreeting(
            helper: ProfileGreetingHelper,
            activity: ProfileActivity,
            contact: Contact,
            view: View
        ) {
            // Outside greeting mode the chat starts from an explicit intent flagged as coming from
            // a greeting. In greeting mode startMessage is used with the activity's stored peerId
            // rather than the contact's.
            if (!helper.greetingMode) {
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("intent_peer_id", contact.peerId)
                intent.putExtra("intent_peer_name", contact.name)
                intent.putExtra("intent_from_greeting", true)
                intent.putExtra("intent_peer_display_name", contact.displayName)
                activity.startActivity(intent)
                return
            }
            ChatActivity.startMessage(helper.activity, activity.peerId)
        }

        private fun handleImageViewerEvent(activity: ProfileActivity, pair: Pair<String, *>?) {
            // Only download_clicked is handled: the file path comes from the avatar view's tag,
            // and files that fail hasNonNullBytes are not saved.
            if (pair?.first == "download_clicked") {
                val path = activity.avatar.tag as? String
                if (path.isNullOrEmpty()) return
                // A path that can no longer be read makes readBytes throw here.
                val bytes = File(path).readBytes()
                if (bytes.hasNonNullBytes()) {
                    activity.viewModel.saveAvatarToFile(bytes, false)
                }
            }
        }

        private fun openProfileImageViewer(activity: ProfileActivity) {
            // Reads the same tag path as the download handler, base64-encodes the file, and shows
            // the viewer only for a non-empty path whose bytes pass hasNonNullBytes.
            val path = activity.avatar.tag as? String
            if (!path.isNullOrEmpty()) {
                val bytes = File(path).readBytes()
                if (bytes.hasNonNullBytes()) {
                    val item = MyData(base64Bytes = base64EncodeDefault(bytes))
                    ImageViewerBuilder.createProfileViewer(activity, item).show()
                }
            }
        }
    }
}
