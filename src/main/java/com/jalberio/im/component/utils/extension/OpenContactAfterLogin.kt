/*
 * Opens a chat screen or a feed profile for a contact, depending on its gender checks, then closes
 * the calling activity if it is a RouteActivity; it returns early when the process is marked
 * killed.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.core.BaseActivity

suspend fun openContactAfterLogin(
    peer: Contact,
    nameSpace: String,
    act: BaseActivity
) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // Determine whether the circle has a name. If so, do not cover the default space name.
        if (peer.displayName.isNullOrEmpty()) peer.name = nameSpace
        if (peer.gender.isSpace()) {
            // A null peerId throws here and is caught below, so no screen opens and the
            // RouteActivity stays open.
            ChatActivity.startMessage(act, peer.peerId!!, peer.displayName, null, true, false, false, true)
        } else if (peer.gender.isFeed()) {
            FeedProfileActivity.start(act, peer.peerId!!)
        }
        if (act is RouteActivity) {
            act.finish()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
