/*
 * Collects a destination and an amount and sends funds in one of two modes: an on-chain withdrawal
 * to a chain address, or a transfer to another user's Bee ID. onCreate reads the category and mode
 * from the launching Intent, then sets the screen's texts, click handlers and event observers.
 * Each address edit runs validateAddressInput and each amount runs setAmountText; they keep
 * addressValid and amountValid, and submit needs both. submit opens the PIN dialog. Results come
 * back as observed events: a withdrawal swaps the input group for a result group, and a transfer
 * opens BeepayActivity and finishes this screen.
 */
package com.jalberio.im.component.beepay.withdraw

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import background.drawable.DrawableCreator

import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.beepay.dialog.BpTransferDialog
import com.jalberio.im.component.beepay.dialog.BpWithDrawPinDialog
import com.jalberio.im.component.beepay.main.BeepayActivity
import com.jalberio.im.component.commonui.dialog.BpWithdrawPromptDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.qr.BeepayScanActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.KeyboardPopupWindow
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.getCachedUserByAddress
import com.jalberio.im.component.utils.extension.getCategoryName
import com.jalberio.im.component.utils.extension.getMinimumAmountText
import com.jalberio.im.component.utils.extension.isAmountLessThan
import com.jalberio.im.component.utils.extension.isBeepayAddress
import com.jalberio.im.component.utils.extension.isBeepayPaymentUri
import com.jalberio.im.component.utils.extension.isBelowMinimumAmount
import com.jalberio.im.component.utils.extension.isBitcoinAddress
import com.jalberio.im.component.utils.extension.isBitcoinUri
import com.jalberio.im.component.utils.extension.isBtcAddressPattern
import com.jalberio.im.component.utils.extension.isEthereumAddress
import com.jalberio.im.component.utils.extension.isEthereumUri
import com.jalberio.im.component.utils.extension.isValidAddress
import com.jalberio.im.component.utils.extension.parseAddressAndAmount
import com.jalberio.im.component.utils.extension.toCategoryKey
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.getCachedFont
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.runAsync
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogSafely
import com.jalberio.im.component.utils.extension.getFm
import com.jalberio.im.component.utils.extension.showErrorToast
import com.jalberio.im.component.utils.extension.showErrorToastRes
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.R
import com.jalberio.wallet.model.BpEstiFee
import com.jalberio.wallet.model.BpTransDetail
import com.jalberio.im.component.beepay.withdraw.updateBalance as updateBalanceBody
import com.jalberio.wallet.model.BpWithdrawResult

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.LoginRepository

import app.binding.ActivityBpWithdrawBinding
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class BpWithdrawActivity : BaseActivity() {

    lateinit var binding: ActivityBpWithdrawBinding
    var category: BeepayCategory = BeepayCategory.BTC
        private set
    /**
     * The two mode values match the "intent_from" extra, which startWithdraw writes as 0 and
     * startTransfer writes as 1. readIntentExtras copies that extra into mode unchecked, so any
     * other integer counts as neither mode.
     */
    private val fromWithdraw = 0
    val fromTransfer = 1
    var mode = fromWithdraw
        private set
    /**
     * Written only by validateAddressInput. submit needs this and amountValid both to be true.
     */
    private var addressValid = false
    var amountValid = false
        private set
    private val amountInputBinder = AmountInputBinder(this)
    var walletAddress = ""
    var walletAmount = ""
    /**
     * Stays null until a balance is stored. updateTotalWithoutFee reads null as "0", so any
     * positive amount then shows a total of "-".
     */
    var availableBalance: String? = null
    var addressChecked = false
    /** A Bee address is being looked up remotely (checkAddressInRemoteWithdrawIo). */
    var isCheckingRemoteAddr = false
    /** The entered address turned out to be the user's own. */
    var onInputAddressOwnEvent = false
    /** Whether focus changes may restyle a filled amount field. */
    var isAmountEditable = true
    /** The user's own deposit address for the current category. */
    var depositAddress = ""
    var records: List<*>? = null
    private var internalTransfer = false
    private var checkedUid = ""

    companion object {

        /**
         * Opens this screen in transfer mode. The category goes in as its ordinal under the enum's
         * class name. An amount is stored only when it is above zero, as a plain string:
         * BigDecimal("1E+3") becomes "1000". A zero or negative amount leaves the extra out, so
         * readIntentExtras reads "".
         */
        fun startTransfer(
            context: Context, category: BeepayCategory,
            address: String = "",
            money: BigDecimal = BigDecimal.ZERO,
        ) {
            val intent = Intent(context, BpWithdrawActivity::class.java)
            intent.putExtra(BeepayCategory::class.java.name, category.ordinal)
            intent.putExtra("intent_wallet_address", address)
            intent.putExtra("intent_from", 1)
            if (money > BigDecimal.ZERO) {
                intent.putExtra("intent_wallet_amount", money.toPlainString())
            }
            context.startActivity(intent)
        }

        /**
         * Same as startTransfer, but "intent_from" is 0, so the screen opens in withdraw mode.
         */
        fun startWithdraw(
            context: Context, category: BeepayCategory,
            address: String = "",
            money: BigDecimal = BigDecimal.ZERO,
        ) {
            val intent = Intent(context, BpWithdrawActivity::class.java)
            intent.putExtra(BeepayCategory::class.java.name, category.ordinal)
            intent.putExtra("intent_wallet_address", address)
            intent.putExtra("intent_from", 0)
            if (money > BigDecimal.ZERO) {
                intent.putExtra("intent_wallet_amount", money.toPlainString())
            }
            context.startActivity(intent)
        }

    }

    /**
     * runAsync runs first, then loadFirstSight runs in a Main-dispatcher coroutine on
     * lifecycleScope, so it is cancelled once the activity is destroyed.
     */
    fun initFirstSight() {
        runAsync({
            lifecycleScope.launch(Dispatchers.Main) {
                loadFirstSight()
            }
        })
    }

    /**
     * Each observer uses this activity as its lifecycle owner and is keyed by an event name
     * string. The value of the finish event is ignored; any post to it simply goes back.
     */
    private fun initEvent() {
        fun handleBackEvent(value: Boolean?) {
            onBackPressed()
        }
        observeEvent(
            this, "event_beepay_transaction_complete_and_finish_withdraw",
            Boolean::class.java, Observer(::handleBackEvent)
        )

        observeEvent(
            this, "event_beepay_transaction_result", BpTransDetail::class.java,
            Observer(::onTransactionResult)
        )

        observeEvent(
            this, "event_beepay_withdraw_success", BpWithdrawResult::class.java,
            Observer(::onWithdrawSuccess)
        )

        observeEvent(
            this, "event_beepay_withdraw_transfer_success", BpTransDetail::class.java,
            Observer(::onTransferSuccess)
        )

        observeEvent(
            this, "event_beepay_address_scanning_success", String::class.java,
            Observer(::onAddressScanned)
        )

        observeEvent(
            this, "event_navi_to_beepay_transfer", String::class.java,
            Observer(::onNavigateToTransfer)
        )

    }

    /**
     * Call this only after readIntentExtras, because every branch here reads mode and category.
     * refreshEstimate() with no fees shows "-" for the total, and for the fee too in withdraw
     * mode. In transfer mode the fee already reads FREE.
     */
    private fun initView() {

        amountInputBinder.bindAmountInput()
        binding.title.setText(getString(if (mode == fromWithdraw) StringResourceIds.WITHDRAW else StringResourceIds.TRANSFER))
        binding.withdraw.setText(getString(if (mode == fromWithdraw) StringResourceIds.WITHDRAW else StringResourceIds.CONFIRM))
        binding.estiTitle.setText(if (mode == fromWithdraw) getString(StringResourceIds.NETWORK_FEE) else getString(StringResourceIds.NETWORK_FEE) + " (${getString(StringResourceIds.TRANSFER)})")
        refreshEstimate()

        // No reference to the popup is kept. Its two callbacks are the only way keyboard
        // visibility reaches this screen.
        KeyboardPopupWindow(this)
            .setKeyboardListeners({
                onKeyboardShown()
            }, {
                onKeyboardHidden()
            })

        binding.editAddress.addTextChangeListener {
            onAddressTextChanged(it)
        }
        binding.editAddress.setOnFocusChangeListener { v, hasFocus ->
            onAddressFocusChanged(v, hasFocus)
        }

        // BTC gets the Bitcoin texts and icon. ETH, USDC and USDT each get their own texts and
        // icon as well.
        when (category) {
            BeepayCategory.BTC -> {
                binding.header.setImageRes(DrawableIds.ic_beepay_btc)
                binding.addressTitle.setText(getString(StringResourceIds.ENTER_BTC_ADDRESS))
                binding.editCategory.setText(getString(StringResourceIds.BTC))
                binding.bottomWarningDesc.setText(getString(StringResourceIds.WITHDRAW_BTC_REMIND))
            }

            BeepayCategory.ETH -> {
                binding.header.setImageRes(DrawableIds.ic_beepay_eth)
                binding.addressTitle.setText(getString(StringResourceIds.ENTER_ETH_ADDRESS))
                binding.editCategory.setText(getString(StringResourceIds.ETH))
                binding.bottomWarningDesc.setText(getString(StringResourceIds.WITHDRAW_ETH_REMIND))
            }

            BeepayCategory.USDC -> {
                binding.header.setImageRes(DrawableIds.ic_beepay_usdc)
                binding.addressTitle.setText(getString(StringResourceIds.ENTER_USDC_ADDRESS))
                binding.editCategory.setText(getString(StringResourceIds.USDC))
                binding.bottomWarningDesc.setText(getString(StringResourceIds.WITHDRAW_USDC_REMIND))
            }

            BeepayCategory.USDT -> {
                binding.header.setImageRes(DrawableIds.ic_beepay_usdt)
                binding.addressTitle.setText(getString(StringResourceIds.ENTER_USDT_ADDRESS))
                binding.editCategory.setText(getString(StringResourceIds.USDT))
                binding.bottomWarningDesc.setText(getString(StringResourceIds.WITHDRAW_USDT_REMIND))
            }
        }

        // This must come after the category switch. It overwrites the address title set there with
        // the Bee ID title and hint, and shows the transfer prompt in place of the withdraw one.
        if (mode == fromTransfer) {
            binding.addressTitle.setText(getString(StringResourceIds.ENTER_BEEID))
            binding.editAddress.setHint(StringResourceIds.ENTER_BEEID)
            setVisibleIf(binding.addressInfo, true)
            setVisibleIf(binding.withdrawPrompt, false)
            setVisibleIf(binding.transferPrompt, true)
            binding.addressInfo.setThrottledClick {
                showBeeIdPrompt()
            }
        }

    }

    /**
     * The category is passed along so the scanner knows which chain it is for. Scanned text is
     * handled by onAddressScanned when the scanning-success event arrives.
     */
    private fun openScanner() {
        BeepayScanActivity.launch(this, category)
    }

    private fun onKeyboardShown() {
        Logger.info("keyboard show")
    }

    /**
     * Acts only when the amount field is focused, the address field is not, and the amount is
     * non-empty. It then refreshes and drops focus. An empty amount field keeps its focus.
     */
    private fun onKeyboardHidden() {
        Logger.info("keyboard hide")
        if (binding.editAmount.hasFocus() && !binding.editAddress.hasFocus()) {
            if (binding.editAmount.text.isNotEmpty()) {
                refresh()
                binding.editAmount.clearFocus()
            }
        }
    }

    private fun onAddressTextChanged(text: String) {
        validateAddressInput(text)
    }

    /**
     * Leaves isSelected alone while a non-empty address is invalid. That keeps the error stroke
     * that validateAddressInput applied, instead of the focus highlight.
     */
    private fun onAddressFocusChanged(v: View?, hasFocus: Boolean) {
        if (!addressValid && binding.editAddress.text.isNotEmpty()) {
            return
        }
        binding.addressContainer.isSelected = hasFocus
    }

    /**
     * The content view and window settings are applied after show(), once the dialog's window
     * exists. The transparent background lets the inflated layout draw its own shape, and the
     * width is fixed at 320dp.
     */
    private fun showBeeIdPrompt() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(true)
        val dialog = alertDialog.create()
        dialog.show()
        val window = dialog.window
        val promptView = LayoutInflater.from(this)
            .inflate(LayoutRes2.dialog_bp_deposit_prompt, null)
        val desc = promptView.findViewById<TextView>(ResourceIds.desc)
        desc.text = getString(StringResourceIds.MY_BEEID_NOTICE)
        dialog.setContentView(promptView)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            setLayout(dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * -1 means the category extra was missing, and BTC is used. Any other value is taken as an
     * ordinal into values(); one outside the enum's range throws. Missing address or amount
     * strings become "".
     */
    private fun readIntentExtras() {
        category = intent.getIntExtra(BeepayCategory::class.java.name, -1).takeIf { it != -1 }
            ?.let { BeepayCategory.values()[it] }
            ?: BeepayCategory.BTC
        mode = intent.getIntExtra("intent_from", fromWithdraw)
        walletAddress = intent.getStringExtra("intent_wallet_address") ?: ""
        walletAmount = intent.getStringExtra("intent_wallet_amount") ?: ""
    }

    /**
     * The order matters: extras are read before initView and the listeners are bound, and the
     * first-sight load starts last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBpWithdrawBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readIntentExtras()
        initView()
        bindClickListeners()
        initEvent()
        initFirstSight()
    }

    /**
     * Recomputes the submit highlight and the estimate each time the screen comes back, e.g. after
     * the scanner or the PIN dialog.
     */
    override fun onResume() {
        super.onResume()
        updateSubmitState()
        refresh()
    }

    /**
     * The submit button uses a plain click listener, not a throttled one. Repeated taps are only
     * stopped by the checks in submit.
     */
    private fun bindClickListeners() {
        binding.back.setThrottledClick { onBackClick() }
        binding.withdraw.setOnClickListener { onSubmitClick(it) }
        binding.backWallet.setThrottledClick { triggerBackClick() }
        binding.max.setThrottledClick { onMaxClick() }
        binding.scan.setThrottledClick { openScanner() }
    }

    private fun onMaxClick() {
        if (mode == fromWithdraw) {
            performMaxWithdraw()
        } else {
            performMaxTransfer()
        }
    }

    override fun setStatusBar() {
        ImmersionBar.with(this, false).apply {
            statusBarDarkFont(!ThemeUtils.isDarkMode())
            navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
            init()
        }
    }

    /**
     * Routes the result screen's back-to-wallet button through the back button's own click
     * handler.
     */
    private fun triggerBackClick() {
        binding.back.performClick()
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onSubmitClick(view: View) {
        submit()
    }

    /**
     * The button's selected state is only visual, so this check is what stops an incomplete form.
     * Once both flags hold, the PIN dialog opens through runAsync.
     */
    fun submit() {
        if (!amountValid || !addressValid) {
            return
        }
        runAsync({
            openPinDialog()
        })
    }

    /**
     * Returns early once the input group is hidden, which onWithdrawSuccess does, and while a
     * loading indicator is up, e.g. during a max-amount query. Otherwise refreshWithdraw runs in a
     * Main coroutine on lifecycleScope.
     */
    fun refresh() {
        if (!binding.groupInput.isVisible()) {
            return
        }

        if (isLoading()) {
            return
        }

        runAsync({
            lifecycleScope.launch(Dispatchers.Main) {
                refreshWithdraw()
            }
        })

    }

    /**
     * Empty text marks the address invalid. The error line is then handled as it is for valid
     * input, the plain stroke comes back, and the regular font returns. Non-empty text switches to
     * the monospace font first. In withdraw mode BTC is checked with isBitcoinAddress, while ETH,
     * USDC and USDT all use the Ethereum check. In transfer mode the current user's own ID is
     * rejected.
     */
    fun validateAddressInput(text: String) {
        if (text.isEmpty()) {
            addressValid = false
            setInvisibleOrVisible(binding.addressError, true)
            binding.addressContainer.background = ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw)
            binding.addressContainer.isSelected = binding.editAddress.hasFocus()
            binding.editAddress.typeface = getCachedFont(R.font.manrope_regular)
            updateSubmitState()
            return
        }

        binding.editAddress.typeface = getCachedFont(R.font.menlo_regular)
        addressValid = if (mode == fromWithdraw) {
            when (category) {
                BeepayCategory.BTC -> {
                    isBitcoinAddress(text)
                }

                BeepayCategory.ETH -> {
                    isEthereumAddress(text)
                }

                BeepayCategory.USDC -> {
                    isEthereumAddress(text)
                }

                BeepayCategory.USDT -> {
                    isEthereumAddress(text)
                }
            }
        } else {
            // In transfer mode the field holds a Bee ID (a uid) rather than a chain address. It is
            // valid only if it has the uid form and does not belong to the current user.
            !RelationUtils.isCurrentUser(text) && text.isValidAddress()
        }

        // This stroke drawable is used only when the address is invalid. Valid input keeps the
        // standard shape.
        val bg = DrawableCreator.Builder().setCornersRadius(16.dpToPxFloat())
            .setStrokeColor(ThemeUtils.getColor(ColorIds.bp_transfer_dialog_edit_container_checked_color))
            .setStrokeWidth(1.dpToPxFloat())
            .build()

        binding.addressContainer.background = if (addressValid) ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw) else bg
        binding.addressContainer.isSelected = addressValid
        updateSubmitState()

        setInvisibleOrVisible(binding.addressError, addressValid || binding.editAddress.text.isEmpty())
        // The error text is set even when the error line is hidden. A transfer to one's own uid,
        // checked against LoginRepository.uid, gets its own message. Any other mode value falls
        // back to the invalid-address text.
        binding.addressErrorText.text = if (mode == fromWithdraw) {
            getString(StringResourceIds.INVALID_ADDRESS)
        } else if (mode == fromTransfer && binding.editAddress.text.toString() == LoginRepository.uid) {
            getString(StringResourceIds.TRANSFER_OWN_BEEID_PROMPT)
        } else if (mode == fromTransfer) {
            getString(StringResourceIds.INVALID_BEEID)
        } else {
            getString(StringResourceIds.INVALID_ADDRESS)
        }

        // Only in withdraw mode, and only for a valid address that also matches the Bee BTC
        // pattern or a Bee address, is a remote lookup started. E.g. a valid ETH address that
        // isBeepayAddress accepts triggers checkAddressInRemoteWithdraw.
        if (mode == fromWithdraw) {
            if (addressValid && (isBtcAddressPattern(binding.editAddress.text.toString()) || isBeepayAddress(binding.editAddress.text.toString()))) {
                checkAddressInRemoteWithdraw()
            }
            return
        }

    }

    /**
     * The caret goes to the end of the new text. Empty text restores the 14sp hint style, hides
     * the error and clears amountValid. Non-empty text is valid only if it is within the balance
     * and not below the minimum. Transfer mode allows an amount equal to the balance and uses the
     * strict minimum check. When both checks fail, the minimum message wins over the
     * insufficient-funds one. The field is returned so callers can chain on it.
     */
    fun setAmountText(money: String): EditText {
        binding.editAmount.apply {
            setText(money)
            setSelection(binding.editAmount.text.length)
            if (money.isEmpty()) {
                setTextColor(ThemeUtils.getColor(ColorIds.primary_edit_text_hint_color))
                typeface = getCachedFont(R.font.manrope_regular)
                textSize = 14f
                setInvisibleOrVisible(binding.amountError, true)

                binding.editContainer.background = ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw)
                binding.editContainer.isSelected = binding.editAmount.hasFocus()

                amountValid = false
                updateSubmitState()
            } else {
                setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                typeface = getCachedFont(R.font.manrope_extrabold)
                textSize = 24f

                val ok = isAmountLessThan(money, availableBalance.toString(), inclusive = (mode == fromTransfer))
                val less = isBelowMinimumAmount(category, money, strict = (mode == fromTransfer))
                binding.amountErrorText.text = if (less) {
                    getMinimumAmountText(category, (mode == fromTransfer))
                } else {
                    getString(StringResourceIds.INSUFFICIENT)
                }
                setInvisibleOrVisible(binding.amountError, ok && !less)

                val bg = DrawableCreator.Builder().setCornersRadius(16.dpToPxFloat())
                    .setStrokeColor(ThemeUtils.getColor(ColorIds.bp_transfer_dialog_edit_container_checked_color))
                    .setStrokeWidth(1.dpToPxFloat())
                    .build()

                binding.editContainer.background = if (ok && !less) ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw) else bg
                binding.editContainer.isSelected = ok && !less

                amountValid = ok && !less
                updateSubmitState()
            }
        }
        return binding.editAmount
    }

    /**
     * Sets only the selected (highlighted) state. The button stays clickable either way.
     */
    fun updateSubmitState() {
        binding.withdraw.isSelected = addressValid && amountValid
    }

    /**
     * Holds the most recent remote address lookup. Each new check cancels it first, even when the
     * new check then returns early.
     */
    private var addressCheckJob: Job? = null

    /**
     * Returns without a lookup if the address is empty, or if a prompt, alert or transfer dialog
     * (each found by its class's simple name as tag) is resumed. A BTC screen ignores Bee ETH
     * addresses, and an ETH screen ignores Bee BTC ones; USDC and USDT screens are not filtered
     * this way. The lookup itself runs on Dispatchers.IO.
     */
    fun checkAddressInRemoteWithdraw() {
        addressCheckJob?.cancel()
        val address = binding.editAddress.text.toString()
        Logger.debug("address check [$address]")

        if (address.isEmpty()) {
            return
        }

        val addressPrompt = getFm().findFragmentByTag(BpWithdrawPromptDialog::class.java.simpleName)
        if (addressPrompt != null && addressPrompt.isResumed) {
            Logger.debug("address check internal prompt dialog is visible[${addressPrompt.isResumed}]")
            return
        }

        val selfDialog = getFm().findFragmentByTag(WmAlertDialog::class.java.simpleName)
        if (selfDialog != null && selfDialog.isResumed) {
            Logger.debug("address check internal self alert dialog is visible[${selfDialog.isResumed}]")
            return
        }

        val transferDialog = getFm().findFragmentByTag(BpTransferDialog::class.java.simpleName)
        if (transferDialog != null && transferDialog.isResumed) {
            Logger.debug("address check internal transfer dialog is visible[${transferDialog.isResumed}]")
            return
        }

        val isBeeBtcAddress = isBtcAddressPattern(address)
        val isBeeEthAddress =  isBeepayAddress(address)
        Logger.debug("address check is Bee Btc?[$isBeeBtcAddress]")
        Logger.debug("address check is Bee Eth?[$isBeeEthAddress]")

        if (isBeeBtcAddress || isBeeEthAddress) {

            if ((category == BeepayCategory.BTC) && isBeeEthAddress) {
                return
            }

            if ((category == BeepayCategory.ETH) && isBeeBtcAddress) {
                return
            }

            addressCheckJob = lifecycleScope.launch(Dispatchers.IO) {
                checkAddressInRemoteWithdrawIo(address)
            }.apply {
                start()
            }
        }
    }

    /**
     * The top-level updateBalance is imported under another name. Inside this class a bare
     * updateBalance() call would resolve to this member and call itself.
     */
    suspend fun updateBalance() = withContext(Dispatchers.IO) {
        updateBalanceBody()
    }

    /**
     * The loading indicator goes up first, which makes refresh() return early until it is
     * dismissed. The max-amount query then runs on IO, with this activity and its binding.
     */
    fun performMaxTransfer() {
        runAsync({
            showLoading(10000)
            lifecycleScope.launch(Dispatchers.IO) {
                performMaxTransferIo(this@BpWithdrawActivity, binding)
            }
        })
    }

    fun performMaxWithdraw() {
        runAsync({
            showLoading(10000)
            lifecycleScope.launch(Dispatchers.IO) {
                performMaxWithdrawIo(this@BpWithdrawActivity, binding)
            }
        })
    }

    /**
     * Posts to the UI thread, so IO coroutines may call it. Both branches pass the same fees value
     * to the two updaters.
     */
    fun refreshEstimate(fees: BpEstiFee? = null) {
        with(binding) {
            runOnUiThread {
                if (fees == null) {
                    updateNetworkFee(null)
                    updateTotal(null)
                } else {
                    updateNetworkFee(fees)
                    updateTotal(fees)
                }
            }
        }
    }

    /**
     * Transfers always show FREE. For withdrawals the fee is shown as its total and the category
     * name, e.g. "0.0001 BTC", or "-" when there are no fees.
     */
    fun updateNetworkFee(fees: BpEstiFee?) {
        binding.networkFee.text = if (mode == fromTransfer) {
            getString(StringResourceIds.FREE)
        } else {
            fees?.let { "${it.total} ${category.name}" } ?: "-"
        }
    }

    /**
     * Transfers show the entered amount alone; withdrawals show amount plus fee total. E.g. "0.50"
     * plus "0.0001" gives "0.5001 ETH", and a transfer of "1.200" shows "1.2 BTC". An unparseable
     * amount, or a null fee total in withdraw mode, falls back to "0 <category>".
     */
    fun updateTotal(fees: BpEstiFee?) {
        binding.total.text = if (mode == fromTransfer) {
            if (fees != null) {
                runCatching {
                    "${binding.editAmount.text.toString().toBigDecimal().stripTrailingZeros().toPlainString()} ${category.name}"
                }.getOrDefault("0 " + category.name)
            } else {
                "-"
            }
        } else {
            if (fees != null) {
                runCatching {
                    "${binding.editAmount.text.toString().toBigDecimal().add(fees.total!!.toBigDecimal()).stripTrailingZeros().toPlainString()} ${category.name}"
                }.getOrDefault("0 " + category.name)
            } else {
                "-"
            }
        }
    }

    /**
     * Shows "-" for an empty amount, one ending in ".", or one above the balance. E.g. "3" against
     * a balance of "2", or "1.", both give "-". The final total is read from the amount field, not
     * from the amount parameter.
     */
    fun updateTotalWithoutFee(amount: String) {
        binding.networkFee.text = getString(StringResourceIds.FREE)
        try {
            if (amount.isEmpty() || amount.endsWith(".") || amount.toBigDecimal() > (availableBalance?:"0").toBigDecimal()) {
                binding.total.text = "-"
                return
            }
        } catch (e: Throwable) {
            // an amount that cannot be parsed still falls through to the total below
        }
        binding.total.text = runCatching {
            "${binding.editAmount.text.toString().toBigDecimal().stripTrailingZeros().toPlainString()} ${category.name}"
        }.getOrDefault("0 " + category.name)
    }

    /**
     * Runs the withdrawal estimate update on Dispatchers.IO for this activity.
     */
    suspend fun updateUiWithdraw(amount: String) = withContext(Dispatchers.IO) {
        updateUiWithdrawEstimate(this@BpWithdrawActivity, amount)
    }

    /**
     * The current system time from SettingRepository goes into the dialog as a string, together
     * with the amount and address exactly as typed.
     */
    private fun openPinDialog() {
        val categoryName = getCategoryName(category)
        val keyboardDialogCategory = toCategoryKey(category)
        // Both branches open the same PIN dialog. A transfer also sets isTransfer and passes the
        // entered Bee ID again as peerUid.
        if (mode == fromWithdraw) {
            BpWithDrawPinDialog(
                category,
                binding.editAmount.text.toString(),
                keyboardDialogCategory, binding.editAddress.text.toString(),
                SettingRepository.getSystemCurrentTime().toString(),
                categoryName).showDialogSafely(getFm())
        } else {
            BpWithDrawPinDialog(
                category,
                binding.editAmount.text.toString(),
                keyboardDialogCategory, binding.editAddress.text.toString(),
                SettingRepository.getSystemCurrentTime().toString(),
                categoryName,
                isTransfer = true,
                peerUid = binding.editAddress.text.toString()).showDialogSafely(getFm())
        }
    }

    /**
     * Reopens this screen in transfer mode with the address mapped through getCachedUserByAddress.
     * An amount that will not parse becomes zero, which startTransfer then leaves out. This
     * instance finishes afterwards.
     */
    private fun transferAndFinish() {
        startTransfer(this@BpWithdrawActivity,
            category,
            binding.editAddress.text.toString().run { getCachedUserByAddress(this) },
            runCatching { binding.editAmount.text.toString().toBigDecimal() }.getOrNull() ?: BigDecimal.ZERO)
        finish()
    }

    /**
     * Ignored in withdraw mode. A result missing either uid or seqid shows a generic error and
     * stays on this screen. The follow-up send runs in the application scope, so it is not
     * cancelled when this activity finishes right after.
     */
    private fun onTransferSuccess(it: BpTransDetail?) {
        if (mode == fromWithdraw) {
            return
        }
        if (it?.uid.isNullOrEmpty() || it?.seqid.isNullOrEmpty()) {
            showErrorToast()
            return
        }
        binding.editAddress.text.toString()
        binding.editAmount.text.toString()
        Intent(this@BpWithdrawActivity, BeepayActivity::class.java).also { startActivity(it) }
        WmApp.appScope.launch(Dispatchers.IO) {
            sendTransInfoIfJoined(it)
        }
        finishAfterTransition()
    }

    /**
     * A missing seqid shows an error, but the method carries on. The screen stays only while the
     * transfer dialog is resumed; otherwise it goes back.
     */
    private fun onTransactionResult(it: BpTransDetail?) {
        if (it?.seqid.isNullOrEmpty()) {
            showErrorToast()
        }
        val transferDialog = getFm().findFragmentByTag(BpTransferDialog::class.java.simpleName)
        if (transferDialog != null && transferDialog.isResumed) {
            Logger.debug("address check internal transfer dialog is visible[${transferDialog.isResumed}]")
            return
        }
        onBackPressed()
    }

    /**
     * A result code of 340020 gets its own failure message. Any other result without a hash gets
     * the generic error. Hiding the input group also makes later refresh() calls return early.
     */
    private fun onWithdrawSuccess(it: BpWithdrawResult?) {
        if (it?.code != null && it.code == 340020) {
            showErrorToastRes(StringResourceIds.WITHDRAW_REQUEST_FALIED)
            return
        }
        if (it?.hash.isNullOrEmpty()) {
            showErrorToast()
            return
        }
        setVisibleIf(binding.groupInput, false)
        setVisibleIf(binding.groupResult, true)
        binding.transHash.text = it?.hash
        binding.transId.text = it?.uid
    }

    /**
     * Acts only in withdraw mode with a non-null payload. The payload's value is not used.
     */
    private fun onNavigateToTransfer(it: String?) {
        if (it == null || mode == fromTransfer) {
            return
        }
        runAsync({
            transferAndFinish()
        })
    }

    /**
     * A Bitcoin URI on a BTC screen, or an Ethereum URI on an ETH screen, only updates
     * walletAddress, and walletAmount too when the amount is positive; the address field is not
     * touched. Any other Bitcoin or Ethereum URI, e.g. an Ethereum URI on a USDC screen, and any
     * Bee payment URI, writes the parsed address into the field. Anything else is written as raw
     * text, and both then go through the same text-change path as typing.
     */
    private fun onAddressScanned(it: String?) {
        if (it != null) {
            val info = parseAddressAndAmount(it)
            if (isBitcoinUri(it) && category == BeepayCategory.BTC) {
                walletAddress = info.first
                if (info.second > BigDecimal.ZERO) {
                    walletAmount = info.second.toPlainString()
                }
                return
            } else if (isEthereumUri(it) && category == BeepayCategory.ETH) {
                walletAddress = info.first
                if (info.second > BigDecimal.ZERO) {
                    walletAmount = info.second.toPlainString()
                }
                return
            } else if (isBitcoinUri(it) || isEthereumUri(it)) {
                binding.editAddress.setText(info.first)
                return
            } else if (isBeepayPaymentUri(it)) {
                binding.editAddress.setText(info.first)
                return
            }
            binding.editAddress.setText(it)
        }
    }

}
