/*
 * Assigns a page of parent comments, null included, to _feedMoreComments unless the process is
 * reported killed. Exceptions are logged, not propagated.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager

fun UniverseViewModel.publishMorePostDetailParents(parents : List<Message>?){
    if(AppStatusManager.isProcessKilled()){return}
    try{
        _feedMoreComments.value = parents
    }catch(e : java.lang.Exception){
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
