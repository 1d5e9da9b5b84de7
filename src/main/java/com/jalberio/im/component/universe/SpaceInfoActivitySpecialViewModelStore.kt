/*
 * Lazily returns the activity's ViewModelStore, so the ViewModels it holds are scoped to that
 * activity.
 */
package com.jalberio.im.component.universe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class SpaceInfoActivitySpecialViewModelStore(
    private val viewModels: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke() = viewModels.viewModelStore
}
