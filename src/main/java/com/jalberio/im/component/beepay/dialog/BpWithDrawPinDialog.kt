/*
 * Collects a payment PIN or a biometric confirmation in a bottom sheet and then sends a withdrawal
 * or a transfer of a token amount to the wallet service. initView binds the views and wires PIN
 * completion to submit, and after layout it offers biometrics, which can also end in submit.
 * submit picks performWithdraw or performTransfer from isTransfer; both sign the same parameter
 * string, call the service on an IO coroutine and then restore the PIN input. A withdrawal always
 * dismisses and posts its result. A transfer either posts an empty detail and dismisses, or swaps
 * to a result view whose stored transDetail is posted from onDetach.
 */
package com.jalberio.im.component.beepay.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.beepay.pin.BpPinVerifyActivity
import com.jalberio.im.component.beepay.view.CusKeyboardWindow
import com.jalberio.im.component.commonui.bottomsheet.CommonBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.commonui.edittext.SquarePinField
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.isBiometricEnabled
import com.jalberio.im.component.utils.extension.isBiometricPromptShown
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.isPinReady
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.formatAddress
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.safeShow
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.verifyPin
import com.jalberio.im.core.BaseActivity
import com.jalberio.wallet.model.BpReqProfilePayload
import com.jalberio.wallet.model.BpTransDetail
import com.jalberio.wallet.model.BpWithdrawResult
import unnamed.LoginRepository
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isTransfer selects the request path and the action labels; peerUid is used only after a transfer
 * to find a display name; timestamp and token are passed through unchanged into both the signed
 * string and the request.
 */
class BpWithDrawPinDialog(
    val category: BeepayCategory,
    val amount: String,
    val chain: String,
    val receiver: String,
    val timestamp: String,
    val token: String,
    var isTransfer: Boolean = false,
    var peerUid: String = ""
) :
    CommonBottomSheetDialog() {

    /**
     * View references start null and are filled in initView, so every use goes through a safe
     * call.
     */
    private var rootView: View? = null
    private var pinContainer: View? = null
    private var pinDivider: View? = null
    private var resultContainer: View? = null
    private var resultTitle: TextView? = null
    private var transactionIdView: TextView? = null
    private var tertiaryText: TextView? = null
    private var secondaryText: TextView? = null
    private var amountResult: TextView? = null
    private var addressView: TextView? = null

    /**
     * Set only by performTransfer from the transfer response; onDetach posts it when the result
     * view is showing, so it doubles as the success payload.
     */
    var transDetail: BpTransDetail? = null


    private var pinField: SquarePinField? = null
    private var keyboardWindow: CusKeyboardWindow? = null
    private var pinLoadingView: View? = null
    private var bottomAnchor: View? = null

    /**
     * Passes false to the PIN field's toggle and shows the spinner while a request runs;
     * resetPinInput undoes both.
     */
    fun showLoading() {
        pinField?.toggle(false)
        pinLoadingView?.setVisibleIf(true)
    }

    fun resetPinInput() {
        pinLoadingView?.setVisibleIf(false)
        pinField?.toggle(true)
    }

    override fun initView(): View {
        val view = layoutInflater.inflate(LayoutRes2.dialog_beepay_withdraw_pin_new, null)
        rootView = view
        pinContainer = view.findViewById(ResourceIds.pin_container)
        pinDivider = view.findViewById(ResourceIds.pin_divider)
        resultContainer = view.findViewById(ResourceIds.result_container)
        resultTitle = view.findViewById(ResourceIds.result_title)
        amountResult = view.findViewById(ResourceIds.amount_result)
        transactionIdView = view.findViewById(ResourceIds.transaction_id)
        
        // The receiver is shown as given for withdrawals; for transfers it is replaced below with
        // its formatAddress form.
        addressView = view.findViewById<TextView>(ResourceIds.address)?.apply {
            text = receiver
        }
        
        if (isTransfer) {
            addressView?.text = receiver.formatAddress()
        }
        
        pinLoadingView = view.findViewById(ResourceIds.pin_loading_view)
        val keyboardWindowLocal = view.findViewById<CusKeyboardWindow>(ResourceIds.keyboard)
        this.keyboardWindow = keyboardWindowLocal
        
        pinField = view.findViewById<SquarePinField>(ResourceIds.pin)
        
        view.findViewById<TextView>(ResourceIds.action).text =
            getString(if (isTransfer) StringResourceIds.TRANSFER else StringResourceIds.WITHDRAW)
        view.findViewById<TextView>(ResourceIds.to_action).text =
            getString(if (isTransfer) StringResourceIds.TO_BEEID_NEW else StringResourceIds.TO_ADDRESS)
        // The amount label shows the raw amount string followed by the category enum, with no
        // number formatting.
        view.findViewById<TextView>(ResourceIds.amount).text = "$amount $category"
        
        pinField?.let { pinCodeInput ->
            keyboardWindowLocal?.setInputEditText(pinCodeInput, 0)
            pinCodeInput.afterComplete { input: String ->
                if (verifyPin(input)) {
                    if (!isPinReady()) {
                        showFailedToast() 
                        return@afterComplete
                    }
                    submit()
                } else {
                    // On a wrong PIN the field is cleared and an alert offers reset, which opens
                    // the PIN verify screen and dismisses this sheet, or retry, whose null action
                    // just closes the alert.
                    pinField?.reset()
                    WmAlertDialog.showOnce(
                        requireActivity().supportFragmentManager,
                        getString(StringResourceIds.INCORRECT_PAY_PIN),
                        "",
                        getString(StringResourceIds.RESET_PAY_PIN),
                        { navigateToPinVerify() },
                        getString(StringResourceIds.RETRY),
                        null
                    )
                }
            }
        }
        bottomAnchor = view.findViewById(ResourceIds.bottom_anchor)
        pinField?.isFocusable = true
        
        // Posting defers the biometric check until the view has been attached and laid out, so the
        // prompt does not start during inflation.
        view.post {
            verifyBiometricThenSubmit()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Keeps the system soft keyboard from appearing, since digits come from the custom
        // keyboard view.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Registers the biometric event observer each time the dialog is created.
        initEvent()
        applyCategoryColors(category)
        return dialog
    }

    private fun initEvent() {
        // A non-null payload on this event triggers another biometric attempt, so returning from
        // biometric setup can continue straight into submit.
        observeEvent("event_biometric_registered", String::class.java) { authenticated ->
            if (authenticated != null) {
                Logger.debug("biometric debug event observe[$authenticated]")
                verifyBiometricThenSubmit()
            }
        }
    }

    /**
     * Each category sets the same five targets to its own background and accent color; views that
     * are still null are skipped by the safe calls.
     */
    fun applyCategoryColors(category: BeepayCategory) {
        when (category) {
            BeepayCategory.USDC -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_usdc_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.blue_605d85)
                transactionIdView?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
                secondaryText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
                tertiaryText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
            }
            BeepayCategory.BTC -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_btc_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.yellow_725947)
                transactionIdView?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
                secondaryText?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
                tertiaryText?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
            }
            BeepayCategory.ETH -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_eth_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.blue_5a6c79)
                transactionIdView?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
                secondaryText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
                tertiaryText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
            }
            BeepayCategory.USDT -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_usdt_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.green_3f7056)
                transactionIdView?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
                secondaryText?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
                tertiaryText?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
            }
        }
    }

    /**
     * Three cases: biometrics enabled shows the system prompt and submits on success; not enabled
     * and never offered shows the offer dialog; otherwise nothing happens and the PIN field is the
     * only way to submit.
     */
    private fun verifyBiometricThenSubmit() {
        val activity = requireActivity() as BaseActivity
        if (isBiometricEnabled) {
            ExtensionRunner.showBiometricPrompt(activity,
                authenticatedCallback = {
                    submit()
                },
                noEnableCallback = { clearBiometricFlag(activity) }
            )
        } else if (!isBiometricPromptShown) {
            val bpBiometricPromptDialog = BpBiometricPromptDialog({
                onBiometricEnableConfirmed(activity)
            }, {
                onBiometricDeclined(activity)
            })
            bpBiometricPromptDialog.safeShow(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Reverts an enable made through the offer dialog, so a user who never enrolled is not sent to
     * the prompt again on the next payment.
     */
    private fun clearBiometricFlag(activity: BaseActivity) {
        if (activity.fromBiometricEnableDialogToSettings) {
            isBiometricEnabled = false
            activity.fromBiometricEnableDialogToSettings = false
        }
    }

    /**
     * Marks the offer as shown and biometrics as enabled before the prompt runs; if the prompt
     * then reports it cannot be used, resetBiometricState turns enabled back off, while the offer
     * still counts as shown.
     */
    private fun onBiometricEnableConfirmed(activity: BaseActivity) {
        activity.fromBiometricEnableDialogToSettings = true
        isBiometricPromptShown = true
        isBiometricEnabled = true
        ExtensionRunner.showBiometricPrompt(activity,
            authenticatedCallback = {
                submit()
            },
            noEnableCallback = { resetBiometricState(activity) }
        )
    }

    /**
     * Declining also records the offer as shown, so verifyBiometricThenSubmit will not offer again
     * and leaves the user on PIN entry.
     */
    private fun onBiometricDeclined(activity: BaseActivity) {
        activity.fromBiometricEnableDialogToSettings = false
        isBiometricPromptShown = true
        isBiometricEnabled = false
    }

    /**
     * Unlike clearBiometricFlag, this clears the enabled flag without checking the activity flag
     * first.
     */
    private fun resetBiometricState(activity: BaseActivity) {
        isBiometricEnabled = false
        activity.fromBiometricEnableDialogToSettings = false
    }

    /**
     * Entry point for both PIN and biometric success; which request runs depends only on
     * isTransfer.
     */
    fun submit() {
        if (isTransfer) {
            performTransfer()
        } else {
            performWithdraw()
        }
    }

    private fun performWithdraw() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The process-killed check runs both on the main thread and again after the switch to
            // IO, so a kill during the dispatch still skips the request.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                showLoading()
                val result = withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext null
                    return@withContext try {
                        // Keys are joined as key=value pairs in alphabetical order and the joined
                        // string is signed; the transfer path builds the identical string.
                        val sig = "amount=$amount&appid=YOUR_BEEPAY_APP_ID&chain=$chain&receiver=$receiver&sender=${LoginRepository.uid}&timestamp=$timestamp&token=$token"
                        val signedSig = SettingRepository.generateBpSig(sig)
                        WalletManager.TransactionService.withdraw(
                            amount = amount,
                            chain = chain,
                            receiver = receiver,
                            sender = LoginRepository.uid,
                            timestamp = timestamp,
                            token = token,
                            sig = signedSig
                        )
                    } catch (e: Exception) {
                        // Any failure in signing or the request becomes a null result, so the code
                        // below still runs.
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                        null
                    }
                }
                
                // The input is restored and the sheet dismissed whatever the outcome; listeners
                // get a null result when the call failed or was skipped.
                resetPinInput()
                dismissAllowingStateLoss()
                LiveEventBus.get("event_beepay_withdraw_success", BpWithdrawResult::class.java)
                    .postDelay(result, 0)
            } catch (e: Exception) {
                // Catches failures in the UI steps themselves, such as dismissing after the
                // fragment state changed.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun performTransfer() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    // If the process was killed, transDetail keeps whatever value it already held,
                    // and the seqid check below decides what happens next.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        val sig = "amount=$amount&appid=YOUR_BEEPAY_APP_ID&chain=$chain&receiver=$receiver&sender=${LoginRepository.uid}&timestamp=$timestamp&token=$token"
                        val signedSig = SettingRepository.generateBpSig(sig)
                        // A failed transfer call gives a null result, which still produces a
                        // BpTransDetail whose seqid and uid are null.
                        val result = runCatching {
                            WalletManager.TransactionService.transfer(
                                amount = amount,
                                chain = chain,
                                receiver = receiver,
                                sender = LoginRepository.uid,
                                timestamp = timestamp,
                                token = token,
                                sig = signedSig
                            )
                        }.getOrNull()

                        transDetail = BpTransDetail(
                            chain = chain,
                            seqid = result?.seqid,
                            uid = result?.uid,
                            token = token,
                            amount = amount
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                
                resetPinInput()
                // A missing or empty seqid counts as failure: an empty BpTransDetail is posted and
                // the sheet closes without the result view.
                if(transDetail?.seqid.isNullOrEmpty()){
                    LiveEventBus.get("event_beepay_withdraw_transfer_success", BpTransDetail::class.java)
                        .postDelay(BpTransDetail(), 0)
                    dismissAllowingStateLoss()
                    return@launch
                }
                // Switch to success view
                pinContainer?.setVisibleIf(false)
                resultContainer?.setVisibleIf(true)

                // Drops trailing zeros without scientific notation, so "10.500" shows as "10.5"
                // and "100" stays "100"; text that is not a number is shown unchanged.
                amountResult?.text = runCatching {
                    BigDecimal(amount).stripTrailingZeros().toPlainString() + " " + category.name
                }.getOrElse { "$amount ${category.name}" }
                // transDetail is non-null here because a null value fails the seqid check above
                // and returns early.
                transactionIdView?.text = "${getString(StringResourceIds.TRANSACTION_ID)}\n${transDetail!!.uid}"
                // The title is filled in stages, starting with an empty name and overwritten as
                // better names are found.
                resultTitle?.text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), "")
                val contact = ConnectionRepository.fetchContactByUid(peerUid)
                if (contact.getContactDisplayName().isNotEmpty()) {
                    resultTitle?.text = String.format(
                        getString(StringResourceIds.PAY_TO_SOMEONE),
                        contact.getContactDisplayName()
                    )
                }
                // For a peer who is not a contact, the uid is used when no display name exists and
                // the profile lookup is skipped.
                if (!RelationUtils.isContact(contact?.relationship)) {
                    if (contact.getContactDisplayName().isEmpty()) {
                        resultTitle?.text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), peerUid)
                    }
                    return@launch
                }
                // Assigned inside the IO block and read back on the main thread after withContext
                // returns.
                var payload: BpReqProfilePayload? = null
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        payload = WalletManager.UserService.getProfile2(peerUid)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }

                // A profile name, when present, replaces any contact display name set above.
                if (!payload?.name.isNullOrEmpty()) {
                    resultTitle?.text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), payload?.name)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    override fun onDetach() {
        // Posts the stored detail only if the result view was reached, so the failure path, which
        // already posted an empty detail, does not post again here.
        if (resultContainer?.isVisible() == true && transDetail != null) {
            LiveEventBus.get("event_beepay_withdraw_transfer_success", BpTransDetail::class.java)
                .postDelay(transDetail, 0)
        }
        super.onDetach()
    }

    /**
     * Opens the PIN verify screen from this fragment's context and closes the sheet so it does not
     * stay open behind that screen.
     */
    private fun navigateToPinVerify() {
        val context = requireContext()
        val intent = Intent(context, BpPinVerifyActivity::class.java)
        context.startActivity(intent)
        dismissAllowingStateLoss()
    }
}
