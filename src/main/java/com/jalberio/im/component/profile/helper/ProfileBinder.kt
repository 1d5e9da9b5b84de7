/*
 * Shows a contact's profile page: it fills the views of a ProfileActivity from two LiveData
 * sources and loads the avatar. start() registers the observers, loads the avatar, sets the button
 * label and requests the profile by link. The profile result goes to bindProfile, which works out
 * the peerId and then requests the contact. That result goes to bindContact, which may overwrite
 * the button, labels and visibility set earlier. The avatar comes either straight from the native
 * call in loadAvatar or later through AvatarCallback; a shared BooleanRef keeps it from being
 * handled twice.
 */
package com.jalberio.im.component.profile.helper

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.md5
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.jalberio.im.component.utils.extension.isContactFlag
import com.jalberio.im.component.utils.extension.RelationUtils.isContact
import com.jalberio.im.component.utils.extension.isPending
import com.jalberio.im.component.utils.extension.isGreetingLink
import com.jalberio.im.component.utils.extension.isViewVisible
import com.jalberio.im.component.utils.extension.loadPeerAvatar
import com.jalberio.im.component.utils.extension.RelationUtils.isStranger
import com.jalberio.im.component.utils.extension.RelationUtils.getRelationshipText
import com.jalberio.im.component.utils.extension.runOnUi
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showSafely
import com.jalberio.im.component.utils.extension.ExtensionRunner.toHex
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.sdk.deso.OsnReceiver
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import com.bumptech.glide.request.RequestOptions
import Peers.AppConstants
import Peers.NativeClassHolder
import app.res2.StringResourceIds
import unnamed.LoginRepository

/**
 * Binds the contact and profile data of a [ProfileActivity] to its views.
 */
class ProfileBinder(val activity: ProfileActivity) {

    /**
     * Receives the avatar of a link when the native layer delivers it after
     * [loadAvatar] has returned.
     *
     * `ref` is shared with [loadAvatar] and set once the avatar arrived here.
     */
    class AvatarCallback(
        private val ref: Ref.BooleanRef,
        private val activity: ProfileActivity,
        private val binder: ProfileBinder
    ) : OsnReceiver {

        /**
         * Invalid bytes are ignored, so ref stays false and loadAvatar may still use its own
         * return value. The flag is set first, so a return from the native call that comes after
         * this callback is skipped.
         */
        override fun onCallback(bs: ByteArray) {
            if (bs.bytesValid()) {
                ref.element = true
                activity.imageBytes = bs

                // The file name comes from the MD5 of the Base64 form of the bytes, so the same
                // avatar always maps to the same cache file. The exists check then skips rewriting
                // it.
                val file = FileCacheManager.getUserDataFile(AppConstants.USER, "avatar_" + base64EncodeDefault(activity.imageBytes!!).md5() + ".webp")
                if (!file.exists()) {
                    file.writeBytes(activity.imageBytes!!)
                }

                // The file is written on the calling thread, but the Glide load is posted to the
                // UI thread. If no activity can be found for the avatar view, the bytes are cached
                // but not shown.
                val act = activity.avatar.getActivityOfView()
                act?.runOnUi {
                    showAvatarInView(binder, bs, activity)
                }
            }
        }

        companion object {
            /**
             * Loads the supplied avatar bytes into `activity.avatar` via Glide.
             */
            private fun showAvatarInView(
                binder: ProfileBinder,
                bs: ByteArray,
                activity: ProfileActivity
            ) {
                // The request is tied to binder.activity's lifecycle but targets activity.avatar.
                // Both refer to the same activity when the callback is built in loadAvatar.
                Glide.with(binder.activity)
                    .load(bs)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .dontAnimate()
                    .into(activity.avatar)
            }
        }
    }

    /**
     * Observes the contact and the profile of the view model.
     */
    fun observeData() {
        // Both observers are bound to the activity's lifecycle, and null emissions are ignored.
        // The binder passes itself so the companion helpers can reach binder.activity.
        activity.viewModel.contactUser.observe(activity) { contact ->
            contact?.let { bindContact(this, activity, it) }
        }

        // Profile LiveData → bindProfile
        activity.viewModel.profile.observe(activity) { profile ->
            profile?.let { bindProfile(activity, this, it) }
        }
    }

    /**
     * Shows the "add" label on the message button when a link is known.
     */
    fun updateButtonLabel(link: String?) {
        // A null or empty link leaves the current button text unchanged.
        if (TextUtils.isEmpty(link)) {
            return
        }
        val label = activity.resources.getString(StringResourceIds.ADD_NEW_LABEL_BUTTON)
        activity.button.text = label
    }

    /**
     * Load avatar by peer or by link.
     */
    fun loadAvatar(link: String?) {
        if (AppStatusManager.isAppInvalid() || link.isNullOrEmpty()) {
            return
        }

        // A positive peerId means the peer is already known, so the avatar is loaded by peer and
        // the native link lookup is skipped.
        if (activity.peerId > 0) {
            activity.avatar.loadPeerAvatar(activity.peerId)
            return
        }

        // The avatar is either returned here or delivered later to AvatarCallback.
        val ref = Ref.BooleanRef()
        val receiver = AvatarCallback(ref, activity, this)
        // The link is passed as UTF-8 bytes together with the receiver. The avatar may come back
        // as the return value, through the receiver, or both.
        val bs = NativeClassHolder.nativeClass().osnContactLinkAvatar(link.stringToUtf8Bytes(), receiver)

        // If ref is already true, AvatarCallback has cached and shown these bytes, so writing and
        // loading them again is skipped.
        if (bs.bytesValid() && !ref.element) {
            activity.imageBytes = bs

            val file = FileCacheManager.getUserDataFile(AppConstants.USER, "avatar_" + base64EncodeDefault(activity.imageBytes!!).md5() + ".webp")
            if (!file.exists()) {
                file.writeBytes(activity.imageBytes!!)
            }

            // This is the same circular, non-animated load that AvatarCallback uses, with the
            // request bound to this activity.
            Glide.with(activity).load(bs).apply(RequestOptions.bitmapTransform(CircleCrop())).dontAnimate().into(activity.avatar)
        }
    }

    /**
     * Starts observing and loads everything for the current link.
     */
    fun start() {
        // Observe LiveData
        observeData()

        // Load avatar for the link
        loadAvatar(activity.link)

        // Update button label based on known link
        updateButtonLabel(activity.link)

        // 通过分享链接加载 profile
        fetchProfile()
    }

    /**
     * 通过分享链接拉取 profile。
     */
    fun fetchProfile() {
        // Nothing comes back from this call. The result arrives through the profile LiveData that
        // observeData watches and goes on to bindProfile.
        activity.viewModel.fetchProfileByLink(activity.link)
    }

    /**
     * These helpers take the binder and the activity separately. When called from observeData,
     * binder.activity and activity are the same object.
     */
    companion object {
        /**
         * 根据本地联系人数据更新 UI。
         */
        private fun bindContact(binder: ProfileBinder, activity: ProfileActivity, contact: Contact) {
            // 联系人没有 greeting 时使用页面的 greeting
            if (contact.greeting.isEmpty()) {
                // This writes the page greeting into the contact object itself, so later readers
                // of this Contact see it too.
                contact.greeting = binder.activity.greetingBase64
            }

            activity.spaceAvatarList.initList(contact.peerId, container = activity.spaceAvatarsBarContainer)
            // -1 marks "no peer" here and in bindProfile. Any other value replaces the activity's
            // peerId.
            if (contact.peerId != -1) {
                activity.peerId = contact.peerId!!
            }

            activity.protectToggle.isChecked = contact.isProtected

            activity.profileName = contact.name ?: ""

            activity.card.text = contact.uid

            activity.descriptionText.text = contact.description
            // The description block is hidden whenever the text, including a null description,
            // shows up empty.
            activity.descriptionGroup.setVisible(activity.descriptionText.text.isNotEmpty())

            // With a display name, there are two cases. A protected contact outside night mode
            // shows only the display name. Otherwise the real name is also shown in the original
            // section.
            if (contact.displayName.isNullOrEmpty().not()) {
                if (contact.isProtected && !WmApp.isNightModeSet) {
                    activity.nameAndGender.setName(contact.displayName ?: "")
                    activity.originalNameHeader.setVisible(false)
                    activity.originalContainer.setVisible(false)
                } else {
                    activity.originalNameHeader.setVisible(true)
                    activity.originalContainer.setVisible(true)
                    activity.original.text = contact.name
                    activity.nameAndGender.setName(contact.displayName ?: "")
                }
            } else {
                activity.nameAndGender.setName(contact.name)
                activity.originalNameHeader.setVisible(false)
                activity.originalContainer.setVisible(false)
                // Clearing this text matters to bindProfile, which shows the original section only
                // when this text is non-empty.
                activity.original.text = ""
            }
            activity.nameAndGender.setGender(contact.gender)

            activity.relation.text =
                getRelationshipText(contact.relationship, contact.isProtected)

            // Strangers get a connect dialog whose simple mode follows isProtected, while contacts
            // and pending peers open the chat. Any other relationship keeps whatever listener was
            // set before.
            if (isStranger(contact.relationship, contact.isProtected)) {
                activity.button.setOnClickListener {
                    val dialog = ConnectDialog.newInstance(
                        activity.link,
                        LoginRepository.currentUserName,
                        simpleMode = contact.isProtected
                    )
                    // Dialog results go to the activity's initHelper, which also receives this
                    // contact through updateContact below.
                    dialog.listener = binder.activity.initHelper
                    dialog.showSafely(binder.activity.supportFragmentManager, ConnectDialog::class.java.simpleName)
                }
            }
            else if (isContact(contact.relationship) || isPending(contact.relationship)) {
                activity.button.setOnClickListener {
                    ChatActivity.startMessage(
                        activity,
                        contact.peerId!!,
                        contact.name,
                        contact.displayName,
                        false,
                        activity.intentFromRoute,
                    )
                }
            }

            // This uses the same stranger test as above: strangers see the add label, and everyone
            // else sees the message label.
            val isConnect = isStranger(contact.relationship, contact.isProtected)
            activity.button.text = (
                activity.getString(if (!isConnect) StringResourceIds.MESSAGE_BUTTON else StringResourceIds.ADD_NEW_LABEL_BUTTON)
            )

            activity.initHelper.updateContact(contact)

            // Settings are hidden for strangers and for the system peer. The footer also needs
            // isFooterEnabled.
            activity.setting.setVisible(!isConnect && contact.peerId != AppConstants.SYSTEM_PEER_ID)
            activity.footerLayout.setVisible(activity.isFooterEnabled && !isConnect)
        }

        /**
         * 根据 profile 数据更新 UI。
         */
        private fun bindProfile(activity: ProfileActivity, binder: ProfileBinder, profile: ProfileData) {
            // 解析 peerId
            if (!activity.greetingBase64.isNullOrEmpty()) {
                // When a greeting is known, the native layer resolves peerId from its UTF-8 bytes.
                // Otherwise the greeting is looked up by link and stored, or "" if none exists,
                // and peerId is left as it was.
                activity.peerId = NativeClassHolder.nativeClass().osnContactGetByGreeting(
                    activity.greetingBase64.toByteArray(Charsets.UTF_8)
                )
            } else {
                activity.greetingBase64 = ProfileRepository.getGreetingByLink(activity.link)?.greeting ?: ""
            }
            // This falls back to the profile's peer. For example, with peerId -1 and profile.peer
            // 42, peerId becomes 42 and the contact branch below runs. With profile.peer null, it
            // stays -1.
            if (activity.peerId == -1) {
                activity.peerId = profile.peer ?: -1
            }

            activity.spaceAvatarList.initList(activity.peerId, activity.greetingBase64, activity.spaceAvatarsBarContainer)

            activity.card.text = profile.uid

            activity.uid = profile.uid ?: ""

            activity.descriptionText.text = (profile.communityDesc ?: "")
            activity.descriptionGroup.setVisible(activity.descriptionText.text.isNotEmpty())

            activity.profileName = profile.name ?: ""

            activity.nameAndGender.setName(profile.name)
            activity.nameAndGender.setGender(profile.gender)

            // Stranger: show relationship text
            if (activity.peerId == -1) {
                activity.originalNameHeader.setVisible(false)
                activity.originalContainer.setVisible(false)
                activity.relation.text = activity.getString(StringResourceIds.RELATIONSHIP_TEXT_STRANGER)

                // 按 flag 决定显示连接按钮还是消息按钮
                if (isGreetingLink(activity.link)) {
                    val isContact = isContactFlag(profile.flag, profile.v ?: 0)
                    activity.connectButton.setVisible(!isContact)
                    activity.button.setVisible(!activity.connectButton.isViewVisible())
                }
            } else {
                activity.setting.setVisible(true)
                // The original name section reappears only if bindContact had filled in the
                // original text earlier.
                if (!activity.original.text.isNullOrEmpty()) {
                    activity.originalNameHeader.setVisible(true)
                    activity.originalContainer.setVisible(true)
                }
                activity.relation.text = activity.getString(StringResourceIds.RELATIONSHIP_TEXT_CONTACT)
            }

            activity.initHelper.refresh()

            // 特殊 peer：只提供消息按钮
            if (activity.peerId == AppConstants.SYSTEM_PEER_ID) {
                activity.messageLayout.visibility = View.VISIBLE
                activity.button.text = activity.getString(StringResourceIds.MESSAGE_BUTTON)
                activity.call.setVisible(false)
                activity.button.setOnClickListener {
                    ChatActivity.startMessage(
                        binder.activity,
                        activity.peerId,
                        activity.nameAndGender.getName().text.toString(),
                        isGroupConversation = false,
                        fromRoute = activity.intentFromRoute,
                    )
                }
                activity.setting.setVisible(false)
                activity.originalNameHeader.setVisible(false)
                activity.originalContainer.setVisible(false)
                activity.bottomLayout.setVisible(false)
            } else {
                // The connect dialog is kept by the activity and reused while it is alive.
                val isSimpleView = !SettingRepository.isContactBindToNormalMode(activity.peerId)
                activity.button.setOnClickListener {
                    // The dialog is held weakly by the activity. A new one is created only when
                    // there is none or it has been collected; otherwise the existing one is reused
                    // and shown again with tag "0".
                    val ref = activity.weakSelf
                    if (ref?.get() == null) {
                        val dialog = ConnectDialog.newInstance(
                            activity.link,
                            LoginRepository.currentUserName,
                            simpleMode = isSimpleView
                        )
                        activity.weakSelf = WeakReference(dialog)
                    }
                    activity.weakSelf?.get()?.listener = binder.activity.initHelper
                    activity.weakSelf?.get()?.showSafely(activity.supportFragmentManager, "0")
                }
            }
            // This uses the peerId resolved above. The result comes back through contactUser to
            // bindContact, which may replace this button listener and label.
            activity.viewModel.fetchContactUser(activity.peerId)
        }

    }
}
