/*
 * Refreshes the download state of the big-file messages in either the full or the visible static
 * message list of MessageAdapter. For each such message it looks up the download record by
 * metadata hash and stores it on the message. It marks the file deleted when that record is
 * missing or DELETED and the file's device is this device, then asks the adapter to rebind the row
 * with payload 6 on the UI thread. The walk stops early once the app is invalid, not initialized
 * or logged out.
 */
package com.jalberio.im.component.message.adapter

import logging.Logger
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getActivityFromView
import com.jalberio.im.component.utils.extension.runOnUi
import kotlinx.coroutines.delay
import Peers.DownloadState
import unnamed.LoginRepository

suspend fun checkDownloadMltStateTask(
    fullCheck: Boolean,
    adapter: MessageAdapter,
): Boolean {
    // Stays true until one message with both a data file and a hash is refreshed, so a true result
    // means none was, including when the list is empty or the walk stopped before one.
    var isAllPauseOrDor = true
    val messageArray =
        if (fullCheck) MessageAdapter.mltAllMessageList else MessageAdapter.mltVisibleMessageList

    Logger.debug(
        "check download mlt task all list null?[${
            MessageAdapter.mltAllMessageList == null || MessageAdapter.mltAllMessageList.isEmpty()
        }], visible list null?[${
            MessageAdapter.mltVisibleMessageList == null || MessageAdapter.mltVisibleMessageList.isEmpty()
        }]"
    )
    // The app, initialization and login checks run before every message, so a logout partway
    // through ends the walk with the flag as it stands.
    for (msg in messageArray) {
        if (AppStatusManager.isAppInvalid()) {
            return isAllPauseOrDor
        }
        if (!WmApp.isDesoInitialized) {
            return isAllPauseOrDor
        }
        if (!LoginRepository.isLogin) {
            return isAllPauseOrDor
        }
        val content = msg.content
        if (content == null || !content.isBigFile) { //non big file msg continue;
            continue
        }
        //if is from the pausedrefresh tag, and
        // msg's mltinfo is paused, we don't need to loop in db again
        if (msg.refreshDoneMsgList) {
            val current = msg.mltInfo
            if (current != null && current.state == DownloadState.PAUSED) {
                continue
            }
        }

        val dataFile = msg.content?.dataFileMlt
        val hash = dataFile?.metaDataInfo?.hash
        if (dataFile != null && hash != null) {
            //notify the item download state view update, but should better to implement more like data bind
            val position =
                adapter.getPositionByTimeAndSenderCrc(msg)

            val info = DownloadRepository.fetchDownloadInfoByHash(hash)

            Logger.debug(
                "check deleted: info null?[${info == null}]," +
                    " data device:[${dataFile.device}], local device:[${LoginRepository.deviceId}]"
            )
            // Example: no record and the file's device equals deviceId gives true, while a DELETED
            // record from another device gives false.
            dataFile.deleted =
                (info == null || info.state == DownloadState.DELETED)
                        && dataFile.device == LoginRepository.deviceId

            isAllPauseOrDor = false
            msg.mltInfo = info

            // While the list scrolls, no rebind is requested, but the record and deleted flag are
            // still stored on the message.
            if (adapter.recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.recyclerView?.getActivityFromView()?.runOnUi {
                    adapter.notifyItemChanged(
                        position,
                        6
                    )
                }
            }
        }
        // The 20 ms pause follows only messages that reach this point; non-big files and paused
        // skips continue without it.
        delay(20)
    }

    return isAllPauseOrDor
}
