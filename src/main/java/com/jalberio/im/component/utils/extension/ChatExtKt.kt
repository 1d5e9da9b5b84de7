@file:JvmName("ChatExtKt")

package com.jalberio.im.component.utils.extension

import android.app.NotificationManager
import android.os.Build
import Peers.AppConstants
import Peers.CommunityDataType
import Peers.NativeClassHolder
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.data.SystemStatusData
import unnamed.LoginRepository
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.launch

// The names the conversation screen (message/chat, adapter, view holders) calls these helpers by.

/** A file message of this account going out through HVS. */
fun isHvsUpload(message: Message?): Boolean = message.isHvsMessage() && message?.sender == AppConstants.SELF_SENDER

/** Auto-download of this media is off, so the user is asked before it loads. */
fun isAeDisabled(message: Message?): Boolean = message.shouldDownloadAe()

fun hasMltContent(message: Message?): Boolean = message.isMltMessage()

fun isFileDownloaded(message: Message?): Boolean = message.isMessageFileAvailable

/** The complex payload's kind; 4 is a multi-episode show. */
fun episodeType(message: Message?): Int? = message?.content?.dataComplexRaw?.complexData?.type

/** Android 14 and up may withhold full-screen intents, which an incoming-call screen needs. */
fun isFullScreenIntentRestricted(): Boolean =
    Build.VERSION.SDK_INT >= 34 && WmApp.isContextInitialized &&
        WmApp.appContext.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == false

/** ARGB as eight hex digits, e.g. 0xFF112233 gives "FF112233". */
fun Int.toHex(): String = String.format("%08X", this)

/** The wallpaper a space keeps for its members. */
fun Int.fetchPeerBytes(): ByteArray? =
    NativeClassHolder.instance.osnCommunityGetData(this, CommunityDataType.BACKGROUND)

/** The core reaches the internet. */
fun SystemStatusData.isNetworkHealthy(): Boolean = internetOk == true

/** Internet is there but the swarm is not. */
fun SystemStatusData.isNetworkUnstable(): Boolean = swarmOk != true

fun SystemStatusData.peerCountText(): String = (dhtRoutingPeers ?: 0L).toString()

/** Debug switches of the network status bar; off unless set in the default store. */
fun LoginRepository.isRandomNetStatus(): Boolean = defaultKv.getBoolean("debug_random_net_status", false)

fun LoginRepository.isForceWeakNet(): Boolean = defaultKv.getBoolean("debug_force_weak_net", false)

fun LoginRepository.isForcePoorNet(): Boolean = defaultKv.getBoolean("debug_force_poor_net", false)

/** The signed-in account is the pay service's own one. */
fun LoginRepository.isXixPayUser(): Boolean = uid == AppConstants.XIX

/** Image views of this chat take part in the viewer's open and close transitions. */
fun Int?.supportsImageViewer(): Boolean = !isAlritixPeer(this)

/** A payment bubble's amount with its coin, e.g. "0.5 BTC"; an unreadable amount is shown as sent. */
fun paymentAmountText(message: Message?): String {
    val transaction = message?.content?.dataComplexRaw?.complexData?.transaction
    val amount = transaction?.amount.orEmpty()
    val shown = runCatching { java.math.BigDecimal(amount).stripTrailingZeros().toPlainString() }.getOrDefault(amount)
    return shown + " " + parseCategory(transaction?.token).name
}

fun Message.displayText(): String = paymentAmountText(this)

/** Group, space, greeting and call notices: the core marks them with an action from ACTION_LIMIT up. */
fun isSystemMessage(message: Message?): Boolean = (message?.action ?: -1) >= Peers.ChatConstants.ACTION_LIMIT

fun isStickerMessage(message: Message?): Boolean = message?.content?.dataComplexRaw?.complexData?.sticker != null

/** Payment bubbles belong to their two parties and are not forwarded. */
fun isForwardBlocked(message: Message?): Boolean = message?.content?.dataComplexRaw?.complexData?.transaction != null

/** While the chat is blocked only the own messages may be deleted. */
fun isAllowedInMode(message: Message?, blockMode: Boolean): Boolean =
    !blockMode || message?.sender == AppConstants.SELF_SENDER

/** Only an own message (isSendingMessage marks the own side) that is no notice can be recalled. */
fun isRecallable(message: Message?): Boolean =
    message != null && message.sender == AppConstants.SELF_SENDER &&
        !message.recalled && !isSystemMessage(message)

/** The size (and later progress) line under a big image shows until its file is here. */
fun Message.isMltDescVisible(): Boolean = !isMessageFileAvailable

/** A native send answers a negative number when it fails; the user is told. */
fun checkNativeResult(result: Int): Boolean {
    val sent = result.isNonNegative()
    if (!sent) showToastOnMain(app.res2.StringResourceIds.SEND_FAILED)
    return sent
}

/** A space anyone can find and join: one the core does not keep hidden. */
fun Int.isPublic(): Boolean = NativeClassHolder.instance.osnCommunityGetFlag(this, Peers.CommunityFlag.HIDDEN) <= 0

/** Bits of a profile-changed notice's "modified". */
fun isNameModified(modified: Int?): Boolean = ((modified ?: 0) and Peers.ProfileChangeType.NAME) != 0

fun isLocationModified(modified: Int?): Boolean = ((modified ?: 0) and Peers.ProfileChangeType.LOCATION) != 0

fun isAvatarModified(modified: Int?): Boolean = ((modified ?: 0) and (Peers.ProfileChangeType.NAME or Peers.ProfileChangeType.LOCATION).inv()) > 0

/** A member notice comes from the core as text naming the members by their uids. */
@Suppress("UNUSED_PARAMETER")
fun getMessageActionText(message: Message, action: Int): String = message.text()

/** The site of a link as a preview shows it: its host without "www.", or the link itself. */
fun formatUrlForDisplay(link: String): String {
    val host = runCatching { android.net.Uri.parse(link).host }.getOrNull()
    return if (host.isNullOrEmpty()) link else host.removePrefix("www.")
}

/** A quoted message counts as loaded once its content is there. */
fun Message?.isQuoteValid(): Boolean = this?.content != null

fun Message?.isQuoteEmpty(): Boolean = !isQuoteValid()

/** A show of several episodes is labelled with their count, e.g. "Episodes: 12". */
fun getEpisodeDurationText(message: Message?): String =
    String.format(app.res2.StringResourceIds.EPISODES.string(), (getVideoEpisodeData(message)?.episodeCount ?: 0).toString())

/** The coin a new transfer starts with: the first one holding a positive balance, else BTC. */
fun List<com.jalberio.wallet.model.BpBalance>?.resolveDefaultCategory(): BeepayCategory =
    this?.firstOrNull { (it.balance?.toBigDecimalOrNull()?.signum() ?: 0) > 0 }?.let { parseCategory(it.token) }
        ?: BeepayCategory.BTC

/** A shared space link card: the space's avatar from its greeting (else its link), its name once known. */
fun bindUniverseIcon(
    activity: com.jalberio.im.core.BaseActivity,
    avatar: android.widget.ImageView,
    name: android.widget.TextView,
    data: Message
) {
    val link = data.content?.dataHyperLink
    val greeting = link?.greeting
    if (!greeting.isNullOrEmpty()) {
        avatar.setCommunityAvatarByGreeting(greeting)
    } else {
        avatar.setCommunityAvatarByLink(link?.longLink?.takeUnless { it.isEmpty() } ?: link?.link)
    }
    if (!name.text.isNullOrEmpty() || greeting.isNullOrEmpty()) return
    activity.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        val spaceName = runCatching {
            displayName(com.jalberio.im.component.connections.model.ConnectionRepository.fetchContactByGreeting(greeting, false))
        }.getOrDefault("")
        if (spaceName.isEmpty()) return@launch
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            link?.textData?.name = spaceName
            name.text = spaceName
        }
    }
}

/** Chars [start, end) of the text, never ending inside a surrogate pair: an emoji is kept whole or left out. */
fun String.substringByCodePoints(start: Int, end: Int): String {
    var last = end.coerceIn(0, length)
    if (last in 1 until length && Character.isHighSurrogate(this[last - 1])) last -= 1
    return substring(start.coerceIn(0, last), last)
}

/** Fetches a voice message's clip from the offload store into its cache file; null when it cannot be had. */
suspend fun Message.downloadVoice(): java.io.File? {
    val offloaded = content?.dataAudio?.raw?.offloaded ?: return null
    val target = com.jalberio.im.component.utils.FileCacheManager.getVoiceFile(chat, offloaded) ?: return null
    val loaded = loadMessageFile(offloaded) ?: return null
    if (loaded.absolutePath != target.absolutePath) loaded.copyTo(target, overwrite = true)
    return target
}

/** Recall is offered for one's own sent message, never while one is banned in the space. */
fun Message.canRecall(isBlockedInCommunity: Boolean): Boolean = !isBlockedInCommunity && isRecallable(this)

/** A disappearing message whose time is up. */
fun Message.isEphemeral(): Boolean {
    val countdown = content?.countdown ?: 0
    return countdown > 0 && (timeStamp ?: 0L) + countdown * 1000L < System.currentTimeMillis()
}

/** Feed actions the core marks as skipped never enter a chat's list. */
fun Message.shouldSkipInFlow(): Boolean = action == Peers.ChatConstants.IGNORED_FEED_ACTION
