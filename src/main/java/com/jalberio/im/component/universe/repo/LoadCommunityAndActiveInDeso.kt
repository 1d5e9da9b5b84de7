/*
 * Loads the first ten or fewer community IDs from the shared list and activates each one in the
 * native chat layer in turn, logging every load result. The function does nothing once the process
 * is reported killed. An exception stops the loop, and the exception is only logged.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import Peers.NativeClassHolder
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * 加载列表中的communities并激活
 */
private suspend fun CoroutineScope.loadCommunityAndActiveInDeso(processed: Ref.ObjectRef<List<Int>>) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // 超过 9 个时只取前面一段
        val tempProcessed = if (processed.element.size > 9) {
            // IntRange(0, 9) is inclusive, so a list of 12 IDs keeps indices 0 to 9, which is ten
            // IDs. A list of nine or fewer passes through whole.
            processed.element.slice(IntRange(0, 9))
        } else {
            processed.element
        }
        tempProcessed.forEach { targetCommunityId ->
            if (targetCommunityId >= 0) {
                val loadCommunityResult =
                    UniverseCommunityRepository.ensureCommunityLoaded(
                        targetCommunityId
                    )
                // Activation runs after the load call whatever that call returned, so the load
                // result only reaches the log.
                NativeClassHolder.nativeClass()
                    .osnChatActive(targetCommunityId)
                Logger.d("osnCommunityLoad id[$targetCommunityId], load result[$loadCommunityResult]")
            }
        }
    } catch (exception: Exception) {
        exception.printStackTrace()
        Logger.f(exception.message ?: "")
    }
}
