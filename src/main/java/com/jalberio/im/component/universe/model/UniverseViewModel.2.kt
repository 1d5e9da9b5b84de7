/*
 * Two suspend routines do repository work in the calling coroutine, then switch to the main
 * dispatcher to publish the result. One flips a community's follow state and broadcasts the
 * re-read state on an event bus. The other fills each discovery contact's community flag from its
 * profile and pushes the list into a holder. Each quits if the process is reported killed, both
 * before and after the switch, and logs and swallows exceptions.
 */
package com.jalberio.im.component.universe.model

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class UniverseViewModel {

    private suspend fun toggleFollowStateIo(communityId: Int) {
        if (AppStatusManager.isProcessKilled()) return
        try {
            val same = UniverseCommunityRepository.isFollowing(communityId)
            val changed = UniverseCommunityRepository.setFeedFollowed(communityId, !same)
            // The state is read back after the write, so the broadcast carries what the repository
            // holds, not just the negation of the old value.
            val now = UniverseCommunityRepository.isFollowing(communityId)
            if (now) {
                UniverseCommunityRepository.ensureCommunityLoaded(communityId)
            }
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // A delay of 0 posts at once; observers get true only when following.
                    LiveEventBus.get("event_feed_follow_state_changed", Boolean::class.javaObjectType).postDelay(now, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

    private suspend fun updateDiscoveryListNsfwFlagOnlyIo(items: ArrayList<Contact>) {
        if (AppStatusManager.isProcessKilled()) return
        try {
            for (contact in items) {
                val link = contact.getSpaceLink()
                val profile = ProfileRepository.fetchProfileByLink(link)
                // A missing profile sets a null flag.
                contact.setCommunityFlag(profile?.communityFlag)
            }
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // The same list, updated in place, is posted.
                    _discoListNSFW.setValue(items)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
