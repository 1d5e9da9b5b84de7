/*
 * Supplies the activity's default ViewModelProvider.Factory as a function, read on each invoke
 * call.
 */
package com.jalberio.im.component.login.mnemonic

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
