/*
 * Runs the add-contact screen, where the user types an ID or invite link into the edit field or
 * opens the invite QR, scanner, group picker or space explorer. Text starting with "http" goes to
 * handleInviteLink. Any other text is checked as an address, resolved to a greeting and contact on
 * an IO coroutine, and then opens ProfileActivity. onCreate sets the layout first, then the views,
 * the click handlers and the theme event. The space entry stays at its layout visibility until an
 * async check decides it.
 */
package com.jalberio.im.component.profile

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityAddContactBinding
import app.res2.AnimRes
import app.res2.StringResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.qr.InviteActivity
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.component.universe.UniverseExploreActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.RelationUtils.isFlagEMatch
import com.jalberio.im.component.utils.extension.isValidAddress
import com.jalberio.im.component.utils.extension.onEvent
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddContactNewActivity : BaseActivity(), ConnectDialog.ConnectDialogSendTextCallback {

    /**
     * Inflated on first access, which is setContentView in onCreate; every later use shares that
     * instance.
     */
    val binding by lazy { ActivityAddContactBinding.inflate(layoutInflater) }

    companion object {

        /**
         * Plain launch with no extras.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, AddContactNewActivity::class.java))
        }
    }

    private fun initEvent() {
        onEvent("event_theme_switched", Boolean::class.java) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        setupClickListeners()
        initEvent()
    }

    /**
     * Send starts disabled and then follows whether the raw text is non-empty, so whitespace alone
     * enables it; the click handler trims again for that case.
     */
    fun initView() = with(binding) {
        more.text = getString(StringResourceIds.MORE_SHARE) + "..."
        next.isEnabled = false

        edit.addTextChangeListener {
            next.isEnabled = it.isNotEmpty()
        }

        // Skipped if the process was killed; on a repository exception the divider and spaceBar
        // keep their layout-default visibility.
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val show = ProfileRepository.isSelfSpaceEnabled()
                divider.setVisibleIf(show)
                spaceBar.setVisibleIf(show)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }

    private fun setupClickListeners() = with(binding) {
        // 邀请二维码
        qr.setThrottledClick {
            startActivity(Intent(this@AddContactNewActivity, InviteActivity::class.java))
        }
        // 返回
        back.setThrottledClick {
            onBackPressed()
        }
        groupBar.setThrottledClick { ChooseContactUserActivity.start(this@AddContactNewActivity) }
        spaceBar.setThrottledClick { UniverseExploreActivity.start(this@AddContactNewActivity) }
        // 二维码扫描
        scan.setThrottledClick {
            checkCameraPermissions()
        }
        // 发送
        next.setThrottledClick {
            if (!next.isEnabled) return@setThrottledClick

            // Example: "  abc " becomes "abc" and goes to the address path; "   " becomes empty
            // and does nothing.
            val text = edit.text.toString().trim()
            if (text.isEmpty()) return@setThrottledClick

            if (text.startsWith("http")) {
                handleInviteLink(this@AddContactNewActivity, text)
            } else {
                nextByLongUid(text)
            }
        }
    }

    fun nextByLongUid(longUid: String) {
        // An invalid address returns before showLoading, so there is no loading to hide on this
        // path.
        if (!longUid.isValidAddress()) {
            showToast(StringResourceIds.INVALID_JALBERIO_ID_INVITE_LINK)
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Both are filled inside the IO block. If it throws or bails out, they stay "" and
                // null, which ends in the invalid-link toast below.
                var greeting = ""
                var model: Contact? = null
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // A null response or a null greeting both become "", which counts as not
                        // found.
                        greeting = ProfileRepository.getGreetingByLink(longUid)?.greeting ?: ""

                        model = ConnectionRepository.fetchContactByGreeting(greeting)

                        delay(1000)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?:"")
                    }
                }
                // Read after the IO block; with no model the flag is null and v falls back to 0.
                val isBlack: Int? = model?.flag
                val interact: Int = model?.v ?: 0
                isFlagEMatch(isBlack, interact)
                // Hidden before the greeting check so the loader is dismissed on both the toast
                // path and the profile path.
                hideLoading()
                if (greeting.isEmpty()) {
                    showToast(StringResourceIds.INVALID_JALBERIO_ID_INVITE_LINK)
                    return@launch
                }
                // Passes the typed ID, not the resolved greeting.
                ProfileActivity.start(this@AddContactNewActivity, longUid)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?:"")
            }
        }
    }

    /**
     * Only SUCCESS acts: it posts 0 on "event_tab_switch" with no delay, then opens the chat for
     * peerId with clear-top. Every other result is ignored.
     */
    override fun onDialogSendResult(peerId: Int, result: ConnectDialog.Companion.Result) {
        when (result) {
            ConnectDialog.Companion.Result.SUCCESS -> {
                LiveEventBus.get("event_tab_switch", Int::class.javaObjectType)
                    .postDelay(0, 0L)
                ChatActivity.startMessageClearTop(this, peerId)
            }
            else -> {}
        }
    }

    /**
     * Opens ScanActivity with the custom in/out transition and request code 1, tagging the intent
     * with "intent_from_community_create" = 1.
     */
    override fun startScan() {
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this, AnimRes.anim_trans_in, AnimRes.anim_trans_out
        )
        val intent = Intent(this, ScanActivity::class.java).apply {
            putExtra("intent_from_community_create", 1)
        }
        ActivityCompat.startActivityForResult(
            this, intent, 1, options.toBundle(),
        )
    }


}
