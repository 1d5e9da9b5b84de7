/*
 * Looks up contact details for each group member id on the IO dispatcher, then publishes the
 * collected list to _oldGroupContactList on the Main dispatcher. Each stage first checks
 * AppStatusManager and does nothing if the process is reported killed. Exceptions are printed and
 * logged, not rethrown.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取群成员列表
 */
internal suspend fun ConnectionsViewModel.getGroupCurrentContactList(entityIds: IntArray) {
    withContext(Dispatchers.IO) {
        run {
            if (AppStatusManager.isProcessKilled()) return@run
            try {
                val contacts = arrayListOf<Contact>()
                for (id in entityIds) {
                    // Ids whose lookup returns null are skipped, so the list can be shorter than
                    // entityIds. An empty array publishes an empty list.
                    ConnectionRepository.fetchContactInfo(id)?.let { contacts.add(it) }
                }
                withContext(Dispatchers.Main) {
                    run {
                        // The check is repeated because the process state can change while the IO
                        // loop runs.
                        if (AppStatusManager.isProcessKilled()) return@run
                        try {
                            _oldGroupContactList.value = contacts
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.log(e.message ?: "")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e.message ?: "")
            }
        }
    }
}
