/*
 * Decides which action rows a profile screen shows for a peer, a profile link or a group link, and
 * wires the handlers for disappearing messages, group invite, clear history, block, mute and chat
 * background. initBars is the entry point: it runs refreshBars to set visibility, then attaches
 * listeners and restores the mute toggle and background thumbnail. It runs again whenever the
 * "event_contact_added" event arrives while peerId is positive. State lives on the activity, apart
 * from the current disappearing-message collector and the last block dialog. A new background goes
 * from picking, through Luban compression, to the stored path and thumbnail; clearBackground
 * empties the stored path, thumbnail and contact data.
 */
package com.jalberio.im.component.profile.helper

import android.Manifest
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Size
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.bottomsheet.DisMsgSettingBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.AccessPhotoDialog
import com.jalberio.im.component.commonui.dialog.BlockNewDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.canAddToGroup
import com.jalberio.im.component.utils.extension.disappearingTimeLabel
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.RelationUtils.hasUnreadCount
import com.jalberio.im.component.utils.extension.RelationUtils.isStranger
import com.jalberio.im.component.utils.extension.isManagedRelation
import com.jalberio.im.component.utils.extension.isRestrictedRelation
import com.jalberio.im.component.utils.extension.isServicePeer
import com.jalberio.im.component.utils.extension.RelationUtils.isSpecialContact
import com.jalberio.im.component.utils.extension.isSystemPeer
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.component.utils.extension.loadImageFile
import com.jalberio.im.component.utils.extension.notifyChatListChanged
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.saveBackgroundPath
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showDialogOnTop
import com.jalberio.im.component.utils.extension.setOnClickThrottled
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StringResourceIds
import com.jalberio.im.component.db.entity.ConnectionEntity
import Peers.AppConstants
import Peers.DataKeys
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import unnamed.LoginRepository
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Keeps no view references of its own; every row, toggle and id is read from activity at each
 * call, so values the activity changes later are seen on the next refresh.
 */
class ProfileBarsHelper(private val activity: ProfileActivity) {

    /**
     * The block or unblock confirmation most recently built by showBlockDialog; each toggle
     * attempt replaces it with a new dialog.
     */
    private var blockDialog: BlockNewDialog? = null

    /**
     * Collector started by initDisMsgBar, kept so the next call can cancel it before starting
     * another; null until a non-null peerId has been passed.
     */
    private var disMsgJob: Job? = null

    init {
        // Any posted value, true or false, leads to onContactAdded, which does not look at it.
        observeEvent(
            activity,
            "event_contact_added",
            Boolean::class.java,
            Observer<Boolean> { isAdded ->
                onContactAdded(activity, this, isAdded)
            }
        )
    }

    private fun onContactAdded(
        activity: ProfileActivity,
        helper: ProfileBarsHelper,
        isAdded: Boolean?
    ) {
        // Only positive peer ids rebuild the rows; for zero or negative ids the bars stay as they
        // were.
        if (activity.peerId > 0) {
            helper.initBars()
        }
    }

    /**
     * Tries four cases in order: remark link without group, then any peerId of 0 or more, then a
     * group with a link, then neither id. The first match wins, so a remark with groupId < 0 is
     * used even when peerId is also set. If none matches, e.g. peerId -1 with groupId 0, no row
     * visibility changes. In every matched case the address row is hidden.
     */
    fun refreshBars() {
        // Decided apart from the cases below: hidden when from is 7 or showSetting is false.
        activity.buttonContainer.setVisibleIf(
            activity.from != 7 && activity.showSetting
        )

        if (activity.groupId < 0 && activity.remark.isNotEmpty()) {
            // Resolves the remark to a profile and then to the stored contact; either step may
            // give null, and every relationship check then receives null.
            val profile = ProfileRepository.fetchProfileByLink(activity.remark)
            val contact = ConnectionRepository.fetchContactInfo(profile?.peer)

            if (!canAddToGroup(contact?.relationship)) {
                if (isRestrictedRelation(contact?.relationship)) {
                    activity.inviteBar.setVisibleIf(false)
                }
            }

            // Shown only with no unread count, a non-stranger relationship that allows group adds,
            // and a contact other than saved messages.
            activity.inviteBar.setVisibleIf(
                !hasUnreadCount(contact) &&
                        !isStranger(contact?.relationship) &&
                        canAddToGroup(contact?.relationship) &&
                        contact?.peerId != AppConstants.SAVED_MESSAGES_PEER_ID
            )
            activity.inviteBarLine.setVisibleIf(activity.inviteBar.isVisible())

            val isManaged = isManagedRelation(contact?.relationship)
            val isInContext = activity.from != 3
            val isPinnedChat = contact?.peerId == AppConstants.PINNED_PEER_ID
            val isSavedMessage = activity.peerId == AppConstants.SAVED_MESSAGES_PEER_ID
            // Cases are tried in order, so saved messages always shows the actions. Otherwise the
            // result is true only when from is not 3 and the contact is neither managed nor the
            // pinned chat. Example: from = 3 with an unmanaged contact stops at the second case as
            // false; from = 5, unmanaged, contact peerId equal to PINNED_PEER_ID falls to else and
            // is false.
            val showChatActions = when {
                isSavedMessage -> true
                !isInContext && !isManaged -> false
                isInContext && !isManaged && !isPinnedChat -> true
                else -> false
            }

            activity.barsContainer.setVisibleIf(showChatActions)
            // These five rows copy barsContainer so the whole chat-action group shows or hides
            // together.
            activity.clearHistory.setVisibleIf(activity.barsContainer.isVisible())
            activity.clearBarLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBarDesc.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgLine.setVisibleIf(activity.barsContainer.isVisible())
            // Starts or restarts the ttl label collector only when the row is shown; a missing
            // contact passes null, so no collector starts.
            activity.disMsgBar.isVisible().takeIf {
                it
            }?.let {
                initDisMsgBar(contact?.peerId)
            }
            activity.addressBar.setVisibleIf(false)
            activity.addressBarLine.setVisibleIf(false)
        } else if (activity.peerId >= 0) {
            // Same rules as the link case, but the contact is looked up by activity.peerId, and
            // the invite and saved-messages checks compare activity.peerId.
            val contact = ConnectionRepository.fetchContactInfo(activity.peerId)

            if (!canAddToGroup(contact?.relationship)) {
                if (isRestrictedRelation(contact?.relationship)) {
                    activity.inviteBar.setVisibleIf(false)
                }
            }

            activity.inviteBar.setVisibleIf(
                !hasUnreadCount(contact) &&
                        !isStranger(contact?.relationship) &&
                        canAddToGroup(contact?.relationship) &&
                        activity.peerId != AppConstants.SAVED_MESSAGES_PEER_ID
            )
            activity.inviteBarLine.setVisibleIf(activity.inviteBar.isVisible())

            val isManaged = isManagedRelation(contact?.relationship)
            val isInContext = activity.from != 3
            val isPinnedChat = contact?.peerId == AppConstants.PINNED_PEER_ID
            val isSavedMessage = activity.peerId == AppConstants.SAVED_MESSAGES_PEER_ID
            val showChatActions = when {
                isSavedMessage -> true
                !isInContext && !isManaged -> false
                isInContext && !isManaged && !isPinnedChat -> true
                else -> false
            }

            activity.barsContainer.setVisibleIf(showChatActions)
            activity.clearHistory.setVisibleIf(activity.barsContainer.isVisible())
            activity.clearBarLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBarDesc.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.isVisible().takeIf {
                it
            }?.let {
                initDisMsgBar(contact?.peerId)
            }
            activity.addressBar.setVisibleIf(false)
            activity.addressBarLine.setVisibleIf(false)
        } else if (activity.groupId > 0 && activity.link.isNotEmpty()) {
            // Group profiles resolve the contact through the group link; relationship checks read
            // peerInfo's relationship.
            val contact = ConnectionRepository.fetchContactByGreeting(activity.link)

            val peerRelationship = contact?.peerInfo?.relationship
            if (!canAddToGroup(peerRelationship)) {
                val currentRelationship = contact?.peerInfo?.relationship
                if (isRestrictedRelation(currentRelationship)) {
                    activity.inviteBar.setVisibleIf(false)
                }
            }

            // Unlike the peer cases, canAddToGroup is not required here, and the stranger test
            // falls back to the contact's own relationship when peerInfo has none.
            activity.inviteBar.setVisibleIf(
                !hasUnreadCount(contact) &&
                        !isStranger(contact?.peerInfo?.relationship ?: contact?.relationship) &&
                        contact?.peerInfo?.peer != AppConstants.SAVED_MESSAGES_PEER_ID
            )
            activity.inviteBarLine.setVisibleIf(activity.inviteBar.isVisible())

            val isInContext = activity.from != 3
            val isSavedPeer = contact?.peerInfo?.peer == AppConstants.SAVED_MESSAGES_PEER_ID
            // Example: from = 1, peer not saved messages, restricted relationship, peer not pinned
            // gives visible bars; the same contact with from = 3 is hidden, because isInContext
            // gates the whole result.
            val shouldShowForNormalGroup = isSavedPeer ||
                    (isRestrictedRelation(contact?.peerInfo?.relationship) &&
                            contact?.peerInfo?.peer != AppConstants.PINNED_PEER_ID)

            activity.barsContainer.setVisibleIf(isInContext && shouldShowForNormalGroup)

            activity.clearHistory.setVisibleIf(activity.barsContainer.isVisible())
            activity.clearBarLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBarDesc.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.isVisible().takeIf {
                it
            }?.let {
                initDisMsgBar(contact?.peerId)
            }
            activity.addressBar.setVisibleIf(false)
            activity.addressBarLine.setVisibleIf(false)
        } else if (activity.peerId < 0 && activity.groupId < 0) {
            // Neither a peer nor a group: every chat-action row and the address row are hidden,
            // while inviteBar keeps the visibility it had.
            activity.barsContainer.setVisibleIf(false)
            activity.clearHistory.setVisibleIf(activity.barsContainer.isVisible())
            activity.clearBarLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBar.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgBarDesc.setVisibleIf(activity.barsContainer.isVisible())
            activity.disMsgLine.setVisibleIf(activity.barsContainer.isVisible())
            activity.addressBar.setVisibleIf(false)
            activity.addressBarLine.setVisibleIf(false)
        }
    }

    /**
     * Keeps the disappearing-message label for peerId in step with the current user's connection
     * rows in the database. A null peerId returns at once and leaves any running collector in
     * place.
     */
    fun initDisMsgBar(peerId: Int?) {
        if (peerId != null) {
            // Each call cancels the previous collector and launches a new one, which lives until
            // the activity's lifecycleScope ends.
            disMsgJob?.cancel()
            // Because of flowOn below, onEach runs on the IO dispatcher, which is why the label
            // update is launched back on Main.
            disMsgJob = JalbeRioDb.getDatabase().userDao().observeState(LoginRepository.uid)
                .onEach { users ->
                    val users = users.connections.find {
                        it.peerId == peerId
                    }

                    // No entry yet for this peer: store one with an empty ttl
                    if (users == null) {
                        JalbeRioDb.getDatabase().connectionDao().insertEntity(
                            ConnectionEntity(peerId, LoginRepository.uid, "", 0)
                        )
                        // Leaves the label untouched, so it keeps its previous text until an
                        // emission contains this peer.
                        return@onEach
                    }
                    val ttl = users.ttl
                    // The label is set only while the process is alive; a failure converting or
                    // assigning the ttl is logged instead of ending the collector.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        if (!AppStatusManager.isProcessKilled()) {
                            try {
                                activity.disMsgBarDesc.text = ttl.disappearingTimeLabel()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.error(e.message ?: "")
                            }
                        }
                    }

                    Logger.debug("database flow getUsersWithConnList peer[$peerId], ttl[$ttl]")
                }
                .flowOn(Dispatchers.IO)
                .launchIn(activity.lifecycleScope)
        }
    }

    /**
     * Removes the chat background for activity.peerId in four places: the cached bg_<peerId>.webp
     * file if it exists, the "bg_<peerId>" key-value entry (set to empty, the same key initBars
     * reads), the thumbnail, and the contact's CHAT_BACKGROUND data (an empty byte array).
     */
    fun clearBackground() {
        FileCacheManager.getUserDataFile(
            activity.peerId, "bg_${activity.peerId}.webp"
        ).takeIf {
            it.exists()
        }?.delete()
        putKv("bg_${activity.peerId}", "")
        activity.backgroundThumb.setImageDrawable(null)
        SettingRepository.contactSetData(activity.peerId, DataKeys.CHAT_BACKGROUND, ByteArray(0))
    }

    fun showAccessPhotoDialog() {
        // Only a peerId of exactly -1 offers no background choice; other values, including other
        // negatives, open the dialog.
        if (activity.peerId == -1) return
        val dialog = AccessPhotoDialog(object : AccessPhotoDialog.OnClickListener {
            override fun onAccessPhoto() {
                pickPhoto()
            }

            override fun onResetClick() {
                clearBackground()
            }
        })
        // The dialog's simple class name is the fragment tag handed to showDialogIfNotShown.
        dialog.showDialogIfNotShown(
            activity.supportFragmentManager,
            AccessPhotoDialog::class.java.simpleName
        )
    }

    private fun showDisMsgSettings(activity: ProfileActivity) {
        DisMsgSettingBottomSheetDialog.showDialog(activity.supportFragmentManager, activity.peerId)
    }

    private fun openChooseContact(
        helper: ProfileBarsHelper,
        activity: ProfileActivity
    ) {
        // helper.activity and activity are the same instance for the caller in initBars, which
        // passes its own activity.
        ChooseContactUserActivity.start(helper.activity, activity.peerId)
    }

    private fun confirmClearChat(
        activity: ProfileActivity,
        helper: ProfileBarsHelper
    ) {
        // Confirming runs clearChatHistory with the clicked view.
        TextConfirmedDialog.showOnce(
            activity.supportFragmentManager,
            activity.getString(StringResourceIds.CLEAR_CHAT_HISTORY_TITLE),
            activity.getString(StringResourceIds.YES),
            ColorIds.dialog_bottom_delete_text_color,
            { clearChatHistory(activity, helper, it) }
        )
    }

    private fun clearChatHistory(
        activity: ProfileActivity,
        helper: ProfileBarsHelper,
        view: View
    ) {
        // Clears stored history first, then posts the chat-list refresh to the clearHistory view's
        // queue so it runs after the current main-thread work. The event carries peerId as an Int
        // so listeners can match the conversation.
        ProfileRepository.clearChatHistory(activity.peerId)
        activity.clearHistory.post {
            refreshChatList()
        }
        LiveEventBus.get("event_clear_chat_history", Int::class.javaObjectType)
            .postDelay(activity.peerId, 0L)
        // The confirmation dialog is dismissed only after the clear and both notifications have
        // been issued.
        dismissTextConfirmedDialog(helper.activity)
    }

    private fun refreshChatList() {
        notifyChatListChanged()
    }

    private fun setMuteConversation(
        activity: ProfileActivity,
        button: ToggleButton,
        z: Boolean
    ) {
        // Persists the toggle's new value as the mute flag for activity.peerId.
        SettingRepository.setConversationMute(activity.peerId, z)
    }

    private fun onPhotoClick(
        helper: ProfileBarsHelper,
        it: View
    ) {
        helper.showAccessPhotoDialog()
    }

    /**
     * refreshBars runs first, so listeners attach to rows whose visibility is already decided.
     * Block, mute and background setup follow, ending with the stored thumbnail.
     */
    fun initBars() {
        refreshBars()
        activity.disMsgBar.setOnClickThrottled { showDisMsgSettings(activity) }
        activity.inviteBar.apply {
            setIconRes(DrawableIds.ic_profile_add_to_group)
            setText(activity.getString(StringResourceIds.ADD_TO_GROUP))
            setOnBarClickListener {
                openChooseContact(
                    this@ProfileBarsHelper,
                    activity
                )
            }
        }
        activity.addressBar.apply {

        }
        activity.clearHistory.apply {
            setIconRes(DrawableIds.ic_clear)
            setText(activity.getString(StringResourceIds.DELETE_ALL_CHAT_BUTTON))
            hideArrow()
            setOnBarClickListener {
                confirmClearChat(
                    activity, this@ProfileBarsHelper
                )
            }
        }
        initBlockBar()
        // The stored mute state is applied before the listener is attached, so on the first run
        // restoring the toggle does not write it back.
        val muteState = SettingRepository.getConversationMute(activity.peerId)
        activity.mute.isChecked = muteState
        activity.mute.setOnCheckedChangeListener { button, isChecked ->
            setMuteConversation(activity, button, isChecked)
        }
        activity.backgroundBar.setOnClickListener {
            onPhotoClick(this, it)
        }

        // Reads the stored background path from the key-value cache
        val key = "bg_${activity.peerId}"
        // Uses the same key that clearBackground blanks; with type fixed to DEFAULT the when below
        // always picks defaultKv, and an empty string means no background.
        val type = KvType.DEFAULT
        val kv: MMKV = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val background = kv.getString(key, "") as String
        Logger.info("kv cache getKV[$key, $background] type[$type]")
        // Loaded at 35dp by 35dp, the size CompressCallback also uses after a new pick.
        activity.backgroundThumb.loadImage(
            background,
            Size(35.dp, 35.dp)
        )
    }

    fun initBlockBar() {
        // Hidden for service, special and system peers; the checked state below comes from
        // SettingRepository using peerId, link, uid and remark together.
        activity.blockSomeoneContainer.setVisibleIf(
            !isServicePeer(activity.peerId) &&
                    !isSpecialContact(activity.peerId) &&
                    !isSystemPeer(activity.peerId)
        )

        activity.blockSomeone.apply {
            isChecked =
                SettingRepository.isSomeoneBlocked(
                    activity.peerId, activity.link, activity.uid, activity.remark
                )
            // The toggle hands over the requested state and a callback; showBlockDialog calls that
            // callback only from the dialog's confirm action.
            setOnBeforeToggleListener { newState, callback ->
                showBlockDialog(this@ProfileBarsHelper, newState, callback)
            }
        }
    }

    /**
     * Picks the block or unblock wording from newState; either dialog reports through callback
     * whether the stored state now matches the request.
     */
    private fun showBlockDialog(
        helper: ProfileBarsHelper,
        newState: Boolean,
        callback: (Boolean) -> Unit
    ) {
        if (newState) {
            blockDialog = BlockNewDialog(
                getStringOrEmpty(StringResourceIds.BLOCK_USER_HINT),
                getStringOrEmpty(StringResourceIds.BLOCK)
            ) {
                notifyBlockResult(callback, helper)
            }
            blockDialog?.showDialogOnTop()
        } else {
            blockDialog = BlockNewDialog(
                getStringOrEmpty(StringResourceIds.UNBLOCK_USER_DOUBLE_CONFIRM),
                getStringOrEmpty(StringResourceIds.YES)
            ) {
                notifyUnblockResult(callback, helper)
            }
            blockDialog?.showDialogOnTop()
        }
    }

    private fun notifyUnblockResult(
        callback: (Boolean) -> Unit,
        helper: ProfileBarsHelper
    ) {
        // toggleBlocked returns the blocked state read back after writing, so a successful unblock
        // returns false and the negation reports true; if the store still says blocked, callback
        // gets false.
        callback(!helper.toggleBlocked(false))
    }

    private fun notifyBlockResult(
        callback: (Boolean) -> Unit,
        helper: ProfileBarsHelper
    ) {
        // After a block, callback gets true only when the store reads back as blocked.
        callback(helper.toggleBlocked(true))
    }

    /**
     * Writes and then re-reads, so the result reflects the repository's state rather than the
     * requested value; the write passes remark as the named link argument.
     */
    fun toggleBlocked(isBlocked: Boolean): Boolean {
        SettingRepository.setSomeoneBlocked(
            activity.peerId, activity.link, activity.uid, link = activity.remark, block = isBlocked
        )
        return SettingRepository.isSomeoneBlocked(
            activity.peerId, activity.link, activity.uid, activity.remark
        )
    }

    fun pickPhoto() {
        // Android 13 (TIRAMISU) and later split media access into READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO; earlier versions need READ_EXTERNAL_STORAGE.
        val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // With permission, opens the gallery limited to still images: no GIFs, no video, no crop,
        // no camera. Without it, requests permission with request code 1 and does not open the
        // picker.
        if (EasyPermissions.hasPermissions(activity, *perms)) {
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isGif(false)
                .selectionMode(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(false)
                .isSingleDirectReturn(true)
                .isEnableCrop(false)
                .isCamera(false)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>?) {
                        // Only the first item of a non-empty result is used; a null or empty
                        // result and a cancel do nothing.
                        if (!result.isNullOrEmpty()) {
                            handlePickedMedia(this@ProfileBarsHelper, result[0])
                        }
                    }

                    override fun onCancel() {}
                })
        } else {
            EasyPermissions.requestPermissions(
                activity,
                "Accessing photos needs permission",
                1,
                *perms,
            )
        }
    }

    private fun handlePickedMedia(
        helper: ProfileBarsHelper,
        media: LocalMedia
    ) {
        helper.handlePhoto(media)
    }

    fun handlePhoto(media: LocalMedia) {
        // A media item without a path (the album's uri) is dropped; realPath is its readable copy.
        val path = media.path?.let { media.realPath } ?: return

        // Compresses the picked image off the main thread before it is used as background
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Skipped entirely when the process has been killed; any failure while setting up
            // compression is logged.
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val uri = Uri.fromFile(File(path))
                    val album = PhotoData(uri, path)

                    // Luban leaves images under the ignoreBy size of 1000 KB uncompressed and
                    // writes outputs to the activity's cache directory; CompressCallback receives
                    // the resulting file either way.
                    Luban.with(WmApp.appContext)
                        .load(album.path)
                        .ignoreBy(1000)
                        .setTargetDir(activity.cacheDir.absolutePath)
                        .filter(NonGifFilter)
                        .setCompressListener(CompressCallback(album, activity))
                        .launch()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * Tells Luban which paths to compress: any non-empty path whose lowercase form does not end in
     * ".gif". Example: "/a/IMG.GIF" lowercases to "/a/img.gif" and returns false; "/a/b.jpg"
     * returns true; null or empty returns false. Locale.ROOT keeps the lowercasing independent of
     * the device language.
     */
    object NonGifFilter : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            return if (!TextUtils.isEmpty(path)) {
                val lowercasePath = path!!.lowercase(Locale.ROOT)
                !lowercasePath.endsWith(".gif")
            } else {
                false
            }
        }
    }

    /**
     * Receives Luban's result for one picked photo and makes it the chat background of
     * activity.peerId.
     */
    class CompressCallback(
        private val data: PhotoData,
        private val activity: ProfileActivity
    ) : OnCompressListener {

        override fun onStart() {}

        override fun onSuccess(file: File?) {
            // A null file does nothing; otherwise PhotoData is pointed at the output file first,
            // so the logged size is that of the output.
            file?.let {
                data.path = it.absolutePath
                data.uri = Uri.fromFile(it)

                activity.backgroundThumb.loadImageFile(file, Size(35.dp, 35.dp))

                Logger.debug("compressed file size:${File(data.path).length()}")

                // Stores the output file's absolute path for this peer, then asks the chat list to
                // refresh.
                saveBackgroundPath(it.absolutePath, activity.peerId)

                notifyChatListChanged()
            }
        }

        override fun onError(e: Throwable?) {}
    }
}
