/*
 * Shows the signed-in user's invite card with a QR code and lets the user share or save it. In
 * onCreate the views and default share texts are set up before listeners and observers, because
 * every share path reads those texts. The profile view model feeds the location, the stored QR
 * lifetime and a link, and each link becomes shareLink, which loadQrCode renders off the main
 * thread. Share items from ProfileShareDialog come back through onShareItemClick, which refreshes
 * the texts with the invite key and then picks a target in dispatchShare. Image shares draw the
 * card into a cached PNG and pass it on through a FileProvider URI.
 */
package com.jalberio.im.component.qr

import logging.Logger
import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.ProfileShareDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.*
import com.jalberio.im.component.utils.extension.ThemeUtils.isDarkMode
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.db.entity.UserEntity
import tweet.TweetShare
import android.util.Base64
import com.jalberio.im.component.utils.extension.getQrStyle
import com.jalberio.im.component.utils.extension.getUserInviteKey
import qrcontent.LinkSupplier
import Peers.AppConstants
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import qrcode.QrCodeGenerator
import unnamed.LoginRepository
import java.io.File
import java.net.MalformedURLException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * generate invite user qr code, share it to wither contacts or social network
 */
class InviteActivity : BaseActivity(), CommonPickerDialog.ValuePickListener,
    ShareContainerView.ShareContainerCallBack {

    companion object {
        /**
         * Opens the invite screen from any activity; no extras are passed, so all state comes from
         * the view model and LoginRepository.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InviteActivity::class.java))
        }
    }

    /**
     * Path of the most recent PNG made by createInviteImage for a share, or null before any share
     * has drawn one.
     */
    private var imagePath: String? = null

    /**
     * Link expiry in epoch seconds: the current time in seconds plus the chosen lifetime. It is
     * set before each fetchLink so onLinkReceived embeds the matching value.
     */
    private var expireTime = 0L

    lateinit var validPrefix: TextView
    lateinit var valid: TextView
    /**
     * The stored user entity that carries ttlQrCode; onValuePick edits this same object and writes
     * it back, and does nothing while it is still null.
     */
    private var ttlOption: UserEntity? = null
    private var darkMode = isDarkMode()
    /**
     * Picker labels in tag order 0 to 3 (48 hours, 1 week, 1 month, permanent), matching the tags
     * in updateValidText and the indices in onValuePick.
     */
    lateinit var timeArr: Array<String>
    lateinit var codeContainer: View
    lateinit var card: View
    lateinit var avatar: ImageView
    lateinit var name: TextView
    lateinit var location: TextView
    lateinit var code: ImageView
    private  var placeholderText: String = ""
    lateinit var validContainer: View
    lateinit var save: View
    lateinit var share: View
    lateinit var back: View
    lateinit var locationContainer: View
    /**
     * Assigned in prepareShareTexts during onCreate and replaced with a version ending in "?g="
     * plus the invite key before each share other than contacts.
     */
    private lateinit var shareQuoteUrlLong : String

    private lateinit var shareQuoteUrlShort : String

    /**
     * The full link encoded into the QR code; other classes may read it but only onLinkReceived
     * writes it.
     */
    var shareLink = ""
        private set

    private val profileViewModel by viewModels<ProfileViewModel>()

    /**
     * Order matters: prepareShareTexts must run before initListener, because every share handler
     * reads the lateinit share texts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(LayoutRes2.activity_invite)
        initView()
        prepareShareTexts()
        initListener()
        observeData()
        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Re-read on every start, so a theme change made while the screen was stopped is picked
        // up.
        darkMode = isDarkMode()
    }

    private fun initView() {
        // Shown by showLoading for non-contact shares; each share branch dismisses it before it
        // leaves the screen.
        loadingDialog = FullScreenLoadingDialog(this)
        card = findViewById(ResourceIds.view_code_invite_card)
        avatar = findViewById<ImageView>(ResourceIds.iv_code_invite_avatar)
            .also {
                // The avatar and name are filled at lookup time, before any profile data arrives.
                loadSelfAvatar(it)
            }
        code = findViewById(ResourceIds.iv_code_invite_qr_image)
        codeContainer = findViewById<View>(ResourceIds.view_code_invite_inner_bg).also {
            setRoundCornerOutline(
                view = it,
                radius = 15.dpToPx()
            )
        }
        name = findViewById<TextView>(ResourceIds.ng_code_invite_name_container).also {
            setSelfName(it)
        }
        location = findViewById(ResourceIds.tv_code_invite_location)
        locationContainer = findViewById(ResourceIds.view_code_invite_location_container)
        save = findViewById(ResourceIds.view_code_invite_card_save)
        share = findViewById(ResourceIds.tv_code_share_picture)
        back = findViewById(ResourceIds.view_activity_title_back)
        validPrefix = findViewById<TextView>(ResourceIds.tv_code_invite_valid_time_dumb_prefix).also {
            // The colon is appended in code, so the string resource holds only the label.
            it.text = "${getString(StringResourceIds.TERM_OF_VALIDITY)}:"
        }
        valid = findViewById(ResourceIds.tv_code_invite_valid_time)
        validContainer = findViewById<View>(ResourceIds.view_code_invite_valid_container).also {
            setRoundCornerOutline(
                view = it,
                radius = 6.dpToPx()
            )
        }
        // Label text has to match what updateValidText writes into valid, or showTimePicker cannot
        // find the current index.
        timeArr = arrayOf(
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_HOURS),
                "48"
            ),
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_WEEK),
                "1"
            ),
            String.format(
                getString(StringResourceIds.TERM_OF_VALIDITY_MONTH),
                "1"
            ),
            getString(StringResourceIds.TERM_OF_VALIDITY_PERMANENT_QR_CODE)
        )
    }

    /** Beginning of the invite link: the invite page address, which the scanner recognises. */
    private val shareProtocol: String get() = getInviteBaseUrl()

    private  fun  prepareShareTexts(){
         // Both texts get the invite base URL but no key yet; onShareItemClick adds "?g=" and the
         // key later.
         shareQuoteUrlShort = String.format(
             getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT),
             shareProtocol
         )
         shareQuoteUrlLong = String.format(
             getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
             shareProtocol
        )
    }

    private fun initListener() {
        back.clickWithDebounce { onBackPressed() }
        validContainer.clickWithDebounce { showTimePicker() }
        save.clickWithDebounce { saveToGallery() }
        // A long press on the card saves it just like the save button does, going through that
        // button's debounced click.
        card.setOnLongClickListener {
            save.performClick()
            true
        }
        share.clickWithDebounce { showProfileShare() }
    }

    private fun observeData() {
        // Each query is issued right after its observer is attached, so the first result lands in
        // the observer.
        profileViewModel.profile.observe(this) { bindLocation(it) }
        profileViewModel.getProfile(AppConstants.DEFAULT_PROFILE_QUERY)
        // Receiving the stored lifetime triggers fetchLink, and that result reaches onLinkReceived
        // through the link observer below.
        profileViewModel.userEntity.observe(this) { updateValidText(it) }
        profileViewModel.fetchLinkTTLFromDb()
        profileViewModel.link.observe(this) { onLinkReceived(it) }
    }

    private fun initEvent() {
        observeEvent(this, "event_theme_switched", Boolean::class.java, Observer<Boolean> { onThemeSwitched(it) })
    }

    /**
     * Maps the stored lifetime in seconds to a label and tag: 172800 is 48 hours, 604800 is 7
     * days, 2592000 is 30 days, and Int.MAX_VALUE means permanent. Any other value leaves the
     * label and tag as they are, but the expiry and link are still refreshed.
     */
    private fun updateValidText(c: UserEntity) {
        ttlOption = c
        when (c.ttlQrCode){
            172800 ->{
                valid.tag = 0
                valid.text = String.format(
                    getString(StringResourceIds.TERM_OF_VALIDITY_HOURS),
                    "48"
                )

            }
            604800 ->{
                valid.tag= 1
                valid.text = String.format(
                    getString(StringResourceIds.TERM_OF_VALIDITY_WEEK),
                    "1"
                )
            }
            2592000 -> {
                valid.tag = 2
                valid.text = String.format(
                    getString(StringResourceIds.TERM_OF_VALIDITY_MONTH),
                    "1"
                )
            }

            Int.MAX_VALUE ->{
                valid.tag = 3
                valid.text = getString(StringResourceIds.TERM_OF_VALIDITY_PERMANENT_QR_CODE)
            }
        }
        // Milliseconds to seconds. For example, 1,700,000,000,000 ms gives 1,700,000,000 s, and
        // with 172800 added the expiry is 1,700,172,800. Because expireTime is a Long, adding
        // Int.MAX_VALUE cannot overflow.
        val currentTimeStamp = SettingRepository.systemCurrentTime / 1000
        expireTime = currentTimeStamp + c.ttlQrCode
        // Must come after expireTime is set, because onLinkReceived reads it when the link
        // arrives.
        profileViewModel.fetchLink(c.ttlQrCode)
    }

    /**
     * Preselects the current label. If the text matches nothing in timeArr, such as an empty label
     * before data loads, indexOf gives -1 and the picker starts at 1 (one week).
     */
    private fun showTimePicker() {
        //构建弹窗
        val index = timeArr.indexOf(valid.text.toString())
        val dialog = CommonPickerDialog(
            valid,
            timeArr,
            if (index < 0) 1 else index,
            this@InviteActivity
        )
        dialog.showDialogIfNotShown(this@InviteActivity.supportFragmentManager, "0")
    }

    private fun applyBottomInsets(
        bottomExtra: Int,
        view: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Only the system bar insets are used. The left and right margins are replaced outright,
        // and the bottom gets the saved extra margin added on top.
        val insets = compat.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = insets.left
        params.bottomMargin = insets.bottom + bottomExtra
        params.rightMargin = insets.right
        view.layoutParams = params
        // Consumed, so the insets are not passed on to the view's children.
        return WindowInsetsCompat.CONSUMED
    }

    private fun showProfileShare() {
        ProfileShareDialog.showOnce(supportFragmentManager, this)
    }

    /**
     * The main dispatcher is needed because createInviteImage draws views. An empty path means the
     * card had no size yet, and a failure toast is shown.
     */
    private fun saveToGallery() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val path = createInviteImage()
                if (path.isEmpty()) {
                    showFailureToast()
                    return@launch
                }

                val fileName = File(path).name
                // The copy uses the cache file's own name, such as invite_<millis>.png.
                saveToDownloads(path, fileName)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun bindLocation(data: ProfileData?) {
        if (data == null) return
        val locationLocal = data.locationLocal
        // A null or empty local location gives empty text, and the whole location row is hidden.
        location.text = if (!locationLocal.isNullOrEmpty()) locationLocal else ""
        locationContainer.setVisibleIf(!locationLocal.isNullOrEmpty())
    }

    /**
     * A null payload is ignored; any Boolean value redraws the QR code with the style getQrStyle
     * now returns.
     */
    private fun onThemeSwitched(b: Boolean?) {
        if (b==null) return
        loadQrCode()
    }

    /**
     * Builds the QR link from the invite base URL. The raw link goes into g as Base64 with no line
     * breaks (for example "abc" becomes "YWJj"). The user name is URL-encoded as UTF-8, so "Ann
     * Lee" becomes "Ann+Lee". The uid and the current expireTime in seconds are added as well.
     */
    private fun onLinkReceived(s: String?) {
        if (s==null) return
        val shareProtocol = shareProtocol
        val base64 = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)
        val mUserHelper = LoginRepository
        shareLink =
            "$shareProtocol?g=$base64&name=${URLEncoder.encode("${mUserHelper.currentUserName}", "UTF-8")}&id=${mUserHelper.uid}&expired=${expireTime}"
        Logger.d("qr link:$shareLink")
        loadQrCode()
    }

    /**
     * Maps a share item type to its target: 0 copies the link, 3 opens the system share, 4 to 9 go
     * to particular apps, and 10 shares the card image through a chooser. Any other type does
     * nothing.
     */
    private fun dispatchShare(item: ShareEntity) {
        when (item.type) {
            0 -> copyLinkToClipboard()
            3 -> {
                loadingDialog?.dismissWithCheck()
                shareViaSystem()
            }
            4 -> shareToFacebook()
            5 -> shareToTwitter()
            6 -> shareToInstagram()
            7 -> {
                loadingDialog?.dismissWithCheck()
                shareToTelegram()
            }
            8 -> {
                loadingDialog?.dismissWithCheck()
                shareToMessenger()
            }
            9 -> {
                loadingDialog?.dismissWithCheck()
                shareToWhatsapp()
            }
            10 -> shareToMore()
        }
    }


    /**
     * Copies the long text, which by this point carries the "?g=" invite key, and confirms with a
     * toast. The clipboard comes from the application context.
     */
    private fun copyLinkToClipboard() {
        loadingDialog?.dismissWithCheck()
        val clipboard =
            WmApp.appContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val userName: String? = LoginRepository.currentUserName
        String.format(getString(StringResourceIds.CONTACT_LINK_TIPS), userName)
        val clip = ClipData.newPlainText(null, shareQuoteUrlLong)
        clipboard.setPrimaryClip(clip)
        toastRes(StringResourceIds.COPIED_TO_CLIPBORAD)
    }

    /**
     * Type 2 takes this path without the loading dialog. If the image cannot be drawn it returns
     * with no message; otherwise the contact picker gets a one-item list with the PNG path.
     */
    private fun shareToContacts() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                imagePath = createInviteImage()
                val path = imagePath
                if (path.isNullOrEmpty()) {
                    return@launch
                }
                ChooseContactUserActivity.start(
                    this@InviteActivity,
                    arrayListOf(path)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

    }

    private fun shareToFacebook() {
        // 分享到 Facebook
        loadingDialog?.dismissWithCheck()
        // If the target app is not installed, the intent stays a bare ACTION_SEND with no text,
        // type or package, and is started anyway.
        val intent = Intent(Intent.ACTION_SEND)
        // 检查是否安装Facebook应用
        if (isAppInstalled("com.facebook.katana")) {
            intent.apply {
                putExtra(Intent.EXTRA_TEXT, shareQuoteUrlShort)
                setType("text/plain")
                setPackage("com.facebook.katana")
            }
        }
        startActivity(intent)
    }

    /**
     * Shares the drawn card image rather than text. The image is wrapped in a content URI so the
     * receiving app can read a file from private cache.
     */
    private fun shareToInstagram() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                imagePath = createInviteImage()
                val path = imagePath
                if (path.isNullOrEmpty()) {
                    return@launch
                }
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for this app.
                val imageUri = FileProvider.getUriForFile(
                    this@InviteActivity,
                    this@InviteActivity.packageName.toString() + ".provider",
                    File(path)
                )
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, imageUri)

                // share Instagram
                share.setPackage("com.instagram.android")
                try {
                    loadingDialog?.dismissWithCheck()
                    // The chooser is restricted to one package. If nothing can handle it, the
                    // exception is caught and the user is asked to install that app.
                    startActivity(Intent.createChooser(share, "Share to"))
                } catch (e: ActivityNotFoundException) {
                    toastText("Please Install Instagram")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * The system share gets the long text, including the invite key added in onShareItemClick.
     */
    private fun shareViaSystem() {
        shareText(
            this@InviteActivity,
            shareQuoteUrlLong
        )
    }

    /**
     * Text share limited to one package through a chooser. A missing app ends in an install toast
     * instead of a crash.
     */
    private fun shareToMessenger() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(
            Intent.EXTRA_TEXT,
            shareQuoteUrlLong
        )
        // share Messenger
        share.setPackage("com.facebook.orca")
        try {
            startActivity(Intent.createChooser(share, "Share to"))
        } catch (e: ActivityNotFoundException) {
            toastText("Please Install Messenger")
        }
    }

    private fun shareToMore() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                imagePath = createInviteImage()
                val path = imagePath
                if (path.isNullOrEmpty()) {
                    loadingDialog?.dismissWithCheck()
                    showFailureToast()
                    return@launch
                }
                val imageUri = FileProvider.getUriForFile(
                    this@InviteActivity,
                    this@InviteActivity.packageName.toString() + ".provider",
                    File(path)
                )
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, imageUri)
                loadingDialog?.dismissWithCheck()
                startActivity(Intent.createChooser(share, "Share to"))
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Same pattern as the other text shares: long text, a single package, and an install toast if
     * nothing can handle it.
     */
    private fun shareToTelegram() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(
            Intent.EXTRA_TEXT,
            shareQuoteUrlLong
        )
        // share telegram
        share.setPackage("org.telegram.messenger")
        try {
            startActivity(Intent.createChooser(share, "Share to"))
        } catch (e: ActivityNotFoundException) {
            toastText("Please Install Telegram")
        }
    }

    /**
     * If the app is installed, the short text goes straight to its package; otherwise TweetShare's
     * builder shows the text.
     */
    private fun shareToTwitter() {
        loadingDialog?.dismissWithCheck()
        try {
            // 检查是否安装 Twitter 应用
            if (isAppInstalled("com.twitter.android")) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    shareQuoteUrlShort
                )
                intent.type = "text/plain"
                intent.setPackage("com.twitter.android")
                startActivity(intent)
            } else {
                TweetShare.Builder(this).text(shareQuoteUrlShort).show()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Long text is sent to a single package through a chooser; ActivityNotFoundException becomes
     * an install toast.
     */
    private fun shareToWhatsapp() {
        // 分享到 WhatsApp
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(
            Intent.EXTRA_TEXT,
            shareQuoteUrlLong
        )
        // share WhatsApp
        share.setPackage("com.whatsapp")
        try {
            startActivity(Intent.createChooser(share, "Share to"))
        } catch (e: ActivityNotFoundException) {
            toastText("Please Install Whatsapp")
        }
    }

    /**
     * Each finger lift anywhere in the window dismisses the share dialog, found by the class's
     * simple name as its tag. The event is still passed on normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            val dialog = supportFragmentManager
                .findFragmentByTag(ProfileShareDialog::class.java.simpleName) as? DialogFragment
            if (dialog != null && dialog.isAdded) {
                dialog.dismiss()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 二维码分享
     */
    override fun onShareItemClick(item: ShareEntity) {
        // The share dialog is closed before work starts, so the loading dialog and the next screen
        // are not hidden behind it.
        val dialog = supportFragmentManager
            .findFragmentByTag(ProfileShareDialog::class.java.simpleName) as? DialogFragment
        if (dialog != null && dialog.isAdded) {
            dialog.dismiss()
        }
        if (item.type == 2) {
            shareToContacts()
        } else {
            // Non-contact shares: the texts are rebuilt off the main thread with the invite key,
            // then dispatchShare runs back on Main. The inner catch means a failed key lookup
            // still shares the texts from prepareShareTexts.
            lifecycleScope.launch(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    showLoading()
                    withContext(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            val userName = getUserInviteKey()
                            shareQuoteUrlShort =
                                String.format(
                                    getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT),
                                    shareProtocol
                                ) + "?g=$userName"
                            shareQuoteUrlLong =
                                String.format(
                                    getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
                                    shareProtocol
                                ) + "?g=$userName"
                            Logger.d("invite short link by ShareExt [$shareQuoteUrlShort]")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    dispatchShare( item)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * Picker index to lifetime in seconds, using the same table as updateValidText. An index
     * outside 0 to 3 changes nothing, but the unchanged entity is still written back to the
     * database.
     */
    override fun onValuePick(value: Int) {
        val c = ttlOption ?: return
        val ttl = when (value) {
            0 -> 172800
            1 -> 604800
            2 -> 2592000
            3 -> Int.MAX_VALUE
            else -> null
        }
        ttl?.let {
            c.ttlQrCode = it
            valid.tag = value
            // The expiry is recomputed before fetchLink so the new link carries the new expiry.
            expireTime = SettingRepository.systemCurrentTime / 1000 + c.ttlQrCode
            profileViewModel.fetchLink(it)
        }
        profileViewModel.updateTTLtoDb(c)
    }

    override fun setStatusBar() {
        // The share button's bottom margin from the layout is read once, before the listener is
        // set. Each insets pass then adds the inset to that base instead of the last result, so
        // the margin does not keep growing.
        val params = share.layoutParams as? ViewGroup.MarginLayoutParams
        val baseMargin = params?.bottomMargin ?: 0
        val controller =
            WindowInsetsControllerCompat(window, window.decorView)
        // Both bars are set to non-light appearance, which means light icons, whatever the theme.
        controller.isAppearanceLightNavigationBars = false
        controller.isAppearanceLightStatusBars = false
        ViewCompat.setOnApplyWindowInsetsListener(share) { view, compat ->
            applyBottomInsets(
                baseMargin,
                view,
                compat
            )
        }
    }

    /** The invite card drawn into a PNG in the cache folder; its path, or "" when it can't be drawn. */
    private fun createInviteImage(): String {
        // A card that has not been laid out has zero size and cannot be drawn, so callers get ""
        // and treat it as a failure.
        if (card.width <= 0 || card.height <= 0) return ""
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        // Each call writes a new file named with the current millisecond time, so earlier images
        // are not overwritten.
        val file = File(cacheDir, "invite_${System.currentTimeMillis()}.png")
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * Does nothing until onLinkReceived has set shareLink. The QR drawable is built on IO and set
     * on Main, because views may only be touched on the main thread.
     */
    private  fun loadQrCode(){
        Logger.d("link: $shareLink")
        if (TextUtils.isEmpty(shareLink)) return
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The supplier reads shareLink when it is called, so it returns the value current
                // at that moment.
                val drawable = QrCodeGenerator.generate(object : LinkSupplier {
                    override fun getLink(): String {
                        return shareLink
                    }
                }, getQrStyle())
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        code.setImageDrawable(drawable)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }

        }
    }

}
