/*
 * Shows a centered prompt for the user named by greeting and uid, with avatar, BEEID and name, and
 * a confirm and a cancel button. Confirm dismisses the dialog and posts the greeting on a
 * LiveEventBus channel. The name starts as a breathing placeholder, and a main-thread coroutine
 * fills it in. It tries the local contact's display name first, then fetches the wallet profile on
 * IO, whose name (or a fallback string) and avatar replace what is shown. The back key and outside
 * touches do not dismiss the dialog, and onStart sizes its window to the screen width minus side
 * margins.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.base64DecodeBytes
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatBeeId
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.startBreatheAnimation
import com.jalberio.im.component.utils.extension.stopBreatheAnimation
import com.jalberio.im.component.utils.extension.toAvatarBase64
import com.jalberio.wallet.model.BpReqProfilePayload
import app.wallet.api.WalletManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import de.hdodenhof.circleimageview.CircleImageView
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class BpWithdrawPromptDialog(val greeting: String, val uid: String) : CommonDialogFragment() {
    lateinit var confirm: View
    lateinit var cancel: View
    lateinit var avatar: CircleImageView
    lateinit var name: TextView
    lateinit var nameOverlay: View
    lateinit var beeId: TextView
    lateinit var beeIdPrefix: TextView

    override var animation: Int = 0

    /**
     * setCancelable(false) stops the back key from cancelling, and the listener returns false for
     * every key, so no key closes the dialog here; initView calls this after wiring the views.
     */
    override fun handleBackPressed() {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { _, _, _ ->
            false
        }
    }

    override fun initView(inflater: LayoutInflater): View {
        val view = inflater.inflate(LayoutRes2.dialog_bp_withdraw_prompt, null)

        confirm = view.findViewById(ResourceIds.ok)
        cancel = view.findViewById(ResourceIds.cancel)

        // dismissAllowingStateLoss lets a late click dismiss even after the fragment's state has
        // been saved, where a plain dismiss would throw.
        cancel.setThrottledClickListener {
            dismissAllowingStateLoss()
        }

        avatar = view.findViewById(ResourceIds.avatar)
        // The first avatar comes from the greeting; the profile avatar loaded below may replace
        // it.
        avatar.loadAvatar(greeting)

        name = view.findViewById(ResourceIds.name)
        nameOverlay = view.findViewById(ResourceIds.name_overlay)

        // The coroutine runs on the main thread so views can be updated directly, and
        // lifecycleScope cancels it with the fragment; nothing is fetched or shown once the
        // process is flagged as killed.
        lifecycleScope.launch(Dispatchers.Main){
            if (AppStatusManager.isProcessKilled())
                return@launch
            try {
                // Show a placeholder animation until a display name is known
                name.setVisibleIf(false)
                nameOverlay.setVisibleIf(true)
                nameOverlay.startBreatheAnimation()

                val contact = ConnectionRepository.fetchContactByGreeting(greeting)
                // A non-empty local display name ends the placeholder early, but the profile
                // result below still sets the final text.
                if (getContactDisplayName(contact).isNotEmpty()) {
                    nameOverlay.stopBreatheAnimation()
                    name.setVisibleIf(true)
                    name.text = getContactDisplayName(ConnectionRepository.fetchContactByGreeting(greeting))
                }

                var bpReqProfilePayload: BpReqProfilePayload? = null
                // On an exception or a killed process the payload stays null, which leads to the
                // fallback name below.
                withContext(Dispatchers.IO){
                    if (AppStatusManager.isProcessKilled())
                        return@withContext
                    try {
                        bpReqProfilePayload = WalletManager.UserService.getProfile2(uid)
                    }catch (ex: Exception){
                        ex.printStackTrace()
                        Logger.error(ex.message ?: "")
                    }
                }
                // The profile name wins over the contact name; when it is null or empty the text
                // becomes the generic user string, so both branches end the placeholder animation.
                if (!bpReqProfilePayload?.name.isNullOrEmpty()) {
                    nameOverlay.stopBreatheAnimation()
                    name.setVisibleIf(true)
                    name.text = bpReqProfilePayload?.name

                } else {
                    nameOverlay.stopBreatheAnimation()
                    name.setVisibleIf(true)
                    name.text = getString(StringResourceIds.BEE_USER)
                }
                // The avatar is replaced only when the profile has a non-empty avatar string whose
                // decoded bytes pass hasNonNullBytes; otherwise the greeting-based avatar stays.
                if (bpReqProfilePayload?.avatar.isNullOrEmpty().not()) {
                    val avatarBytes = bpReqProfilePayload?.avatar!!.toAvatarBase64()
                        .base64DecodeBytes()
                    if (avatarBytes.hasNonNullBytes()) {
                        Glide.with(avatar).load(avatarBytes).into(avatar)
                    }
                }
            }catch (ex: Exception){
                // Any other failure in the block is only logged, so the name can stay hidden
                // behind the animating placeholder.
                ex.printStackTrace()
                Logger.error(ex.message ?: "")
            }
        }

        beeId = view.findViewById(ResourceIds.bee_id)
        beeIdPrefix = view.findViewById(ResourceIds.bee_id_prefix)


        beeIdPrefix.text = getString(StringResourceIds.BEEID) + ": "
        beeId.text = uid.formatBeeId()

        handleBackPressed()

        // Confirm dismisses first, then posts the greeting with zero delay to subscribers of the
        // transfer navigation event.
        confirm.setThrottledClickListener {
            dismissAllowingStateLoss()
            LiveEventBus.get("event_navi_to_beepay_transfer", String::class.java).postDelay(greeting, 0L)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.decorView.setPadding(
                0,
                window.decorView.paddingTop,
                0,
                window.decorView.paddingBottom,
            )
            window.decorView.background = ColorIds.transparent.getDrawableOrNull()
            // setLayout sets the full width, but the attributes assigned next overwrite it with
            // the screen width minus 38 dp per side: if 38.dpToPx() is 114, a 1080-pixel screen
            // gives 852.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.attributes = window.attributes.apply {
                gravity = Gravity.CENTER_HORIZONTAL
                windowAnimations = 0
                width = DimensionUtils.getScreenWidth() - 38.dpToPx() * 2
            }
        }
    }
}
