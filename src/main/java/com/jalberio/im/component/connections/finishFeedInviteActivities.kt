/*
 * After a feed invitation, closes the feed-creation screens still open and opens the feed profile
 * for this activity's community.
 */
package com.jalberio.im.component.connections

import com.jalberio.im.component.feed.activity.FeedCreateActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.activity.UniverseCreateEntranceActivity
import com.jalberio.im.component.utils.AppStatusManager

fun ChooseContactUserActivity.finishFeedInviteActivities() {
    // Only the first matching activity of each type is finished, and when none is open, nothing
    // happens for that type.
    AppStatusManager.activities
        .firstOrNull { it is FeedCreateActivity }?.apply {
            this.finishAfterTransition()
        }
    AppStatusManager.activities
        .firstOrNull { it is UniverseCreateEntranceActivity }?.apply {
            this.finishAfterTransition()
        }
    // Runs last, after both lookups.
    FeedProfileActivity.startAndFinish(this, this.communityId)
}
