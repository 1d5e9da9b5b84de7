/*
 * Loads the circle contacts, marks the one whose peer id equals the activity's mode as checked,
 * sorts them, and hands the list to the feed popup's adapter on the main thread. The contact fetch
 * and sort run in the caller's coroutine context, and only the view updates switch to the main
 * dispatcher. Any exception is logged and swallowed.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.connections.ContactComparators
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.CommunityTypeIds

internal suspend fun loadContactList(activity: FeedNewPostActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // A null result skips all work, so the popup keeps its previous folders.
        ConnectionRepository.fetchContactList(CommunityTypeIds.CIRCLE)?.let { contactList ->
            val mContact = contactList.find { contact -> contact.peerId == activity.mode }
            if (contactList.isNotEmpty()) {
                // The flag is set before sorting so the same contact object stays checked in the
                // sorted list.
                mContact?.isChecked = true
                val newList = contactList.sortedWith(ContactComparators.comparator)
                withContext(Dispatchers.Main) {
                    // Checked again because the process may have been killed while waiting to
                    // switch to the main thread.
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        activity.feedPop.setFolders(newList.toMutableList())
                        // The adapter is reassigned before notifying so the recycler view shows
                        // the popup's current adapter.
                        activity.overlapRecyclerView.adapter = activity.feedPop.adapter
                        activity.overlapRecyclerView.adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
