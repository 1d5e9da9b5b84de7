package com.jalberio.im.component.utils.extension

import com.jalberio.im.component.application.WmApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs [block] now when the native core is up, else on the app scope once it is.
 */
fun runWhenReady(block: () -> Unit) {
    if (WmApp.isDesoInitialized) {
        block()
        return
    }
    WmApp.appScope.launch {
        while (!WmApp.isDesoInitialized) delay(100)
        block()
    }
}
