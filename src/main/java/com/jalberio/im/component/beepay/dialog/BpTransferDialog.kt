/*
 * Shows a bottom-sheet flow for sending an amount of one token to one contact, chosen by peerId
 * or, when peerId is negative, by greeting. initView binds four view groups: deposit, amount, PIN
 * and result. The amount keyboard's confirm calls submitAmount, which switches to the PIN screen
 * and starts biometric auth. A correct PIN or a successful biometric prompt calls succeed, which
 * runs performTransfer on IO and switches to the result screen. selectCategory is the single place
 * that changes the token: it restarts the balance load, saves the choice per user and repaints the
 * token-colored views. The category and the cached balances list are shared by the popup, the text
 * watcher, the theme event and onStart.
 */
package com.jalberio.im.component.beepay.dialog

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import background.drawable.DrawableCreator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.beepay.detail.BpDepositActivity
import com.jalberio.im.component.beepay.pin.BpPinVerifyActivity
import com.jalberio.im.component.beepay.view.CusKeyboardWindow
import com.jalberio.im.component.beepay.withdraw.BpWithdrawActivity
import com.jalberio.im.component.commonui.bottomsheet.CommonBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.commonui.edittext.SquarePinField
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.verifyPin
import com.jalberio.im.component.utils.extension.getConfirmationCount
import com.jalberio.im.component.utils.extension.getMinimumAmountText
import com.jalberio.im.component.utils.extension.isAmountAtMost
import com.jalberio.im.component.utils.extension.isBelowMinimumAmount
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.toCategoryKey
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isBiometricEnabled
import com.jalberio.im.component.utils.extension.isBiometricPromptShown
import com.jalberio.im.component.utils.extension.dp2px
import com.jalberio.im.component.utils.extension.goneIf
import com.jalberio.im.component.utils.extension.isViewVisible
import com.jalberio.im.component.utils.extension.loadAvatarByGreeting
import com.jalberio.im.component.utils.extension.loadAvatarById
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.onSingleClick
import com.jalberio.im.component.utils.extension.safeShow
import com.jalberio.im.component.utils.extension.setCategoryIcon
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showNetworkUnavailable
import com.jalberio.im.core.BaseActivity
import com.jalberio.wallet.model.BpBalance
import com.jalberio.wallet.model.BpTransDetail
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import unnamed.LoginRepository
import app.util.DecimalInputFilter
import app.wallet.api.WalletManager
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A peerId of zero or more takes precedence over greeting for the avatar, the name lookup and the
 * transfer receiver. A non-empty balances list is used as given on the first load, so no network
 * fetch is needed; a null or empty one is fetched.
 */
class BpTransferDialog(
    val peerId: Int = -1,
    val greeting: String = "",
    val singleOption: Boolean = false,
    private var peerName: String = "",
    category: BeepayCategory,
    private var balances: List<BpBalance>? = null
) : CommonBottomSheetDialog() {

    /**
     * Only selectCategory writes this. The popup row handlers read it before that write to decide
     * whether to clear the typed amount.
     */
    var category: BeepayCategory = category
        private set

    private var categoryContainer: View? = null
    private var categoryIcon: ImageView? = null
    private var categoryText: TextView? = null
    private var categoryArrow: ImageView? = null
    /**
     * Built once in initView from the starting category. Its row selection states are kept by its
     * own click handlers, not by selectCategory.
     */
    private var categoryPopup: PopupWindow? = null
    /**
     * Kept so selectCategory can swap the whole sheet's gradient background for each token.
     */
    private var rootView: View? = null


    // 顶部部分
    private var groupTransactionAmout: Group? = null
    /**
     * Together with groupTransactionAmout, these three groups are the flow's four screens.
     * submitAmount, succeed on success and resetPin each set all four visibilities, so one screen
     * replaces another instead of overlapping it.
     */
    private var depositGroup: Group? = null
    private var pinGroup: Group? = null
    private var resultGroup: Group? = null
    private var closeButton: View? = null


    // transaction amount部分
    private var balanceText: TextView? = null
    private var balanceHead: TextView? = null
    private var editContainer: View? = null
    /**
     * The text watcher hides this after every edit. validateAmount shows it only when the amount
     * fails the balance or minimum check.
     */
    private var amountErrorContainer: View? = null
    private var amountError: TextView? = null
    private var amountEdit: EditText? = null
    private var amountTransfer: TextView? = null
    /**
     * Visible only while succeed waits for performTransfer.
     */
    private var pinLoading: View? = null


    // pin
    private var pinDivider: View? = null


    // transaction result
    private var amountResult: TextView? = null
    /**
     * selectCategory recolors this for each token, and succeed fills it with the sequence id after
     * a successful transfer.
     */
    private var transactionIdText: TextView? = null


    // status
    private var availableBalance: String? = null
    /**
     * Stays null until succeed finishes, and stays null if the transfer failed.
     * dismissAllowingStateLoss checks it before posting the withdraw-finish event.
     */
    private var transDetail: BpTransDetail? = null


    /**
     * Order matters here. peerName must be resolved before the bind calls, because three titles
     * and the name view read it only once, at bind time. The views must be bound before
     * selectCategory recolors them. The popup must exist before the balance load writes its
     * labels.
     */
    override fun initView(): View {
        val view = layoutInflater.inflate(LayoutRes2.dialog_beepay_transfer, null)
        rootView = view


        // Keeps the system keyboard hidden; the amount field and the PIN field are fed by the
        // CusKeyboardWindow views in the layout instead.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // A name passed in wins. Otherwise it is looked up by peerId when non-negative, else by
        // greeting, and becomes an empty string if no contact matches.
        peerName = peerName.ifEmpty {
            if (this.peerId >= 0) {
                ConnectionRepository.fetchContactInfo(peerId)?.name
            } else {
                ConnectionRepository.fetchContactByGreeting(greeting)
                    ?.name
            } ?: ""
        }

        bindDepositView(view)
        bindViews(view)
        bindPinView(view)
        bindResultView(view)


        createCategoryPopup(category)

        // Starts the first balance load. With a null or empty balances argument, this triggers a
        // network fetch.
        selectCategory(category, balances)


        this.initListener()
        this.initEvent()

        return view
    }

    /**
     * A theme change re-applies the current category, so the themed drawables and colors are
     * fetched again. A biometric registration event re-enters requireBiometricAuth.
     */
    private fun initEvent() {
        this.observeEvent("event_theme_switched", Boolean::class.java) {
            onThemeSwitched(it)
        }

        this.observeEvent("event_biometric_registered", String::class.java) {
            onBiometricRegistered(it)
        }
    }

    private fun initListener() {
        closeButton?.onSingleClick {
            dismissDialog()
        }
    }

    /**
     * Links the amount screen. The filter, the text watcher and the custom keyboard all act on
     * amountEdit, so it must be looked up before any of them is attached.
     */
    private fun bindViews(view: View) {

        groupTransactionAmout = view.findViewById(ResourceIds.group_amount)
        categoryIcon = view.findViewById(ResourceIds.category_icon)
        categoryText = view.findViewById<TextView>(ResourceIds.category_text)
        categoryArrow = view.findViewById(ResourceIds.category_arrow)
        closeButton = view.findViewById(ResourceIds.close)

        // The avatar follows the same peerId-then-greeting rule as the name. With neither
        // available, the image is left as the layout sets it.
        view.findViewById<ImageView>(ResourceIds.avatar).apply {
            if (peerId >= 0) {
                loadAvatarById(peerId)
            } else if (greeting.isNotEmpty()) {
                loadAvatarByGreeting(greeting)
            }
        }

        view.findViewById<TextView>(ResourceIds.name).text = peerName

        categoryContainer = view.findViewById<View>(ResourceIds.category_container).apply {
            onSingleClick {
                onCategoryClick()
            }
        }

        balanceText = view.findViewById(ResourceIds.balance)
        balanceHead = view.findViewById(ResourceIds.balance_head)
        amountErrorContainer = view.findViewById(ResourceIds.amount_error_container)
        amountError = view.findViewById(ResourceIds.amount_error)
        amountTransfer = view.findViewById(ResourceIds.amount_transfer)
        amountResult = view.findViewById(ResourceIds.amount_result)
        editContainer = view.findViewById(ResourceIds.edit_container)
        amountEdit = view.findViewById(ResourceIds.edit_amount)
        amountEdit?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onAmountFocusChange(v, hasFocus)
        }
        // DecimalInputFilter is applied as the input filter, while AmountTextWatcher trims
        // fraction digits per token after each change.
        amountEdit?.filters = arrayOf(DecimalInputFilter())
        amountEdit?.addTextChangedListener(AmountTextWatcher(amountEdit!!, this))


        // The trailing lambda runs confirmAmount, which is the only path into submitAmount and
        // therefore into the PIN step.
        view.findViewById<CusKeyboardWindow?>(ResourceIds.amount_keyboard)
            ?.setInputEditText(amountEdit, 2) {
                confirmAmount(this)
            }
    }

    /**
     * The deposit button opens the deposit activity with the category that is current at click
     * time, not the one at bind time.
     */
    private fun bindDepositView(view: View) {
        depositGroup = view.findViewById(ResourceIds.group_deposit)
        view.findViewById<TextView>(ResourceIds.deposit_title).apply {
            text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), peerName)
        }

        val depositButton = view.findViewById<View>(ResourceIds.deposit_button)
        depositButton.onSingleClick { openDeposit(this) }
    }

    /**
     * The back button clears the entered digits and returns to the amount screen. When the field
     * reports a full PIN, onPinComplete checks it.
     */
    private fun bindPinView(view: View) {
        pinGroup = view.findViewById<Group>(ResourceIds.group_pin)
        pinDivider = view.findViewById<View>(ResourceIds.pin_divider)
        view.findViewById<TextView>(ResourceIds.pin_title).apply {
            text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), peerName)
        }
        val squarePinField = view.findViewById<SquarePinField>(ResourceIds.pin)
        view.findViewById<View>(ResourceIds.pin_back).onSingleClick {
            resetPin(squarePinField)
        }
        pinLoading = view.findViewById<View>(ResourceIds.pin_loading)

        // Connects the PIN keyboard to the field and passes the completed PIN string on to
        // onPinComplete.
        view.findViewById<SquarePinField>(ResourceIds.pin)?.let { pinField ->
            view.findViewById<CusKeyboardWindow?>(ResourceIds.pin_keyboard)
                ?.setInputEditText(pinField, 0)
            pinField.afterComplete {
                onPinComplete(squarePinField, it)
            }
        }
    }

    private fun bindResultView(view: View) {
        resultGroup = view.findViewById<Group>(ResourceIds.group_result)
        transactionIdText = view.findViewById<TextView>(ResourceIds.transaction_id)
        view.findViewById<TextView>(ResourceIds.result_title).apply {
            text = String.format(getString(StringResourceIds.PAY_TO_SOMEONE), peerName)
        }
    }

    // popup相关功能
    private fun createCategoryPopup(category: BeepayCategory) {
        // Measures the content before it is attached, using UNSPECIFIED specs, so the popup can
        // take its natural width and height. applyBalanceLabels measures again after the label
        // text changes.
        val contentView = View.inflate(
            requireContext(),
            LayoutRes2.pop_bp_tranfer_options_pop,
            null
        )
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        categoryPopup = PopupWindow(
            contentView,
            contentView.measuredWidth, contentView.measuredHeight
        ).apply {
            // A non-null background drawable, combined with focusable and outside-touchable, lets
            // a tap outside the popup or the back key dismiss it.
            setBackgroundDrawable(BitmapDrawable())
            isFocusable = true
            isOutsideTouchable = true
        }

        val popBtcContainer =
            contentView.findViewById<View>(ResourceIds.pop_btc_container)
        val popEthContainer =
            contentView.findViewById<View>(ResourceIds.pop_eth_container)
        val popUsdcContainer =
            contentView.findViewById<View>(ResourceIds.pop_usdc_container)
        val popUsdtContainer =
            contentView.findViewById<View>(ResourceIds.pop_usdt_container)

        // The first selection mirrors the constructor category. After that, each row's click sets
        // all four flags, so exactly one row stays selected.
        popBtcContainer.isSelected = category == BeepayCategory.BTC
        popEthContainer.isSelected = category == BeepayCategory.ETH
        popUsdcContainer.isSelected = category == BeepayCategory.USDC
        popUsdtContainer.isSelected = category == BeepayCategory.USDT

        // The comparison must run before selectCategory overwrites category. Clearing the amount
        // only on an actual change keeps the typed value when the current row is tapped again; the
        // other three rows follow the same steps.
        popBtcContainer?.onSingleClick {
            if (this@BpTransferDialog.category != BeepayCategory.BTC) {
                amountEdit?.setText("")
            }
            popBtcContainer.isSelected = true
            popEthContainer.isSelected = false
            popUsdcContainer.isSelected = false
            popUsdtContainer.isSelected = false
            selectCategory(BeepayCategory.BTC, balances)
            categoryPopup?.dismiss()
        }
        popEthContainer?.onSingleClick {
            if (this@BpTransferDialog.category != BeepayCategory.ETH) {
                amountEdit?.setText("")
            }
            popBtcContainer.isSelected = false
            popEthContainer.isSelected = true
            popUsdcContainer.isSelected = false
            popUsdtContainer.isSelected = false
            selectCategory(BeepayCategory.ETH, balances)
            categoryPopup?.dismiss()
        }
        popUsdcContainer?.onSingleClick {
            if (this@BpTransferDialog.category != BeepayCategory.USDC) {
                amountEdit?.setText("")
            }
            popBtcContainer.isSelected = false
            popEthContainer.isSelected = false
            popUsdcContainer.isSelected = true
            popUsdtContainer.isSelected = false
            selectCategory(BeepayCategory.USDC, balances)
            categoryPopup?.dismiss()
        }

        popUsdtContainer?.onSingleClick {
            if (this@BpTransferDialog.category != BeepayCategory.USDT) {
                amountEdit?.setText("")
            }
            popBtcContainer.isSelected = false
            popEthContainer.isSelected = false
            popUsdcContainer.isSelected = false
            popUsdtContainer.isSelected = true
            selectCategory(BeepayCategory.USDT, balances)
            categoryPopup?.dismiss()
        }

    }

    /**
     * selectCategory's balance load hides the arrow when singleOption is set, so this check is
     * what keeps a single-token dialog from opening the popup.
     */
    private fun showCategoryPopup() {
        if (categoryArrow?.isViewVisible() == true) {
            categoryPopup?.showAsDropDown(categoryContainer)
        }
    }

    /**
     * Returns early when balances is null or the popup has no content. Otherwise it first sets all
     * four labels to a zero balance and then overwrites the label of each token found in the list,
     * so a token missing from the list keeps showing zero.
     */
    private fun applyBalanceLabels(balances: List<BpBalance>?) {
        balances ?: return
        val contentView = categoryPopup?.contentView ?: return
        contentView.findViewById<View>(ResourceIds.pop_btc_container)
        val btcAmount = contentView.findViewById<TextView>(ResourceIds.btc_amount)
        btcAmount.text = getString(StringResourceIds.BALANCE) + ": ${0}"
        contentView.findViewById<View>(ResourceIds.pop_eth_container)
        val ethAmount = contentView.findViewById<TextView>(ResourceIds.eth_amount)
        ethAmount.text = getString(StringResourceIds.BALANCE) + ": ${0}"
        contentView.findViewById<View>(ResourceIds.pop_usdc_container)
        val usdcAmount = contentView.findViewById<TextView>(ResourceIds.usdc_amount)
        usdcAmount.text = getString(StringResourceIds.BALANCE) + ": ${0}"
        contentView.findViewById<View>(ResourceIds.pop_usdt_container)
        val usdtAmount = contentView.findViewById<TextView>(ResourceIds.usdt_amount)
        usdtAmount.text = getString(StringResourceIds.BALANCE) + ": ${0}"
        // Each entry is mapped to a category by parseCategory. Its balance is then looked up again
        // by the lowercase category name, so the label shows the first entry whose token equals
        // that name.
        balances.forEach { bpBalance ->
            val category = parseCategory(bpBalance.token)
            val uCategory = category.name.lowercase()
            val balance = balances.firstOrNull {
                it.token == uCategory
            }?.balance
            when (category) {
                BeepayCategory.BTC -> {
                    btcAmount.text =
                        getString(StringResourceIds.BALANCE) + ": $balance"
                }

                BeepayCategory.ETH -> {
                    ethAmount.text =
                        getString(StringResourceIds.BALANCE) + ": $balance"
                }

                BeepayCategory.USDC -> {
                    usdcAmount.text =
                        getString(StringResourceIds.BALANCE) + ": $balance"
                }

                BeepayCategory.USDT -> {
                    usdtAmount.text =
                        getString(StringResourceIds.BALANCE) + ": $balance"
                }
            }
        }

        // Label lengths change the content's natural size, so the popup is measured and resized
        // here before it is next shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        categoryPopup?.height = contentView.measuredHeight
        categoryPopup?.width = contentView.measuredWidth
    }

    /**
     * Runs on the main dispatcher and moves to IO only for the fetch. The passed list is used when
     * non-empty; otherwise WalletManager is asked for the logged-in user's balances. Whatever
     * results, null included, replaces the cached balances. A failed fetch therefore leaves them
     * null, and the next selectCategory fetches again.
     */
    private fun updateBalanceByCategory(category: BeepayCategory, balances: List<BpBalance>? = null) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Skips all work once the process is flagged as killed. The IO block checks the flag
            // again before fetching.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                var balancesList = balances
                if (balancesList.isNullOrEmpty()) {
                    balancesList = withContext(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext null
                        }
                        try {
                            // runCatching turns a failing fetch into null, so the result below is
                            // either a list or null.
                            runCatching {
                                WalletManager.UserService
                                    .getBalances(LoginRepository.uid)
                            }.getOrNull()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                            null
                        }
                    }
                }
                this@BpTransferDialog.setBalances(balancesList)


                applyBalanceLabels(balancesList)

                // The lookup key is the lowercase enum name; for example, USDT becomes "usdt",
                // which must equal BpBalance.token exactly.
                val uCategory = category.name.lowercase()
                val balance = balancesList?.firstOrNull {
                    it.token == uCategory
                }?.balance
                // A missing token gives an empty string, and validateAmount compares the typed
                // amount against this value.
                availableBalance = balance ?: ""

                // singleOption hides the dropdown arrow, which also disables showCategoryPopup.
                if (singleOption) {
                    availableBalance?.length

                    categoryArrow?.setVisible(false)
                } else {
                    categoryArrow?.setVisible(true)
                }

                // If the amount screen is not showing, any stale error is hidden; if it is
                // showing, focus moves to the amount field.
                if (groupTransactionAmout?.isViewVisible() != true) {
                    amountErrorContainer?.goneIf(true)
                } else {
                    amountEdit?.requestFocus()
                }
                // Shows the token's balance followed by its label, or 0 when the list has no entry
                // for that token. For example, an entry with token "eth" whose balance prints as
                // 1.5 shows as 1.5 and the ETH label.
                balanceText?.text = when (category) {
                    BeepayCategory.BTC -> {
                        "${balancesList?.firstOrNull { it.token == "BTC".lowercase() }?.balance ?: 0} ${
                            getString(
                                StringResourceIds.BTC
                            )
                        }"
                    }

                    BeepayCategory.ETH -> {
                        "${balancesList?.firstOrNull { it.token == "ETH".lowercase() }?.balance ?: 0} ${
                            getString(
                                StringResourceIds.ETH
                            )
                        }"
                    }

                    BeepayCategory.USDC -> {
                        "${balancesList?.firstOrNull { it.token == "USDC".lowercase() }?.balance ?: 0} ${
                            getString(
                                StringResourceIds.USDC
                            )
                        }"
                    }

                    BeepayCategory.USDT -> {
                        "${balancesList?.firstOrNull { it.token == "USDT".lowercase() }?.balance ?: 0} ${
                            getString(
                                StringResourceIds.USDT
                            )
                        }"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Can also be called from outside the dialog. updateBalanceByCategory writes through it after
     * every load.
     */
    fun setBalances(balances: List<BpBalance>?) {
        this.balances = balances
    }

    // 显示为USDT或者BTC等，会切换背景
    private fun selectCategory(category: BeepayCategory, balances: List<BpBalance>?) {
        // The load is launched, not awaited. The repaint below therefore happens first, and the
        // balance text arrives later.
        updateBalanceByCategory(category, balances)

        categoryIcon?.setCategoryIcon(category)
        categoryText?.text = category.name
        // Saves the chosen token's lowercase name through putKv, under a key ending in the user
        // id, so each account keeps its own choice.
        val beepayTransferOptionsKey =
            "key_beepay_transfer_options" + LoginRepository.uid
        putKv(
            key = beepayTransferOptionsKey,
            value = category.name.lowercase()
        )

        // The new category goes to updateBalanceByCategory as a parameter, so setting the field
        // after launching the load does not change what is loaded.
        this.category = category

        // Each branch sets the same six views: the sheet gradient, the PIN divider, the
        // transaction id color, the edit container stroke and both balance texts. A new token
        // needs its own branch here and in getCategoryBackground.
        when (category) {
            BeepayCategory.BTC -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_btc_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.yellow_725947)
                transactionIdText?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
                editContainer?.background = getCategoryBackground(BeepayCategory.BTC)
                balanceText?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
                balanceHead?.setTextColor(ThemeUtils.getColor(ColorIds.yellow_725947))
            }

            BeepayCategory.ETH -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_eth_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.blue_5a6c79)
                transactionIdText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
                editContainer?.background = getCategoryBackground(BeepayCategory.ETH)
                balanceText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
                balanceHead?.setTextColor(ThemeUtils.getColor(ColorIds.blue_5a6c79))
            }


            BeepayCategory.USDC -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_usdc_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.blue_605d85)
                transactionIdText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
                editContainer?.background = getCategoryBackground(BeepayCategory.USDC)
                balanceText?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
                balanceHead?.setTextColor(ThemeUtils.getColor(ColorIds.blue_605d85))
            }

            BeepayCategory.USDT -> {
                rootView?.background = ThemeUtils.getDrawable(DrawableIds.shape_gradient_bp_transfer_usdt_bg)
                pinDivider?.background = ThemeUtils.getDrawable(ColorIds.green_3f7056)
                transactionIdText?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
                editContainer?.background = getCategoryBackground(BeepayCategory.USDT)
                balanceText?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
                balanceHead?.setTextColor(ThemeUtils.getColor(ColorIds.green_3f7056))
            }
        }
    }

    /**
     * The token-colored stroke used as the edit container's background while the amount is valid.
     * validateAmount replaces it with another drawable only when a check fails.
     */
    private fun getCategoryBackground(category: BeepayCategory): Drawable? = when (category) {
        BeepayCategory.BTC -> ThemeUtils.getDrawable(DrawableIds.shape_stroke_bp_transfer_dialog_edit_container_btc)
        BeepayCategory.ETH -> ThemeUtils.getDrawable(DrawableIds.shape_stroke_bp_transfer_dialog_edit_container_eth)
        BeepayCategory.USDC -> ThemeUtils.getDrawable(DrawableIds.shape_stroke_bp_transfer_dialog_edit_container_usdc)
        BeepayCategory.USDT -> ThemeUtils.getDrawable(DrawableIds.shape_stroke_bp_transfer_dialog_edit_container_usdt)
    }

    /**
     * An empty field is treated as "0" and then goes through both checks like any other value. The
     * result decides whether submitAmount moves on to the PIN screen.
     */
    private fun validateAmount(): Boolean {
        var value = amountEdit?.text.toString()
        if (value.isEmpty()) {
            value = "0"
        }
        if (value.isEmpty()) {
            amountErrorContainer?.goneIf(true)
            editContainer?.background = getCategoryBackground(category)
            editContainer?.isSelected = amountEdit?.hasFocus() ?: false
            return false
        }

        // Both helpers take decimal strings. The first compares the amount with availableBalance,
        // and the second applies the token's minimum.
        val validAmount = isAmountAtMost(value, availableBalance.toString())
        val validAmountRange = isBelowMinimumAmount(category, value, true)

        // The minimum message takes priority, so if both checks fail, the error shows the minimum
        // text and not the insufficient-balance text.
        amountError?.text = if (validAmountRange)
            getMinimumAmountText(category, true)
        else {
            getString(StringResourceIds.INSUFFICIENT)
        }

        // The error container is hidden only when the amount is within the balance and not below
        // the minimum.
        amountErrorContainer?.goneIf(validAmount && !validAmountRange)

        // The failure background, built fresh on every call: 16 dp corners, a translucent white
        // fill and a 1 dp stroke in the checked color.
        val editContainerNormalDrawableBuilder = DrawableCreator.Builder()
            .setCornersRadius(16.dp2px())
            .setSolidColor(ThemeUtils.getColor(ColorIds.white_alpha_60))
            .setStrokeColor(ThemeUtils.getColor(ColorIds.bp_transfer_dialog_edit_container_checked_color))
            .setStrokeWidth(1.dp2px())
            .build()

        editContainer?.background = if (validAmount && !validAmountRange) {
            getCategoryBackground(category)
        } else {
            editContainerNormalDrawableBuilder
        }
        // isSelected follows the outcome, so a failing amount also clears the container's selected
        // state.
        editContainer?.isSelected = validAmount && !validAmountRange

        return validAmount && !validAmountRange
    }

    /**
     * Moves to the PIN screen only when the amount is valid. The amount is shown normalized:
     * "1.500" becomes "1.5 BTC", and toPlainString keeps "100" from printing as 1E+2. If
     * BigDecimal cannot parse the text, the raw text is shown instead. Biometric auth is then
     * requested, with the PIN screen still available.
     */
    private fun submitAmount() {
        if (!validateAmount()) {
            return
        }

        depositGroup?.setVisible(false)
        groupTransactionAmout?.setVisible(false)
        pinGroup?.setVisible(true)
        resultGroup?.setVisible(false)

        amountTransfer?.text = runCatching {
            BigDecimal(amountEdit?.text.toString()).stripTrailingZeros()
                .toPlainString() + " " + category.name
        }.getOrElse { "${amountEdit?.text} ${category.name}" }

        requireBiometricAuth()
    }

    /**
     * When biometrics are enabled, the system prompt runs and its success starts the transfer
     * directly. If the prompt calls noEnableCallback, the flag is reset only when the user came
     * from the enable dialog. Otherwise the enable offer is shown once, guarded by
     * isBiometricPromptShown. If the offer was already shown, nothing happens here and the PIN
     * screen remains.
     */
    private fun requireBiometricAuth() {
        val baseActivity = requireActivity() as BaseActivity
        if (isBiometricEnabled) {
            ExtensionRunner.showBiometricPrompt(baseActivity, noEnableCallback = {
                resetBiometricFlag(baseActivity)
            }) {
                succeedAfterBiometric()
            }
            return
        }

        if (!isBiometricPromptShown) {
            BpBiometricPromptDialog(onEnable = {
                enableBiometric(baseActivity)
            }, onCancel = {
                resetBiometricAndSettings(baseActivity)
            }).safeShow(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Collects every request field on IO and returns null instead of throwing on any failure, so
     * succeed needs only a null check. The amount is normalized the same way as the displayed
     * amount. The receiver uses the same peerId-then-greeting rule and becomes an empty id if the
     * contact is missing.
     */
    private suspend fun performTransfer(): BpTransDetail? {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@withContext null
            }
            try {
                val token = category.name.lowercase()
                val chain = toCategoryKey(category)
                val amount = runCatching {
                    BigDecimal(amountEdit?.text.toString()).stripTrailingZeros().toPlainString()
                }.getOrElse { amountEdit?.text.toString() }
                val receiver = if (peerId >= 0) {
                    ConnectionRepository.fetchContactInfo(peerId)?.uid ?: ""
                } else {
                    ConnectionRepository.fetchContactByGreeting(greeting)?.uid ?: ""
                }
                val sender = LoginRepository.uid
                // The same timestamp string goes into both the signed text and the transfer
                // request.
                val timestamp = SettingRepository.getSystemCurrentTime().toString()
                // 签名参数按参数名顺序拼接
                val sign = SettingRepository.generateBpSig(
                    "amount=" + amount + "&appid=YOUR_BEEPAY_APP_ID&chain=" + chain +
                        "&receiver=" + receiver + "&sender=" + sender +
                        "&timestamp=" + timestamp + "&token=" + token
                )
                val transResult = runCatching {
                    WalletManager.TransactionService
                        .transfer(amount, chain, receiver, sender, timestamp, token, sign)
                }.getOrNull()
                // Only seqid and uid come from the server result; the other fields repeat the
                // request's own values.
                transResult?.let {
                    BpTransDetail(
                        chain = chain,
                        seqid = it.seqid,
                        uid = it.uid,
                        token = token,
                        amount = amount
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                null
            }
        }
    }

    /**
     * Shows the loader and waits for the transfer. It then either switches to the result screen
     * or, when the result is null, dismisses the dialog. In both cases the result, which may be
     * null, is posted on event_beepay_transaction_result, so listeners also learn of failures.
     */
    private fun succeed() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                pinLoading?.setVisible(true)

                transDetail = performTransfer()
                pinLoading?.setVisible(false)
                val transD = transDetail
                if (transD != null) {
                    depositGroup?.setVisible(false)
                    groupTransactionAmout?.setVisible(false)
                    pinGroup?.setVisible(false)
                    resultGroup?.setVisible(true)

                    amountResult?.text = runCatching {
                        BigDecimal(amountEdit?.text.toString()).stripTrailingZeros()
                            .toPlainString() + " " + category.name
                    }.getOrElse { "${amountEdit?.text} ${category.name}" }

                    // The result shows the label and the seqid on two lines. peerId is attached to
                    // the detail before it is posted below.
                    transactionIdText?.text =
                        getString(StringResourceIds.TRANSACTION_ID) + "\n" + transD.seqid
                    transD.peerId = peerId
                } else {
                    // A failed transfer closes the sheet. Because transDetail is null,
                    // dismissAllowingStateLoss does not send the withdraw-finish event.
                    dismissAllowingStateLoss()
                }
                LiveEventBus.get(
                    "event_beepay_transaction_result", BpTransDetail::class.java
                )
                    .postDelay(transDetail, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Receives the dialog explicitly, and the click lambda passes it in. The current category is
     * passed to the deposit activity.
     */
    private fun openDeposit(bpTransferDialog: BpTransferDialog) {
        BpDepositActivity.start(
            bpTransferDialog.requireContext(), bpTransferDialog.category
        )
    }

    /**
     * Started by the reset action of the incorrect-PIN alert.
     */
    private fun openPinVerify(bpTransferDialog: BpTransferDialog) {
        BpPinVerifyActivity.startFromWallet(
            bpTransferDialog.requireContext()
        )
    }

    private fun confirmAmount(bpTransferDialog: BpTransferDialog) {
        bpTransferDialog.submitAmount()
    }

    /**
     * Returns to the amount screen with the PIN digits cleared while keeping the typed amount, so
     * a confirm goes through validation again.
     */
    private fun resetPin(
        squarePinField: SquarePinField
    ) {
        squarePinField.reset()
        pinGroup?.setVisible(false)
        resultGroup?.setVisible(false)
        depositGroup?.setVisible(false)
        groupTransactionAmout?.setVisible(true)
    }

    /**
     * verifyPin checks the PIN first, then network availability is checked, and only then does the
     * transfer start. A wrong PIN clears the field and shows an alert: retry has no action and
     * leaves the cleared field, while reset opens PIN verification.
     */
    private fun onPinComplete(
        squarePinField: SquarePinField?, pin: String
    ) {
        if (!verifyPin(pin)) {
            squarePinField?.reset()

            // 处理PIN码重置逻辑
            WmAlertDialog.showOnce(requireActivity().supportFragmentManager,
                titleText = getString(
                    StringResourceIds.INCORRECT_PAY_PIN
                ),
                detailText = "",
                rightText = getString(
                    StringResourceIds.RESET_PAY_PIN
                ),
                rightAction = { openPinVerify(this) },
                leftText = getString(
                    StringResourceIds.RETRY
                ),
                leftAction = null
            )
            return
        }

        if (!ExtensionRunner.isNetworkAvailable()) {
            showNetworkUnavailable()
            return
        }

        succeed()
    }

    private fun onCategoryClick() {
        showCategoryPopup()
    }

    /**
     * The container's selected state follows focus only while the field is empty. Once there is
     * text, validateAmount and the text watcher manage that state.
     */
    private fun onAmountFocusChange(v: View, hasFocus: Boolean) {
        if (amountEdit?.text.isNullOrEmpty()) {
            editContainer?.isSelected = hasFocus
        }
    }

    /**
     * A nested class rather than an inner one, so it receives the dialog explicitly and reaches
     * its private members through it. It edits the Editable in place, which runs afterTextChanged
     * again; that second pass finds the value already normalized and changes nothing.
     */
    class AmountTextWatcher(
        private val amountField: EditText, private val dialog: BpTransferDialog
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            s?.apply {
                amountField.requestFocus()

                // A leading dot gets a zero in front, so ".5" becomes "0.5".
                if (toString().startsWith(".")) {
                    insert(0, "0")
                }

                val text = toString()
                val decimalPointIndex = text.indexOf(".")
                val length = text.length
                // Trims the fraction to getConfirmationCount(category) digits. With a count of 8,
                // "0.123456789" has its dot at index 1 and a length of 11. Since 11 - 1 = 10 > 8,
                // characters from index 10 onward are deleted, giving "0.12345678".
                if (decimalPointIndex >= 0 && length - decimalPointIndex > getConfirmationCount(
                        dialog.category
                    )
                ) {
                    delete(
                        decimalPointIndex + getConfirmationCount(dialog.category) + 1,
                        length
                    )
                }


                // Any edit clears an earlier validation failure: the token stroke comes back and
                // the error stays hidden until the next confirm.
                dialog.editContainer?.also {
                    it.background = dialog.getCategoryBackground(dialog.category)
                    it.isSelected = dialog.amountEdit?.hasFocus() ?: false
                }
                dialog.amountErrorContainer?.goneIf(true)
            }
        }

    }


    /**
     * After the base dismissal, a transfer started from BpWithdrawActivity posts
     * event_beepay_transaction_complete_and_finish_withdraw after 200 ms. This happens only when
     * the result screen is showing and transDetail is non-null.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()

        if (requireActivity() is BpWithdrawActivity) {
            if (resultGroup?.isViewVisible() == true && transDetail != null) {
                LiveEventBus.get(
                    "event_beepay_transaction_complete_and_finish_withdraw",
                    Boolean::class.javaObjectType
                ).postDelay(true, 200)
            }
        }
    }

    /**
     * 在onStart的时候重新获取余额（首次显示除外）
     */
    override fun onStart() {
        super.onStart()
        // Only the amount screen refreshes; returning while the PIN or result screen shows leaves
        // the balances as they were. The call passes no list, so the balances are always fetched
        // again.
        if (groupTransactionAmout?.isViewVisible() == true) {
            if (!firstShow) {
                updateBalanceByCategory(category)
            }
        }
        firstShow = false
    }

    /**
     * Initialized when the instance is created, so it is true at the first onStart, when
     * initView's selectCategory has already started a load.
     */
    private var firstShow = true


    /************ 事件派发 ***************/
    private fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    /**
     * Any non-null payload, true or false, triggers the repaint.
     */
    private fun onThemeSwitched(it: Boolean?) {
        // 主题切换
        if (it != null) {
            selectCategory(category, balances)
        }
    }

    /**
     * A null request code is ignored. Otherwise the auth step runs again with the current
     * biometric flags.
     */
    private fun onBiometricRegistered(requestCode: String?) {
        if (requestCode == null) {
            return
        }
        Logger.debug("biometric debug event observe[$requestCode]")
        requireBiometricAuth()
    }

    /**
     * This and succeedAfterPin both just call succeed, with no further step.
     */
    private fun succeedAfterBiometric() {
        succeed()
    }

    private fun succeedAfterPin() {
        succeed()
    }

    /**
     * The fromBiometricEnableDialogToSettings flag set here is what resetBiometricFlag later
     * checks. If the prompt calls noEnableCallback, biometrics are turned off again. On success,
     * the transfer runs through succeedAfterPin.
     */
    private fun enableBiometric(baseActivity: BaseActivity) {
        baseActivity.fromBiometricEnableDialogToSettings = true
        isBiometricPromptShown = true
        isBiometricEnabled = true
        ExtensionRunner.showBiometricPrompt(baseActivity, noEnableCallback = {
            resetBiometricSettings(baseActivity)
        }) {
            succeedAfterPin()
        }
    }

    /**
     * Turns biometrics off only when the enable dialog set the flag; otherwise the setting stays
     * as it is.
     */
    private fun resetBiometricFlag(baseActivity: BaseActivity) {
        if (baseActivity.fromBiometricEnableDialogToSettings) {
            isBiometricEnabled = false
            baseActivity.fromBiometricEnableDialogToSettings = false
        }
    }

    private fun resetBiometricSettings(baseActivity: BaseActivity) {
        baseActivity.fromBiometricEnableDialogToSettings = false
        isBiometricEnabled = false
    }

    /**
     * Declining the offer marks it as shown, so requireBiometricAuth does not offer it again, and
     * leaves biometrics off; the user continues with the PIN.
     */
    private fun resetBiometricAndSettings(baseActivity: BaseActivity) {
        baseActivity.fromBiometricEnableDialogToSettings = false
        isBiometricPromptShown = true
        isBiometricEnabled = false
    }

}
