/*
 * Leaves a space from its info screen by showing a loading indicator, asking the native layer to
 * leave the community and then to drop it from contacts, and on success broadcasting a change and
 * closing the related screens. Screen work switches to Dispatchers.Main, while the native calls
 * run on whatever dispatcher calls run. Each main-thread block rechecks whether the process was
 * killed. A failure at either native step hides the loading indicator, shows a failure toast and
 * stops.
 */
package com.jalberio.im.component.universe

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isSpaceOwner
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.showSucceededToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import Peers.ContactIds
import Peers.NativeClassHolder

internal class PerformLeaveTask(private val activity: SpaceInfoActivity) {

    /**
     * Declared as a CoroutineScope extension, so it can only be called inside a scope with this
     * task as receiver. The outer catch only logs exceptions thrown by the native calls or the
     * event post.
     */
    suspend fun CoroutineScope.run() {
        if (AppStatusManager.isProcessKilled()) return
        try {
            withContext(Dispatchers.Main) {
                // The check is repeated because the process state can change while waiting for the
                // main dispatcher.
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    activity.showLoading()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }

            // The second argument tells the native call whether activity.spaceType marks the user
            // as the space owner.
            val left = NativeClassHolder.instance.osnCommunityLeave(activity.peerId, isSpaceOwner(activity.spaceType))
            if (!left) {
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext

                    try {
                        activity.hideLoading()
                        showFailedToast(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
                }
                return
            }

            // Contact removal is attempted only after a successful leave, so if it fails the
            // community is already left but the info screen stays open.
            val removed = NativeClassHolder.instance.osnContactRemove(activity.peerId, ContactIds.COMMUNITY)
            if (!removed) {
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext

                    try {
                        activity.hideLoading()
                        showFailedToast(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
                }
                return
            }

            activity.handleSpaceChatRemovedSucceed()

            LiveEventBus.get("event_space_avatar_changed", Int::class.java)
                .postDelay(activity.peerId, 0)

            // Suspends for 500 ms without blocking a thread before the screens are closed.
            delay(500)

            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext

                try {
                    activity.hideLoading()
                    // Close any open chat with the space that was just left
                    for (ac in AppStatusManager.activities) {
                        if (ac is ChatActivity && ac.peerId == activity.peerId) {
                            ac.finish()
                        }
                    }
                    // The info screen is closed last, after any matching chat screens.
                    activity.finishAfterTransition()

                    showSucceededToast(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
