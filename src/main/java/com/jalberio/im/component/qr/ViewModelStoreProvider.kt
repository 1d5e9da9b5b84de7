/*
 * Function object that returns the given activity's ViewModel store each time it is invoked.
 */
package com.jalberio.im.component.qr

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
