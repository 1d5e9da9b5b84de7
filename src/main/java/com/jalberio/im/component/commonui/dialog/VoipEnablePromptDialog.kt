/*
 * Asks the user to turn on VoIP calling and reports the outcome through two callbacks. Confirming
 * sets voipEnabled on the current user's database record in a background coroutine and calls
 * onConfirm right away. Any other way of closing (cancel card, close icon, back press or outside
 * touch) runs failed from onDismiss, unless the stored record already has voipEnabled set. The
 * confirmed flag connects the confirm path to onDismiss.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getContextColor
import com.jalberio.im.component.utils.extension.onThrottledClick
import com.jalberio.im.component.utils.extension.showWithTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import unnamed.LoginRepository

@StabilityInferred(parameters = 0)
class VoipEnablePromptDialog(
    // 点击启动voip
    val onConfirm: () -> Unit,
    val failed: () -> Unit = {},
) :
    DialogFragment() {
    // No-argument constructor for framework re-creation; it carries an empty onConfirm, and
    // onCreate dismisses such rebuilt instances.
    constructor() : this({})

    // 用户是否点击了启动voip
    var confirmed: Boolean = false

    // These views are assigned in onCreateView and must not be read before it runs.
    lateinit var cardCancel : CardView
    lateinit var cardConfirm : CardView
    lateinit var close : View
    lateinit var beta : TextView

    companion object {
        fun showDialog(
            fm: FragmentManager,
            onConfirm: () -> Unit,
            failed: () -> Unit = {},
        ) {
            // Returns when a dialog with this tag is already attached, so only one prompt shows at
            // a time.
            if (fm.findFragmentByTag(VoipEnablePromptDialog::class.java.simpleName) != null) {
                return
            }
            val dialog = VoipEnablePromptDialog(onConfirm,failed)
            dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.Dialog_FullScreen)
            // Cancelable, so back press and outside touch also close it; those paths reach
            // onDismiss and may trigger failed.
            dialog.isCancelable = true
            dialog.showWithTag(fm, VoipEnablePromptDialog::class.java.simpleName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the fragment was rebuilt without its callbacks, so it closes
        // itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with no parent; the window size and padding set in onStart decide the layout
        // instead.
        val root = inflater.inflate(LayoutRes2.dialog_voip_enabled_prompt, null)
        cardCancel = root.findViewById(ResourceIds.card_dialog_voip_enabled_cancel)
        cardConfirm = root.findViewById(ResourceIds.card_dialog_voip_enabled_confirm)
        close = root.findViewById(ResourceIds.iv_dialog_voip_enabled_close)
        beta = root.findViewById(ResourceIds.tv_dialog_voip_enabled_sub_title)
        beta.text = "(${getString(StringResourceIds.BETA)})"
        cardCancel.setOutlineAmbientShadowColor(this@VoipEnablePromptDialog.requireContext().getContextColor(ColorIds.blue_common_alpha_95))
        cardConfirm.setOutlineAmbientShadowColor(this@VoipEnablePromptDialog.requireContext().getContextColor(ColorIds.blue_common_alpha_80))
        // Cancel and close only dismiss; the failure callback is decided in onDismiss, not here.
        cardCancel.onThrottledClick { dismissOnCancel() }
        close.onThrottledClick { dismissOnClose() }
        cardConfirm.onThrottledClick { confirm() }
        return root
    }

    private fun dismissOnCancel() {
        dismiss()
    }

    private fun dismissOnClose() {
        dismiss()
    }

    private fun confirm() {
        // Set before dismiss so onDismiss, which runs during dismiss, skips failed.
        confirmed = true

        // Launched in the application scope so the database write can finish after the dialog is
        // gone.
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            // Lookup or update failures are only printed and logged; onConfirm still runs because
            // it doesn't wait for this block.
            try {
                JalbeRioDb.getDatabase().userDao().createStream(LoginRepository.uid).apply {
                    this.voipEnabled = true
                    JalbeRioDb.getDatabase().userDao().update(this)
                }

            } catch (throwable: Exception) {
                throwable.printStackTrace()
                Logger.log(throwable.message ?: "")
            }
        }
        // Runs at once, before the background write has necessarily finished.
        onConfirm()
        dismiss()
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Reads the user's current voipEnabled flag synchronously; a true value means VoIP is
        // already on.
        val dismissFromProcessKilled = JalbeRioDb.getDatabase().userDao().createStream(LoginRepository.uid).voipEnabled
        // failed fires only when the user did not confirm and the stored record does not already
        // have VoIP on.
        if (!confirmed && !dismissFromProcessKilled) {
            failed()
        }
        super.onDismiss(dialog)
    }

    override fun onStart() {
        val padding = 30
        super.onStart()
        dialog?.window?.let { window ->
            window.decorView.setPadding(
                padding.dpToPx(),
                window.decorView.paddingTop,
                padding.dpToPx(),
                window.decorView.paddingBottom
            )

            // Full width minus the 30 dp side padding on the decor view, with height following the
            // content.
            window.setLayout(MATCH_PARENT, WRAP_CONTENT)
            val wlp = window.attributes
            wlp.gravity = Gravity.CENTER_HORIZONTAL
            window.attributes = wlp
        }
    }
}
