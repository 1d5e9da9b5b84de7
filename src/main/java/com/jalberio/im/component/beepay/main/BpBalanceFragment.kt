/*
 * Shows balances for four assets through a CusBpBalanceView and opens BpBalanceDetailActivity for
 * the asset whose group is tapped. onCreateView must call initView before initListener, because
 * the listeners read the lateinit groups that initView assigns. Balances are requested again on
 * every onResume, and balanceData exposes the view's data to other code.
 */
package com.jalberio.im.component.beepay.main

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.beepay.detail.BpBalanceDetailActivity
import com.jalberio.im.component.beepay.view.CusBpBalanceView
import com.jalberio.im.component.utils.extension.bindGroupClick

class BpBalanceFragment: Fragment() {
    /**
     * All five lateinit views are assigned in initView. Reading them, or balanceData, before
     * onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var cusBalance:CusBpBalanceView
    lateinit var btcGroup: Group
    lateinit var ethGroup: Group
    lateinit var usdcGroup: Group
    lateinit var usdtGroup: Group

    private fun initListener() {
        // Each group is bound through bindGroupClick and maps to one Navigator start method, which
        // is given the fragment's context.
        btcGroup.bindGroupClick {
            navigateBtcDetail()
        }

        ethGroup.bindGroupClick {
            navigateEthDetail()
        }

        usdcGroup.bindGroupClick {
            navigateUsdcDetail()
        }

        usdtGroup.bindGroupClick {
            navigateUsdtDetail()
        }
    }

    private fun navigateUsdcDetail(){
        BpBalanceDetailActivity.Navigator.startUsdc(requireContext())
    }

    private fun navigateUsdtDetail(){
        BpBalanceDetailActivity.Navigator.startUsdt(requireContext())
    }

    private fun navigateBtcDetail(){
        BpBalanceDetailActivity.Navigator.startBtc(requireContext())
    }

    private fun navigateEthDetail(){
        BpBalanceDetailActivity.Navigator.startEth(requireContext())
    }

    fun initView(view: View){

        btcGroup = view.findViewById(ResourceIds.btc_group)
        ethGroup = view.findViewById(ResourceIds.eth_group)
        usdcGroup = view.findViewById(ResourceIds.usdc_group)
        usdtGroup = view.findViewById(ResourceIds.usdt_group)
        cusBalance = view.findViewById(ResourceIds.cus_balance)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(LayoutRes2.fragment_beepay_balance, container, false)
        initView(rootView)
        initListener()
        return rootView
    }

    /**
     * Reads cusBalance on each access rather than caching, so it reflects whatever data the view
     * holds at that moment.
     */
    val balanceData
        get() = cusBalance.data

    override fun onResume() {
        super.onResume()
        Logger.info("fragment beepay transaction balance onResume")
        // Runs on every resume, including the first, unlike BpActiveFragment, which skips its
        // first.
        cusBalance.loadBalances()
    }

}
