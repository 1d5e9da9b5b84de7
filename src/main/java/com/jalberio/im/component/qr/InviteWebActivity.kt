/*
 * Shows an invite page in a web view with a row of share targets, and turns a tapped target into a
 * share of a "join me" message. onCreate sets the layout, builds the views and default message
 * texts in initView, then wires the share row and back button in bindListeners. A tap reaches
 * onShareItemClick, which fetches and registers a self link on IO threads. When the matching long
 * link comes back, it appends the link key to shareQuoteUrlShort/Long before handleShareItem picks
 * a share method on the main thread. Every share method reads those two strings, which initView
 * must have set first.
 */
package com.jalberio.im.component.qr

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import logging.Logger
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.commonui.dialog.ProfileShareDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.invite.data.InviteLinkEntity
import com.jalberio.im.component.invite.data.InviteLinkPostResponse
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.isPointInView
import com.jalberio.im.component.utils.extension.awaitLongLink
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.getInviteBaseUrl
import com.jalberio.im.component.utils.extension.shareText
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.signLink
import com.jalberio.im.component.web.WebViewContainer
import com.jalberio.im.core.BaseActivity
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sharing.ShareDialog
import com.jalberio.im.component.invite.InviteServiceFactory
import Peers.AppConstants
import unnamed.LoginRepository

class InviteWebActivity : BaseActivity(), ShareContainerView.ShareContainerCallBack {

    lateinit var webViewContainer: WebViewContainer
    lateinit var shareContainerView: ShareContainerView
    lateinit var back: View
    /**
     * Short variant of the invite text, sent to targets that take the short form; first set in
     * initView and rewritten with a key after a matching link exchange.
     */
    private lateinit var shareQuoteUrlShort: String
    /**
     * Long variant, used by clipboard copy and most share targets; same lifecycle as the short
     * one.
     */
    private lateinit var shareQuoteUrlLong: String
    private var pendingShareText = ""

    /**
     * Must run after setContentView, since each findViewById resolves views of that layout; it
     * also gives both lateinit message fields their first values.
     */
    private fun initView() {
        webViewContainer = findViewById(ResourceIds.wv_invite_web_activity)
        shareContainerView = findViewById(ResourceIds.share_invite_web_activity)
        shareContainerView.title.text = getString(StringResourceIds.SHARE_WITH)
        back = findViewById(ResourceIds.view_activity_title_back)
        webViewContainer.showWebViewAfterFinished = true
        webViewContainer.loadUrl("https://messenger.example/mobile/sharepage.html")
        // Each string resource is a format pattern filled with the invite base URL as its single
        // argument.
        shareQuoteUrlShort = String.format(getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT), getInviteBaseUrl())
        shareQuoteUrlLong = String.format(getString(StringResourceIds.JOIN_ME_ON_JALBERIO), getInviteBaseUrl())
    }

    /**
     * Maps the numeric type of the tapped entry to a share action; codes not listed, for example
     * 1, 2 or 6, fall to the empty branch and nothing happens. Called only from the main-thread
     * block in onShareItemClick, so started activities and toasts run on the UI thread.
     */
    private fun handleShareItem(item: ShareEntity) {
        when (item.type) {
            3 -> {
                shareToOthers()
            }
            4 -> {
                shareToFacebook()
            }
            5 -> {
                shareToTwitter()
            }
            7 -> {
                shareToTelegram()
            }
            8 -> {
                shareToMessenger()
            }
            9 -> {
                shareToWhatsapp()
            }
            10 -> {
                shareToGeneric()
            }
            // Code 0 copies rather than shares, using the long text.
            0 -> {
                copyLinkToClipboard()
            }
            else -> {}
        }
    }

    /**
     * Registers this activity as the share row's callback, so taps arrive in onShareItemClick.
     */
    private fun bindListeners() {
        shareContainerView.listener = this
        back.setThrottledClickListener {
            onBackPressed()
        }
    }

    /**
     * Puts the long message text on the system clipboard as plain text with no label, then
     * confirms with a toast.
     */
    private fun copyLinkToClipboard() {
        val myClipboard: ClipboardManager = WmApp.appContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val currentUserName = getString(StringResourceIds.CONTACT_LINK_TIPS).format(LoginRepository.currentUserName)
        val myClip: ClipData = ClipData.newPlainText(null, shareQuoteUrlLong)
        myClipboard.setPrimaryClip(myClip)
        showToast(StringResourceIds.COPIED_TO_CLIPBORAD)
    }

    /**
     * Sends the short text straight to a fixed package with no chooser; the text, type and package
     * are set only when ExtensionRunner reports that package installed, while startActivity runs
     * in both cases.
     */
    private fun shareToFacebook() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        if (ExtensionRunner.isAppInstalled("com.facebook.katana")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlShort)
            shareIntent.type = "text/plain"
            shareIntent.setPackage("com.facebook.katana")
        }
        startActivity(shareIntent)
    }

    /**
     * Hands the long text to the shareText helper with this activity as context.
     */
    private fun shareToOthers() {
        shareText(this, shareQuoteUrlLong)
    }

    private fun shareToMessenger() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlLong)
        sendIntent.setPackage("com.facebook.orca")
        // The catch turns an ActivityNotFoundException from this launch into a toast asking for
        // the app instead of a crash.
        try {
            startActivity(Intent.createChooser(sendIntent, "Share to"))
        } catch (ex: ActivityNotFoundException) {
            showToast("Please Install Messenger")
        }
    }

    private fun shareToGeneric() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlLong)
        // No package is set, so the chooser offers every app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, "Share to"))
    }

    private fun shareToTelegram() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlLong)
        sendIntent.setPackage("org.telegram.messenger")
        try {
            startActivity(Intent.createChooser(sendIntent, "Share to"))
        } catch (ex: ActivityNotFoundException) {
            showToast("Please Install Telegram")
        }
    }

    /**
     * Uses the short text: sent directly when the target package is installed, otherwise handed to
     * ShareDialog.
     */
    private fun shareToTwitter() {
        try {
            if (ExtensionRunner.isAppInstalled("com.twitter.android")) {
                val tweetIntent = Intent(Intent.ACTION_SEND)
                tweetIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlShort)
                tweetIntent.type = "text/plain"
                tweetIntent.setPackage("com.twitter.android")
                startActivity(tweetIntent)
            } else {
                ShareDialog.Builder(this).setText(shareQuoteUrlShort).show()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    private fun shareToWhatsapp() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareQuoteUrlLong)
        sendIntent.setPackage("com.whatsapp")
        try {
            startActivity(Intent.createChooser(sendIntent, "Share to"))
        } catch (ex: ActivityNotFoundException) {
            showToast("Please Install Whatsapp")
        }
    }

    /**
     * Checks every touch event, not only taps, against the back view's bounds using raw screen
     * coordinates; a hit calls onBackPressed and consumes the event so child views never see it,
     * while other events go through normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (back.isPointInView(ev.rawX.toInt(), ev.rawY.toInt())) {
                onBackPressed()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Order matters: initView needs the layout already set, and bindListeners needs the fields
     * initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_invite_web)
        initView()
        bindListeners()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Closes an open ProfileShareDialog found by its simple class name tag, then starts the link
     * exchange; the share itself happens only once that exchange succeeds.
     */
    override fun onShareItemClick(item: ShareEntity) {
        val dialogFragment = supportFragmentManager.findFragmentByTag(ProfileShareDialog::class.java.simpleName) as? DialogFragment
        if (dialogFragment != null && dialogFragment.isAdded) {
            dialogFragment.dismiss()
        }
        // Database and network work run on the IO dispatcher inside lifecycleScope, so they are
        // cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // Stops when AppStatusManager reports the process killed; the same check repeats
            // before each later stage.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val userEntityInDb = SettingRepository.getCurrentUserEntityInDb()
                // Default link lifetime: one week in seconds
                val ttl = userEntityInDb?.ttlQrCode ?: 7 * 24 * 60 * 60
                val shortLink = ProfileRepository.fetchSelfLink(ttl)
                val contactInfo = ConnectionRepository.fetchContactInfo(AppConstants.selfId)
                // The entity carries the short link, a null second field, the own contact's uid
                // and name when found, the ttl (604800 when none is stored) and a signature from
                // signLink over the same link and ttl.
                val inviteLinkEntity = InviteLinkEntity(shortLink, null, contactInfo?.uid, contactInfo?.name, ttl, signLink(shortLink, ttl))
                // launchRequest posts the entity through a service from InviteServiceFactory and
                // reports the outcome through onSuccess or onError.
                launchRequest<InviteLinkPostResponse> {
                    call = InviteServiceFactory.create(InviteLinkService::class.java).postShortLink(inviteLinkEntity)
                    onSuccess = { response ->
                        response?.let {
                            // A null response skips everything, so nothing is shared; otherwise
                            // the long-link lookup runs in a new IO coroutine.
                            lifecycleScope.launch(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@launch
                                try {
                                    // awaitLongLink resolves the key returned by the post; a null
                                    // result also ends the flow without sharing.
                                    val linkResponse = awaitLongLink(response.key)
                                    // Switches to Main because handleShareItem starts activities
                                    // and shows toasts, and the message fields are read there.
                                    withContext(Dispatchers.Main) {
                                        if (AppStatusManager.isProcessKilled()) return@withContext
                                        try {
                                            linkResponse?.let { entity ->
                                                if (entity.longLink == shortLink) {
                                                    // The key is appended only when the resolved long
                                                    // link equals the posted short link; key "k1" turns
                                                    // the short text into the formatted message followed
                                                    // by "?g=k1". On a mismatch the previous texts are
                                                    // used unchanged.
                                                    shareQuoteUrlShort = String.format(getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT), getInviteBaseUrl()) + "?g=" + response.key
                                                    shareQuoteUrlLong = String.format(getString(StringResourceIds.JOIN_ME_ON_JALBERIO), getInviteBaseUrl()) + "?g=" + response.key
                                                    Logger.d("invite short link[$shareQuoteUrlShort]")
                                                }
                                                Logger.d("retrofit onSuccess:[$response] thread[${Thread.currentThread().name}]")
                                                // Runs whether or not the texts were rewritten, as
                                                // long as the lookup returned an entity.
                                                handleShareItem(item)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            Logger.e(e.message.orEmpty())
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.e(e.message.orEmpty())
                                }
                            }
                        }
                    }
                    // A failed post only logs the code and message; the user sees no share and no
                    // toast.
                    onError = { msg, responseCode ->
                        Logger.e("retrofit onFailed code[$responseCode] error[$msg] thread[${Thread.currentThread().name}]")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message.orEmpty())
            }
        }
    }

    /**
     * Reapplies the theme background to the inner web view on each start, first as a resource and
     * then as a color; the ?. calls skip this while webView is null.
     */
    override fun onStart() {
        super.onStart()
        webViewContainer.webView?.setBackgroundResource(ThemeUtils.getThemeColorOrDefault(ColorIds.primary_bg_color))
        webViewContainer.webView?.setBackgroundColor(ThemeUtils.getColor(ColorIds.primary_bg_color))
    }

    /**
     * Turns off dark status-bar icons and takes the navigation bar color from DialogWindowUtils;
     * init() applies both.
     */
    override fun setStatusBar() {
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.statusBarDarkFont(false)
        immersionBar.navigationBarColorInt(DialogWindowUtils.getBottomNavigationColor())
        immersionBar.init()
    }
}
