package com.jalberio.im.component.message.adapter

import logging.Logger
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ContentFileData
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

/**
 * Check the file deleted state
 */
private suspend fun checkMltFileDeletedAndNotify(
    hash: String,
    dataFile: ContentFileData,
    adapter: MessageAdapter,
    position: Int
) {
    // The repository lookup runs on IO, and only the notify switches to Main. Deleted is only ever
    // set to true here. When a record exists, the flag keeps its current value.
    withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext
        }
        // Lookup or notify failures are logged and swallowed, so the caller never sees them.
        try {
            //1.Fetch download info by hash value
            val info = DownloadRepository.fetchDownloadInfoByHash(hash)
            //2.check if the info is null and the file is sent by local origin,
            // need change deleted state for file.
            if (info == null &&
                dataFile.device == LoginRepository.deviceId
            ) {
                //Local device uploaded
                //if local device id equals sender device id, means sender doesn't have the file
                dataFile.deleted = true
            }
            //3.change to ui thread to update the file deleted state to display
            withContext(Dispatchers.Main) {
                // Checked again because the process may have been killed during the lookup.
                if (AppStatusManager.isProcessKilled()) {
                    return@withContext
                }
                try {
                    adapter.notifyItemChanged(
                        position,
                        6
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}
