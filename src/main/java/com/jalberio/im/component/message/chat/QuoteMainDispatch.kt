/*
 * Reacts on the main thread to a tapped quote. It first rejects quotes whose original can no
 * longer be fetched. It then finds the matching message in the adapter and routes by the type code
 * from MessageHolders.getMsgType to media, text detail, file, location, audio or episode-player
 * handling. Each type is listed as a negative and positive code pair that share one branch, and
 * codes not listed do nothing. Exceptions are printed and logged.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastDevelop
import com.jalberio.im.component.video.WmEpisodePlayerActivity

// II. UI interactive On Main dispatcher

fun quoteMainDispatch(
    quotedMessage: Message,
    fetchedMessage: Message?,
    activity: ChatActivity,
    helper: ChatClickHelper,
) {
    if (AppStatusManager.isProcessKilled()) return

    try {
        // A quote with content but no fetched original shows CONTENT_NOT_AVAILABLE and stops. A
        // quote without content continues even when fetchedMessage is null.
        if (quotedMessage.content != null && fetchedMessage == null) {
            showToast(StringResourceIds.CONTENT_NOT_AVAILABLE)
            return
        }

        // sourceMessage is the adapter's message matched by timeStamp and msgCrc. Several branches
        // receive it alongside the quote, and the episode-player branches are given only this
        // message.
        val sourceMessage = activity.adapter.getMessageByTimeAndSenderCrc(
            quotedMessage.timeStamp, quotedMessage.msgCrc
        )

        // For example, a type of -180 or 180 calls handleFileClick with both the quote and
        // sourceMessage.
        when (MessageHolders.getMsgType(quotedMessage)) {
            -150, 150,
            -200, 200,
            -190, 190,
            -220, 220 -> helper.handleQuoteMediaClick(quotedMessage, sourceMessage)

            // text
            -361, 361,
            -140, 140,
            -130, 130
                -> MessageTextDetailDialog.showDialog(activity.fm, quotedMessage)

            -330, 330 -> {
                showToastDevelop("Reply Card Tapped")
            }

            -180, 180 -> helper.handleFileClick(quotedMessage, sourceMessage)
            -170, 170 -> helper.handleLocationClick(quotedMessage)

            -160, 160 -> {
                // Audio handling runs only when the quote's timeStamp is non-null. The adapter
                // position found for the quote is then passed to performAudioClick.
                quotedMessage.timeStamp?.let {
                    val pos = activity.adapter.getPositionByTimeAndSenderCrc(quotedMessage)
                    activity.audioHelper.performAudioClick(
                        pos,
                        quotedMessage,
                        sourceMessage
                    )
                }
            }

            // episode player
            -371, 371 -> {
                // Both episode-player branches launch from helper.activity, not from the activity
                // parameter.
                WmEpisodePlayerActivity.startMultiEpisodes(helper.activity, sourceMessage)
            }

            -370, 370 -> {
                WmEpisodePlayerActivity.startSingleEpisode(helper.activity, sourceMessage)
            }

        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        Logger.logError(ex.message ?: "")
    }
}
