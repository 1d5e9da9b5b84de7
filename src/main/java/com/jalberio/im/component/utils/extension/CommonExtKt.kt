/*
 * Routes incoming intents (app links, notification taps, shares) to the profile, community, chat,
 * call or share screens, and gathers small formatters, converters, prompts and request helpers.
 * dispatchIntent picks one of three handlers in a fixed order. The app-link handler either opens a
 * profile or community at once or asks InviteLinkService for a long link through launchRequest.
 * Every launchRequest overload goes through runRequest, which runs the call on IO, shows and hides
 * loading on the top BaseActivity, and delivers results on the main thread. Most handlers finish
 * the activity only when it is a RouteActivity, so the same code can run from other activities.
 */
@file:JvmName("CommonExtKt")

package com.jalberio.im.component.utils.extension

import Peers.LinkType
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.jalberio.im.component.invite.data.InviteLinkEntity
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.PushModeSettingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.feed.activity.FeedNotificationsActivity
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.voip.view.VoipActivity
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.res2.StringResourceIds
import unnamed.LoginRepository
import Peers.NativeClassHolder
import com.jalberio.im.component.invite.InviteServiceFactory
import pub.devrel.easypermissions.EasyPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import request.RequestCallbacks
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Uses decimal units of 1000. The exponent comes from ln(n)/ln(1000), truncated. For 1500 the
 * exponent is 1, the letter is 'k', and the text is "1.5 k". Values under 1000, negatives
 * included, come back as plain digits. Long.MAX_VALUE gives exponent 6, which is the last letter
 * 'e', so the index never runs past the string. String.format uses the default locale, so the
 * decimal separator can differ between devices.
 */
fun Long.formatByteCount(): String {
    val unit = 1000
    if (this < unit) return "" + this
    val exp = (ln(this.toDouble()) / ln(unit.toDouble())).toInt()
    val pre = "kmgtpe"[exp - 1]
    return String.format("%.1f %c", this / unit.toDouble().pow(exp.toDouble()), pre)
}

/** A link that opens a profile: a greeting link. */
fun String?.isUserLink(): Boolean = isGreetingLink(this)

fun String?.isCommunityLink(): Boolean = isCommunityInviteText(this)

fun String?.isLinkExpired(): Boolean = isProfileLinkExpired(this)

/** Opens the space a community invite [link] names; [opName] is who shared it. */
fun Context.openCommunity(link: String, opName: String? = null, spaceName: String? = null) {
    // Only a LifecycleOwner can host the invite handling, so any other Context returns without
    // doing anything.
    val owner = this as? LifecycleOwner ?: return
    handleCommunityInviteLinkWithScan(owner, this, link, inviteName = opName, spaceName = spaceName)
}

/** The invite entity an invite URL's key (its g or c parameter, else the text itself) stands for. */
suspend fun resolveInviteLink(link: String?): InviteLinkEntity? {
    // Null or empty input gives null without calling awaitLongLink.
    if (link.isNullOrEmpty()) return null
    val decoded = link.urlDecodeRepeatedly()
    // The key is chosen in this order: the g parameter, then the c parameter, then the whole
    // decoded text. For "…?c=XYZ" with no g, the key is "XYZ".
    val key = getQueryParamFromLink(decoded, "g").ifEmpty { getQueryParamFromLink(decoded, "c") }.ifEmpty { decoded }
    return awaitLongLink(key)
}

/**
 * Returns an empty string for a null link or a link with no query.
 */
fun getQueryParamFromLink(appLink: String?, field: String): String {
    if (appLink == null) return ""
    val query = Uri.parse(appLink).encodedQuery ?: return ""

    val pattern = "(\\[\\[wire(.*?)]])".toRegex()
    // The bracket check runs on the raw encoded query and ignores field. When a bracketed token is
    // present, its first match is returned with the brackets included, whatever parameter was
    // asked for.
    return if (pattern.containsMatchIn(query)) {
        val matches = pattern.find(query)
        matches?.value ?: ""
    } else {
        // Without a bracketed token, the decoded value of field is returned, or an empty string
        // when that parameter is absent.
        Uri.parse(appLink).getQueryParameter(field) ?: ""
    }
}

/**
 * The key includes LoginRepository.uid, so each account keeps its own value, matching
 * setPasswordVerifyDuration.
 */
fun getPasswordVerifyDuration(): Long {
    val key = "latest_password_verify_duration_${LoginRepository.uid}"
    val type = KvType.DEFAULT
    // type is fixed to DEFAULT just above, so this when always reads defaultKv.
    val mmkv: MMKV = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    // Falls back to 24 hours in milliseconds (86,400,000) when nothing has been stored for this
    // uid.
    val value = mmkv.getLong(key, 24 * 3600 * 1000L)
    Logger.info("kv cache getKV[$key, $value] type[$type]")
    return value
}

/**
 * Reads the per-uid key that setPasswordVerifyTimestamp writes. It returns 0 when nothing has been
 * stored.
 */
fun getPasswordVerifyTimestamp(): Long {
    val key = "latest_password_verify_timestamp_${LoginRepository.uid}"
    val type = KvType.DEFAULT
    val mmkv: MMKV = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    val value = mmkv.getLong(key, 0L)
    Logger.info("kv cache getKV[$key, $value] type[$type]")
    return value
}

fun randomString(length: Int) : String {
    // The pool has 62 characters. A length of 0 or less gives an empty range and therefore an
    // empty string.
    val charPool : List<Char> = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..length)
        .map { charPool.random(Random) }
        .joinToString("");
}

fun getTimeZoneOffsetHours() : Int {
    // rawOffset ignores daylight saving, and integer division truncates toward zero. A +5:30 zone
    // (19,800,000 ms) gives 5, and a -3:30 zone gives -3.
    return (TimeZone.getDefault().rawOffset / 1000 / 3600).toInt()
}

/**
 * Calendar.time holds epoch milliseconds, which do not depend on the zone, so the result is the
 * current epoch time.
 */
fun getCurrentTimeMillisInZone() : Long {
    return Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().id)).time.time
}

/**
 * Turns an app-link intent into a screen. An empty URI, a query-less URI, a malformed slink or a
 * missing parameter shows a toast and stops. A greeting link opens a profile, and a community link
 * opens the community. Any other value is sent to the invite service to resolve into a long link,
 * which is then routed the same way. Each exit finishes the activity only when it is a
 * RouteActivity.
 */
fun handleAppLinkIntentAfterLoginNew(context: BaseActivity, intent: Intent?) {
    val intentUriStr = intent?.data?.toString()
    val decodedUri = intentUriStr.urlDecodeRepeatedly()

    // Only RouteActivity stops here. Other activities go on with an empty URI, and the query check
    // below then stops them.
    if (decodedUri.isEmpty()) {
        if (context is RouteActivity) {
            showToast(getStringOrEmpty(StringResourceIds.ACCOUNT_LINK_EXPIRED))
            context.finish()
            return
        }
    }

    // Parsing happens before the try. Reading the query names inside the try can throw, for
    // example on an opaque URI. The catch then leaves opArg empty, so the later check shows the
    // expired toast.
    val intentUri = Uri.parse(decodedUri)

    var opArg = ""
    var communityName: String = ""
    var communitySpace: String = ""

    try {
        // This runs for any activity, not only RouteActivity. A link with no query parameters
        // always shows the expired toast and stops, finishing only a RouteActivity.
        if (intentUri.queryParameterNames.isNullOrEmpty()) {
            showToast(getStringOrEmpty(StringResourceIds.ACCOUNT_LINK_EXPIRED))
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }
        // On this host, a path containing slink must carry g= plus a '#' and an 8-character
        // alphanumeric token. For "…slink?g=abc#Ab12Cd34", shortLink is "abc" and authToken is
        // "Ab12Cd34". A valid slink ends the handler here without opening any screen.
        if (intentUri.host == "k.im-app.example") {
            val locationPath = intentUri.path
            if (locationPath?.contains("slink") == true) {
                val intentLink = intentUri.toString()
                val pattern = "g=([^#]+)(?:#([A-Za-z0-9]{8}))?".toRegex()
                val match = pattern.find(intentLink)
                val shortLink = match?.groupValues?.get(1) ?: ""
                val authToken = match?.groupValues?.get(2) ?: ""

                // A missing token or missing g value gives the invalid-link toast rather than the
                // expired one.
                if (shortLink.isEmpty() || authToken.isEmpty()) {
                    showToast(getStringOrEmpty(StringResourceIds.INVALID_LINK))
                    if (context is RouteActivity) {
                        context.finish()
                    }
                    return
                }
                if (context is RouteActivity) {
                    context.finishAfterTransition()
                }
                return
            }
        }

        // Only the first of greeting and g that is present is read, in this order. name and
        // space_name are read whenever present.
        if (intentUri.queryParameterNames.contains("greeting")) {
            opArg = getQueryParamFromLink(decodedUri, "greeting")
        } else if (intentUri.queryParameterNames.contains("g")) {
            opArg = getQueryParamFromLink(decodedUri, "g")
        }
        if (intentUri.queryParameterNames.contains("name")) {
            communityName = intentUri.getQueryParameter("name") ?: ""
        }
        if (intentUri.queryParameterNames.contains("space_name")) {
            communitySpace = intentUri.getQueryParameter("space_name") ?: ""
        }
    } catch (e: Exception) {
        Logger.error(e)
    }

    // If the app link does not have a correct format.
    if (opArg == "null" || opArg.isEmpty()) {
        // The literal text "null" counts as missing, as does an empty value.
        showToast(getStringOrEmpty(StringResourceIds.ACCOUNT_LINK_EXPIRED))
        if (context is RouteActivity) {
            context.finish()
        }
        return
    }

    // Greeting links are checked before community links. Only a value that is neither one reaches
    // the network lookup below.
    val isUserLink = opArg.isUserLink()
    if (isUserLink) {
        if (!opArg.isLinkExpired()) {
            ProfileActivity.start(context, opArg, true, communityName)
        } else {
            showToast(getStringOrEmpty(StringResourceIds.ACCOUNT_LINK_EXPIRED))
        }
        if (context is RouteActivity) {
            context.finish()
        }
        return
    } else {
        // The community branch returns without finishing a RouteActivity.
        val isCommunityLink = opArg.isCommunityLink()
        if (isCommunityLink) {
            context.openCommunity(opArg, opName = communityName, spaceName = communitySpace)
            return
        }
    }


    // This loading view belongs to context, and onSuccess hides it only when a long link came
    // back. runRequest separately shows and hides loading on the top activity.
    context.showLoading()

    // resolve the short link through the invite link service
    context.lifecycleScope.launch(Dispatchers.IO) {
        // The process check runs first, so a killed process starts no request.
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }

        try {
            // launchRequest starts a child coroutine and returns at once, so this try only covers
            // starting it. Failures in the call itself reach onError through runRequest.
            launchRequest {

                call = InviteServiceFactory.create(InviteLinkService::class.java).getLongLink(opArg)

                // runRequest invokes this on the main thread, so starting activities and showing
                // toasts here is done on the UI thread.
                onSuccess = { entity ->
                    if (!entity?.longLink.isNullOrEmpty()) {
                        // The resolved link gets the same community-then-profile routing as opArg
                        // above. A community result returns before the RouteActivity is finished.
                        entity?.let {
                            context.hideLoading()
                            val routeLink = it.longLink

                            Logger.debug("retrofit route link[$routeLink]")

                            // If the app link is for a shared community
                            if (routeLink.isCommunityLink()) {
                                context.openCommunity(
                                    routeLink,
                                    opName = communityName,
                                    spaceName = communitySpace
                                )
                                return@let
                            }

                            // try to show user profile page first
                            if (routeLink.isUserLink() && !routeLink.isLinkExpired()) {
                                ProfileActivity.start(context, routeLink, true, communityName)
                            } else {
                                showToastMessage(StringResourceIds.ACCOUNT_LINK_EXPIRED)
                            }

                            if (context is RouteActivity) {
                                context.finish()
                            }
                        }
                    } else {
                        showToastMessage(StringResourceIds.ACCOUNT_LINK_EXPIRED)
                        if (context is RouteActivity) {
                            context.finish()
                        }
                    }
                }

                // A failed lookup shows no toast. It only finishes a RouteActivity.
                onError = { data, code ->
                    Logger.warn("retrofit onFailed code[$code] error[$data] thread[${Thread.currentThread().name}]")
                    if (context is RouteActivity) {
                        context.finish()
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()

            val msg = e.message ?: ""
            Logger.warn(msg)
        }
    }
}

/**
 * The boolean extras are tested in a fixed order: feed notification, community peer, call, then
 * ordinary chat. The first one present wins. Each branch that stops early returns before the final
 * RouteActivity finish.
 */
fun handleNotificationIntent(context: BaseActivity, intent: Intent?) {
    if (intent == null) {
        return
    }

    Logger.debug("intent in main extras:${intent.extras}")

    // from notification
    if (intent.getBooleanExtra("intent_feed_notification_data", false)) {
        // When WmApp.isFirstRun is false, the feed and community branches stop with a toast and do
        // not finish a RouteActivity.
        if (!WmApp.isFirstRun) {
            context.hideLoading()
            showToastMessage(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)

            return
        }
        FeedNotificationsActivity.start(context)
    } else if (intent.getBooleanExtra("intent_peer_is_community", false)) {
        if (!WmApp.isFirstRun) {
            context.hideLoading()
            showToastMessage(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)

            return
        }
        // A missing peer id reads as -1, so any negative id counts as absent.
        val peerId = intent.getIntExtra("intent_peer_id", -1)
        if (peerId < 0) {
            // number error
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }
        // A muted conversation opens nothing and only finishes a RouteActivity.
        val mute = SettingRepository.getConversationMute(peerId)
        // skip because muted
        if (mute) {
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }

        ChatActivity.startMessage(
            context,
            intent.getIntExtra("intent_peer_id", -1),
            intent.getStringExtra("intent_peer_name"),
            intent.getStringExtra("intent_peer_display_name"),
            intent.getBooleanExtra("intent_peer_is_group", false),
            fromNoti = true,
            isSpaceConversation = true
        )
    } else if (intent.getBooleanExtra("intent_is_webrtc_call", false)) {
        // Unlike the other branches, a missing peer id here returns without finishing a
        // RouteActivity.
        val peerId = intent.getIntExtra("intent_peer_id", -1)
        if (peerId < 0) {
            // number error
            return
        }
        val mute = SettingRepository.getConversationMute(peerId)
        // skip notification
        if (mute) {
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }

        // check the contact's normal mode binding
        if (!WmApp.isNightModeSet && !SettingRepository.isContactBindToNormalMode(peerId)) {
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }

        // peerId was already read from the same extra with the same default, so both reads give
        // the same id.
        VoipActivity.startAsCallee(
            context,
            intent.getIntExtra("intent_peer_id", -1),
            isVideoCall(peerId)
        )
    } else {
        // Ordinary chat notifications pass the same mute and normal-mode binding checks as calls.
        val peerId = intent.getIntExtra("intent_peer_id", -1)
        if (peerId < 0) {
            // number error
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }
        val mute = SettingRepository.getConversationMute(peerId)
        // skip notification
        if (mute) {
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }
        // check the contact's normal mode binding
        if (!WmApp.isNightModeSet && !SettingRepository.isContactBindToNormalMode(peerId)) {
            if (context is RouteActivity) {
                context.finish()
            }
            return
        }

        ChatActivity.startMessage(
            context,
            intent.getIntExtra("intent_peer_id", -1),
            intent.getStringExtra("intent_peer_name"),
            intent.getStringExtra("intent_peer_display_name"),
            intent.getBooleanExtra("intent_peer_is_group", false),
            fromNoti = true,
            isSpaceConversation = false
        )
    }

    // Reached only after a branch has started its screen, so the route activity closes behind the
    // new one.
    if (context is RouteActivity) {
        context.finish()
    }
}

/**
 * Handles shared content. It returns at once unless intent_from_route is true. File paths and
 * texts are collected on IO, then the share picker opens on the main thread.
 */
fun handleRouteIntentAfterLogin(context: BaseActivity, intent: Intent?) {
    if (intent == null) {
        return
    }

    if (intent.getBooleanExtra("intent_from_route", false).not()) {
        return
    }

    // Uses context's lifecycleScope, so the work is cancelled if the activity is destroyed first.
    context.lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }

        try {
            // Holds file paths, including empty strings where getUriFilePath gave null, so every
            // shared URI adds one entry.
            val trueValues = ArrayList<String>()
            val texts = ArrayList<String>()
            var uri = ""

            // The intent's data URI becomes the first path, ahead of those from clipData.
            if (intent.data != null) {
                uri = intent.data.toString()
                val filepath = FileCacheManager.getUriFilePath(context, Uri.parse(uri)) ?: ""
                Logger.debug("RouteActivity intent.data uri:[$uri] path:[$filepath]")

                trueValues.add(filepath)
            }
            val clip = intent.clipData
            if (clip != null) {
                // Clip items are read from last to first. With two text items "a" then "b", texts
                // becomes ["b", "a"].
                for (i in clip.itemCount - 1 downTo 0) {
                    val item = clip.getItemAt(i)

                    // handle text
                    if (item.uri == null) {
                        // Items with no URI count as text, and empty text is skipped.
                        val t = item.text
                        if (t != null && t.isNotEmpty()) {
                            texts.add(item.text.toString())
                        }

                        // handle uri
                    } else {
                        uri = item.uri.toString()
                        val filepath = FileCacheManager.getUriFilePath(context, Uri.parse(uri)) ?: ""
                        Logger.debug("RouteActivity intent.clipData uri:[$uri] path:[$filepath]")

                        trueValues.add(filepath)

                    }
                }
            }

            // The process check is repeated because the app state may have changed while paths
            // were being resolved on IO.
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) {
                    return@withContext
                }

                try {
                    // Files take priority over text, and only texts[0] is shared. When both lists
                    // are empty, nothing opens and a RouteActivity stays open.
                    if (trueValues.isNotEmpty()) {
                        ChooseContactUserActivity.startSharing(context, trueValues)
                        if (context is RouteActivity) {
                            context.finish()
                        }
                    } else if (texts.isNotEmpty()) {
                        ChooseContactUserActivity.startSharing(context, texts[0])
                        if (context is RouteActivity) {
                            context.finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    val msg = e.message ?: ""

                    Logger.warn(msg)
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()

            val msg = e.message ?: ""
            Logger.warn(msg)
        }
    }
}

/**
 * The whole string must match the bracket pattern. "[[wireX]]" matches, while "x[[wireX]]" does
 * not, although getQueryParamFromLink's containsMatchIn would find a token in it.
 */
fun String?.isBracketLink(): Boolean {
    if (this.isNullOrEmpty()) return false

    val pattern = "(\\[\\[wire(.*?)]])".toRegex()
    return pattern.matches(this)
}

/**
 * Returns false for null or empty text and while AppStatusManager reports the app invalid.
 * Otherwise it returns true for any type the native core reports other than LinkType.INVALID.
 */
fun String?.isValidQrLink() : Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }

    // double check state
    if (AppStatusManager.isAppInvalid()) {
        return false
    }

    // The native call takes the link as UTF-8 bytes rather than a String.
    val res = NativeClassHolder.instance.osnLinkGetType(this.stringToUtf8Bytes()) != LinkType.INVALID

    Logger.info("valid check qr valid[$res], link:[${this}]")

    return res
}

/**
 * The URL is parsed as given and handed to whatever activity handles ACTION_VIEW for it.
 */
fun openUrl(context: Context, url: String) {
    val u = Uri.parse(url)
    context.startActivity(Intent(Intent.ACTION_VIEW, u))
}

/** Opens [url] tapped in the chat [chat]. */
@JvmName("openUrlFromChat")
fun openUrl(context: Context, url: String, chat: Int?) {
    Logger.debug("open url from chat[$chat]")
    openUrl(context, url)
}

/**
 * chat defaults to null, and its only use is the debug log.
 */
fun Context.openUrl(url: String, chat: Int? = null) = openUrl(this, url, chat)

/** A profile link opens that profile. */
fun Context.openByLink(link: String) = ProfileActivity.startByLink(this, link)

/**
 * Kotlin's toByteArray encodes as UTF-8. BigInteger drops leading zero bytes, so padStart restores
 * them. A digest starting with 0x0f would otherwise give 31 hex digits instead of 32.
 */
fun String.md5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}

fun isContactTabMode(mode: ChooseContactUserActivity.Companion.MODE): Boolean {
    return mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_TAB_CONTACT
}

/**
 * A null text copies nothing and shows no toast.
 */
fun copyToClipboard(copiedText: String?, shouldShowToast: Boolean = true) {
    copiedText?.let {
        // Uses the application context, so the caller needs no Activity.
        val clipboard = WmApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, it)
        clipboard.setPrimaryClip(clip)
        if (shouldShowToast) {
            showToastMessage(StringResourceIds.COPIED_TO_CLIPBORAD)
        }
    }
}

fun formatCurrentDate(addTime: String) {
    DateFormatter.format(
        Date(System.currentTimeMillis()),
        DateFormatter.Template.STRING_WHOLE
    )
}

fun formatCurrentDateForError(error: Throwable) {
    DateFormatter.format(
        Date(System.currentTimeMillis()),
        DateFormatter.Template.STRING_WHOLE
    )
}


/**
 * to is parsed as given, with no scheme added, unlike sendEmail, which prefixes mailto:. Any
 * failure to start the activity shows the error toast.
 */
fun sendSmsTo(activity: AppCompatActivity, to: String) {
    try {
        val number = Uri.parse(to)
        val callIntent = Intent(Intent.ACTION_SENDTO, number)
        activity.startActivity(callIntent)
    } catch (e: Exception) {
        showErrorToast()
    }
}

/**
 * Prefixes mailto: so ACTION_SENDTO offers email apps. Failures show the error toast.
 */
fun sendEmail(activity: FragmentActivity, to: String) {
    try {
        val email = "mailto:" + to
        val uri = Uri.parse(email)
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        activity.startActivity(emailIntent)
    } catch (e: Exception) {
        showErrorToast()
    }
}

/**
 * Writes the per-uid key that getPasswordVerifyDuration reads.
 */
fun setPasswordVerifyDuration(data: Long) =
    putKv("latest_password_verify_duration_${LoginRepository.uid}", data)

/**
 * Defaults to the current time, and writes the per-uid key that getPasswordVerifyTimestamp reads.
 */
fun setPasswordVerifyTimestamp(timeStamp: Long = ExtensionRunner.currentTimeMillis()) =
    putKv("latest_password_verify_timestamp_${LoginRepository.uid}", timeStamp)

// Counts down from start to end (inclusive), one value per interval.
fun tickerFlow(start: Long, end: Long = 0, internal: Long = 1000L) = flow {
    // With start 3 and end 0, it emits 3, 2, 1, 0 with a wait of internal milliseconds after each
    // value, the last included. A start below end emits nothing. flowOn moves the waiting to IO.
    var value = start
    while (value >= end) {
        emit(value)
        delay(internal)
        value--
    }
}.flowOn(Dispatchers.IO)


// Utility
typealias noOpAction = () -> Unit
/**
 * Has the same function type as noOpAction, so values of either alias can be used in place of the
 * other.
 */
typealias noOpAltAction = () -> Unit

fun ByteArray?.hasNonNullBytes() : Boolean {
    if (this == null) {
        return false
    }
    // Returns false for null, empty, or bytes whose text from bytesToString is "null".
    return isNotEmpty() && this.bytesToString() != "null"
}

/**
 * Returns true only for more than two bytes, and false for null.
 */
fun ByteArray?.hasMoreThanTwoBytes() : Boolean {
    if (this == null) {
        return false
    }
    return isNotEmpty() && size > 2
}

/**
 * ACTION_DIAL opens the dialer with the number filled in. The user still places the call.
 * callPhone below does the same.
 */
fun Context.dialPhone(phone: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:$phone")
    this.startActivity(intent)
}

fun Context.callPhone(phone: String) = dialPhone(phone)

@JvmName("sendEmailFrom")
fun FragmentActivity.sendEmail(to: String) = sendEmail(this, to)

/**
 * Shows the push-mode dialog if it was never presented, or if 30 days (2,592,000,000 ms) have
 * passed and system notifications are off. This function does not set pushModeSettingPresented.
 */
fun showPushModeReminder(fragmentManager: FragmentManager) {
    val loginRepository = LoginRepository
    val pushModeSettingPresented = loginRepository.pushModeSettingPresented
    val pushModeSettingPresentedTimestamp = loginRepository.pushModeSettingPresentedTimestamp
    val isOverAMonth = (System.currentTimeMillis() - pushModeSettingPresentedTimestamp) >= 30L * 24 * 60 * 60 * 1000

    val isNotificationEnabled = NotificationManagerCompat.from(WmApp.appContext).areNotificationsEnabled()
    if (pushModeSettingPresented.not() || (isOverAMonth == true && isNotificationEnabled == false)) {
        PushModeSettingDialog
            .showDialog(fragmentManager, getStringOrEmpty(StringResourceIds.CONFIRM))
    }

    // The timestamp is refreshed whenever a month has passed, whether or not the dialog was shown,
    // which starts the next 30-day window.
    if (isOverAMonth) {
        loginRepository.pushModeSettingPresentedTimestamp = System.currentTimeMillis()
    }
}

/**
 * Returns true only when system notifications are enabled. On Android 13 and above, a missing
 * POST_NOTIFICATIONS permission is requested once per LoginRepository flag with request code 19,
 * and the call returns false. After that first request, the code falls through to the settings
 * prompt.
 */
fun BaseActivity.checkNotificationPermission(
    onSuccessRun: noOpAction = {},
    onCancelRun: noOpAltAction = {}
): Boolean {
    val context = this
    val androidNoti = NotificationManagerCompat.from(this).areNotificationsEnabled()
    if (ExtensionRunner.isAtLeastTiramisu()
        && !EasyPermissions.hasPermissions(context, "android.permission.POST_NOTIFICATIONS")) {

        // The flag is set right after the request, so later calls skip the system permission
        // dialog even if the user denied it.
        if (!LoginRepository.notiPermissionPopped) {
            EasyPermissions.requestPermissions(
                this,
                getStringOrEmpty(StringResourceIds.PERMISSIONS_REQUIRED),
                19,
                "android.permission.POST_NOTIFICATIONS"
            )
            LoginRepository.notiPermissionPopped = true
            return false
        }
    }

    // Notifications that are off show a one-time dialog whose confirm button opens settings. The
    // call returns false while the dialog is up.
    return if (!androidNoti) {
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            getString(StringResourceIds.SYSTEM_NOTIFICATION_SETTING_ANDROID),
            getStringOrEmpty(StringResourceIds.CONFORMED_BUTTON),
            confirmListener = { _ ->
                val intent = Intent()
                if (ExtensionRunner.isAtLeastOreo()) {
                    // On Oreo and above, this opens the app's notification settings with the
                    // package and uid extras. Older versions get the app details screen from a
                    // package: URI instead.
                    intent.action =
                        "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    intent.putExtra("app_uid", applicationInfo.uid)
                } else {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.parse("package:$packageName")
                }
                startActivity(intent)
                dismissTextConfirmedDialog()
            },
            cancelListener = { _ ->
                onCancelRun()
                dismissTextConfirmedDialog()
            },
            isCancelable = true
        )
        false
    } else {
        true
    }
}

/**
 * Runs onSuccessRun at once only when the current user's record has voipEnabled true. A missing
 * user or a false flag shows the enable prompt with both callbacks.
 */
fun checkVoipEnabled(
    fragmentManager: FragmentManager,
    onSuccessRun: noOpAction,
    onCancelRun: noOpAltAction
) {
    // The database lookup runs on the caller's thread.
    val user = JalbeRioDb.getDatabase().userDao().findUserByUID(LoginRepository.uid)
    if (user?.voipEnabled != true) {
        VoipEnablePromptDialog.showDialog(fragmentManager, onSuccessRun, onCancelRun)
    } else {
        onSuccessRun()
    }
}

/**
 * Covers 12 modes. Every mode accepted by isGroupMode is also accepted here.
 */
fun isForwardOrShareMode(mode: ChooseContactUserActivity.Companion.MODE): Boolean {
    return mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_FORWARD
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_SHARING
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_SHARING_OUTSIDE_APP
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS
}

/**
 * Rotates the 32 bits left by 8, so 0x12345678 becomes 0x34567812. Kotlin infix calls share a
 * precedence and group left to right, so this is (x ushr 24) or (x shl 8).
 */
fun rotateLeft8(x: Int): Int {
    return x ushr 24 or (x shl 8)
}

/**
 * The inverse of rotateLeft8: 0x12345678 becomes 0x78123456.
 */
fun rotateRight8(x: Int): Int {
    return x shl 24 or (x ushr 8)
}

/**
 * The order matters. An app-link intent is never handled as a notification, and the route handler
 * still returns unless intent_from_route is set.
 */
fun BaseActivity.dispatchIntent(intent: Intent?) {
    when {
        intent.isAppLinkIntent() -> handleAppLinkIntentAfterLoginNew(this, intent)
        intent.isFromNotification() -> handleNotificationIntent(this, intent)
        else -> handleRouteIntentAfterLogin(this, intent)
    }
}

/**
 * Covers the six group create, add and remove modes, the universe ones included.
 */
fun isGroupMode(mode: ChooseContactUserActivity.Companion.MODE): Boolean {
    return mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE
            || mode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED
}

/**
 * Returns an empty string for null. Text at or under maxLen comes back unchanged.
 */
fun String?.ellipsizeText(maxLen: Int = 20): String  {
    if (this == null) return ""

    val text = this
    return if (text.length > maxLen) {
        // The first maxLen characters are kept: a 25-character text with the default
        // becomes its first 20 characters plus "...".
        text.substring(0, maxLen) + "..."
    } else {
        text
    }
}

/**
 * Uses substring matching, so subdomains such as k.im-app.example also count as app links. A
 * missing data URI or host gives false.
 */
fun Intent?.isAppLinkIntent(): Boolean =
    this?.data?.host?.let { it.contains("im-org.example") || it.contains("im-app.example") } ?: false

fun Intent?.isFromNotification(): Boolean =
    this?.getBooleanExtra("intent_from_notification", false) ?: false

/**
 * Uses the system display density and rounds half up. At density 2.75, 10 dp becomes 27.5 and then
 * 28 px.
 */
fun Number.dpToPx(): Int =  ( this.toFloat() * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("dpToPxOf")
fun dpToPx(value: Number): Int = value.dpToPx()

fun Number.dp2px(): Int = dpToPx()

/**
 * The same conversion as dpToPx, left unrounded.
 */
fun Number.dpToPxFloat(): Float =  ( this.toFloat() * Resources.getSystem().displayMetrics.density)

/**
 * Returns "#" for null or empty text, otherwise the first UTF-16 char.
 */
fun String?.getFirstLetter(): String {
    if (this == null || this.isEmpty()) return "#";
    return this.substring(0, 1);
}


/**
 * Matches a count of seconds plus one. For example, 301 gives the 5-minute label and 129601 gives
 * 36 hours. Any value not listed, 300 included, gives the off label.
 */
fun Int.disappearingTimeLabel(): String {
    return when(this) {
        21 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_SECOND), 20)
        3600 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_HOUR), 1)
        60 * 5 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_MIN), 5)
        60 * 10 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_MIN), 10)
        60 * 30 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_MIN), 30)
        86400 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_HOUR), 24)
        86400 + 3600 * 12 + 1 -> String.format(getStringOrEmpty(StringResourceIds.DISAPPEARING_HOUR), 36)
        else -> getStringOrEmpty(StringResourceIds.OFF)
    }
}

typealias SystemBarColors = DialogWindowUtils

/**
 * navigationBarColor, themeNavigationBarColor and getNavigationBarColor all return the same
 * DialogWindowUtils value.
 */
fun navigationBarColor(): Int = DialogWindowUtils.getNavigationBarColor()

fun themeNavigationBarColor(): Int = DialogWindowUtils.getNavigationBarColor()

fun startBreatheAnimation(view: View) = BreatheAnimationUtils.startBreatheAnimation(view)

@JvmName("startBreatheAnimationOf")
fun View.startBreatheAnimation() = BreatheAnimationUtils.startBreatheAnimation(this)

fun stopBreatheAnimation(view: View) = BreatheAnimationUtils.stopBreatheAnimation(view)

/** Text as the native core takes it (UTF-8). */
fun String?.toNativeBytes(): ByteArray = stringToUtf8Bytes()

@JvmName("toNativeBytesOf")
fun toNativeBytes(text: String?): ByteArray = text.stringToUtf8Bytes()

@JvmName("stopBreatheAnimationOf")
fun View.stopBreatheAnimation() = BreatheAnimationUtils.stopBreatheAnimation(this)

fun runInBackground(block: () -> Unit) = ExtensionRunner.runAsync(block)

fun runAction(block: () -> Unit) = ExtensionRunner.runTask(block)

fun getServerTimeMillis(): Long = ExtensionRunner.getServerTime()

fun runTask(block: () -> Unit) = ExtensionRunner.runTask(block)

fun isDarkThemeOn(): Boolean = ThemeUtils.isDarkTheme()

fun isAppInstalled(packageName: String?): Boolean = ExtensionRunner.isAppInstalled(packageName)

fun runAsync(block: () -> Unit) = ExtensionRunner.runAsync(block)

fun now(): Long = ExtensionRunner.now()

fun currentTimestamp(): Long = ExtensionRunner.currentTimestamp()

/** This colour resource in the current theme. */
fun Int.color(): Int = ThemeUtils.getColor(this)

fun getNavigationBarColor(): Int = DialogWindowUtils.getNavigationBarColor()

/** Shows the themed colour or drawable that [resId] names (told apart by its resource type) in this image view. */
fun android.widget.ImageView.applyColorOrDrawableRes(resId: Int) {
    // getResourceTypeName tells a color resource from a drawable. A color is wrapped in a
    // ColorDrawable with its themed value.
    if (resources.getResourceTypeName(resId) == "color") {
        setImageDrawable(android.graphics.drawable.ColorDrawable(ThemeUtils.getColor(resId)))
    } else {
        setImageDrawable(ThemeUtils.getDrawable(resId))
    }
}

/**
 * A plain HashMap shared by every getCachedFont call. Kotlin's getOrPut treats a stored null as
 * missing, so a font that fails to load is looked up again on each call.
 */
private val cachedFonts = HashMap<Int, android.graphics.Typeface?>()

/** The font resource [fontRes], loaded once and kept for later calls. */
fun getCachedFont(fontRes: Int): android.graphics.Typeface? =
    cachedFonts.getOrPut(fontRes) { androidx.core.content.res.ResourcesCompat.getFont(WmApp.appContext, fontRes) }

/** Notifications are on (true), or the permission request / settings prompt was shown. */
fun BaseActivity.checkPushPermission(onSuccessRun: noOpAction? = null, onCancelRun: noOpAltAction = {}): Boolean =
    checkNotificationPermission(onSuccessRun ?: {}, onCancelRun)

/**
 * Returns checkNotificationPermission's result, with onEmailBound passed as its success action.
 */
fun checkEmailBound(activity: BaseActivity, onEmailBound: noOpAction = {}): Boolean =
    activity.checkNotificationPermission(onEmailBound)

/**
 * The code handed to onError when the call fails without an HTTP response (no network).
 */
private const val REQUEST_NETWORK_ERROR_CODE = 500

/**
 * Sets up a request with [block] (receiver and argument are the same callbacks), runs its call on
 * IO and hands the body to onSuccess or the message and code to onError on the main thread.
 */
fun <T> CoroutineScope.launchRequest(
    showLoading: Boolean = true,
    block: RequestCallbacks<T>.(RequestCallbacks<T>) -> Unit
): Job = runRequest(showLoading) { it.block(it) }

/**
 * The same as the overload above, with the setup lambda taking the callbacks as a plain argument
 * and listed first.
 */
fun <T> CoroutineScope.launchRequest(
    block: (RequestCallbacks<T>) -> Unit,
    showLoading: Boolean = true
): Job = runRequest(showLoading, block)

/**
 * Runs in lifecycleScope, so the request is cancelled when the owner's lifecycle is destroyed, and
 * loading is always shown.
 */
fun <T> LifecycleOwner.launchRequest(requestBlock: (RequestCallbacks<T>) -> Unit): Job =
    lifecycleScope.runRequest(true, requestBlock)

/**
 * All launchRequest overloads end here. The call runs on IO, results are delivered on Main, and
 * callbacks are reset when it finishes.
 */
private fun <T> CoroutineScope.runRequest(
    showLoading: Boolean,
    setup: (RequestCallbacks<T>) -> Unit
): Job = launch(Dispatchers.IO) {
    // A fresh callbacks object is made for each request, so setups never share state.
    val callbacks = RequestCallbacks<T>()
    setup(callbacks)
    // A setup that leaves call null ends here, with no loading shown and no callback run.
    val call = callbacks.call ?: return@launch
    // The top activity is captured once, so the same activity that showed loading also hides it.
    val loadingActivity =
        if (showLoading) AppStatusManager.getTopActivity() as? BaseActivity else null
    loadingActivity?.let { withContext(Dispatchers.Main) { it.showLoading() } }
    try {
        // execute blocks, which is why this coroutine runs on Dispatchers.IO.
        val response = call.execute()
        // A successful response may still have a null body, so onSuccess can receive null. An
        // exception thrown inside either callback is caught below and reported again through
        // onError with code 500.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                callbacks.onSuccess?.invoke(response.body())
            } else {
                callbacks.onError?.invoke(response.message(), response.code())
            }
        }
    } catch (e: CancellationException) {
        // The HTTP call is cancelled and onCancel runs, and the exception is rethrown so coroutine
        // cancellation still propagates.
        call.cancel()
        callbacks.onCancel?.invoke()
        throw e
    } catch (e: Exception) {
        // Any other failure, such as having no network, reaches onError with the exception message
        // and REQUEST_NETWORK_ERROR_CODE.
        Logger.error("request failed: ${e.message}")
        withContext(Dispatchers.Main) {
            callbacks.onError?.invoke(e.message ?: "", REQUEST_NETWORK_ERROR_CODE)
        }
    } finally {
        // The reset runs after every callback has finished, on success, error and cancel alike.
        callbacks.reset()
        loadingActivity?.let {
            // NonCancellable lets the hide run even when the coroutine was cancelled, so loading
            // is never left on screen.
            withContext(NonCancellable + Dispatchers.Main) { it.hideLoading() }
        }
    }
}
