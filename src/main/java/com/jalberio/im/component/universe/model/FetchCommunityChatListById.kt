/*
 * Builds the community chat list for a peer: it checks the process is alive, fetches and sorts the
 * contacts on the caller's dispatcher, wraps each one in a Chat, then switches to the main thread
 * to assign the list to the view model's _communityList.
 */
package com.jalberio.im.component.universe.model

import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.connections.ContactComparators
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import java.util.ArrayList
import java.util.Collections

/**
 * Loads the community contacts of [peerId], wraps each one in a [Chat] and
 * publishes the result on the main thread.
 * @see com.jalberio.im.component.universe.repo.UniverseCommunityRepository
 * */
internal suspend fun CoroutineScope.fetchCommunityChatListById(peerId: Int?, greeting: String?,
                                                               viewModel: UniverseViewModel) {
    // Returns before any repository call if the process is already killed.
    if (AppStatusManager.isProcessKilled())
        return

    try {
        val subList = ArrayList<Chat>()

        val list = UniverseCommunityRepository
                .fetchCommunityListById(peerId, greeting)

        // Sorts the returned list in place
        Collections.sort(list, ContactComparators)
        // Each sorted entry becomes one Chat holding peerId and that entry, with every other field
        // null, so subList keeps the sorted order.
        list.forEach { groupInfo ->
            subList.add(Chat(peerId, null, null, null, null,
                    groupInfo, null))
        }

        withContext(Dispatchers.Main) {
            // Checked again after the dispatcher switch, because the process may have died while
            // fetching.
            if (AppStatusManager.isProcessKilled())
                return@withContext

            try {
                viewModel._communityList.value = subList
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    } catch (e: Exception) {
        // Any failure while fetching, sorting or wrapping is logged and swallowed, so
        // _communityList keeps its earlier value.
        e.printStackTrace()
        Logger.error(e.message.orEmpty())
    }
}
