/*
 * Hands out the activity's default ViewModel factory as a lambda, reading it on each call.
 */
package com.jalberio.im.component.connections

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val owner: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke() = owner.defaultViewModelProviderFactory
}
