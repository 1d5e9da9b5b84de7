/*
 * Hands out the activity's ViewModelStore as a lambda, reading it on each call.
 */
package com.jalberio.im.component.connections

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val owner: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = owner.viewModelStore
}
