/*
 * Asks the user to confirm clearing the chat history of entityId, with the caller's content as the
 * dialog text. Confirming calls the native osnChatNukeHistory on the IO dispatcher, then switches
 * to Main to show a success or failure toast. Only on success does it post true to the
 * "event_nuked_chat_history" LiveEventBus channel and dismiss; on failure the dialog stays open
 * for another try. Cancel dismisses at once.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder

/**
 * Confirm dialog --> nuke chat history
 */
@Deprecated("")
class DeleteContactConfirmDialog(
    val entityId: Int, val content: String
) : CommonDialogFragment() {

    private fun onConfirmClick(view: View) = lifecycleScope.launch(Dispatchers.IO) {

        // The process check runs before the native call and again before any UI work, since the
        // state can change while the call runs on IO.
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            // If the native call throws, the outer catch only logs the error, so the user sees no
            // toast and the dialog stays open.
            val result = NativeClassHolder.instance.osnChatNukeHistory(entityId)

            withContext(Dispatchers.Main) {

                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    getString(if (result) StringResourceIds.SUCCEEDED_TIPS else StringResourceIds.DELETE_FAILED).showToast()
                    if (result) {
                        // A delay of 0 posts the event right away, before the dialog dismisses.
                        LiveEventBus.get("event_nuked_chat_history", Boolean::class.java).postDelay(true, 0)
                        dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

    private fun onCancelClick(
        view: View
    ) {
        dismiss()
    }

    override fun initView(inflater: LayoutInflater): View {
        val root = inflater.inflate(LayoutRes2.dialog_chat_info_delete_confirm, null)
        val deleteView = root.findViewById<TextView>(ResourceIds.tv_dialog_delete_confirm)
        root.findViewById<TextView>(ResourceIds.tv_dialog_delete_text).text = content
        val cancelView = root.findViewById<TextView>(ResourceIds.tv_dialog_cancel)
        // Each tap starts a new coroutine, so repeated taps can start more than one native call.
        deleteView.setOnClickListener { onConfirmClick(it) }
        cancelView.setOnClickListener { onCancelClick(it) }
        return root
    }
}
