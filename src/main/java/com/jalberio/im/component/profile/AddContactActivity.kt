/*
 * A screen that takes a pasted 104-character ID, looks up the matching contact, shows their name,
 * gender, avatar and location, and then offers either a connect request or a chat. Pasting, and
 * each onStart, calls startLoading, which fetches a greeting and a contact off the main thread and
 * passes them to updateContactView. If no display name came back, loadProfile polls every three
 * seconds until one appears. Both jobs are cancelled whenever a new lookup starts, so a newer
 * lookup takes over from an older one. Dialog results feed back into the same flow: success opens
 * a chat, and failure or rejection repeats the lookup.
 */
package com.jalberio.im.component.profile

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.binding.AddContactBinding
import app.res2.StringResourceIds
import logging.Logger
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.ConnectDialog
import com.jalberio.im.component.commonui.interpolator.BreatheInterpolator
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.ClipboardHelper
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.RelationUtils.getContactLocation
import com.jalberio.im.component.utils.extension.RelationUtils.isFlagEMatch
import com.jalberio.im.component.utils.extension.ThemeUtils.isDarkTheme
import com.jalberio.im.component.utils.extension.RelationUtils.isContact
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.navigationBarColor
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.onSingleClick
import com.jalberio.im.component.utils.extension.safeShow
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import unnamed.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

@Deprecated(message = "See AddContactNewActivity")
class AddContactActivity : BaseActivity(), ConnectDialog.ConnectDialogSendTextCallback {

    companion object

    private val binding: AddContactBinding by lazy { AddContactBinding.inflate(layoutInflater) }

    /**
     * Holds the one-shot lookup, and profileJob holds the polling loop; startLoading cancels both
     * so an old loop cannot overwrite the view for a newer ID.
     */
    private var loadingJob: Job? = null
    private var profileJob: Job? = null

    private var hasContact = false

    private fun initEvent() {
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> { })
    }

    private fun initView() {
        OverScrollDecoratorHelper.setUpOverScroll(binding.scrollBounce)

        // 根据一段文字限制uid的的最长显示长度
        val textMeasure = binding.etUid.paint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // The field is sized to the rendered width of the sample text, so it follows the font size
        // rather than a fixed pixel value.
        val width = (textMeasure.roundToInt())
        binding.etUid.layoutParams.width = width

        // The placeholder keeps pulsing while shown; updateContactView hides it once a result
        // arrives.
        binding.placeHolder.startBreathingAnimation()
    }

    private fun setupClickListeners() {
        binding.back.onSingleClick {
            onBackPressed()
        }
        binding.paste.onSingleClick {
            // Null clipboard text does nothing; only an exact length of 104 is accepted, so 103 or
            // 105 characters show the toast and leave the field unchanged.
            ClipboardHelper.INSTANCE.getText()?.let {
                if (it.length != 104) {
                    val str = getString(StringResourceIds.INVALID_JALBERIO_ID)
                    showToast(str)
                    return@onSingleClick
                }
                binding.etUid.setText(it)
                startLoading()
            }
        }
    }

    private fun showConnectDialog(uid: String) {
        val myName = LoginRepository.currentUserName
        ConnectDialog.newInstance(
            paramLink = uid,
            paramName = myName,
            paramFromOpenAddress = true
        ).apply {
            listener = this@AddContactActivity
        }.safeShow(supportFragmentManager)
    }

    private fun openChat(contact: Contact?) {
        // Posts 0 on the tab-switch channel before opening the chat with clear-top, as the success
        // branch of onDialogSendResult also does; a null contact passes null peer and name.
        LiveEventBus.get("event_tab_switch", Int::class.javaObjectType).postDelay(0, 0L)
        ChatActivity.startMessageClearTop(this, contact?.peerInfo?.peer, contact?.peerInfo?.name)
    }

    private fun startLoading() {
        val longUid = binding.etUid.text.toString()
        // onStart also calls this, so an empty or partly typed field leaves the screen untouched
        // instead of showing the card.
        if (longUid.length != 104) {
            return
        }
        profileJob?.cancel()
        loadingJob?.cancel()
        // Runs on Main so the view changes around the IO block can be made directly.
        val job = lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                // UI - 数据加载中
                binding.topIcon.setVisible(isVisible = false)
                binding.card.setVisible(isVisible = true)
                binding.idNotFound.setVisible(isVisible = false)
                binding.placeHolder.setVisible(isVisible = true)
                binding.profileContainer.setVisible(isVisible = false)

                binding.uidContainer.isSelected = true
                // The field and paste button stay disabled until updateContactView re-enables
                // them.
                binding.etUid.isEnabled = false
                binding.warning.setVisible(false)
                binding.paste.isEnabled = false

                var greeting  = ""
                var contact: Contact? = null
                // If this block returns early or its fetch throws, contact stays null and
                // updateContactView shows the not-found state rather than leaving the UI locked.
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        // A missing greeting becomes an empty string, which is still passed to
                        // fetchContactByGreeting.
                        greeting = ProfileRepository.getGreetingByLink(longUid)?.greeting ?: ""
                        contact = ConnectionRepository.fetchContactByGreeting(greeting)
                        // Adds a 500 ms pause after the fetch, so the loading state stays visible
                        // at least that long.
                        delay(500)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                updateContactView(contact, longUid, greeting)
                // Covers both a null contact and a contact without a name; either one starts
                // polling.
                if (getContactDisplayName(contact).isEmpty()) {
                    loadProfile()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        loadingJob = job
        loadingJob?.start()
    }

    private fun loadProfile() {
        profileJob?.cancel()
        profileJob = lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Poll every few seconds until the contact's profile has a display name
                while (true) {
                    // Reads the field on Main for each pass, because the user can edit it once it
                    // is re-enabled. If it is edited to another valid ID, that ID is polled
                    // instead.
                    val uid = withContext(Dispatchers.Main) { binding.etUid.text.toString() }
                    if (uid.length != 104) {
                        // Cancels this coroutine and leaves the loop when the field no longer
                        // holds a 104-character ID.
                        cancel()
                        break
                    }
                    var greeting = ProfileRepository.getGreetingByLink(uid)?.greeting ?: ""
                    val contact = ConnectionRepository.fetchContactByGreeting(greeting)
                    val displayName = getContactDisplayName(contact)
                    if (displayName.isNotEmpty()) {
                        // This coroutine runs on IO, so the view update is posted to the UI
                        // thread.
                        runOnUiThread {
                            updateContactView(contact, uid, greeting)
                        }
                        break
                    }
                    // There is no attempt limit. The loop ends only when a name is found, the
                    // field becomes invalid, the job is cancelled, or a fetch throws. A cancel
                    // during this delay arrives as a CancellationException and is logged by the
                    // catch below.
                    delay(3000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        profileJob?.start()
    }

    private fun updateContactView(contact: Contact?, longUid: String, greeting: String) {
        //  UI - 更新视图
        binding.placeHolder.setVisible(false)
        binding.uidContainer.isSelected = false
        binding.etUid.isEnabled = true
        binding.paste.isEnabled = true

        with(binding.add) {
            // For a non-contact, the add button is enabled only when isFlagEMatch holds, and the
            // warning is shown exactly when the button is disabled; with no contact, v defaults to
            // 0.
            if (!isContact(contact?.peerInfo?.relationship)) {
                binding.warning.setVisible(!isFlagEMatch(contact?.flag, contact?.v ?: 0))
                isEnabled = isFlagEMatch(contact?.flag, contact?.v ?: 0)
                text = getString(StringResourceIds.ADD_NEW_LABEL_BUTTON)
                // Each update registers a new listener, so the click uses the latest longUid or
                // contact.
                onSingleClick {
                    showConnectDialog(longUid)
                }
            } else {
                this@AddContactActivity.binding.warning.setVisible(false)
                isEnabled = true
                text = getString(StringResourceIds.MESSAGE_BUTTON)
                onSingleClick {
                    openChat(contact)
                }
            }
        }
        hasContact = false

        // The button was already configured above, so a null contact still gets the add label,
        // enabled only if isFlagEMatch(null, 0) holds.
        if (contact == null) {
            // 无效的 JalberioID
            binding.idNotFound.setVisible(isVisible = true)
            return
        }

        // 个人信息有内容
        binding.profileContainer.setVisible(isVisible = true)
        // 姓名 + 性别
        binding.nameGender.setName(contact.name)
        binding.nameGender.setGender(contact.gender)
        // 头像
        binding.avatar.loadAvatar(greeting, isCircle = true)
        // 所在地
        val location = getContactLocation(contact)
        // An empty location hides the row instead of showing a blank line.
        binding.location.setVisible(location.isNotEmpty())
        binding.location.text = location
    }

    // Fades the view repeatedly between half and full opacity
    private fun View.startBreathingAnimation() {
        // Each cycle runs alpha from 0.5 to 1.0 over 500 ms, repeats without end, and
        // BreatheInterpolator shapes the curve.
        val animator = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1.0f)
        animator.duration = 500L
        animator.interpolator = BreatheInterpolator()
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        setupClickListeners()
        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Repeats the lookup each time the screen returns to the foreground, for example after a
        // chat, so the button can switch from add to message once the relationship changes.
        startLoading()
    }

    override fun setStatusBar() {
        val bar = ImmersionBar.with(this, false)
        // Dark status-bar icons are used only in the light theme.
        bar.statusBarDarkFont(!isDarkTheme())
        bar.navigationBarColorInt(navigationBarColor())
        bar.init()
    }

    override fun onDialogSendResult(
        peerId: Int,
        result: ConnectDialog.Companion.Result
    ) {
        when (result) {
            ConnectDialog.Companion.Result.SUCCESS -> {
                LiveEventBus.get("event_tab_switch", Int::class.javaObjectType).postDelay(0, 0L)
                ChatActivity.startMessageClearTop(
                    this,
                    peerId,
                )
            }

            // After a failed or rejected request, repeating the lookup refreshes the button and
            // warning state for the same ID.
            ConnectDialog.Companion.Result.FAILED, ConnectDialog.Companion.Result.REJECTED -> startLoading()
        }
    }

}
