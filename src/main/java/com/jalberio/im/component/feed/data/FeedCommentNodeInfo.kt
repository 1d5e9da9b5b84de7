/*
 * A Parcelable record of a comment's place in a thread: root and parent messages, nesting level,
 * and display flags. level starts at -1.
 */
package com.jalberio.im.component.feed.data

import android.os.Parcelable
import com.jalberio.im.component.message.data.Message
import kotlinx.parcelize.Parcelize

@Parcelize
data class FeedCommentNodeInfo(
    var root: Message? = null,
    var level: Int = -1,
    var showed: Boolean = false,
    var parent: Message? = null,
    var hasMore: Boolean = true,
) : Parcelable
