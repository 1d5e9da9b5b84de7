package com.jalberio.im.component.utils.extension

import com.jalberio.im.component.chat.ChatFragment
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.AppStatusManager

/** Reloads the chat list of every open main screen, so a changed chat shows at once. */
fun notifyChatListChanged() = runOnMain {
    AppStatusManager.activities.filterIsInstance<MainActivity>().forEach { main ->
        main.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<ChatFragment>()
            .forEach { it.updateChat() }
    }
}
