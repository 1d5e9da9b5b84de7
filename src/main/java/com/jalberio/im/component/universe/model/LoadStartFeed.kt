/*
 * Fetches the starting feed for an entity on the IO dispatcher and drops messages that
 * isHiddenMessage flags. It passes the rest to publishStartFeed on the main dispatcher, and does
 * nothing once the process is reported killed.
 */
package com.jalberio.im.component.universe.model

import androidx.lifecycle.viewModelScope
import logging.Logger
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isHiddenMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun UniverseViewModel.getStartFeedListBody(entityId : Int){
    viewModelScope.launch(Dispatchers.IO){
        if(AppStatusManager.isProcessKilled()){return@launch}
        try{
            // The second argument is Long.MAX_VALUE shifted right by three bits, which is
            // 1152921504606846975.
            val rpcRes = UniverseCommunityRepository.getFeedList(entityId, (Long.MAX_VALUE shr 3), 0,6)
            // If rpcRes is null, the safe call leaves list null, and null is published as is.
            val list = rpcRes?.filter { message -> !isHiddenMessage(message) }
            withContext(Dispatchers.Main){
                publishStartFeed(list)
            }
        }catch(e : java.lang.Exception){
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
