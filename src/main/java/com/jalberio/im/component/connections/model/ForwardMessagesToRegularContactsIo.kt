/*
 * Forwards a batch of messages to a set of contacts, one message at a time in the order set by
 * ForwardMessagesSortComparator. Each message's content picks a path: big files go through
 * ConnectionRepository with a resend from the downloaded file, some kinds become a bracketed text
 * placeholder, complex type 1 is sent to each contact as a link preview, and the rest go through
 * ConnectionRepository. Outcomes fold into allSent, which ForwardMainDispatcherBlock receives on
 * the main thread after the loop. Any exception stops the run and is logged, and the callback is
 * then skipped.
 */
package com.jalberio.im.component.connections.model

import Peers.NativeClassHolder
import app.res2.StringResourceIds
import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isCallMessage
import com.jalberio.im.component.utils.extension.isEmptyArray
import com.jalberio.im.component.utils.extension.isVideoCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ForwardMessagesToRegularContactsIo(private val rawMessages: ArrayList<Message>, private val contacts: List<Contact>, private val model: ConnectionsViewModel) {

    /**
     * Sends run on the caller's dispatcher; only the final callback switches to Dispatchers.Main.
     */
    suspend operator fun invoke() {

        // Returns before any send or callback when the process is reported killed.
        if (AppStatusManager.isProcessKilled()) return

        try {

            // sortedWith returns a new list, so rawMessages keeps its order.
            val messages = rawMessages.sortedWith(ForwardMessagesSortComparator())
            val nativeCreator = NativeClassHolder.instance

            // The first sorted message's chat is used for every message; an empty list throws here
            // into the catch, so no callback runs.
            val chat = messages[0].chat
            val chatId = nativeCreator.osnChatGetEntityId(chat ?: 0)

            // A contact with a null peerId throws here, before anything is sent, and the catch
            // logs it.
            val contactIds = contacts.map { it.peerId!! }.toIntArray()

            // This holds the current message's outcome; allSent records whether every message
            // succeeded and is what the callback receives.
            var isSuccess = false
            var allSent = true

            for (message in messages) {
                val dataFileMlt = message.content?.dataFileMlt
                val messageContentType = message.content?.dataHyperLink?.textData?.type
                val linkable = message.content?.dataHyperLink?.textData?.linkable
                val contentComplexType = message.content?.dataComplexRaw?.complexData?.type

                // Checked first, so a big file takes this path even if it also carries hyperlink
                // or complex data.
                if (message.content?.isBigFile() == true) {

                    val result = ConnectionRepository.sendMessageToContact(chatId, message, contactIds)

                    // If the direct send fails and there are recipients, the file is resent from
                    // its downloaded path when one exists, and counted as success once resent.
                    isSuccess = if (!result && !contactIds.isEmptyArray()) {

                        val file = DownloadRepository.fetchDownloadFullPath(dataFileMlt?.metaDataInfo?.hash ?: "") ?: ""
                        // An empty path from the lookup means no local copy, so the message counts
                        // as failed.
                        if (file.isEmpty()) false else {
                            MessageRepository.sendFileSyn(contactIds, file)
                            true
                        }
                    } else result
                }
                else if (messageContentType == "space" && linkable == false) {

                    // Sends a fixed placeholder instead of the content and counts it sent without
                    // checking a result.
                    MessageRepository.sendText(contactIds, "[\u2004Link\u2004]")
                    isSuccess = true
                }
                else if (messageContentType == "feed") {

                    val result = ConnectionRepository.sendMessageToContact(chatId, message, contactIds)
                    isSuccess = result
                }
                else if (message.isCallMessage()) {

                    // A video call becomes the video call string in brackets, any other call
                    // message the voice call string.
                    val title = if (message.isVideoCall()) getStringOrEmpty(StringResourceIds.VIDEO_CALL) else getStringOrEmpty(StringResourceIds.VOICE_CALL)
                    MessageRepository.sendText(contactIds, "[$title]")
                    isSuccess = true
                }
                else if (contentComplexType == 2) {
                    // Complex type 2 is replaced by the bracketed transfer string.
                    MessageRepository.sendText(contactIds, "[${getStringOrEmpty(StringResourceIds.TRANSFER)}]")
                    isSuccess = true
                }
                else if (contentComplexType == 1) {
                    val complexData = message.content?.dataComplexRaw?.complexData
                    if (complexData != null) {
                        // Without offloads this message is skipped and counted as not sent
                        val messageOffloads = message.content?.offloads
                        // An empty offloads list also skips only this message; later messages are
                        // still sent and the main-thread callback still runs.
                        if (messageOffloads.isNullOrEmpty()) {
                            allSent = false
                            continue
                        }

                        val imagePre = complexData.image?.pre
                        var offloadedSourcePath = ""

                        // An index outside the list, such as 3 with three offloads, leaves the
                        // path empty.
                        imagePre?.index?.let { index ->
                            if (index in 0..<messageOffloads.size) {
                                offloadedSourcePath = messageOffloads[index].offloaded ?: ""
                            }
                        }

                        // One sendLinkPreview call per contact, so three contacts give three calls
                        // with the same text, title and image.
                        contactIds.forEach { contactId ->
                            // Extract data from packed object with null safety
                            val text = complexData.text ?: ""
                            val title = complexData.linkPreviewData?.title ?: ""

                            // Get local file URI from cache
                            val localUri = FileCacheManager.instance.getCachedImage(offloadedSourcePath, false).absolutePath

                            MessageRepository.sendLinkPreview(contactId, text, title, localUri)

                        }
                    }
                    // Set to true whatever the preview sends did.
                    isSuccess = true
                }
                else {
                    // Any other content is forwarded whole to all contacts in one call.
                    isSuccess = ConnectionRepository.sendMessageToContact(chatId, message, contactIds)
                }

                // Once false, allSent stays false; later successes do not reset it.
                if (!isSuccess) allSent = false

                // Pauses 50 ms after each message, so ten messages take at least 500 ms.
                delay(50)
            }

            withContext(Dispatchers.Main) {
                // With five messages and one failure, this receives false.
                ForwardMainDispatcherBlock(model, allSent).invoke()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            // An exception without a message logs an empty string.
            Logger.log(ex.message ?: "")
        }
    }
}
