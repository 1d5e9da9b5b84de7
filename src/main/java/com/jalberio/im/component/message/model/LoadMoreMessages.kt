/*
 * Adds a MessageViewModel extension that fetches a page of messages on the IO dispatcher and
 * retries with larger pages when the fetch comes back empty. It then publishes the result to
 * _moreMsgList on the main thread. For community requests, a separate job loads the community
 * first but is not awaited, so the message fetch can start before that load finishes. Each stage
 * returns early if AppStatusManager reports the process killed.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MessageViewModel.getMoreMessage(entityId:Int,  beginTime: Long, endTime: Long, maxNum: Int,
                                    mediaFilter: Boolean, fromGroup: Boolean = false,
                                    fromUniverseCommunity: Boolean = false) {
    viewModelScope.launch (Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try{
            // This job runs on WmApp.appScope, not viewModelScope, so it outlives the view model.
            // Its exceptions are handled inside it and never reach the outer catch.
            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    if (fromUniverseCommunity) {
                        UniverseCommunityRepository.ensureCommunityLoaded(entityId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
            var list = MessageRepository.fetchMessageList(
                entityId, beginTime, endTime, maxNum, mediaFilter, fromGroup,
                fromUniverseCommunity
            )
            // Nothing came back: retry up to 20 times with a doubled page size, capped at 40
            if (list.isNullOrEmpty()){
                var tryNum = 20
                var num = maxNum
                while (tryNum > 0){
                    // Example: maxNum 5 requests 10, then 20, then 40 on every later retry. A
                    // maxNum of 0 stays 0 on every retry.
                    num *= 2
                    list = MessageRepository.fetchMessageList(
                        entityId, beginTime, endTime, num.coerceAtMost(40),
                        mediaFilter, fromGroup, fromUniverseCommunity
                    )
                    tryNum --
                    if (!list.isNullOrEmpty()){
                        break
                    }
                }
            }

            withContext(Dispatchers.Main){
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // This is assigned even when every fetch returned nothing, so observers can
                    // receive a null or empty list.
                    _moreMsgList.value = list
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
