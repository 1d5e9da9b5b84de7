/*
 * Shows the settings screen for one chat, either a single contact or a group, and lets the user
 * change its notifications, background image, history and membership. onCreate reads the peer id,
 * the group flag and the current background path from the intent, binds the views, then wires the
 * observers and click listeners. Contact details come from ProfileViewModel, which is refetched on
 * every resume, and the member grid is rebuilt from ConnectionRepository on every start. A new
 * background goes from the picker through Luban compression and a local write to a unique
 * WorkManager upload, and a reset takes the same upload path with no file.
 */
package com.jalberio.im.component.message.info

import Peers.AppConstants
import Peers.FlagBits
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import wm.widget.ScrollViewIntercepted
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.group.GroupAvatarGrid
import com.jalberio.im.component.group.GroupProfileActivity
import com.jalberio.im.component.message.event.EventBackGroundChanged
import com.jalberio.im.component.message.worker.UploadBackgroundWorker
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.appendGroupSize
import com.jalberio.im.component.utils.extension.ellipsizeGroupName
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.isConnected
import com.jalberio.im.component.utils.extension.RelationUtils.isContact
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.isGroupDismissed
import com.jalberio.im.component.utils.extension.isGroupDropped
import com.jalberio.im.component.utils.extension.isGroupLeft
import com.jalberio.im.component.utils.extension.isPublicDataShared
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setRoundedCorners
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.setContactAvatar
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.qrcode.zxing.common.BitmapUtils
import com.jalberio.im.library.qrcode.zxing.data.PhotoData

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ChatInfoActivity : BaseActivity() {

    lateinit var back: View
    lateinit var avatar: ImageView
    lateinit var groupAvatar: ImageView
    lateinit var newGroup: ImageView
    lateinit var name: TextView
    lateinit var groupName: TextView
    lateinit var infoContainer: View
    lateinit var groupInfoContainer: View
    lateinit var backgroundBar: View
    lateinit var notification: ToggleButton
    lateinit var inviteBar: View
    lateinit var clearHistory: View
    lateinit var recyclerView: GroupAvatarGrid
    private lateinit var scrollBounce: ScrollViewIntercepted
    lateinit var backgroundThumb: ImageView
    /**
     * -1 means the intent carried no peer id, and showResetBackgroundPop refuses to act on it.
     */
    var peerId = -1
    /**
     * Starts from the intent's group size and is later overwritten by initInfo from the loaded
     * contact, but initListener has already branched on the intent value.
     */
    var isGroup = false
    var backgroundPath: String? = null
    private val model: ProfileViewModel by viewModels()
    var contact: Contact? = null
    /**
     * Member ids cached in onStart; the add and remove member flows pass this snapshot to the
     * chooser.
     */
    private var oldMembers = intArrayOf()

    /**
     * The order matters: views must exist before initViewModel touches the notification toggle,
     * and initListener reads the isGroup value set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peerId = intent.getIntExtra("intent_peer_id", -1)
        // Any positive group size counts as a group; a missing extra defaults to 0, which means a
        // single chat.
        isGroup = intent.getIntExtra("intent_group_size", 0) > 0
        backgroundPath = intent.getStringExtra("intent_uri")
        setContentView(LayoutRes2.activity_chat_info)
        initView()
        initViewModel()
        initListener()
        initEvent()
    }

    /**
     * Refreshing here means returning from the member chooser reloads the participants and redraws
     * the grid.
     */
    override fun onStart() {
        super.onStart()
        // A group with no known participants gives an empty array, so the grid shows only the
        // appended trailing entries.
        oldMembers = ConnectionRepository.participantOfGroup(peerId) ?: intArrayOf()
        initAvatarGrid()
    }

    /**
     * Listens on LiveEventBus keys; only a non-null true value triggers each action, and false or
     * null is ignored.
     */
    private fun initEvent() {
        observe("event_background_changed_result", Boolean::class.java) {
            if (it != null && it) {
                Timber.d("Message background set succeed");
                toastSucceed()
            }
        }
        // An add request opens the chooser with the current members so they can be shown as
        // already in the group.
        observe("event_tiny_group_add_member", Boolean::class.java) {
            it?.also {
                if(it){
                    performAddMembers()
                }
            }
        }
        observe("event_tiny_group_remove_member", Boolean::class.java) {
           it?.also {
               if(it){
                   performRemoveGroupMember()
               }
           }
        }
    }

    private fun performCreateGroup() {
        ChooseContactUserActivity.startGroupCreateFromContactProfile(this@ChatInfoActivity, peerId)
    }

    private fun performRemoveGroupMember() {
        ChooseContactUserActivity.startGroupRemoveMembers(
            this@ChatInfoActivity,
            peerId,
            oldMembers
        )
    }

    private fun performAddMembers() {
        ChooseContactUserActivity.startGroupAddMembers(
            this@ChatInfoActivity,
            peerId,
            oldMembers
        )
    }

    /**
     * Contact details only arrive after onResume calls fetchContactUser; a null emission leaves
     * the previous contact and views unchanged.
     */
    private fun initViewModel() {

        model.contactUser.observe(this) {
            if (it != null) {
                contact = it
                initInfo()
            }
        }

        // The stored flag means silent, so the toggle reads as "notifications allowed". It is
        // switched off only when the silent flag is set.
        if (SettingRepository.getConversationMute(peerId)
        ) {
            notification.toggle(false)
        }
    }

    /**
     * Fetching on every resume keeps the name, avatar and invite bar current after the profile
     * screens it opens return.
     */
    override fun onResume() {
        super.onResume()
        model.fetchContactUser(peerId)
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        avatar = findViewById(ResourceIds.iv_chat_user_info_avatar)
        groupAvatar = findViewById(ResourceIds.iv_chat_group_info_avatar)
        newGroup = findViewById(ResourceIds.iv_chat_info_user_create_icon)
        name = findViewById(ResourceIds.tv_chat_user_info_name)
        groupName = findViewById(ResourceIds.tv_chat_group_info_name)
        infoContainer = findViewById(ResourceIds.view_chat_user_info_container)
        groupInfoContainer = findViewById(ResourceIds.view_chat_group_info_container)
        inviteBar = findViewById(ResourceIds.view_chat_info_invite_bar)
        clearHistory = findViewById(ResourceIds.view_chat_info_delete_bar)
        backgroundBar = findViewById(ResourceIds.view_chat_info_background_bar)
        backgroundThumb = findViewById(ResourceIds.iv_chat_info_background_bar_thumb)
        backgroundThumb.setRoundedCorners(getDp(5))
        notification = findViewById(ResourceIds.tb_activity_chat_info_notification_allow)
        if (backgroundPath != null) {
            backgroundThumb.setImageURI(Uri.fromFile(File(backgroundPath)))
        }
        recyclerView = findViewById(ResourceIds.rv_activity_group_profile)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)
    }

    /**
     * The first check hides the bar for a contact whose relationship is not connected. After that,
     * single chats show it only when public data is not shared and the peer is not the user's own
     * id, and groups never show it.
     */
    private fun inviteBarAvailable(): Boolean {
        if (!contact?.relationship.isConnected() && isContact(contact?.relationship)) {
            return false
        }
        return if (!isGroup) {
            !contact?.relationship.isPublicDataShared() && peerId != AppConstants.SELF_ID
        } else {
            false
        }
    }

    /**
     * Exits early while the app status is invalid or before any contact has loaded, so the views
     * keep their layout defaults.
     */
    private fun initInfo() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        val contact = contact ?: return
        name.text = if (TextUtils.isEmpty(contact.displayName)) {
            contact.name
        } else {
            contact.displayName
        }
        // The group title uses the same display name fallback as the single title, then the two
        // extension calls below shorten it and add the member count.
        groupName.text = if (TextUtils.isEmpty(contact.displayName)) {
            contact.name
        } else {
            contact.displayName
        }
        ellipsizeGroupName(contact.relationship, contact.groupSize, groupName)
        appendGroupSize(
            contact.groupSize,
            groupName,
            getContactName(contact.name, contact.displayName)
        )
        // isGroup is taken from the contact here, so later reads follow the loaded data rather
        // than the intent.
        isGroup = contact.isGroup()
        inviteBar.setVisible(inviteBarAvailable())
        groupInfoContainer.setVisible(true)
        setContactAvatar(this, groupAvatar, contact.peer, isGroup, getDp(15))
        // The member grid is shown only for a group the user is still in, meaning one not dropped,
        // left or dismissed.
        val show = isGroup && !contact.relationship.isGroupDropped() && !contact.relationship.isGroupLeft() && !contact.relationship.isGroupDismissed()
        recyclerView.setVisible(show)
    }

    /**
     * Which profile screen the header opens is fixed here from the intent's group flag; initInfo
     * updating isGroup later does not rewire these listeners.
     */
    private fun initListener() {
        back.setOnDebouncedClickListener {
            onBackPressed()
        }
        if (isGroup) {
            groupInfoContainer.setOnDebouncedClickListener {
                GroupProfileActivity.start(
                    this,
                    peerId,
                    ""
                )
            }
        } else {
            groupInfoContainer.setOnDebouncedClickListener {
                ProfileActivity.startWithPeer(
                    this,
                    4,
                    peerId,
                    true
                )
            }
            avatar.setOnDebouncedClickListener {
                ProfileActivity.startWithPeer(
                    this,
                    4,
                    peerId,
                    true
                )
            }
            newGroup.setOnDebouncedClickListener {
                performCreateGroup()
            }
        }
        inviteBar.setOnDebouncedClickListener {
            performCreateGroup()
        }
        // Posts the peer id with zero delay; clearing is left to whoever observes the event.
        clearHistory.setOnDebouncedClickListener {
            LiveEventBus.get(
                "event_clear_chat_history",
                Int::class.javaObjectType
            )
                .postDelay(peerId, 0)
        }
        backgroundBar.setOnDebouncedClickListener {
            showResetBackgroundPop()
        }
        // Checked means notifications are allowed, so the mute flag stored is the inverse of the
        // toggle state.
        notification.setOnCheckedChangeListener { compoundButton, b ->
            SettingRepository.setConversationMute(peerId, !b)
        }
    }

    /**
     * Builds the grid list from the cached members plus trailing marker ids. With 10 or more
     * members only Int.MIN_VALUE is added; with fewer, -2147483647 (Int.MIN_VALUE + 1) is added
     * before it. For example, members [5, 7] give [5, 7, -2147483647, Int.MIN_VALUE], while 12
     * members give 13 entries.
     */
    private fun initAvatarGrid() {
        val listOfMemberId = oldMembers.toMutableList()
        if (listOfMemberId.size >= 10) {
            listOfMemberId.add(Int.MIN_VALUE)
        } else {
            listOfMemberId.add(-2147483647)
            listOfMemberId.add(Int.MIN_VALUE)
        }
        recyclerView.updateMembers(listOfMemberId, peerId)
    }

    /**
     * Opens the picker only when both storage permissions are granted. Otherwise it asks for them
     * with request code 2, and onPermissionsGranted calls back in here with that code.
     */
    private fun accessPhotos() {
        val perms =
            arrayOf<String>(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The picker is set for a single static image with no GIFs, no video, no crop and no
            // camera, and returns directly after one pick.
            PictureSelector.create(this@ChatInfoActivity)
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
                        // A cancelled or empty selection changes nothing, and only the first item
                        // is used.
                        if (result == null || result.isEmpty()) {
                            return
                        }
                        val localMedia = result[0]
                        handlePhoto(localMedia)
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            EasyPermissions.requestPermissions(
                this@ChatInfoActivity, "Accessing photos needs permission",
                2,
                *perms
            )
        }
    }

    /**
     * Request code 2 expects the picked image in the intent's data, and any non-OK result on any
     * request code shows a cancel toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2 -> {
                    handlePhoto(data)
                }
            }
        } else {
            toast("Canceled")
        }
    }

    private fun handlePhoto(localMedia: LocalMedia?) {
        // Without a path there is nothing to compress, so the selection is dropped.
        if (localMedia?.path == null) {
            return
        }
        // The work runs on IO; the compression result arrives through Luban's listener rather than
        // as a return value.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                val data = PhotoData(Uri.fromFile(File(localMedia.realPath)), localMedia.realPath)
                // The filter leaves empty paths and .gif files out of compression, and output is
                // written to the app cache directory.
                Luban.with(WmApp.appContext).load(data.path).ignoreBy(1000)
                    .setTargetDir(WmApp.appContext.cacheDir.absolutePath).filter { path ->
                        !(TextUtils.isEmpty(path) ||
                                path.lowercase(
                                    Locale.getDefault()
                                ).endsWith(".gif"))
                    }.setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        // A null file is ignored. Otherwise the compressed file replaces the
                        // picked path, the thumbnail and any background listeners are updated with
                        // its uri, and it is saved locally and then uploaded.
                        override fun onSuccess(file: File?) {
                            file?.also {
                                data.path = it.absolutePath
                                data.uri = Uri.fromFile(it)
                                backgroundThumb.setImageURI(data.uri)
                                LiveEventBus.get(
                                    "osne_event_version_changed",
                                    EventBackGroundChanged::class.java
                                )
                                    .post(EventBackGroundChanged(peerId, data.uri))
                                Timber.d("compressed file size:${File(data.path).length()}")
                                performSaveBg(data)
                            }
                        }

                        override fun onError(e: Throwable?) {
                        }
                    }).launch()
            }
        }
    }

    /**
     * Handles an image returned through onActivityResult. An intent without a data uri, or a uri
     * that FileCacheManager cannot turn into a file path, ends without any change.
     */
    private fun handlePhoto(data: Intent?) {
        if (data == null) {
            return
        }
        if (data.data == null) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                val photoDate = PhotoData(
                    data.data,
                    FileCacheManager.getUriFilePath(this@ChatInfoActivity, data.data!!) ?: return@withContext
                )
                Luban.with(WmApp.appContext).load(photoDate.path).ignoreBy(1000)
                    .setTargetDir(WmApp.appContext.cacheDir.absolutePath).filter { path ->
                        !(TextUtils.isEmpty(path) ||
                                path.lowercase(
                                    Locale.getDefault()
                                ).endsWith(".gif"))
                    }.setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        // Works like the LocalMedia path: the compressed file updates the
                        // thumbnail, posts the background change for this peer, then goes to
                        // performSaveBg.
                        override fun onSuccess(file: File?) {
                            file?.also {
                                photoDate.path = it.absolutePath
                                photoDate.uri = Uri.fromFile(it)
                                backgroundThumb.setImageURI(photoDate.uri)
                                LiveEventBus.get(
                                    "osne_event_version_changed",
                                    EventBackGroundChanged::class.java
                                )
                                    .post(EventBackGroundChanged(peerId, photoDate.uri))
                                Timber.d("compressed file size:${File(photoDate.path).length()}")
                                performSaveBg(photoDate)
                            }
                        }

                        override fun onError(e: Throwable?) {
                        }
                    }).launch()
            }
        }
    }

    /**
     * Writes the rotated bitmap to the chat's cached bg_<peerId>.webp, then queues the upload. The
     * two withContext blocks run in order, so the upload is queued only after the local write has
     * finished without throwing.
     */
    fun performSaveBg(photoData: PhotoData?) {
        lifecycleScope.launch(Dispatchers.IO) {
            var saved = true
            withContext(Dispatchers.IO) {
                // A null photo or path skips the write, but saved stays true, so the upload is
                // still queued with a null path.
                photoData?.path?.also {
                    val bitmap = BitmapFactory.decodeFile(it)
                    // The rotation degree is read from the file itself, so the saved bitmap is
                    // turned upright before being written.
                    val degree = BitmapUtils.getBitmapDegree(it)
                    val bitmapRotate = BitmapUtils.rotateBitmapByDegree(bitmap, degree)
                    val bgFile = FileCacheManager.getPeerFile(peerId, "bg_$peerId.webp")
                    try {
                        // The file is created if missing, and the stream then overwrites any
                        // previous background for this peer.
                        if (!bgFile.exists()) {
                            bgFile.createNewFile()
                        }
                        FileOutputStream(bgFile).use { outputStream ->
                            bitmapRotate.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        saved = false
                    }
                }
            }
            if (!saved) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                performSaveBgToRemote(photoData)
            }
        }
    }


    /**
     * Queues UploadBackgroundWorker with the peer id and path; a null photo passes a null path,
     * which is how performReset asks for removal.
     */
    fun performSaveBgToRemote(photoData: PhotoData?) {
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                val workRequest =
                    OneTimeWorkRequest.Builder(UploadBackgroundWorker::class.java)
                        .setInputData(
                            Data.Builder().putInt("peerId", peerId)
                                .putString("path", photoData?.path).build()
                        ).build()
                // The unique work name is the peer id, and REPLACE cancels any pending upload for
                // the same chat, so only the most recent choice is sent.
                val continuation = WorkManager.getInstance(this@ChatInfoActivity)
                    .beginUniqueWork(
                        peerId.toString(),
                        ExistingWorkPolicy.REPLACE,
                        workRequest
                    )
                continuation.enqueue()
            }
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            2 -> {
                accessPhotos()
            }
        }
    }

    /**
     * Offers reset on the left and album selection on the right. Both actions find the dialog by
     * the tag "0" used in showOnce below, dismiss it, and then act.
     */
    private fun showResetBackgroundPop() {
        if (peerId == -1) {
            return
        }
        val content = getString(StringResourceIds.SELECT_PICTURES_FROM_ALBUM)
        val leftTitle = getString(StringResourceIds.RESET_BUTTON)
        val leftTitleColor = getColor(ColorIds.blue_common)
        val leftAction = View.OnClickListener {
            (supportFragmentManager.findFragmentByTag("0") as DialogFragment).dismiss()
            performReset()
        }
        val rightTitleSize = 18F
        val rightTitleColor = getColor(ColorIds.blue_common)
        val rightAction = View.OnClickListener {
            (supportFragmentManager.findFragmentByTag("0") as DialogFragment).dismiss()
            accessPhotos()
        }
        val confirmedDialog = TextConfirmedDialog(
            content,
            leftTitle,
            leftTitleColor,
            leftAction,
            rightTitleSize,
            rightTitleColor,
            rightAction
        )
        confirmedDialog.showOnce(supportFragmentManager, "0")
    }

    /**
     * Deletes the local background file, clears the thumbnail, posts a change with a null uri so
     * listeners drop the image, and queues a remote update with no path.
     */
    private fun performReset() {
        val bgFile = FileCacheManager.getPeerFile(peerId, "bg_$peerId.webp")
        if (bgFile.exists()) {
            bgFile.delete()
        }
        backgroundThumb.setImageURI(null)
        LiveEventBus.get(
            "osne_event_version_changed",
            EventBackGroundChanged::class.java
        )
            .post(EventBackGroundChanged(peerId, null))
        performSaveBgToRemote(null)
    }

}
