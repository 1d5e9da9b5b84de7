/*
 * Keeps the profile screen in step with the contact held by the activity's view model. start
 * registers a lifecycle-bound observer, fetchContact asks the view model to load the contact for
 * activity.peerId, and each loaded contact flows through bindContact. bindContact copies the peer
 * id, name and avatar bytes back into activity fields and hands the contact to initHelper. It also
 * sets text and visibility on the activity's views. Checks for the own peer ID and the
 * new-contacts peer ID come after the general rules, so their settings take precedence.
 */
package com.jalberio.im.component.profile.helper

import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.fetchAvatarBytes
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.RelationUtils.getContactLocation
import com.jalberio.im.component.utils.extension.RelationUtils.getRelationshipText
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setVisibleIf
import Peers.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import app.res2.StringResourceIds

/**
 * 监听联系人数据，绑定到资料页视图
 */
class ProfileContactHelper(
    val activity: ProfileActivity,
) : LifecycleObserver {

    /**
     * The observer is tied to the activity's lifecycle, so bindContact runs for each new non-null
     * contact while the activity is active; null emissions are ignored.
     */
    fun observeContact() {
        val contactUser = activity.viewModel.contactUser
        contactUser.observe(activity, Observer { contact -> contact?.let(::bindContact) })
    }

    fun start() {
        observeContact()
    }

    private fun bindContact(contact: Contact) {
        if (AppStatusManager.isAppInvalid()) return
        // Uses greetingBase64 as the name when no display name can be derived; this changes the
        // contact object itself, not a copy.
        if (getContactDisplayName(contact).isEmpty()) {
            contact.name = activity.greetingBase64 //对方未设置昵称
        }

        activity.spaceAvatarList.initList(
            contact.peerId,
            container = activity.spaceAvatarsBarContainer
        )
        activity.peerName = contact.name ?: ""
        activity.avatar.loadAvatar(contact.peerId)
        // Avatar bytes load in a coroutine tied to the activity. peerId!! throws if peerId is
        // null, and that exception is caught and logged like any fetch failure, leaving imageBytes
        // unchanged.
        activity.lifecycleScope.launch(Dispatchers.Main) {

            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                activity.imageBytes =
                    fetchAvatarBytes(contact.peerId!!)
            } catch (t: Exception) {
                t.printStackTrace()
                Logger.error(t.message ?: "")
            }
        }
        // A null peerId becomes -1, which later hides the setting entry because -1 is not
        // positive.
        activity.peerId = contact.peerId ?: -1

        // When a display name is set, it becomes the main name and the contact's own name appears
        // in the original row.
        if (contact.displayName.isNullOrEmpty()) {
            activity.nameAndGender.setName(contact.name ?: "")
            activity.originalContainer.setVisibleIf(false)
            activity.originalContainerBarLine.setVisibleIf(false)
        } else {
            activity.nameAndGender.setName(contact.displayName ?: "")
            activity.originalContainer.setVisibleIf(true)
            activity.originalContainerBarLine.setVisibleIf(true)

            activity.original.text = contact.name
        }
        activity.card.text = contact.uid
        activity.location.text = getContactLocation(contact)
        // The location group shows only when getContactLocation returned non-empty text.
        activity.locationGroup.setVisibleIf(activity.location.text.isNotEmpty())
        activity.nameAndGender.setGender(contact.gender)
        activity.relation.text =
            getRelationshipText(contact.relationship, contact.isProtected)
        activity.button.text = activity.getString(StringResourceIds.MESSAGE_BUTTON)
        // initHelper receives the same contact object, including any name fallback applied above.
        activity.initHelper.contact = contact

        activity.button.isSelected = true
        activity.button.setOnClickListener { v ->
            openChat(
                activity,
                contact,
                v
            )
        }

        // On the user's own profile, the media and original-name rows are hidden even if the
        // display-name branch above showed them.
        if (activity.peerId == AppConstants.SELF_PEER_ID) {
            activity.mediaContainer.setVisibleIf(false)
            activity.originalContainer.setVisibleIf(false)
            activity.originalContainerBarLine.setVisibleIf(false)
        }
        activity.buttonContainer.setVisibleIf(
            (activity.from != 7 && activity.showSetting)
        )
        activity.setting.visibility = if (activity.peerId > 0) View.VISIBLE else View.GONE
        activity.protectedContainer.visibility =
            if (activity.isPeerRestricted()) View.VISIBLE else View.GONE
        // Runs last so that, for this peer ID, its relation text and hidden views override
        // everything set earlier in this method.
        if (activity.peerId == AppConstants.NEW_CONTACTS_PEER_ID) {
            activity.relation.text = activity.getString(StringResourceIds.NEW_CONTACTS_ACCEPTED)
            activity.setting.visibility = View.GONE
            activity.buttonContainer.setVisibleIf(false)
            activity.protectedContainer.visibility = View.GONE
        }
    }

    /**
     * Uses the peerId currently stored in the activity. The loaded contact reaches the views only
     * through the observer from observeContact, so start must have run first.
     */
    fun fetchContact() {
        activity.viewModel.fetchContactUser(activity.peerId)
    }

    companion object {
        /**
         * Opens the chat screen with the contact's peer id, name and display name as intent
         * extras; the name may already be the greeting fallback set in bindContact.
         */
        private fun openChat(activity: ProfileActivity, contact: Contact, view: View) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("intent_peer_id", contact.peerId)
            intent.putExtra("intent_peer_name", contact.name)
            intent.putExtra("intent_peer_display_name", contact.displayName)
            activity.startActivity(intent)
        }
    }
}
