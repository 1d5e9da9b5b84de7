/*
 * Copies the feed into a new ArrayList before assigning it to _feedList, so the published list is
 * a separate list from the caller's. Skipped when the process is reported killed.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager

fun UniverseViewModel.publishStartFeed(feeds : List<Message>?){
    if(AppStatusManager.isProcessKilled()){return}
    try{
        _feedList.value = ArrayList<Message>(feeds)
    }catch(e : java.lang.Exception){
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
