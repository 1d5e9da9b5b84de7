/*
 * Bundles mutable feed notifications with a timestamp, defaulting empty and zero.
 */
package com.jalberio.im.component.universe.data

import com.jalberio.im.component.feed.data.FeedNotificationData

data class FeedNotiPair(
    var list: ArrayList<FeedNotificationData> = ArrayList(),
    var timestamp: Long = 0L
)
