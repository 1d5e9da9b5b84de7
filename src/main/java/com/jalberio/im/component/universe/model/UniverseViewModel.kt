package com.jalberio.im.component.universe.model

import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class UniverseViewModel {

    /**
     * Loads feed notifications page by page until at least 16 are collected
     * or no older page is left, then publishes them on the main thread.
     */
    suspend fun getStartNotiList() {
        withContext(Dispatchers.IO){
            if (AppStatusManager.isProcessKilled()) {
                return@withContext
            }
            try {
                // The first request passes this fixed value as its cursor. Every later request
                // pages downward from the previous cursor minus one.
                val result = getFeedNotificationsInternal(1152921504606846975L)
                // Copied into a mutable list so later pages can be appended. Whole pages are
                // appended, so the total can go past 16.
                var notiList = ArrayList<FeedNotificationData>(result.list)
                val stopThreshold = 16

                do {
                    if (notiList.size < stopThreshold) {
                        val next = getFeedNotificationsInternal(result.timestamp - 1)
                        // Moving the cursor onto result makes the loop condition follow the last
                        // page. The loop stops once the cursor reaches zero or below.
                        result.timestamp = next.timestamp
                        if (next.list.isNotEmpty()) {
                            notiList.addAll(next.list)
                        }
                    } else {
                        break
                    }
                } while (result.timestamp > 0)

                // The first collected entry updates the community timestamp. With nothing
                // collected, no update is made.
                if (notiList.isNotEmpty()){
                    notiList[0].also {
                        UniverseCommunityRepository.updateCommunityTimestamp(it.feedId, it.timestamp)
                    }
                }

                withContext(Dispatchers.Main) {
                    // Checked again because the process may have been killed while the pages were
                    // loading.
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        _feedNotiList.value = notiList
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message?:"")
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                Logger.f(e.message?:"")
            }
        }
    }

    /**
     * Loads the parent comments of [message] and publishes them on the main thread.
     */
    suspend fun getStartPostDetailParentsCommentList(message: Message) {
        withContext(Dispatchers.IO){
            if (AppStatusManager.isProcessKilled()) {
                return@withContext
            }
             try {
                 val start = System.currentTimeMillis()
                 val commentList = UniverseCommunityRepository.getParentComments(message, count = 2)
                 Logger.d("time consume comments : ${System.currentTimeMillis() - start}ms")

                 withContext(Dispatchers.Main) {
                     if (AppStatusManager.isProcessKilled()) {
                         return@withContext
                     }
                     try {
                         _feedComments.value = commentList
                     } catch (e: Exception) {
                         e.printStackTrace()
                         Logger.f(e.message?:"")
                     }
                 }
             }catch (e:Exception){
                 e.printStackTrace()
                 Logger.f(e.message?:"")
             }
        }
    }

}
