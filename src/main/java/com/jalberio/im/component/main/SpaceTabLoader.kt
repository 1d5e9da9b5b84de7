/*
 * Reads from the profile repository whether the user's own space is enabled and passes the result
 * to setupSpaceAdvancedTab, unless the process is marked killed.
 */
package com.jalberio.im.component.main

import logging.Logger
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager

suspend fun MainInitHelper.loadSpaceTab() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val isOpen = ProfileRepository.isSelfSpaceEnabled()
        setupSpaceAdvancedTab(isOpen)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
