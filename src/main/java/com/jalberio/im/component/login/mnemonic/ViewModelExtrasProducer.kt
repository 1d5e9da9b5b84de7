package com.jalberio.im.component.login.mnemonic

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Extras provider for ViewModel: uses the extras from [extrasProducer] when it gives any, otherwise
 * [ComponentActivity.getDefaultViewModelCreationExtras].
 */
class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) :
    () -> CreationExtras {
    /**
     * A producer, when one is given, is always used, whatever extras it returns. The activity's
     * default extras apply only when no producer was passed.
     */
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
