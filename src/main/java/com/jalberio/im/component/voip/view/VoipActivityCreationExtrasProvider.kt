/*
 * Supplies ViewModel CreationExtras: invoke returns the optional producer's result, or the
 * activity's default extras when no producer was given.
 */
package com.jalberio.im.component.voip.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class VoipActivityCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val factoryPromise = extrasProducer?.invoke()
        return if (factoryPromise != null) factoryPromise else activity.defaultViewModelCreationExtras
    }
}
