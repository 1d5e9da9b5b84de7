/*
 * Sets the new-post screen's title to the display name of the contact whose id is held in the
 * activity's mode, logging failures instead of throwing.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils

internal suspend fun bindContactName(activity: FeedNewPostActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // Only a positive mode is looked up as a contact id; zero or negative leaves the title as
        // it was.
        if (activity.mode > 0) {
            activity.titleText.text =
                RelationUtils.getContactDisplayName(ConnectionRepository.fetchContactInfoAwaitCacheFirst(activity.mode))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A null exception message is logged as an empty string.
        Logger.error(e.message ?: "")
    }
}
