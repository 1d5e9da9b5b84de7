/*
 * Presents a bottom sheet where the user picks one of four networks (BTC, ETH, USDC, USDT) from a
 * CusBpBalanceView. initView inflates the layout, puts the balance view into its network-error
 * state and wires each network to onSelect. onResume then hands the view any cached balances from
 * the constructor, once. A selection invokes onSelect with its category and then calls dismiss(),
 * which runs dismissBlock first.
 */
package com.jalberio.im.component.beepay.dialog

import android.view.View
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.beepay.view.CusBpBalanceView
import com.jalberio.im.component.commonui.bottomsheet.CommonBottomSheetDialog
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.wallet.model.BpBalance

class BpChainOptionsDialog(
    private var cacheData:List<BpBalance>? = null,
    private var dismissBlock:(()->Unit)? = null,
    private val onSelect: (BeepayCategory) -> Unit = {}

) : CommonBottomSheetDialog() {

    private  var balanceView: CusBpBalanceView? = null

    override fun dismiss() {
        // Only calls to dismiss() reach this, and here those are the four selections; closeSafely
        // uses dismissAllowingStateLoss, which does not go through this override.
        dismissBlock?.invoke()
        super.dismiss()
    }

    override fun initView(): View {

        val contentView = layoutInflater.inflate(LayoutRes2.dialog_beepay_chain_options, null)
        balanceView = contentView.findViewById<CusBpBalanceView>(ResourceIds.balance_container)

        // Handle close button click
        contentView.findViewById<View>(ResourceIds.close).setThrottledClick { closeSafely() }

        balanceView?.showNetworkError()
        // Set click listeners for each network option
        bindActions(onSelect)
        return contentView
    }

    override fun onResume() {
        super.onResume()
        balanceView?.restoreCachedData(cacheData)
        // Cleared so that later resumes pass null instead of restoring the same list again.
        cacheData = null
    }

    private fun closeSafely() {
        dismissAllowingStateLoss()
    }

    private fun bindActions(action: (BeepayCategory) -> Unit) {
        balanceView?.setBtcAction { selectBtc(action) }
        balanceView?.setEthAction { selectEth(action) }
        balanceView?.setUsdcAction { selectUsdc(action) }
        balanceView?.setUsdtAction { selectUsdt(action) }
    }

    private fun selectBtc(action: (BeepayCategory) -> Unit) {
        // The caller's action runs before the sheet closes, and the same order holds in all four
        // select methods.
        action.invoke(BeepayCategory.BTC)
        dismiss()
    }

    private fun selectEth(action: (BeepayCategory) -> Unit) {
        action.invoke(BeepayCategory.ETH)
        dismiss()
    }

    private fun selectUsdc(action: (BeepayCategory) -> Unit) {
        action.invoke(BeepayCategory.USDC)
        dismiss()
    }

    private fun selectUsdt(action: (BeepayCategory) -> Unit) {
        action.invoke(BeepayCategory.USDT)
        dismiss()
    }
}
