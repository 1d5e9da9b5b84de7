/*
 * Wires the settings bars on a group profile screen: invite, clear history, mute, chat background
 * and the disappearing-message label, all acting on views and peerId of the GroupProfileActivity
 * passed in. initBars is the entry point. It settles bar visibility, attaches click handlers,
 * loads the stored background thumbnail, then starts a database flow that keeps the
 * disappearing-message description in step with the peer's connection ttl. A background change
 * runs through a permission check, the album picker, Luban compression into the cache dir and
 * CompressCallback, which saves the path and refreshes the thumbnail.
 */
package com.jalberio.im.component.group

import android.Manifest
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Size
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.AccessPhotoDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.disappearingTimeLabel
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.isContactBlocked
import com.jalberio.im.component.utils.extension.isRelationActive
import com.jalberio.im.component.utils.extension.isRelationBlocked
import com.jalberio.im.component.utils.extension.isRelationPending
import com.jalberio.im.component.utils.extension.loadImageFile
import com.jalberio.im.component.utils.extension.loadImageFromPath
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.notifyChatListChanged
import com.jalberio.im.component.utils.extension.saveBackgroundPath
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import top.zibin.luban.OnCompressListener
import top.zibin.luban.CompressionPredicate
import Peers.AppConstants
import Peers.DataKeys
import com.jalberio.im.component.db.entity.ConnectionEntity
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import unnamed.LoginRepository
import java.io.File

/** 群设定资料: 背景、聊天设置、联系人入口、销毁消息、清空聊天等。 */
class GroupProfileBarsHelper(private val activity: GroupProfileActivity) {
    /**
     * Runs inside activity.run, so bare names such as inviteBar and peerId resolve to activity
     * members. Visibility is settled before listeners are attached, and the disappearing-message
     * observer starts last.
     */
    fun initBars(): Unit = activity.run {
        updateBarVisibility()
        inviteBar.run {
            setIconRes(DrawableIds.ic_profile_add_to_group)
            setText(getString(StringResourceIds.ADD_TO_GROUP))
            setOnBarClickListener { openContactChooser() }
        }
        clearHistory.run {
            setIconRes(DrawableIds.ic_clear)
            setText(getString(StringResourceIds.DELETE_ALL_CHAT_BUTTON))
            hideArrow()
            setOnBarClickListener { showClearChatConfirm() }
        }
        mute.run {
            // The initial state is assigned before the listener exists, so loading the saved value
            // does not write it back to SettingRepository.
            isChecked = SettingRepository.getConversationMute(peerId)
            setOnCheckedChangeListener { _, isOn ->
                SettingRepository.setConversationMute(peerId, isOn)
            }
        }
        backgroundBar.setOnClickListener {
            showAccessPhotoDialog()
        }
        // The key is "bg_" plus the peer id, for example peer 42 gives "bg_42". clearBackground
        // writes the same key.
        val bgKey = "bg_$peerId"
        val kvType = KvType.DEFAULT
        // kvType is fixed to DEFAULT here, so this always reads from defaultKv.
        val kv: MMKV = when (kvType) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        // A missing entry yields "", the same value clearBackground stores after a reset.
        val bgPath = kv.getString(bgKey, "") as String
        Logger.info("kv cache getKV[$bgKey, $bgPath] type[$kvType]")
        backgroundThumb.loadImageFromPath(
            bgPath,
            Size(dpToPx(35), dpToPx(35)),
        )
        initDisMsgBar()
    }

    /**
     * Collects the logged-in user's state on Dispatchers.IO and maps the connection for peerId to
     * its ttl label.
     */
    private fun initDisMsgBar() = activity.run {
        val userDao = JalbeRioDb.getDatabase().userDao()
        userDao.observeState(LoginRepository.uid)
            .onEach { user ->
                // Create a connection record for this peer when none exists yet
                if (user.connections.firstOrNull { it.peerId == peerId } == null) {
                    JalbeRioDb.getDatabase().connectionDao().insertEntity(
                        ConnectionEntity(peerId, LoginRepository.uid, "", 0),
                    )
                    return@onEach
                }
                val conn = user.connections.firstOrNull { it.peerId == peerId } ?: return@onEach
                val ttl = conn.ttl
                // The flow runs on IO, so the view update is moved to the main thread. The update
                // is skipped once AppStatusManager reports the process as killed.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (!AppStatusManager.isProcessKilled()) {
                        // A failure while formatting or setting the label is logged, and the flow
                        // keeps collecting.
                        try {
                            disMsgBarDesc.text = ttl.disappearingTimeLabel()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message.orEmpty())
                        }
                    }
                }
                Logger.debug("database flow getUsersWithConnList peer[$peerId], ttl[$ttl]")
            }.flowOn(Dispatchers.IO).launchIn(lifecycleScope)
        userDao
    }

    private fun updateBarVisibility() = activity.run {
        val uc = ConnectionRepository.fetchContactInfo(peerId)
        if (!isRelationActive(uc?.relationship) && isRelationPending(uc?.relationship)) inviteBar.setVisibleIf(false)
        // The invite bar shows only when neither the contact nor the relationship is blocked, the
        // peer is not RESERVED_PEER_ID, and the relation is active or not pending. For example, a
        // pending and inactive relation hides it.
        inviteBar.setVisibleIf(
            !isContactBlocked(uc) && !isRelationBlocked(uc?.relationship) && peerId != AppConstants.RESERVED_PEER_ID &&
                (isRelationActive(uc?.relationship) || !isRelationPending(uc?.relationship)),
        )
        // When entryFrom is 7 the bars show and button hides; any other value gives the reverse.
        barsContainer.setVisibleIf(entryFrom == 7)
        button.setVisibleIf(entryFrom != 7)
    }

    private fun openContactChooser() {
        // Resolves the host activity from inviteBar's view. The !! throws if no activity is found.
        ChooseContactUserActivity.start(activity.inviteBar.getActivityOfView()!!, activity.peerId)
    }

    /**
     * Resets the chat background in four steps: delete the cached webp, blank the stored path,
     * clear the thumbnail, and send an empty CHAT_BACKGROUND value through SettingRepository.
     */
    private fun clearBackground() = activity.run {
        val bgFile = FileCacheManager.getUserDataFile(peerId, "bg_$peerId.webp")
        if (bgFile.exists()) bgFile.delete()
        putKv("bg_$peerId", "")
        backgroundThumb.setImageDrawable(null)
        SettingRepository.contactSetData(peerId, DataKeys.CHAT_BACKGROUND, ByteArray(0))
    }

    private fun showAccessPhotoDialog() = activity.run {
        // A peerId of -1 opens no dialog.
        if (peerId == -1) return@run
        val dialog = AccessPhotoDialog(
            object : AccessPhotoDialog.OnClickListener {
                override fun onAccessPhoto() = pickPhoto()

                override fun onResetClick() { clearBackground() }
            },
        )
        // The dialog is tagged with its class simple name and shown only if it is not already
        // shown.
        showDialogIfNotShown(dialog, supportFragmentManager, AccessPhotoDialog::class.java.simpleName)
    }

    private fun pickPhoto() {
        // From Android 13 (TIRAMISU) gallery access uses the split media permissions; older
        // versions use READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!EasyPermissions.hasPermissions(activity, *permissions)) {
            // When permissions are missing, this only requests them with request code 1; the
            // gallery is not opened on this call.
            EasyPermissions.requestPermissions(
                activity,
                "Accessing photos needs permission",
                1,
                *permissions,
            )
        } else {
            // Configures the picker for a single still image, with no GIFs, cropping, camera or
            // video. isSingleDirectReturn(true) returns as soon as an image is tapped.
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
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // A null or empty result is ignored; otherwise only the first item is
                        // used.
                        result?.takeIf { it.isNotEmpty() }?.let { items ->
                            handlePhoto(items[0])
                        }
                    }

                    override fun onCancel() {
                    }
                })
        }
    }

    private fun handlePhoto(item: LocalMedia): Unit = activity.run {
        // Nothing happens when the picked item has no path (the album's uri); realPath is its readable copy.
        val sourcePath = item.path?.let { item.realPath } ?: return@run
        // Compression is started from an IO coroutine and skipped if the process is reported
        // killed. Exceptions thrown while setting it up are logged.
        lifecycleScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val data = PhotoData(Uri.fromFile(File(sourcePath)), sourcePath)
                    // ignoreBy(1000) is Luban's size threshold in kilobytes. GIFs are excluded by
                    // NonGifPathFilter, output lands in the activity's cacheDir, and results go to
                    // CompressCallback.
                    Luban.with(WmApp.appContext)
                        .load(data.path).ignoreBy(1000)
                        .setTargetDir(cacheDir.absolutePath).filter(NonGifPathFilter)
                        .setCompressListener(CompressCallback(data, activity)).launch()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message.orEmpty())
                }
            }
        }
    }

    object NonGifPathFilter : CompressionPredicate {
        /**
         * Returns true only for a non-empty path not ending in ".gif", compared
         * case-insensitively. For example "a.JPG" gives true, while "b.GIF" or null give false.
         */
        override fun apply(path: String?): Boolean {
            return if (TextUtils.isEmpty(path)) false else !path!!.lowercase().endsWith(".gif")
        }
    }

    private class CompressCallback(
        private val data: PhotoData,
        private val activity: GroupProfileActivity,
    ) : OnCompressListener {
        override fun onStart() {
        }

        /**
         * A null file is ignored. Otherwise PhotoData is pointed at the compressed file and the
         * thumbnail is redrawn. Then saveBackgroundPath stores the path for this peer and the chat
         * list is notified.
         */
        override fun onSuccess(compressed: File?) {
            if (compressed != null) {
                data.path = compressed.absolutePath
                data.uri = Uri.fromFile(compressed)
                activity.run {
                    backgroundThumb.loadImageFile(compressed, Size(dpToPx(35), dpToPx(35)))
                    Logger.debug("compressed file size:${File(data.path!!).length()}")
                    saveBackgroundPath(compressed.absolutePath, peerId)
                    notifyChatListChanged()
                }
            }
        }

        override fun onError(e: Throwable) {
        }
    }

    private fun showClearChatConfirm() = activity.run {
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            getString(StringResourceIds.CLEAR_CHAT_HISTORY_TITLE),
            getString(StringResourceIds.YES),
            ColorIds.dialog_bottom_delete_text_color,
            {
                // On confirm, history is cleared first. The peerId is then broadcast on
                // "event_clear_chat_history" with zero delay, and the chat-list refresh is queued
                // on clearHistory's view before the dialog is dismissed.
                ProfileRepository.clearChatHistory(peerId)
                LiveEventBus.get("event_clear_chat_history", Int::class.javaObjectType).postDelay(peerId, 0)
                clearHistory.post { notifyChatListChanged() }
                activity.dismissTextConfirmedDialog()
            },
        )
    }
}
