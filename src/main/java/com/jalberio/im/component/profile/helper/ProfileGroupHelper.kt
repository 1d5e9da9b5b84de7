/*
 * Fills the profile screen for a contact reached through a community from the view model's contact
 * data. `start()` subscribes to the view model's `contactUser`, and `fetchContact()` asks for the
 * contact by the activity's peer id. Each non-null result goes to `handleFromGroup`, which writes
 * into the activity's views and fields. That method fills the name, avatar, location and relation
 * rows, then picks what the main button does: a connect dialog for strangers, or opening a chat
 * for connected or pending contacts.
 */
package com.jalberio.im.component.profile.helper

import Peers.AppConstants
import logging.Logger
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils.getContactLocation
import com.jalberio.im.component.utils.extension.RelationUtils.getRelationshipText
import com.jalberio.im.component.utils.extension.isConnected
import com.jalberio.im.component.utils.extension.RelationUtils.isGroupFriend
import com.jalberio.im.component.utils.extension.RelationUtils.isMaskSet
import com.jalberio.im.component.utils.extension.isPending
import com.jalberio.im.component.utils.extension.RelationUtils.isStranger
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadAvatarBytes
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

/**
 * Holds no state of its own; everything it produces is written onto the owning activity, including
 * `peerName`, `imageBytes`, `showSetting` and the cached dialog in `weakSelf`.
 */
class ProfileGroupHelper(val activity: ProfileActivity) {

    fun start() {
        observeContactUser()
    }

    /**
     * The result comes back only through the `contactUser` observer, so nothing is shown unless
     * `start()` or `observeContactUser()` ran first.
     */
    fun fetchContact() {
        activity.viewModel.fetchContactUser(activity.peerId)
    }

    /**
     * A null contact is ignored, so the views keep whatever the previous result put there.
     */
    private fun onContactUserFetched(contact: Contact?) {
        handleFromGroup(contact ?: return)
    }

    fun observeContactUser() {
        // The observer is bound to the activity's lifecycle, so updates stop reaching
        // `handleFromGroup` once the activity is destroyed.
        activity.viewModel.contactUser.observe(activity, Observer(::onContactUserFetched))
    }

    fun handleFromGroup(contact: Contact) {
        // When the app state is invalid, the method returns before touching any view.
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        // A null name is stored as an empty string.
        activity.peerName = contact.name ?: ""

        activity.spaceAvatarList.initList(contact.peerId, container = activity.spaceAvatarsBarContainer)

        activity.avatar.loadAvatar(activity.peerId)

        // load the avatar bytes and keep them on the activity
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // `lifecycleScope` cancels this coroutine when the activity is destroyed; the process
            // check adds one more early exit.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // A null `peerId` throws here, and the catch below handles it, so `imageBytes`
                // keeps its previous value.
                activity.imageBytes = loadAvatarBytes(contact.peerId!!)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }

        // With no display name, only the real name is shown and the row for the original name is
        // hidden. With a display name, that row shows the real name, but a protected contact hides
        // the row whenever night mode is off.
        if (contact.displayName.isNullOrEmpty()) {
            activity.nameAndGender.setName(contact.name)
            activity.originalContainer.setVisibleIf(false)
            activity.originalContainerBarLine.setVisibleIf(false)
        } else {
            activity.originalContainer.setVisibleIf(true)
            activity.originalContainerBarLine.setVisibleIf(true)
            if (contact.isProtected && !WmApp.isNightModeSet) {
                activity.originalContainer.setVisibleIf(false)
                activity.originalContainerBarLine.setVisibleIf(false)
            } else {
                activity.original.text = contact.name
                activity.nameAndGender.setName(contact.displayName)
            }
        }
        activity.card.text = contact.uid
        activity.location.text = getContactLocation(contact)
        // The location row is shown only when `getContactLocation` returned non-empty text.
        activity.locationGroup.setVisibleIf(activity.location.text.isNotEmpty())
        activity.nameAndGender.setGender(contact.gender)
        activity.relation.text = getRelationshipText(contact.relationship, contact.isProtected)
        // For strangers, `showSetting` is true only when the relationship is a group friend and
        // the community's participant list contains this peer. A null participant list counts as
        // not in the group.
        if (isStranger(contact.relationship, contact.isProtected)) {
            val participants = ConnectionRepository.participantOfGroup(activity.communityId)
            val inTheGroup = participants?.asList()?.contains(contact.peerId) == true
            activity.showSetting = isGroupFriend(contact.relationship) && inTheGroup

            activity.button.setOnClickListener {
                showConnectDialog(activity, contact, this, it)
            }
        } else if (isConnected(contact.relationship) || isPending(contact.relationship)) {
            activity.button.setOnClickListener {
                openChat(activity, contact, it)
            }
        }
        activity.button.text = activity.getString(if (isStranger(contact.relationship, contact.isProtected)) StringResourceIds.ADD_NEW_LABEL_BUTTON else StringResourceIds.MESSAGE_BUTTON)

        // For strangers, the "adding denied" tip appears when the profile mask check fails, with
        // the flag's `v` defaulting to 0. The button is shown only while that tip is not visible.
        if (isStranger(contact.relationship, contact.isProtected)) {
            activity.addingDeniedTip.setVisibleIf(
                !isMaskSet(
                    contact.profile?.flag,
                    contact.profile?.v ?: 0
                )
            )
            activity.button.setVisibleIf(activity.addingDeniedTip.visibility != View.VISIBLE)
        }
        activity.setting.visibility = if (isStranger(contact.relationship, contact.isProtected)) View.GONE else View.VISIBLE
        // The restricted row appears only for restricted peers who are not strangers.
        activity.protectedContainer.visibility =
            if (activity.isPeerRestricted() && !isStranger(contact.relationship, contact.isProtected)) View.VISIBLE else View.GONE
        activity.buttonContainer.setVisibleIf(activity.showSetting)

        // `initHelper` is bound after the views are filled; it also serves as the connect dialog's
        // listener.
        activity.initHelper.bind(contact)

        // special peers hide the relation, original name and settings parts
        if (activity.peerId == AppConstants.SERVICE_PEER_ID) {
            activity.relationContainer.setVisibleIf(false)
            activity.originalContainer.setVisibleIf(false)
            activity.originalContainerBarLine.setVisibleIf(false)
            activity.setting.setVisibleIf(false)
        }
        // This check runs last, so for this peer it overrides the relation text and the button
        // container that were set above.
        if (activity.peerId == AppConstants.NEW_CONTACTS_PEER_ID) {
            activity.relation.text = activity.getString(StringResourceIds.NEW_CONTACTS_ACCEPTED)
            activity.setting.setVisibleIf(false)
            activity.buttonContainer.setVisibleIf(false)
            activity.protectedContainer.setVisibleIf(false)
        }
    }

    companion object {

        private fun openChat(activity: ProfileActivity, contact: Contact, it: View) {
            val intent = Intent(activity, ChatActivity::class.java)
            // The chat screen reads these string keys for the peer id, name and display name.
            intent.putExtra("intent_peer_id", contact.peerId)
            intent.putExtra("intent_peer_name", contact.name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("intent_peer_display_name", contact.displayName)
            activity.startActivity(intent)
        }

        private fun showConnectDialog(activity: ProfileActivity, contact: Contact, helper: ProfileGroupHelper, view: View) {
            // The dialog is created once and cached through a weak reference. Later taps reuse it
            // until it is collected, and then a new one is built. `contact.peerId` must be
            // non-null here.
            if (activity.weakSelf?.get() == null) {
                val dialogFragment = ConnectDialog.newInstance(
                    seekerDisplayName = LoginRepository.currentUserName,
                    listener = true,
                    seekerPeerId = contact.peerId!!,
                    communityPeerId = helper.activity.communityId,
                    isProtected = contact.isProtected
                )
                activity.weakSelf = WeakReference(dialogFragment)
            }
            // The listener is reassigned on every tap, so a reused dialog still reports to the
            // current `initHelper`.
            activity.weakSelf?.get()?.listener = (helper.activity.initHelper)
            // The dialog is shown under the tag "0" only if it is not already showing.
            activity.weakSelf?.get()?.showDialogIfNotShown(activity.supportFragmentManager, "0")

        }
    }
}
