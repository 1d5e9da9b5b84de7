/*
 * Loads the discovery contacts and assigns them to the view model's _discoList on the main thread.
 * It skips the work if the process is reported killed, either before fetching or before
 * publishing, and logs and swallows any error.
 */
package com.jalberio.im.component.universe.model

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Loads the discovery list and publishes it on the main thread.
 *
 * @see com.jalberio.im.component.universe.repo.UniverseCommunityRepository
 * */

internal suspend fun CoroutineScope.fetchDiscoveryList(viewModel: UniverseViewModel) {
    if (AppStatusManager.isProcessKilled())
        return

    try {
        val discoveryList: List<Contact>? =
                UniverseCommunityRepository.fetchDiscoveryFromDeso(false)
        // A null result logs size[null] and is still published as null.
        Logger.debug("discovery list in viewmodel size[" + discoveryList?.size.toString() + "]")
        withContext(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled())
                return@withContext
            try {
                viewModel._discoList.value = discoveryList
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    } catch (e: Exception) {
        // If the fetch fails, _discoList keeps its earlier value.
        e.printStackTrace()
        Logger.error(e.message.orEmpty())
    }
}
