/*
 * Handles a tap on a message that carries dataFileMlt metadata. It looks up the stored download
 * record by the metadata hash, then, depending on the record's state, calls the activity's
 * downloadViewModel to toggle the task for that hash. Exceptions are printed and logged rather
 * than rethrown.
 */
package com.jalberio.im.component.message.chat

import Peers.AppConstants
import Peers.DownloadState
import logging.Logger
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import unnamed.LoginRepository

suspend fun mltToggleClick(
    message: Message,
    helper: ChatClickHelper,
    activity: ChatActivity
) {
    if (AppStatusManager.isProcessKilled()) return

    try {
        // Without a metadata hash there is nothing to look up, so the tap is ignored.
        val metaDataHash = message.content?.dataFileMlt?.metaDataInfo?.hash ?: return
        // If no record exists for the hash, only handleMltStartAndActive runs and the state switch
        // is skipped.
        val downloadInfo = DownloadRepository.fetchDownloadInfoByHash(metaDataHash)
            ?: return helper.handleMltStartAndActive(message)
        // When a record exists, handleMltStart runs before any toggle, whatever the state.
        helper.handleMltStart(message)
        when (downloadInfo.state) {
            DownloadState.NOT_STARTED, DownloadState.FAILED -> {
                activity.downloadViewModel.toggleDownloadTaskSync(message.content?.dataFileMlt?.metaDataInfo?.hash ?: "", false)
            }
            DownloadState.DOWNLOADING -> {
                // Only the DOWNLOADING branch passes true; NOT_STARTED, FAILED and PAUSED all pass
                // false.
                activity.downloadViewModel.toggleDownloadTaskSync(message.content?.dataFileMlt?.metaDataInfo?.hash ?: "", true)
            }
            DownloadState.PAUSED -> {
                // A paused task is left alone when the sender is LOCAL_SENDER_ID and the message's
                // device equals LoginRepository.deviceId; otherwise it is toggled the same way as
                // NOT_STARTED.
                if (message.sender == AppConstants.LOCAL_SENDER_ID) {
                    val senderDevice = message.content?.dataFileMlt?.device
                    val thisDevice = LoginRepository.deviceId
                    if (senderDevice == thisDevice) return
                }
                activity.downloadViewModel.toggleDownloadTaskSync(message.content?.dataFileMlt?.metaDataInfo?.hash ?: "", false)
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        Logger.logError(ex.message ?: "")
    }
}
