/*
 * Hands the activity's ViewModelStore to callers as a plain function, read again on each invoke.
 */
package com.jalberio.im.component.voip.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class VoipActivityViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
