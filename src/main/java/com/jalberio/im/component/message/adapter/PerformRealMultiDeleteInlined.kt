/*
 * Removes each message of every chat entry from the adapter's UI, then rebuilds the data array and
 * leaves multi-select mode. It does nothing once the process is killed.
 */
package com.jalberio.im.component.message.adapter

import logging.Logger
import android.util.SparseArray
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager

private inline fun performRealMultiDeleteInlined(
    array: SparseArray<ArrayList<Message>>,
    adapter: MessageAdapter
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        for (index in 0 until array.size()) {
            val chatId = array.keyAt(index)
            val msgList = array.valueAt(index)

            for (msg in msgList) {
                val dataPosition = adapter.getPositionByTimeAndSenderCrc(msg)
                // A failed cast or bad position throws here; the catch only logs, so the refresh
                // and mode exit below are then skipped.
                val item = adapter.items[dataPosition] as MessageAdapter.Wrapper
                val realMsg = item.item as Message
                //for update ui simply
                adapter.performRealSingleDeleteUI(realMsg)
            }
        }

        adapter.refreshDataArray()
        adapter.activity?.initHelper?.updateMultiSelectMode(false)
    } catch (ep: Exception) {
        ep.printStackTrace()
        Logger.error(ep.message ?: "")
    }
}
