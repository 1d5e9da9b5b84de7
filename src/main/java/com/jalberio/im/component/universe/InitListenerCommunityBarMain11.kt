/*
 * Disables a bar view and fades it to 30% opacity when the activity's peer is a disabled community
 * or the repository reports a ban there. It only ever turns the bar off, so an allowed peer leaves
 * the bar in its current state.
 */
package com.jalberio.im.component.universe

import android.annotation.SuppressLint
import logging.Logger
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isCommunityDisabled

@SuppressLint("CheckResult")
internal fun applyCommunityBarState11(
    activity: SpaceInfoActivity,
    barView: CommonBarView,
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        // The ban lookup runs first, so if it throws, the bar is left untouched and the error is
        // only logged.
        val isBanned = UniverseCommunityRepository.instance.isBannedInCommunity(activity.peerId)
        // Grey out and lock the bar for disabled communities
        if (activity.peerId.isCommunityDisabled || isBanned) {
            barView.isEnabled = false
            barView.alpha = 0.3f
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
