/*
 * Hosts a CusBpTransactionList, preparing it once when the view is created. It asks the list to
 * load more data each time the fragment resumes after the first time.
 */
package com.jalberio.im.component.beepay.main

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.beepay.view.CusBpTransactionList

class BpActiveFragment : Fragment() {

    private var transactionList: CusBpTransactionList? = null
    /**
     * Belongs to the fragment instance, not the view, so it stays false after the first onResume
     * even if the view is recreated.
     */
    private var firstResume = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutRes2.fragment_beepay_active, container, false)

        transactionList = view.findViewById<CusBpTransactionList>(ResourceIds.list)

        transactionList?.setupViews()
        transactionList?.setListMargin()
        return view
    }

    override fun onResume() {
        super.onResume()
        Logger.info("fragment beepay transaction active onResume")
        if (!firstResume) {
            transactionList?.loadMoreData()
        }
        firstResume = false
    }

}
