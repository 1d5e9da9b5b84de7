/*
 * Leaving a space starts in performLeaveAlritixIo, which asks the native layer to leave the
 * community and remove it from contacts, then posts the peer id on the "event_leave_alritix" bus.
 * It then switches to the main thread, where leaveAlritixOnMain hides the loading indicator,
 * closes any open chat screens for this peer and finishes this activity. If an exception is
 * thrown, the failure path hides loading and shows a failure toast instead.
 */
package com.jalberio.im.component.universe

import Peers.ContactIds
import Peers.NativeClassHolder
import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.isSpaceOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SpaceInfoActivity.performLeaveAlritixIo() {
    // Returns at once if the app process was killed, so no native call or UI update runs.
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // The leave call runs before contact removal. If either throws, the event post and the
        // main-thread step are skipped, and the catch block runs.
        NativeClassHolder.instance.osnCommunityLeave(this.peerId , isSpaceOwner(this.spaceType))
        NativeClassHolder.instance.osnContactRemove(this.peerId , ContactIds.selfId)
        LiveEventBus.get(
            "event_leave_alritix",
            Int::class.javaObjectType
        ).postDelay(this.peerId, 0)

        // Finishing activities and showing toasts must happen on the main thread.
        withContext(Dispatchers.Main) {
            leaveAlritixOnMain()
        }

    } catch (exp: Exception) {
        exp.printStackTrace()
        Logger.error(exp.message ?: "")
        withContext(Dispatchers.Main) {
            hideLoading()
            showFailedToast()
        }
    }
}
//离开圈子
private suspend fun SpaceInfoActivity.leaveAlritixOnMain() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        hideLoading()
        // Any ChatActivity open for the same peer is finished, so no chat screen stays open for
        // the space that was left.
        for (activity in AppStatusManager.activities) {
            if (activity is ChatActivity) {
                if (activity.peerId == this.peerId) {
                    activity.finish()
                }
            }
        }
        finishAfterTransition()
        showSucceededToast(true)
    } catch (exp: Exception) {
        exp.printStackTrace()
        Logger.error(exp.message ?: "")
    }
}
