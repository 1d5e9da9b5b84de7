/*
 * Shows and edits the settings of the community whose id arrives in the launching intent: avatar,
 * wallpaper, name, description, content-warning flag and feed size limit. onCreate reads the id,
 * binds views, starts a background load of the stored values and then attaches listeners. Picked
 * images are only remembered as local paths, and the size choice only changes the label text.
 * Nothing is written until Save, which pushes every value through UniverseCommunityRepository on
 * the IO dispatcher, posts change events and finishes the screen. The label text is the single
 * source for the size limit, so its format links the loading, picking and saving steps.
 */
package com.jalberio.im.component.feed.activity

import logging.Logger
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.parseSizeToBytes
import com.jalberio.im.component.utils.extension.isNsfwEnabled
import com.jalberio.im.component.utils.extension.isPublicSpace
import com.jalberio.im.component.utils.extension.loadCommunityAvatar
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.isOverflowingLines
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showResourceToast
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.component.utils.extension.simulateTouch
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Receives size picks from CommonPickerDialog through onValuePick, because showSizePicker passes
 * this activity as the dialog's listener.
 */
class FeedEditProfileActivity : BaseActivity(),
    CommonPickerDialog.ValuePickListener {
    /**
     * Stays -1 when the intent carries no id, and that -1 is then passed on to every lookup and
     * repository call.
     */
    var communityId = -1
        private set
    lateinit var rootLayout: View
    lateinit var back: View
    lateinit var save: CommonButton
    lateinit var nextContainer: View
    lateinit var scrollView: ScrollView
    lateinit var avatar: ImageView
    lateinit var wallpaper: ImageView
    lateinit var wallpaperEdit: ImageView
    lateinit var nameContainer: View
    lateinit var nameEdit: EditText
    lateinit var nameCount: TextView
    lateinit var nameAnchor: TextView
    lateinit var descContainer: View
    lateinit var descEdit: EditText
    lateinit var descCount: TextView
    lateinit var descAnchor: TextView
    lateinit var nsfwTb: ToggleButton
    lateinit var nsfwContainer: View
    lateinit var sizeLimit: TextView
    lateinit var sizeLimitContainer: View
    /**
     * An empty path means no new avatar was picked, so Save skips the avatar upload;
     * loadAvatar(String?) is the only place that sets it.
     */
    var avatarPath = ""
        private set
    /**
     * Same rule as avatarPath, for the wallpaper; only loadWallpaper sets it.
     */
    var bgPath = ""
        private set
    private val viewModel: UniverseViewModel by viewModels()
    /**
     * Labels offered by the size picker; the label shown in sizeLimit is matched against them by
     * exact string equality.
     */
    lateinit var sizeArr: Array<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_feed_edit_profile)
        // Must run before initView, which uses communityId to decide the visibility and initial
        // state of the content-warning toggle.
        readCommunityId()
        initView()
        // The load posts its UI update to the main thread, which is busy until onCreate returns,
        // so the text listeners from initListeners are already attached when the loaded name and
        // description arrive.
        loadFeedInfo()
        initListeners()
    }

    private fun readCommunityId() {
        // The key must match the one written by Launcher.start.
        communityId = intent.getIntExtra("intent_community_id", -1)
    }

    @SuppressLint("WrongViewCast", "ClickableViewAccessibility", "ResourceAsColor")
    private fun initView() {
        rootLayout = findViewById(ResourceIds.root)
        // Created here, before any Save click can call showLoading or hideLoading.
        loadingDialog = FullScreenLoadingDialog(this)
        back = findViewById(ResourceIds.view_activity_title_back)
        scrollView = findViewById(ResourceIds.sv_universe_create_activity)
        save = findViewById(ResourceIds.view_universe_create_next)
        nextContainer = findViewById(ResourceIds.view_universe_create_next_container)
        save.text = getString(StringResourceIds.SAVE_BUTTON)
        // Stays disabled until the name listener sees non-blank text, which happens once the
        // stored name is loaded.
        save.isEnabled = false
        save.minimumWidth = dpToPx(80)
        avatar = findViewById(ResourceIds.iv_universe_create_feed_real_avatar)
        wallpaper = findViewById(ResourceIds.iv_universe_create_feed_bg)
        wallpaperEdit = findViewById(ResourceIds.iv_universe_wall_paper_edit)
        // Rounds the wallpaper corners with an 8 dp radius taken from DEFAULT_MARGIN_DP.
        wallpaper.setRoundCornerOutline(dpToPx(DEFAULT_MARGIN_DP))
        nameContainer = findViewById(ResourceIds.view_universe_create_name_enter_container)
        descContainer = findViewById(ResourceIds.view_universe_create_desc_enter_container)
        nameEdit = findViewById(ResourceIds.et_universe_create_name_enter)
        descEdit = findViewById(ResourceIds.ed_universe_create_desc_enter)
        nameCount = findViewById(ResourceIds.tv_universe_create_name_enter_count)
        descCount = findViewById(ResourceIds.tv_universe_create_desc_enter_count)
        nsfwTb = findViewById(ResourceIds.tb_activity_space_info_content_warning)
        nsfwContainer = findViewById(ResourceIds.nsfw_container)
        // The content-warning row is shown only for public spaces, but the toggle's checked state
        // is always set and always saved.
        nsfwContainer.setVisibleIf(isPublicSpace(communityId))
        nsfwTb.isChecked = isNsfwEnabled(communityId)
        sizeLimitContainer = findViewById(ResourceIds.view_universe_create_size_limit_container)
        sizeLimit = findViewById(ResourceIds.tv_feed_rule_size_limit)
        // formatBytes must produce these exact strings; for example, 6710886 bytes format as "6.4
        // MB" and 8388608 bytes as "8 MB".
        sizeArr = arrayOf("6.4 MB", "8 MB", "16 MB", "24 MB")
        nameAnchor = findViewById(ResourceIds.tv_universe_create_name_anchor)
        descAnchor = findViewById(ResourceIds.tv_universe_create_desc_anchor)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        back.setOnClickListener {
            onBackPressed()
        }
        nsfwTb.setOnCheckedChangeListener { _, isChecked ->

        }
        sizeLimitContainer.setThrottledClick { showSizePicker() }
        save.setOnClickListener {
            // Checks the untrimmed text, while the button's enabled state uses the trimmed text.
            if (!nameEdit.text.isNullOrEmpty()) {
                // Repository calls run on IO; each hop back to Main first checks that the process
                // is still alive before it touches the UI.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            withContext(Dispatchers.Main) {
                                if (!AppStatusManager.isProcessKilled()) {
                                    showLoading()
                                }
                            }
                            // The writes run one after another in this order; if one throws, the
                            // later ones are skipped and the earlier ones are not undone here.
                            UniverseCommunityRepository.setCommunityFlag(communityId, nsfwTb.isChecked)
                            if (avatarPath.isNotEmpty()) {
                                UniverseCommunityRepository.setCommunityAvatar(avatarPath, communityId)
                            }
                            if (bgPath.isNotEmpty()) {
                                UniverseCommunityRepository.setCommunityWallpaper(bgPath, communityId)
                            }
                            if (nameEdit.text.isNotEmpty()) {
                                UniverseCommunityRepository.setCommunityName(nameEdit, communityId)
                            }
                            // The description is always written, even when it is empty, unlike the
                            // name and the images.
                            UniverseCommunityRepository.setCommunityDesc(descEdit, communityId)
                            // The label text is parsed back to KB, so it must stay in the "N
                            // MB" form that formatBytes and sizeArr produce.
                            UniverseCommunityRepository.setCommunityFeedMaxHvsSize(communityId, sizeLimit.text.toString().parseSizeToBytes())
                            withContext(Dispatchers.Main) {
                                if (!AppStatusManager.isProcessKilled()) {
                                    hideLoading()
                                    // Both events carry the community id, and the screen then
                                    // closes before the success toast is shown.
                                    LiveEventBus.get("osne_event_contact_profile_changed", Int::class.javaObjectType).postDelay(communityId, 0L)
                                    LiveEventBus.get("event_space_avatar_changed", Int::class.javaObjectType).postDelay(communityId, 0L)
                                    finish()
                                    showSucceededToast(true)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception from the writes ends here: the loading dialog is
                            // hidden, the failure toast is shown and the screen stays open so Save
                            // can be pressed again.
                            e.printStackTrace()
                            Logger.error(e.message.orEmpty())
                            withContext(Dispatchers.Main) {
                                if (!AppStatusManager.isProcessKilled()) {
                                    hideLoading()
                                    showSucceededToast(false)
                                }
                            }
                        }
                    }
                }

            } else {
                showResourceToast(StringResourceIds.NAME_IS_EMPTY)
            }
        }
        nameEdit.setOnFocusChangeListener { v, hasFocus ->
            nameContainer.isSelected = hasFocus
        }
        // Limits the name to 63; the counter next to it shows the UTF-8 byte count, so "你好" reads
        // "6/63".
        InputLengthFilter.applyLengthFilterWithToast(nameEdit, 63, "")
        // Sets the counter for the text present now, before any later text change triggers the
        // listener.
        nameCount.text = "${nameEdit.text.toString().stringToUtf8Bytes().size}" + "/63"
        nameEdit.addTextChangeListener {
            nameCount.text = "${it.stringToUtf8Bytes().size}" + "/63"
            // Whitespace-only names keep Save disabled.
            save.isEnabled = it.trim().isNotEmpty()
        }
        // Returning false keeps the default editor-action handling.
        nameEdit.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener false
        }
        // A tap anywhere in the description box focuses the field and opens the keyboard.
        descContainer.setOnClickListener {
            descEdit.requestFocus()
            KeyboardUtils.showKeyboard(descEdit)
        }
        descEdit.setOnFocusChangeListener { v, hasFocus ->
            descContainer.isSelected = hasFocus
        }
        // The description counter uses the same UTF-8 byte count, against 200.
        InputLengthFilter.applyLengthFilter(descEdit, 200)
        descCount.text = "${descEdit.text.toString().stringToUtf8Bytes().size}" + "/200"
        descEdit.addTextChangeListener {
            descCount.text = "${it.stringToUtf8Bytes().size}" + "/200"
        }
        // When the description has more lines than fit, the ancestors, including the ScrollView,
        // are asked not to intercept the gesture, so the field scrolls its own text; returning
        // false leaves normal EditText touch handling in place.
        descEdit.setOnTouchListener { v, event ->
            if (v == descEdit) {
                if (descEdit.isOverflowingLines()) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action) {
                        MotionEvent.ACTION_UP -> {
                            // Hands the gesture back to the parents once the finger lifts, so the
                            // outer scroll works again on the next touch.
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
            return@setOnTouchListener false
        }
        // Calls simulateTouch on the Next action and still returns false, so the default action
        // runs too.
        descEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                descEdit.simulateTouch()
            }
            return@setOnEditorActionListener false
        }
        // Avatar taps open the square picker; taps on the wallpaper or its edit icon open the 2:1
        // picker.
        avatar.setThrottledClick { pickAvatar() }
        wallpaper.setThrottledClick { pickWallpaper() }
        wallpaperEdit.setThrottledClick { pickWallpaper() }
    }

    private fun loadFeedInfo() {
        // Resolves to the imported extension because of the three arguments, not to this class's
        // loadAvatar(String?), so the current image shows without setting avatarPath.
        loadAvatar(
            avatar,
            communityId,
            isCommunity = true,
        )
        loadCommunityAvatar(wallpaper, communityId)
        // Reads the description, name and size limit off the main thread; on failure the fields
        // keep their empty defaults and only a log line is written.
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val desc = UniverseCommunityRepository.getCommunityDesc(communityId)
                val name = UniverseCommunityRepository.getCommunityName(communityId)
                val size = UniverseCommunityRepository.getCommunityFeedMaxHvsSize(communityId)
                // Turns the stored byte count into the "N MB" label that showSizePicker and Save
                // both rely on.
                val maxSize = formatBytes(size.toLong())
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    descEdit.setText(desc)
                    nameEdit.setText(name)
                    sizeLimit.text = maxSize
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    }

    private fun pickAvatar() {
        // Single-image gallery with cropping and no camera; isSingleDirectReturn returns as soon
        // as one image is picked.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCamera(false)
            .selectionMode(1)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    Logger.d("avatar edit onCancel")
                }

                override fun onResult(result: MutableList<LocalMedia>?) {
                    Logger.d("avatar edit onResult start")
                    // A cancelled or empty pick leaves avatarPath unchanged, so Save will not
                    // upload an avatar.
                    if (result.isNullOrEmpty()) {
                        Logger.d("avatar edit onResult is null return")
                        return
                    }
                    val file = result[0]
                    Logger.d("avatar edit onResult cut path[${file.cutPath}]")
                    // Uses the cropped file's path, which the member loadAvatar stores for Save
                    // and shows at once.
                    loadAvatar(file.cutPath)
                }
            })
    }

    /**
     * 打开相册-获取壁纸
     */
    private fun pickWallpaper() {
        // Same picker as pickAvatar, but the crop is fixed to a 2:1 aspect ratio.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCamera(false)
            .selectionMode(1)
            .isEnableCrop(true)
            .withAspectRatio(2, 1)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    Logger.d("bg edit onCancel")
                }

                override fun onResult(result: MutableList<LocalMedia>?) {
                    Logger.d("bg edit onResult start")
                    if (result.isNullOrEmpty()) {
                        Logger.d("bg edit onResult is null return")
                        return
                    }
                    val file = result[0]
                    Logger.d("bg edit onResult cut path[${file.cutPath}]")
                    loadWallpaper(file.cutPath)
                }
            })
    }

    //bytes 转换为多少m字符
    private fun formatBytes(bytes: Long): String {
        // Divides by 1024 × 1024; for example, 16777216 bytes give 16.0 and 6710886 bytes give
        // about 6.39999.
        val mb = bytes / 1_048_576.0
        // A whole number prints without decimals ("16 MB"); any other value is rounded to one
        // decimal place ("6.4 MB").
        return if (mb % 1 == 0.0) {
            "${mb.toInt()} MB"
        } else {
            // String.format uses Locale.US, so the decimal separator is always a dot.
            // showSizePicker only matches labels that equal a sizeArr entry exactly.
            String.format(Locale.US, "%.1f MB", mb)
        }
    }

    private fun showSizePicker() {
        val showStr = sizeLimit.text.toString()
        // Exact text match; a label not in sizeArr, such as "12 MB", gives -1.
        var i = sizeArr.indexOfFirst { it == showStr }
        // With no match, the picker opens on index 1, "8 MB".
        if (i < 0) i = 1
        // The dialog reports its choice back through onValuePick.
        val dialog = CommonPickerDialog(null, sizeArr, i, this)
        dialog.showDialogIfNotShown(supportFragmentManager, CommonPickerDialog::class.java.simpleName)
    }

    fun loadAvatar(avatarPath: String?) {
        // Null or empty paths are ignored, so a previously picked image stays selected.
        if (avatarPath.isNullOrEmpty()) return
        this.avatarPath = avatarPath
        Glide.with(this).load(avatarPath).into(avatar)
    }

    fun loadWallpaper(bgPath: String?) {
        if (bgPath.isNullOrEmpty()) return
        this.bgPath = bgPath
        // Loads the cropped file into the preview; bgPath is already set, so Save will upload this
        // file.
        Glide.with(wallpaper.context).load(bgPath).into(wallpaper)
    }

    companion object Launcher {
        /**
         * Used only as the wallpaper corner radius, in dp.
         */
        private const val DEFAULT_MARGIN_DP = 8
        /**
         * Puts the community id under the key that readCommunityId reads.
         */
        fun start(context: Context, communityId: Int) {
            val intent = Intent(context, FeedEditProfileActivity::class.java)
            intent.putExtra("intent_community_id", communityId)
            context.startActivity(intent)
        }
    }

    override fun onValuePick(index: Int) {
        var value = index
        // Picking the label already shown does nothing; indexes outside sizeArr skip this check
        // and go on to the dialog.
        if (value < sizeArr.size && sizeArr[value] == sizeLimit.text.toString()) return
        // Asks for confirmation before changing the limit; confirming only changes the label,
        // which is saved with everything else when Save is pressed.
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            content = getString(StringResourceIds.ATTACHMENT_SIZE_LIMIT_NOTICE_TWO),
            confirmedText = getString(StringResourceIds.CHANGE),
            confirmColorRedId = ColorIds.dialog_bottom_delete_text_color,
            confirmListener = {
                TextConfirmedDialog.dismiss(supportFragmentManager)
                sizeLimit.text = sizeArr[value]
            })
    }
}
