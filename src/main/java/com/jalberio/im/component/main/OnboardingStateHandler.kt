/*
 * Switches to the main dispatcher and matches the onboarding state, but every listed state shares
 * one empty branch, so handling ends without any visible change.
 */
package com.jalberio.im.component.main

import logging.Logger
import com.alritix.android.onboarding.OnboardingState
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleOnboardingState(it: OnboardingState) {
    withContext(Dispatchers.Main) {
        // The killed check runs on the main thread after the switch, and return@withContext leaves
        // only this block.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext
        }
        try {
            when (it) {
                OnboardingState.CHECKING,
                OnboardingState.BLUETOOTH_CHECK,
                OnboardingState.LOCATION_CHECK,
                OnboardingState.BATTERY_OPTIMIZATION_CHECK,
                OnboardingState.PERMISSION_EXPLANATION,
                OnboardingState.PERMISSION_REQUESTING,
                OnboardingState.INITIALIZING,
                OnboardingState.COMPLETE,
                OnboardingState.ERROR -> {
                    // 不显示
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
