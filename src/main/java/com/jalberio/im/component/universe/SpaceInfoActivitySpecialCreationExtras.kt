/*
 * Lazily supplies ViewModel creation extras: the given producer's result if one is set, otherwise
 * the activity's default extras.
 */
package com.jalberio.im.component.universe

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class SpaceInfoActivitySpecialCreationExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val viewModels: ComponentActivity
) : () -> CreationExtras {
    override fun invoke() = extrasProducer?.invoke() ?: viewModels.defaultViewModelCreationExtras
}
