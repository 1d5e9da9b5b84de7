/*
 * Reads every greeting history entry on the IO dispatcher and publishes it to _greetingHistoryList
 * on the Main dispatcher. Either stage is skipped when the process is reported killed.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新招呼历史数据
 */
internal suspend fun ConnectionsViewModel.updateGreetingHistory() {
    withContext(Dispatchers.IO) {
        run {
            if (AppStatusManager.isProcessKilled()) return@run
            try {
                val entries = ConnectionRepository.fetchAllGreetingHistory()
                withContext(Dispatchers.Main) {
                    run {
                        if (AppStatusManager.isProcessKilled()) return@run
                        try {
                            _greetingHistoryList.value = entries
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A missing exception message is logged as an empty string.
                            Logger.log(e.message ?: "")
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed fetch publishes nothing, so the list keeps its previous value.
                e.printStackTrace()
                Logger.log(e.message ?: "")
            }
        }
    }
}
