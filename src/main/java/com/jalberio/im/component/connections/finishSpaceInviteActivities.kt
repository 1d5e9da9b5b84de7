/*
 * After a space invitation, closes the space-creation screens still open and opens the chat for
 * the new community.
 */
package com.jalberio.im.component.connections

import com.jalberio.im.component.feed.activity.UniverseCreateEntranceActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.universe.SpaceCreateActivity
import com.jalberio.im.component.utils.AppStatusManager

fun ChooseContactUserActivity.finishSpaceInviteActivities(){
    // Only the first matching activity of each type is finished, and when none is open, nothing
    // happens for that type.
    AppStatusManager.activities
        .firstOrNull { it is SpaceCreateActivity }?.apply {
            this.finishAfterTransition()
        }
    AppStatusManager.activities
        .firstOrNull { it is UniverseCreateEntranceActivity }?.apply {
            this.finishAfterTransition()
        }
    // Passes this activity's community id and name.
    ChatActivity.startFromCommunityCreate(this,
        communityId, universeCommunityName)
}
