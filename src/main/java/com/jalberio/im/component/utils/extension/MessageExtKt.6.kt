/*
 * Builds display text and handles actions for chat messages: a one-line localized summary per
 * message type, auto-download decisions for attachments, routing of scanned QR links and tapped
 * auto-links, toggling of chunked download tasks, and writing a scaled and a blurred image copy to
 * disk. The summary picks its branch from the type code returned by MessageHolders.getMsgType,
 * where each type shows up as a positive and a negative code with the same text. The two download
 * checks share the same early exits and read offload records from DownloadRepository; the chat
 * check hands feed and community messages to the feed check. The functions keep no state of their
 * own and depend on no call order, reading only WmApp flags and the repositories.
 */
package com.jalberio.im.component.utils.extension

import Peers.ProfileChangeType
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.utils.AppEnv
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.core.BaseActivity
import imaging.BitmapCompressor
import lang.StringKey
import logging.Logger
import Peers.AppConstants
import Peers.ChatConstants
import Peers.DownloadState
import java.io.File

/**
 * Decodes the bytes through Glide and waits on the calling thread with get(), so this blocks until
 * decoding ends; Glide refuses that wait on the main thread. The scaled bitmap goes into small and
 * a blurred copy of the same scaled bitmap into large, both replacing any existing file contents,
 * and small is returned.
 */
internal fun saveBitmapFiles(small: File, large: File, data: ByteArray): File {
    val bitmap = BitmapCompressor.scale(
        Glide.with(WmApp.appContext).asBitmap().load(data).submit().get()
    )
    // Quality 100 keeps as much detail as the compressor allows; the same setting is used for the
    // blurred copy.
    val compressed = BitmapCompressor.compress(bitmap, 100)
    small.writeBytes(compressed)

    // Falls back to the unblurred bitmap when blurring fails.
    val blur = runCatching { BitmapCompressor.blur(WmApp.appContext, bitmap, 25) }.getOrDefault(
        bitmap
    )
    val blurCompressed = BitmapCompressor.compress(blur, 100)
    large.writeBytes(blurCompressed)
    return small
}
/**
 * A null receiver, or a message whose chat, action and app are all -1, yields an empty string
 * rather than a placeholder.
 */
fun Message?.getMessageSummary(): String {
    if (this == null) return ""
    // Messages without chat, action and app have no summary.
    if (this.chat == -1 &&
        this.action == -1 &&
        this.app == -1
    ) {
        return ""
    }
    // Both signs of each type code are listed together in every branch, so the sign never changes
    // the summary text.
    val msgType = MessageHolders.getMsgType(this)
    return when(msgType) {
        -361, -140, -130, 130, 140, 361 -> {
            text()
        }
        -230, 230 -> {
            // System notices take their summary from the action; actions not listed here give an
            // empty summary.
            when (this.action) {
                ChatConstants.SILENT_NOTICE -> {
                    // Silent notices produce an empty summary, so they show no preview text.
                    getSenderName()
                    ""
                }
                ChatConstants.GROUP_CREATED -> {
                    getLocalizedString(StringKey.GROUP_CHAT_CREATED_SUCCESSFULLY)
                }
                ChatConstants.GROUP_DISSOLVED -> {
                    getLocalizedString(StringKey.GROUP_DISSOLUTION_PROMPT)
                }
                ChatConstants.PROFILE_CHANGED -> {
                    // A missing profileChanged payload falls through to the trailing elvis and
                    // gives an empty string.
                    val gpTitle = this.content?.profileChanged
                    gpTitle?.let { profile ->
                        when (profile.modified) {
                            ProfileChangeType.NAME -> {
                                // Your own change uses the "by you" string with one argument;
                                // anyone else's uses two, sender name first, then the new name. A
                                // null name becomes two bare quotes, for example "\"\"".
                                if (this@getMessageSummary.sender == AppConstants.SELF_SENDER) {
                                    String.format(
                                        getLocalizedString(StringKey.SETS_GROUP_NAME_BY_YOU),
                                        "\"" + (profile.name ?: "") + "\""
                                    )
                                } else {
                                    String.format(
                                        getLocalizedString(StringKey.SETS_GROUP_NAME),
                                        "\"" + getSenderName() + "\"",
                                        "\"" + (profile.name ?: "") + "\""
                                    )
                                }
                            }
                            ProfileChangeType.LOCATION -> {
                                if (this@getMessageSummary.sender == AppConstants.SELF_SENDER) {
                                    // The location text comes from resolveLocation combined with
                                    // locationLocal and is quoted the same way as the name.
                                    String.format(
                                        getLocalizedString(StringKey.SETS_GROUP_LOCATION_BY_YOU),
                                        "\"" + profile.location.resolveLocation(profile.locationLocal) + "\""
                                    )

                                } else {
                                    String.format(
                                        getLocalizedString(StringKey.SETS_GROUP_LOCATION),
                                        "\"" + getSenderName() + "\"",
                                        "\"" + profile.location.resolveLocation(profile.locationLocal) + "\""
                                    )
                                }
                            }
                            else -> {
                                ""
                            }
                        }
                    } ?: ""
                }
                ChatConstants.MEMBERS_ADDED -> {
                    this.buildGroupEventText(ChatConstants.MEMBERS_ADDED)
                }
                ChatConstants.MEMBER_QUIT -> {
                    val senderName = "\"" + getSenderName() + "\""
                    // When you quit, the localized YOU_FIRST text is used unquoted; for anyone
                    // else the sender name is wrapped in quotes.
                    val quitter = if (this.sender == AppConstants.SELF_SENDER) {
                        getLocalizedString(StringKey.YOU_FIRST)
                    } else {
                        senderName
                    }
                    String.format(getLocalizedString(StringKey.RETREAT_TIPS), quitter)
                }
                ChatConstants.MEMBERS_REMOVED -> {
                    this.buildGroupEventText(ChatConstants.MEMBERS_REMOVED)
                }
                else -> {
                    ""
                }
            }
        }
        -210, -180, 180, 210 -> {
            // Like most media branches, this one wraps a single localized label in brackets: a
            // label of File gives [File].
            val format = "[%s]"
            val fileName = String.format(getLocalizedString(StringKey.FILE_BUTTON))
            String.format(format, fileName)
        }
        -170, 170 -> {
            val format = "[%s]"
            val location = String.format(getLocalizedString(StringKey.LOCATION_BUTTON))
            String.format(format, location)
        }
        -200, 200 -> {
            val format = "[%s]"
            val audio = getLocalizedString(StringKey.MESSAGE_TYPE_AUDIO)
            val audioTitle = String.format(audio)
            String.format(format, audioTitle)
        }
        -220, 220 -> {
            val format = "[%s]"
            // Animated images get the GIF label instead of the photo label.
            val image = if (isAnimatedMessage()) {
                StringKey.GIF
            } else {
                StringKey.MESSAGE_TYPE_PHOTO
            }
            val imageTitle = String.format(AppEnv.locale, getLocalizedString(image))
            String.format(format, imageTitle)
        }
        -190, 190 -> {
            val format = "[%s]"
            val video = getLocalizedString(StringKey.VIDEO)
            val videoTitle = String.format(video)
            String.format(format, videoTitle)
        }
        -160, 160 -> {
            val format = "[%s]"
            // This branch and the 200 branch use the same audio label, so both types show
            // identical summaries.
            val voice = getLocalizedString(StringKey.MESSAGE_TYPE_AUDIO)
            val voiceTitle = String.format(voice)
            String.format(format, voiceTitle)
        }
        -150, 150 -> {
            val format = "[%s]"
            // The image counts as a GIF if either the raw type is "gif" or the metadata marks it
            // animated.
            val imageTitle = if (content?.dataPhoto?.raw?.type == "gif" ||
                content?.dataPhoto?.metadata?.animated == true) {
                String.format(AppEnv.locale, getLocalizedString(StringKey.GIF))
            } else {
                String.format(getLocalizedString(StringKey.MESSAGE_TYPE_PHOTO))
            }
            String.format(format, imageTitle)
        }
        -110, 110 -> {
            String.format(
                "[%s]",
                String.format(AppEnv.locale, getLocalizedString(StringKey.UNRECOGNIZED_MESSAGE))
            )
        }
        -372, 372 -> {
            val format = "[%s]"
            val stickerName =
                content?.dataComplexRaw?.complexData?.sticker?.meta?.stickerName
            val sticker = if (stickerName.isNullOrEmpty() || stickerName == "\u2004" ||
                stickerName.isBlank()) {
                getLocalizedString(StringKey.STICKER)
            } else {
                stickerName
            }
            String.format(format, sticker)
        }
        -371, 371 -> {
            this.getEpisodeLabel().let { lable ->
                String.format("[%s]", lable)
            }
        }
        -370, 370 -> {
            val format = "[%s]"
            val episode = getLocalizedString(StringKey.EPISODE)
            String.format(format, episode)
        }
        -362, 362 -> {
            val format = "[%s]"
            val transfer = getLocalizedString(StringKey.TRANSFER)
            String.format(format, transfer)
        }
        -340, 340 -> {
            // Produces text such as [Link] Invite: Name; when the hyperlink name is null, %s
            // prints the word null. The 330 branch builds the same text.
            val format = "[%s] %s: %s"
            val link = getLocalizedString(StringKey.LINK)
            val spaceInvitationAbbr = getLocalizedString(StringKey.SPACE_INVITATION)
            String.format(format, link, spaceInvitationAbbr, content?.dataHyperLink?.textData?.name)
        }
        -330, 330 -> {
            val format = "[%s] %s: %s"
            val space = getLocalizedString(StringKey.LINK)
            val tmp = getLocalizedString(StringKey.SPACE_INVITATION)
            String.format(format, space, tmp, content?.dataHyperLink?.textData?.name)
        }
        -350, 350 -> {
           // The RTC flag decides between the video call label and the voice call label.
           if(this.isRtcFlagSet())
               "[${getLocalizedString(StringKey.VIDEO_CALL_LOWERCASE)}]"
           else
               "[${getLocalizedString(StringKey.VOICE_CALL)}]"
        }

        else -> {
            // Any other code is summarized only when MessageHolders reports it as a cloud KVS4
            // type; everything else gets an empty string.
            if (MessageHolders.isCloudKvs4Message(msgType)) {
                val format = "[%s]"
                val kvs4 = getLocalizedString(StringKey.KVS4)
                String.format(format, kvs4)
            } else {
                ""
            }
        }
    }
}
/**
 * Returns false for a null receiver or for messages that are neither feed nor community contacts.
 * The exits run in order: a visible activity wins over the warning flag, so isHvsAeWarning only
 * returns true while no activity is visible. The useUrl parameter is not read here.
 */
internal fun Message?.shouldDownloadFeedAe(useUrl: Boolean = false): Boolean {
    this?.let { m ->
        if (m.isFeedOrCommunityContact()) {
            if (WmApp.isActivityVisible) return false
            if (m.isHvsAeWarning) return true
            if (m.hasFileMlt()) return false
            if (m.downloadState?.progress == 1000) return false

            val mediaPath = m.getOffloadedPath()
            val data = DownloadRepository.getOffloadDownloadData(mediaPath)
            Logger.d("feed ae debug: (${FileCacheManager.instance.formatBinarySize(data?.size)}) -> $data")

            // A missing record reads as size 0 and state -2, so it never leads to a download.
            val size = data?.size ?: 0L
            // -2 when there is no offload record
            val state = data?.progress ?: -2

            if (state == 1000) return false
            // With a record at -1 that TransferUtils.isP2P accepts for its size, the result is
            // false; the same record failing isP2P gives true.
            if (TransferUtils.isP2P(size)) return false
            return (state == -1)

        }
    }
    return false
}
/**
 * Feed and community messages are passed to shouldDownloadFeedAe; others go through the same
 * visibility, warning, chunked-file and progress exits. Only file or photo messages are then
 * looked up, and useUrl chooses whether the offload record is keyed by URL or by path.
 */
internal fun Message?.shouldDownloadAe(useUrl: Boolean = false): Boolean {
    this?.let { m ->
        if (m.isFeedOrCommunityContact()) {
            return shouldDownloadFeedAe(useUrl)
        }
        if (WmApp.isActivityVisible) return false
        if (m.isHvsAeWarning) return true
        if (m.hasFileMlt()) return false
        if (m.downloadState?.progress == 1000) return false
        if (m.isFileOrPhotoMessage()) {
            val mediaPath = if (useUrl) m.getOffloadedUrl() else m.getOffloadedPath()
            val data = DownloadRepository.getOffloadDownloadData(mediaPath)
            Logger.d("chat ae debug: (${FileCacheManager.instance.formatBinarySize(data?.size)}) -> $data")

            val size = data?.size ?: 0L
            // -2 when there is no offload record
            val state = data?.progress ?: -2

            if (TransferUtils.isP2P(size)) return false
            // Only a record whose progress is exactly -1 triggers a download; the default -2 for a
            // missing record does not.
            return (state == -1)
        }
    }
    return false

}
/**
 * Acts only on a non-empty QR link from a QR image. Validity is checked before expiry, so a code
 * that is both invalid and expired shows only the invalid popup. Links matching none of the
 * prefixes are ignored, and a null scene is passed on as -1.
 */
fun handleQrLink(context: BaseActivity, message: Message, scene: Int? = -1) {
    message.qrLink?.let { qrLink ->
        if (qrLink.isNotEmpty() && message.isQrImage) {
            if (!message.isQrValid) {
                showPopup(StringKey.INVALID_QR_CODE_POPUP)
                return
            }
            if (message.isQrExpired) {
                showPopup(StringKey.QR_CODE_EXPIRED)
                return
            }
            if (qrLink.startsWith("[[wire.greeting")) {
                // Greeting links open the profile screen with the raw link and an intent_from
                // value of 2.
                val intent = Intent(context, ProfileActivity::class.java).apply {
                    putExtra("intent_string_link", qrLink)
                    putExtra(
                        "intent_from",
                        2
                    )
                }
                context.startActivity(intent)
            } else if (qrLink.startsWith("[[wire.mg")) {
                AccountMigrateActivity.start(context, qrLink)
            } else if (qrLink.startsWith("[[wire.community") || qrLink.startsWith("[[wire.cmmt.feed") || qrLink.startsWith(
                    "[[wire.cmmt.space"
                )) {
                // Community, feed and space links all go to the same scan handler, with the
                // activity passed as both arguments.
                handleCommunityInviteLinkWithScan(context, context, qrLink, scene ?: -1)
            } else if (qrLink.startsWith(inviteBaseUrl)) {
                handleInviteLink(context, context, qrLink, scene ?: -1)
            }
        }
    }
}
/**
 * Toggles the task only when the chunked file info is waiting or paused, or is uploaded by a
 * device other than this one; other states do nothing.
 */
fun Message?.toggleMltDownload(useUrl: Boolean) {
    if (this == null) return
    if (this.mltInfo != null &&
        ((this.mltInfo?.state == DownloadState.WAITING) ||
                (this.mltInfo?.state == DownloadState.PAUSED) ||
                ((this.mltInfo?.state == DownloadState.UPLOADED) && !this.isOwnDeviceMessage()))
    ) {
        // The metadata hash is the key given to the repository and may be null if any part of the
        // chain is missing.
        val url = this.content?.dataFileMlt?.metaDataInfo?.hash
        DownloadRepository.toggleDownloadTask(url, useUrl)
    }
}
/**
 * Dispatches a tapped link by mode; autoLinkEnabled gates only mentions, while URL, email, phone
 * and app links always act.
 */
internal fun Message.onAutoLinkClick(
    context: FragmentActivity, autoLinkEnabled: Boolean, mode: AutoLinkMode, matchText: String,
) {
    when (mode) {
        AutoLinkMode.MODE_URL -> openLink(context, matchText, this.chat)
        AutoLinkMode.MODE_EMAIL -> sendEmail(context, matchText)
        AutoLinkMode.MODE_PHONE -> dialPhone(context, matchText)
        AutoLinkMode.MODE_JALBERIO_LINK -> ProfileActivity.startByLink(
            context,
            matchText
        )
        AutoLinkMode.MODE_MENTION -> {
            if (!autoLinkEnabled) return
            // Tapping the everyone mention opens nothing, since it names no single member.
            if (matchText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) return
            val match = this.mentions.find {
                it.mention == matchText
            }
            // The first mention whose text matches is used; if it has no contact info, the tap is
            // ignored.
            val sender = ConnectionRepository.fetchContactInfo(match?.uid) ?: return
            // Missing peer or chat ids are passed as -1, and 5 is the fixed first argument to
            // startInGroup.
            ProfileActivity.startInGroup(context, 5, sender.peerId ?: -1, this.chat ?: -1)
        }
        else -> return
    }
}
