/*
 * Sorts feed notifications newest first by comparing o2's timestamp to o1's; a null timestamp
 * throws.
 */
package com.jalberio.im.component.universe.model

import com.jalberio.im.component.feed.data.FeedNotificationData

class TimestampDescendingComparator : Comparator<FeedNotificationData> {
  override fun compare(o1: FeedNotificationData, o2: FeedNotificationData): Int {
    return compareValues(o2.timestamp!!, o1.timestamp!!)
  }
}
