/*
 * Base fragment that makes subclasses reset a title and logs every change of hidden state.
 */
package com.jalberio.im.core

import logging.Logger
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun resetTitle()
    
    override fun onHiddenChanged(hidden: Boolean) {
        Logger.d("${javaClass.simpleName} onHiddenChanged hidden[$hidden]")
        super.onHiddenChanged(hidden)
    }
}
