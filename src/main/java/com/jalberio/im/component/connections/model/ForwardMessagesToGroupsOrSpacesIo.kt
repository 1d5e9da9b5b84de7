/*
 * Forwards each message, in the order given, to the chosen contacts as an extension of
 * ConnectionsViewModel. Each message is sent in one of several ways: as a file, a placeholder or
 * label text, a link preview, or a plain resend through ConnectionRepository. Three flags gathered
 * across the loop (hasDone, hasUnTrans, hasSmallOffload) go to mainDispatcherBlock on the main
 * dispatcher after the last message. The contact list is a working copy that can shrink on every
 * pass while the space tab is selected. Any exception is logged and swallowed, and
 * mainDispatcherBlock is then not called.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.getOffloadKey
import com.jalberio.im.component.utils.extension.isVideoCall
import com.jalberio.im.component.utils.extension.isCallMessage
import com.jalberio.im.component.utils.extension.RelationUtils.hasUnreadCount
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isOffloadMessage
import com.jalberio.im.component.utils.extension.isFileMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 消息转发到群聊或空间的实现
 */
suspend fun ConnectionsViewModel.forwardMessagesToGroupsOrSpacesIo(
    raw: List<Contact>,
    sortedMessages: List<Message>,
    isSpaceTabSelected: Boolean,
    fromEntityId: Int
) {
    // This return, and the invalid-app return below it, exit before any sending and without
    // calling mainDispatcherBlock.
    if (AppStatusManager.isProcessKilled()) return
    try {
        if (AppStatusManager.isAppInvalid()) return

        var hasDone = false
        var hasUnTrans = false
        var hasSmallOffload = false

        // The list is copied so that the removals below change only this working list and leave
        // the caller's list as it was.
        val selectedContacts = ArrayList(raw)
        for (msg in sortedMessages) {
            val startTime = System.currentTimeMillis()
            // Each of these values comes from a null-safe chain and is null when the message lacks
            // that content, so none of the string or number branches below can match it.
            val mType = msg.content?.dataHyperLink?.textData?.type
            val canLink = msg.content?.dataHyperLink?.textData?.linkable
            val complexType = msg.content?.dataComplexRaw?.complexData?.type

            // The banned-contact filter runs again for every message. A contact with a null peerId
            // is checked as -1.
            if (isSpaceTabSelected) {
                selectedContacts.removeAll {
                    UniverseCommunityRepository.isBannedInCommunity(it.peerId ?: -1)
                }
            }
            // Once every contact has been filtered out, hasDone is set to true and the loop stops,
            // so the remaining messages are not sent.
            if (selectedContacts.isEmpty()) {
                hasDone = true
                break
            }

            if (msg.isFileMessage()) {
                // File messages move on to the next message without the pause
                if (!msg.isMessageFileAvailable()) {
                    continue
                }
                val fileOffloadPath = msg.mltFilePath
                // File.length() returns 0 for a path that does not exist.
                val currentFilesSize = File(fileOffloadPath).length()
                val isMltSize = TransferUtils.isMlt(currentFilesSize)
                // A file for which TransferUtils.isMlt holds is not sent to anyone, and hasUnTrans
                // records that for mainDispatcherBlock.
                if (isMltSize) {
                    hasUnTrans = true
                    continue
                }
                // Contacts with an unread count go through ConnectionRepository. Every other
                // contact gets the file at mltFilePath directly.
                selectedContacts.forEach {
                    if (it.hasUnreadCount()) {
                        // hasDone holds the last contact's result; a failed send falls back to
                        // sending the downloaded copy, found by hash, when one exists.
                        hasDone = ConnectionRepository.sendMessageToContact(
                            fromEntityId,
                            msg,
                            it.peerId!!
                        )
                        if (!hasDone) {
                            // When the hash is missing, the lookup is made with an empty string.
                            val hash = msg.content?.dataFileMlt?.metaDataInfo?.hash ?: ""
                            val downloadPath = DownloadRepository.fetchDownloadFullPath(hash)
                            if (!downloadPath.isNullOrEmpty()) {
                                MessageRepository.sendFileSyn(it.peerId!!, downloadPath)
                                hasDone = true
                            }
                        }
                    } else {
                        MessageRepository.sendFileSyn(it.peerId!!, fileOffloadPath)
                        hasDone = true
                    }
                }
            } else if (mType == "space" && canLink == false) {
                selectedContacts.forEach {
                    MessageRepository.sendText(it.peerId, "[\u2004Link\u2004]")
                }
                hasDone = true
            } else if (mType == "feed") {
                selectedContacts.forEach {
                    hasDone = ConnectionRepository.sendMessageToContact(fromEntityId, msg, it.peerId!!)
                }
                hasDone = true
            } else if (msg.isCallMessage()) {
                selectedContacts.forEach {
                    // The label depends only on the message, so it is the same for every contact:
                    // the video-call string for video calls, otherwise the voice-call string.
                    val callType = if (msg.isVideoCall()) {
                        getStringOrEmpty(StringResourceIds.VIDEO_CALL)
                    } else {
                        getStringOrEmpty(StringResourceIds.VOICE_CALL)
                    }
                    MessageRepository.sendText(it.peerId, "[${callType}]")
                }
                hasDone = true
            } else if (complexType == 2) {
                selectedContacts.forEach {
                    MessageRepository.sendText(it.peerId, "[${getStringOrEmpty(StringResourceIds.TRANSFER)}]")
                }
                hasDone = true
            } else if (complexType == 1) {
                msg.content?.dataComplexRaw?.complexData?.let { preData ->
                    val offloads = msg.content?.offloads
                    if (offloads.isNullOrEmpty()) {
                        // This return leaves only the let block, so nothing is sent for a
                        // link-preview message with no offloads and the loop goes on.
                        return@let
                    }
                    // The preview index picks which offload holds the image. A null index or one
                    // out of range (for example 2 with two offloads) gives null, and the image
                    // path becomes "".
                    val offloadText = preData.image?.pre?.index?.run {
                        if (this > -1 && this < offloads.size) {
                            offloads[this].offloaded
                        } else null
                    }
                    val linkPreviewImagePath = offloadText ?: ""
                    selectedContacts.forEach {
                        MessageRepository.sendLinkPreview(
                            it.peerId!!,
                            preData.text ?: "",
                            preData.linkPreviewData?.title ?: "",
                            FileCacheManager.getCachedImage(linkPreviewImagePath, false).absolutePath
                        )
                    }
                }
                hasDone = true
            } else {
                // While a permission is pending, the size check is skipped and the message is sent
                // as is.
                if (msg.isOffloadMessage() && !WmApp.isPermissionPending()) {
                    val downloadMsgData = DownloadRepository.getOffloadDownloadData(msg.getOffloadKey())
                    val isMltSize =
                        TransferUtils.isMlt(downloadMsgData?.size ?: 0L)
                    // The flag is overwritten by each offload message that gets checked. For
                    // example, a true result followed by a false one leaves it false.
                    hasSmallOffload = isMltSize
                    if (isMltSize) {
                        continue
                    }
                }
                selectedContacts.forEach {
                    // Here hasDone keeps the result for the last contact, while most other
                    // branches set it to true outright.
                    hasDone = ConnectionRepository.sendMessageToContact(fromEntityId, msg, it.peerId!!)
                }
            }
            // This 50 ms pause runs only for messages that reach the end of the loop body. Every
            // continue above skips it.
            delay(50)
        }
        // mainDispatcherBlock runs on the main dispatcher, after all messages have been handled.
        withContext(Dispatchers.Main) {
            mainDispatcherBlock(hasUnTrans, hasSmallOffload, hasDone)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // The log gets an empty string when the exception has no message.
        Logger.error(e.message ?: "")
    }
}
