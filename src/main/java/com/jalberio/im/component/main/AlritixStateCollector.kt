/*
 * Forwards each onboarding state from the activity's view model to handleOnboardingState, unless
 * the process is marked killed.
 */
package com.jalberio.im.component.main

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.flow.collectLatest

suspend fun MainActivity.collectAlritixState() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // collectLatest cancels an unfinished handler when a newer state arrives.
        alritixViewModel.onboardingStateFlow
            .collectLatest { state ->
                handleOnboardingState(state)
            }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
