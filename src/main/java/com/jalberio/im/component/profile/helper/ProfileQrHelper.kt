/*
 * Fills a profile screen that was opened from a link. It attaches two observers to the activity's
 * view model, shows the avatar, sets a first button label, and then asks for the profile by link.
 * The profile observer works out the peer id and then asks for the contact record. The contact
 * observer then adjusts names, relationship text and button actions. All state lives on the
 * activity: peerId, imageBytes, greetingBase64, realName and weakSelf.
 */
package com.jalberio.im.component.profile.helper

import Peers.AppConstants
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.*
import com.jalberio.im.component.utils.extension.RelationUtils.isStranger
import com.jalberio.im.component.utils.extension.RelationUtils.isContact
import Peers.NativeClassHolder
import com.jalberio.sdk.deso.OsnReceiver
import unnamed.LoginRepository
import java.lang.ref.WeakReference

/**
 * Keeps no state of its own; every read and write goes to the activity's fields and views.
 */
class ProfileQrHelper(val activity: ProfileActivity) {

    /**
     * Observers are attached before update() starts the first fetch. Avatar and label setup run in
     * between, using only the link and the current peerId.
     */
    fun startQrProfile() {
        handleQrViewModel()

        initAvatar(activity.link)
        handleQRInit(activity.link)

        update()
    }

    /**
     * Asks for the profile by link. The profile observer then chains fetchContactUser, so one call
     * refreshes both observers in turn.
     */
    fun update() {
        activity.viewModel.fetchProfileByLink(activity.link)
    }

    private fun handleQRInit(link: String?) {
        // This label is only a starting value; both observers overwrite the button text once data
        // arrives.
        if (TextUtils.isEmpty(link)) return
        activity.button.text = activity.resources.getString(StringResourceIds.ADD_NEW_LABEL_BUTTON)
    }

    private fun initAvatar(link: String?) {
        // An invalid app state skips avatar loading completely, so the avatar view keeps whatever
        // it had.
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        val peer = activity.peerId
        // A known peer (id above zero) loads its stored avatar by id. Otherwise the avatar is
        // asked for from the native contact-link call.
        if (peer > 0) {
            activity.avatar.loadAvatarById(peer)
            return
        }

        // The avatar may arrive through the receiver; the returned bytes are only used if it hasn't delivered one
        var isReceiverCalled = false
        val avatar = NativeClassHolder.instance.osnContactLinkAvatar(
            link!!.toUtf8ByteArray(),
            object : OsnReceiver {
                override fun onCallback(data: ByteArray) {
                    // Bytes that fail bytesValid are ignored, so the returned value can still be
                    // used as a fallback.
                    if (data.bytesValid()) {
                        isReceiverCalled = true
                        activity.imageBytes = data

                        // The cache file name comes from the md5 of the base64 of the bytes.
                        // Identical images map to one file, and a file that already exists is not
                        // written again.
                        val file = FileCacheManager.getPeerFile(AppConstants.ANONYMOUS_ID, "avatar_${base64EncodeDefault(activity.imageBytes!!).md5()}.webp")
                        if (!file.exists()) {
                            file.writeBytes(activity.imageBytes!!)
                        }


                        // Glide runs through the view's activity on the main thread. If the view
                        // has no activity, the bytes are still stored and cached but not shown.
                        activity.avatar.getActivityOfView()?.mainThread {
                            Glide.with(activity)
                                .load(data)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .dontAnimate()
                                .into(activity.avatar)
                        }
                    }
                }
            }
        )

        // Fallback path: the same caching and loading steps as the receiver, used only when the
        // receiver did not deliver.
        if (avatar.bytesValid() && !isReceiverCalled) {
            activity.imageBytes = avatar

            val file = FileCacheManager.getPeerFile(AppConstants.ANONYMOUS_ID, "avatar_${base64EncodeDefault(activity.imageBytes!!).md5()}.webp")
            if (!file.exists()) {
                file.writeBytes(activity.imageBytes!!)
            }


            Glide.with(activity)
                .load(avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .dontAnimate()
                .into(activity.avatar)
        }
    }

    /**
     * Registers the contact observer and the profile observer; both write into the same activity
     * views.
     */
    private fun handleQrViewModel() {
        activity.viewModel.contactUser.observe(activity, Observer {
            it?.let { contact ->
                if (contact.getContactName().isEmpty()) {
                    contact.name = activity.peerName
                }

                activity.spaceAvatarList.initList(contact.peer, null, activity.spaceAvatarsBarContainer)

                // A peer of -1 means the contact has no id, so the current peerId is kept.
                if (contact.peer != -1) {
                    activity.peerId = contact.peer!!
                }

                activity.protectToggle.isChecked = contact.isProtected
                activity.realName = contact.name ?: ""

                val uid = contact.uid
                if (!uid.isNullOrEmpty()) {
                    // The uid is split into two lines at length/2. For example, "abcdefg" (7/2 =
                    // 3) becomes "abc" and "defg". A one-character uid gives an empty first line.
                    val str1 = uid.slice(IntRange(0, uid.length / 2 - 1))
                    val str2 = uid.slice(IntRange(uid.length / 2, uid.length - 1))
                    activity.card.text = "$str1\n$str2"
                }

                with(activity.location) {
                    text = if (!contact.locationLocal.isNullOrEmpty())
                        contact.locationLocal
                    else ""

                    // The location row is hidden when there is no local location text.
                    setVisible(this, text.isNotEmpty())
                }

                // If there is no display name, the real name is shown and the original row is
                // cleared. A protected contact outside night mode shows only the display name.
                // Otherwise the display name is shown with the real name beneath it.
                if (contact.displayName.isNullOrEmpty()) {
                    activity.nameAndGender.setName(contact.name)
                    activity.originalContainer.visibility = View.GONE
                    activity.original.text = ""
                } else if (contact.isProtected && !WmApp.isNightModeSet) {
                    activity.nameAndGender.setName(contact.displayName ?: "")
                    setVisible(activity.originalContainer, false)
                } else {
                    activity.originalContainer.visibility = View.VISIBLE
                    activity.original.text = contact.name
                    activity.nameAndGender.setName(contact.displayName ?: "")
                }

                activity.nameAndGender.setGender(contact.gender)
                activity.relation.text = RelationUtils.getRelationshipText(contact.relationship, contact.isProtected)

                // Strangers get a connect dialog. Contacts or connected peers open chat. For any
                // other relationship, the existing click listener stays in place.
                if (isStranger(contact.relationship, contact.isProtected)) {
                    activity.button.setOnClickListener {
                        val dlg = ConnectDialog(
                            activity.link,
                            LoginRepository.currentUserName, isProtected = contact.isProtected
                        )
                        dlg.listener = activity.initHelper as ConnectDialog.ConnectDialogSendTextCallback
                        dlg.showOnce(activity.supportFragmentManager, "ConnectDialog")
                    }
                } else if (isContact(contact.relationship) || isConnected(contact.relationship)
                ) {
                    activity.button.setOnClickListener {
                        ChatActivity.startMessage(activity, contact.peer!!, contact.name, contact.displayName, false, activity.intentFromRoute)
                    }
                }
                activity.button.text = if (!isStranger(contact.relationship, contact.isProtected)) activity.getString(
                    StringResourceIds.MESSAGE_BUTTON
                ) else activity.getString(StringResourceIds.ADD_NEW_LABEL_BUTTON)

                activity.initHelper.toggleCallButton(contact)

                // Settings are hidden for strangers and for the user's own id.
                activity.setting.visibility = if (!isStranger(contact.relationship, contact.isProtected) &&
                    contact.peer != AppConstants.SELF_ID
                ) View.VISIBLE else View.GONE

                activity.protectedContainer.visibility =
                    if(activity.showMasterToggle() && !isStranger(contact.relationship, contact.isProtected)) View.VISIBLE else View.GONE
            }
        })

        // Runs after a fetch by link. It resolves peerId, fills the card, then triggers the
        // contact fetch.
        activity.viewModel.profile.observe(activity, Observer {
            it?.let { profile ->

                if (activity.greetingBase64.isNullOrEmpty()) {
                    activity.greetingBase64 = ProfileRepository.getGreetingByLink(activity.link)?.greeting ?: ""
                } else {
                    activity.peerId = NativeClassHolder.instance.osnContactGetByGreeting(activity.greetingBase64.toByteArray())
                }

                // If the greeting lookup did not give a peer, the profile's own peer is used, or
                // -1.
                if (activity.peerId == -1) {
                    activity.peerId = profile.peer ?: -1
                }

                activity.spaceAvatarList.initList(activity.peerId, activity.greetingBase64, activity.spaceAvatarsBarContainer)

                val uid = profile.uid!!
                val str1 = uid.slice(IntRange(0, uid.length / 2 - 1))
                val str2 = uid.slice(IntRange(uid.length / 2, uid.length - 1))
                activity.card.text = "$str1\n$str2"

                with(activity.location) {
                    text = if (!profile.locationLocal.isNullOrEmpty())
                        profile.locationLocal
                    else ""

                    setVisible(this, text.isNotEmpty())
                }


                activity.realName = profile.name ?: ""
                activity.nameAndGender.setName(profile.name)
                activity.nameAndGender.setGender(profile.gender)

                // Relationship text here is only coarse: -1 reads as stranger, any other id as
                // contact. The contact observer refines it later.
                if (activity.peerId == -1) {
                    activity.originalContainer.visibility = View.GONE
                    activity.relation.text = activity.getString(StringResourceIds.RELATIONSHIP_TEXT_STRANGER)
                } else {
                    activity.setting.visibility = View.VISIBLE
                    // The original row is shown only if the contact observer has already put text
                    // into it.
                    if (!activity.original.text.isNullOrEmpty()) {
                        activity.originalContainer.visibility = View.VISIBLE
                    }
                    activity.relation.text = activity.getString(StringResourceIds.RELATIONSHIP_TEXT_CONTACT)
                }


                // For the user's own id, the main button opens chat with the name currently shown,
                // and call, settings, original and relation rows are hidden.
                if (activity.peerId == AppConstants.SELF_ID) {
                    with(activity.buttonContainer) {
                        visibility = View.VISIBLE

                        this@ProfileQrHelper.activity.button.text = this@ProfileQrHelper.activity.getString(StringResourceIds.MESSAGE_BUTTON)
                        setVisible(this@ProfileQrHelper.activity.call, false)

                        this@ProfileQrHelper.activity.button.setOnClickListener {
                            ChatActivity.startMessage(this@ProfileQrHelper.activity, this@ProfileQrHelper.activity.peerId, this@ProfileQrHelper.activity.nameAndGender.getName().text.toString(), null, false, this@ProfileQrHelper.activity.intentFromRoute)
                        }
                    }
                    with(activity) {
                        setting.visibility = View.GONE
                        originalContainer.visibility = View.GONE
                        relationContainer.visibility = View.GONE
                    }

                } else {
                    // Protection is worked out once, when the profile arrives, not on each tap.
                    val isProtected = !SettingRepository.isContactBindToNormalMode(activity.peerId)
                    activity.button.setOnClickListener {
                        // The dialog is held through a weak reference. Repeated taps reuse it
                        // while it is still reachable, and a new one is built after it has been
                        // collected.
                        if (activity.weakSelf?.get() == null) {
                            activity.weakSelf = WeakReference(
                                ConnectDialog(
                                    activity.link, LoginRepository.currentUserName, isProtected = isProtected
                                )
                            )
                        }
                        activity.weakSelf?.get()?.listener = activity.initHelper as ConnectDialog.ConnectDialogSendTextCallback
                        activity.weakSelf?.get()?.showOnce(activity.supportFragmentManager, "0")
                    }
                }

                // Always runs, even with peerId -1, so the contact observer gets the final say
                // over these views.
                activity.viewModel.fetchContactUser(activity.peerId)
            }
        })
    }

}
