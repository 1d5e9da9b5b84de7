/*
 * Loads more parent comments for a post detail on the IO dispatcher and hands them to
 * publishMorePostDetailParents on the main dispatcher. Nothing runs if AppStatusManager reports
 * the process killed.
 */
package com.jalberio.im.component.universe.model

import androidx.lifecycle.viewModelScope
import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun UniverseViewModel.getMorePostDetailParentsCommentListBody(message: Message, beginTime: Long){
    viewModelScope.launch(Dispatchers.IO){
        if(AppStatusManager.isProcessKilled()){return@launch}
        try{
            val list = UniverseCommunityRepository.fetchPostDetailParentsCommentList( message, beginTime - 1,4)
            // Publishing is switched to the main dispatcher because the publish function assigns a
            // view-model value there.
            withContext(Dispatchers.Main){
                publishMorePostDetailParents(list)
            }
        }catch(e : java.lang.Exception){
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
