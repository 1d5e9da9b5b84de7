/*
 * Publishes the given chats to the view model's _yoursList state unless the process is flagged
 * killed; any exception is printed and logged instead of thrown.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.chat.data.Chat

    fun UniverseViewModel.publishYoursList(newList: List<Chat>) {

        // 立即检查：进程是否已被杀
        if (com.jalberio.im.component.utils.AppStatusManager.isProcessKilled()) return
        try {
            _yoursList.value = newList
        }catch (e:Exception){
            e.printStackTrace()
            Logger.error(e.message?:"")
        }
    }
