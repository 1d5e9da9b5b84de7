/*
 * Supplies the activity's ViewModelStore as a function, read from the activity on each invoke
 * call.
 */
package com.jalberio.im.component.login.mnemonic

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
