/*
 * Shows the signed-in user's QR card: avatar, name and gender, location, and a QR image that
 * encodes an invite link with a chosen lifetime. ProfileViewModel feeds three LiveData streams.
 * The stored TTL leads to a link request, and each new link is turned into a QR bitmap off the
 * main thread. Picking a lifetime in onValuePick fetches a new link and stores the TTL. onCreate
 * must run initView first, because the listeners and observers use the views it binds.
 */
package com.jalberio.im.component.qr

import Peers.AppConstants
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.NameGenderView
import wm.widget.ScrollViewIntercepted
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.db.entity.UserEntity
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.utils.saveMediaToStorage
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setSelfAvatar
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.core.BaseActivity
import de.hdodenhof.circleimageview.CircleImageView
import com.jalberio.im.library.qrcode.zxing.common.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import timber.log.Timber
import unnamed.LoginRepository

/**
 * With level ERROR, any Kotlin reference to this class fails to compile, and the IDE offers
 * InviteActivity as the replacement.
 */
@Deprecated("Use InviteActivity instead", ReplaceWith(expression = "InviteActivity"), DeprecationLevel.ERROR)
class CodeActivity : BaseActivity(), CommonPickerDialog.ValuePickListener {

    private val model: ProfileViewModel by viewModels()

    lateinit var back: View

    lateinit var avatar: CircleImageView
    lateinit var content: View
    lateinit var code: ImageView
    lateinit var nameAndGender: NameGenderView
    lateinit var location: TextView
    lateinit var save: TextView
    lateinit var copy: TextView

    lateinit var valid: TextView

    private lateinit var scrollBounce: ScrollViewIntercepted

    var dialog: CommonPickerDialog? = null

    /**
     * Written on an IO thread by fetchCode; performSave treats null as "nothing to save yet".
     */
    var codeBitmap: Bitmap? = null
    private var contentBitmap: Bitmap? = null

    /**
     * Holds the latest emission of model.link; while it is still empty, fetchCode draws nothing
     * and copy puts only the tip line on the clipboard.
     */
    var link = ""

    private var userEntity: UserEntity? = null

    /**
     * The labels are in the same order as the valid tags 1 to 4: 48 hours, one week, one month,
     * permanent.
     */
    lateinit var timeArr: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_code)

        initView()
        initListener()
        initViewModel()
    }

    private fun initView() {
        content = findViewById(ResourceIds.view_code_activity_content)
        avatar = findViewById(ResourceIds.iv_code_prof_avatar)
        setSelfAvatar(avatar)
        code = findViewById(ResourceIds.iv_code_activity_qr_code)
        nameAndGender = findViewById(ResourceIds.view_code_name_container)
        location = findViewById(ResourceIds.tv_code_prof_location)
        save = findViewById(ResourceIds.bt_code_save_picture)
        copy = findViewById(ResourceIds.bt_code_copy_as_link)
        back = findViewById(ResourceIds.view_activity_title_back)

        valid = findViewById(ResourceIds.tv_activity_code_valid_time)

        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)

        // name and gender width
        nameAndGender.setName(LoginRepository.currentUserName, NameGenderView.totalWidthCodePage)
        nameAndGender.setGender(LoginRepository.currentGender, NameGenderView.totalWidthCodePage)

        // Uses the same format strings and arguments as the userEntity observer, so a label here
        // matches the text shown on valid.
        timeArr = arrayOf(
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_HOUR), 48
            ),
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_WEEK), 1
            ),
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_MONTH), 1
            ),
            getString(StringResourceIds.TERM_OF_VALIDITY_PERMANENT_QR_CODE)
        )
    }

    private fun initListener() {

        save.setOnClickListener {
            performSave()
        }

        copy.setOnClickListener {
            // Gets a handle to the clipboard service.
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the tip, formatted with the current user name, then a newline, then the link.
            val txt = "${String.format(getString(StringResourceIds.CONTACT_LINK_TIPS), LoginRepository.currentUserName)}\n$link"
            val clip = ClipData.newPlainText(null, txt)
            clipboard.setPrimaryClip(clip)
            toastSucceed()
        }

        back.setOnDebouncedClickListener {
            onBackPressed()
        }

        valid.setOnDebouncedClickListener {
        }
    }

    private fun initViewModel() {
        model.profile.observe(this) {
            it?.let {
                // A null or empty locationLocal shows "--".
                location.text = if (it.locationLocal.isNullOrEmpty()) {
                    "--"
                } else {
                    it.locationLocal
                }
            }
        }
        model.getProfile(AppConstants.SELF_ID)

        model.userEntity.observe(this) {
            userEntity = it
            // ttlQrCode is in seconds. 60*60*24*2 = 172800 maps to tag 1 (48 hours), 604800 to tag
            // 2 (7 days), 2592000 to tag 3 (30 days), and Int.MAX_VALUE to tag 4 (permanent). Any
            // other value leaves valid's tag and text unchanged, but a link is still fetched below
            // with that TTL.
            when (it.ttlQrCode) {
                60 * 60 * 24 * 2 -> {
                    valid.tag = 1
                    valid.text = String.format(getString(StringResourceIds.TERM_OF_VALIDITY_HOUR), 48)
                }
                60 * 60 * 24 * 7 -> {
                    valid.tag = 2
                    valid.text = String.format(getString(StringResourceIds.TERM_OF_VALIDITY_WEEK), 1)
                }
                60 * 60 * 24 * 30 -> {
                    valid.tag = 3
                    valid.text = String.format(getString(StringResourceIds.TERM_OF_VALIDITY_MONTH), 1)
                }
                Int.MAX_VALUE -> {
                    valid.tag = 4
                    valid.text = getString(StringResourceIds.TERM_OF_VALIDITY_PERMANENT_QR_CODE)
                }
            }
            // Each userEntity emission requests a new link, and the link observer below then
            // redraws the QR.
            model.fetchLink(it.ttlQrCode)
        }
        // Starts the chain: stored TTL, then userEntity observer, then fetchLink, then link
        // observer, then fetchCode.
        model.fetchLinkTTLFromDb()

        model.link.observe(this) {
            // Null link emissions are ignored, so the previous link and QR stay in place.
            it?.let {
                link = it
                fetchCode()
            }
        }
    }

    private fun fetchCode() {
        Timber.d("link: $link")
        if (!TextUtils.isEmpty(link)) {
            // Runs in lifecycleScope, so it is cancelled when the activity is destroyed. The dp260
            // dimension is converted to pixels for the QR size, and the result is loaded into code
            // on the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    val size = resources.getDimensionPixelSize(DimenRes.dp260)
                    codeBitmap = BitmapUtils.createQRCode(
                        link,
                        size,
                        Color.BLACK
                    )
                }
                withContext(Dispatchers.Main) {
                    Glide.with(this@CodeActivity).load(codeBitmap).into(code)
                }
            }
        }
    }

    private fun performSave() {
        if (codeBitmap == null) return

        // Snapshots the whole content container, so the saved image includes the avatar and name
        // as well as the QR. If the snapshot is null, it returns with contentBitmap unchanged.
        contentBitmap = BitmapUtils.getBitmapFromView(content) ?: return

        val perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Writes the content snapshot taken by performSave, not the bare QR bitmap.
        saveMediaToStorage(this, contentBitmap!!)
        toastSucceed()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Values 1 to 4 map to the same TTLs and tags as the userEntity observer. Only the tag is set
     * here; valid.text is left as it was. Any other value changes nothing but still persists the
     * current entity.
     */
    override fun onValuePick(value: Int) {
        when (value) {
            1 -> {
                userEntity?.ttlQrCode = 60 * 60 * 24 * 2
                valid.tag = 1
                model.fetchLink(60 * 60 * 24 * 2)
            }
            2 -> {
                userEntity?.ttlQrCode = 60 * 60 * 24 * 7
                valid.tag = 2
                model.fetchLink(60 * 60 * 24 * 7)
            }
            3 -> {
                userEntity?.ttlQrCode = 60 * 60 * 24 * 30
                valid.tag = 3
                model.fetchLink(60 * 60 * 24 * 30)
            }
            4 -> {
                userEntity?.ttlQrCode = Int.MAX_VALUE
                valid.tag = 4
                model.fetchLink(Int.MAX_VALUE)
            }
        }
        // If no entity has loaded yet, the new link is still fetched but the chosen TTL is not
        // stored.
        if (userEntity != null) {
            model.updateTTLtoDb(userEntity!!)
        }
    }
}
