/*
 * Lazily returns the activity's default ViewModel factory, read on each call rather than at
 * construction.
 */
package com.jalberio.im.component.universe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class SpaceInfoActivitySpecialViewModelFactory(
    private val viewModels: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke() = viewModels.defaultViewModelProviderFactory
}
