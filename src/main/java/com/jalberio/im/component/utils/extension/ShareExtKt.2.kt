/*
 * Builds share intents for text and images, produces invite keys for the current user and for
 * communities, and routes a pasted or scanned invite link to the screen it names. An invite key is
 * built in steps: a link is fetched or created natively, signed together with its validity, and
 * posted to the invite service for a short key. The short key is kept only if looking it up
 * returns the same link; otherwise the URL-encoded link becomes the key. The network helpers run
 * on Dispatchers.IO, check AppStatusManager first, and return null, false or an empty string
 * instead of throwing. handleInviteLink decodes a link, reads its greeting parameter and hands it
 * to the profile screen, the community handler or a request handler.
 */
@file:JvmName("ShareExtKt")

package com.jalberio.im.component.utils.extension

import Peers.AppConstants
import Peers.NativeClassHolder
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.king.camera.scan.CameraScan
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.invite.data.InviteLinkDeleteResponse
import com.jalberio.im.component.invite.data.InviteLinkEntity
import com.jalberio.im.component.invite.data.InviteLinkPostResponse
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.core.BaseActivity
import logging.Logger
import tweet.TweetShare
import com.jalberio.im.component.invite.InviteServiceFactory
import app.res2.StringResourceIds
import retrofit2.await
import unnamed.LoginRepository
import java.io.File
import java.net.MalformedURLException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Limits the send intent to one app by package and wraps it in a chooser titled SHARE_LINK. If
 * starting it throws ActivityNotFoundException, a FAILED toast is shown instead.
 */
fun Activity.shareToWhatsapp(text: String) {
    val whatsappIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        setPackage("com.whatsapp")

    }
    try {
        startActivity(
            Intent.createChooser(
                whatsappIntent, this.getText(StringResourceIds.SHARE_LINK)
            )

        )
    } catch (e: ActivityNotFoundException) {
        showToast(getStringOrEmpty(StringResourceIds.FAILED))
    }
}

fun Activity.shareToFacebook(text: String) {
    val facebookIntent = Intent(Intent.ACTION_SEND)
    // The package, text and MIME type are all set inside this branch only. When isPackageInstalled
    // is false, the intent started below carries ACTION_SEND alone.
    val facebookAppInstalled = ExtensionRunner.isPackageInstalled("com.facebook.katana")
    if (facebookAppInstalled) {
        facebookIntent.putExtra(Intent.EXTRA_TEXT, text)
        facebookIntent.type = "text/plain"
        facebookIntent.setPackage("com.facebook.katana")

    }
    startActivity(facebookIntent)
}

fun Activity.shareToTwitter(text: String) {
    // Only MalformedURLException is caught; it is printed and nothing else happens. Any other
    // exception reaches the caller.
    try {
        val twitterIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
            setPackage("com.twitter.android")

        }

        // Picks the path: the direct intent when the package is installed, otherwise the
        // TweetShare builder with the same text.
        val twitterAppInstalled = ExtensionRunner.isPackageInstalled("com.twitter.android")

        if (twitterAppInstalled) {
            startActivity(twitterIntent)
        } else {
            // Without the Twitter app, the text goes through the web tweet composer instead.
            TweetShare.Builder(this).text(text).show()
        }

    } catch (e: MalformedURLException) {
        e.printStackTrace()
    }
}

/**
 * Uses the same package-limited chooser as above, with the SHARE_LINK title and a FAILED toast on
 * ActivityNotFoundException.
 */
fun Activity.shareToTelegram(text: String) {
    val telegramIntent = Intent(Intent.ACTION_SEND).apply {
        setType("text/plain")

        putExtra(Intent.EXTRA_TEXT, text)

        setPackage("org.telegram.messenger")

    }

    try {
        startActivity(
            Intent.createChooser(
                telegramIntent, this.getText(StringResourceIds.SHARE_LINK)
            )

        )

    } catch (ex: ActivityNotFoundException) {
        showToast(
            getStringOrEmpty(StringResourceIds.FAILED)
        )
    }
}

/**
 * Uses the same chooser-and-toast pattern, with the package set after the extras.
 */
fun Activity.shareToMessenger(text: String) {
    val messengerIntent = Intent(Intent.ACTION_SEND)
    messengerIntent.setType("text/plain")
    messengerIntent.putExtra(Intent.EXTRA_TEXT, text)

    messengerIntent.setPackage("com.facebook.orca")

    try {
        startActivity(
            Intent.createChooser(
                messengerIntent,
                this.getText(StringResourceIds.SHARE_LINK)
            )

        )
    } catch (ex: android.content.ActivityNotFoundException) {
        showToast(getStringOrEmpty(StringResourceIds.FAILED))
    }
}

/**
 * Sends the text with MIME type text/html through a chooser titled SEND_TO_POPUP. It has no catch,
 * so a failure to start reaches the caller.
 */
fun shareHtmlText(activity: BaseActivity, text: String) {

    val sharingIntent = Intent().apply {
        action=Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type="text/html"
    }

    activity.startActivity(Intent.createChooser(sharingIntent, activity.resources.getText(
        StringResourceIds.SEND_TO_POPUP)))
}

fun Activity.shareViaSms(text: String) = sendSmsWithText(text)

fun Context.sendSmsWithText(text: String) {
    // The smsto: URI names no recipient, and the message text travels in the sms_body extra.
    val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
    smsIntent.putExtra("sms_body", text)

    startActivity(smsIntent)
}

fun Activity.shareViaChooser(text: String) {
    val sharingIntent: Intent = Intent()

    sharingIntent.apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }

    // A null chooser title leaves the system chooser's default heading.
    startActivity(Intent.createChooser(sharingIntent, null))
}

fun Activity.shareQrCodeImage(file: String) {
    val pack = packageName
    // The FileProvider authority is the package name plus ".provider". It must match a provider
    // declared in the manifest, and getUriForFile throws IllegalArgumentException for a file
    // outside that provider's configured paths.
    val providers = "$pack.provider"
    val photoURI = FileProvider.getUriForFile(
        this,
        providers,
        File(file)
    )
    val sharingIntent = Intent()
    sharingIntent.action = Intent.ACTION_SEND
    // Only the content URI is shared, not the file path. The image/jpeg type is fixed whatever the
    // file holds.
    sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
    sharingIntent.type = "image/jpeg"

    startActivity(
        Intent.createChooser(
            sharingIntent,
            this.getText(StringResourceIds.SHARE_QR_CODE)
        )
    )

}

fun Activity.shareImage(imagePath: String) {
    shareImageFile(imagePath)
}

/**
 * Shares the image through the same provider URI, with the chooser limited to one app package.
 * When starting it fails, a hard-coded English toast is shown.
 */
fun Activity.shareImageToInstagram(imagePath: String) {
    val pack = packageName
    val providers = "$pack.provider"
    val photoURI = FileProvider.getUriForFile(
        this,
        providers,
        File(imagePath)
    )
    val sharingIntent = Intent(Intent.ACTION_SEND).apply {
        setType("image/*")
        putExtra(Intent.EXTRA_STREAM, photoURI)
        setPackage("com.instagram.android")
    }

    try {
        startActivity(
            Intent.createChooser(
                sharingIntent,
                "Share to"
            )
        )
    } catch (ex: android.content.ActivityNotFoundException) {
        showToast("Please Install Instagram")
    }
}

/**
 * Starts the send intent directly with no chooser and labels it image/png for any file.
 * ActivityNotFoundException is not caught here.
 */
fun Context.shareImageFile(imagePath: String) {
    val pack = packageName
    val providers = "$pack.provider"
    val photoURI = FileProvider.getUriForFile(
        this,
        providers,
        File(imagePath)
    )
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
    sharingIntent.setType("image/png")
    startActivity(sharingIntent)
}

fun copyToClipboard(text: String) = copyToClipboard(text, true)

suspend fun getUserInviteKey() = withContext(Dispatchers.IO) {
    // A killed process returns "" before the try. Any exception after this point is logged and
    // also yields "".
    if (AppStatusManager.isProcessKilled()) return@withContext ""

    try {
        if (AppStatusManager.isAppInvalid()) return@withContext ""
        val setting = SettingRepository.getCurrentUserEntityInDb()
        // seven days unless the user's setting says otherwise
        var expireDate = 604800
        if (setting != null) {
            expireDate = setting.ttlQrCode// use the setting expire date to generate link.
        }
        // The self link is requested with the same validity that is later signed and sent in the
        // entity, so the three stay consistent.
        val link = ProfileRepository.fetchSelfLink(expireDate)
        val selfContact = ConnectionRepository.fetchContactInfo(AppConstants.selfUid)
        // The signature covers the link text followed by the validity in decimal. For example,
        // link L with 604800 signs the UTF-8 bytes of "L604800".
        val signature = signInviteLink(link, expireDate)
        val entity = InviteLinkEntity(
            link,
            uid = selfContact?.uid,
            name = selfContact?.name,
            ttl = expireDate,
            sd = signature
        )
        // Returns null when the process is killed or the request throws, and "" when the network
        // is down; both fall through to the check below.
        val shortKey = entity.fetchShortInviteKey()
        val longLink = awaitLongLink(shortKey)
        // The elvis binds tighter than ==, so this compares (longLink ?: "") with link. The short
        // key is used only when the server maps it back to exactly this link; any other answer,
        // including null, yields the URL-encoded link.
        if (longLink?.longLink ?: "" == link) return@withContext shortKey ?: ""
        else return@withContext encodeInviteKey(link)
    } catch (ex: java.lang.Exception) {
        ex.printStackTrace()
        Logger.error(ex.message ?: "")
        return@withContext ""
    }
}

/**
 * Returns null inside withContext when the process is killed or on an exception. The trailing ?:
 * "" turns that into an empty string, so callers never see null.
 */
suspend fun getCommunityInviteKey(communityId: Int): String = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) return@withContext null

    try {
        // Unlike the user key, this path also stops early when the network is down.
        if (AppStatusManager.isAppInvalid() || AppStatusManager.isNetworkDown()) return@withContext ""
        val linkBytes = NativeClassHolder.nativeClass().osnCommunityCreateLink(communityId)
        // An empty native result ends here with "" before any decoding or signing.
        if (!hasContent(linkBytes)) return@withContext ""
        val link = bytesToText(linkBytes)
        val community = ConnectionRepository.fetchContactInfo(communityId)
        val selfContact = ConnectionRepository.fetchContactInfo(AppConstants.selfUid)
        // community invite links stay valid for 30 days
        val signature = signInviteLink(link, 2592000)
        // Fills the entity by position with the link, community name, community uid, own name, the
        // fixed validity and the signature. The same validity value is used for signing, so the
        // two must change together.
        val entity = InviteLinkEntity(
            link,
            community?.name,
            community?.uid,
            selfContact?.name,
            2592000,
            signature
        )
        val shortKey = entity.fetchShortInviteKey()
        val longLink = awaitLongLink(shortKey)
        if (longLink?.longLink ?: "" == link) return@withContext shortKey ?: ""
        else return@withContext encodeInviteKey(link)
    } catch (ex: java.lang.Exception) {
        ex.printStackTrace()
        Logger.error(ex.message ?: "")
        return@withContext null
    }
} ?: ""

fun getInviteBaseUrl() = "https://i.example/invite/"

/**
 * This and getShareBaseUrl return the same base as getInviteBaseUrl.
 */
fun getInviteSchemeHead() = getInviteBaseUrl()

fun getShareBaseUrl() = getInviteBaseUrl()

suspend fun InviteLinkEntity.fetchShortInviteKey(): String? =
    withContext(Dispatchers.IO) {
        // A killed process yields null, while a down network yields "". Both differ from a real
        // key, and neither equals any link in the round-trip check.
        if (AppStatusManager.isProcessKilled()) return@withContext null

        try {
            if (AppStatusManager.isNetworkDown()) return@withContext ""
            val service =
                InviteServiceFactory.create(InviteLinkService::class.java) as InviteLinkService
            // Posts the whole entity as the body. The short key is read from the response's key
            // field, which may be null.
            val result = service.postShortLink(
                body = this@fetchShortInviteKey
            )

            val response = result.await()
            return@withContext response?.key

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
            return@withContext null
        }
    }

/**
 * Looks up what the service stores for a short key; a null key is sent as "". It returns null when
 * the process is killed, the network is down, or the call throws.
 */
suspend fun awaitLongLink(key: String?): InviteLinkEntity? = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) return@withContext null

    try {
        if (AppStatusManager.isNetworkDown()) return@withContext null
        val service =
            InviteServiceFactory.create(InviteLinkService::class.java) as InviteLinkService
        val result = service.getLongLink(
            key ?: ""
        )
        val response = result.await()
        // Logs the full response at debug level, so this is where to check what the server
        // resolved.
        Logger.debug("awaitLongLink result:${response?.toString()}")
        return@withContext response

    } catch (ex: java.lang.Exception) {
        ex.printStackTrace()
        Logger.error(ex.message ?: "")
        return@withContext null
    }
}

/**
 * An empty key returns false before any service is created. Otherwise the delete carries
 * LoginRepository.inviteToken, and a missing response or result also counts as false.
 */
suspend fun deleteInviteLongLink(shortKey: String): Boolean = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) return@withContext false

    try {

        if (shortKey.isEmpty()) return@withContext false
        val service =
            InviteServiceFactory.create(InviteLinkService::class.java) as InviteLinkService
        val result = service.deleteLongLink(
            key = shortKey,
            token = LoginRepository.inviteToken
        )

        val response = result.await()
        return@withContext response?.result
            ?: false

    } catch (ex: java.lang.Exception) {
        ex.printStackTrace()
        Logger.error(ex.message ?: "")
        return@withContext false
    }
}

fun isGreetingLink(link: String?): Boolean {
    return if (link == null) {
        false
    } else {
        // True only for text wrapped as "[[wire.greeting…]]": non-empty, with that exact prefix
        // and the closing brackets. null and "" are false.
        link.isNotEmpty() && link.startsWith("[[wire.greeting") && link.endsWith("]]")
    }
}

fun isProfileLinkExpired(link: String?): Boolean {
    // A null link, or one with no stored profile, counts as expired.
    if (link == null) return true
    val profile = ProfileRepository.fetchProfileByLink(link)
        ?: return true
    // A missing expiry is read as 0, so such a profile is expired whenever systemCurrentTime is
    // positive.
    return (profile.expired ?: 0).toLong() < SettingRepository.systemCurrentTime
}

fun isCommunityInviteText(text: String?): Boolean {
    return if (text == null) false else {
        // The three prefixes are alternatives grouped together, and the closing "]]" is required
        // for each. For example, "[[wire.cmmt.space:7]]" is true and "[[wire.cmmt.space:7" is
        // false.
        text.isNotEmpty() && (text.startsWith(
            "[[wire.community"
        ) || text.startsWith("[[wire.cmmt.feed")
                || text.startsWith("[[wire.cmmt.space")) && text.endsWith("]]")
    }
}

/** A route the invite server resolves to that the invite flow opens itself: a community invite. */
fun isComposeRoute(route: String?): Boolean = isCommunityInviteText(route)

/** A route that opens a profile: a greeting link. */
fun isProfileRoute(route: String?): Boolean = isGreetingLink(route)

/** A profile route whose link has expired. */
fun isInvalidRoute(route: String?): Boolean = isProfileLinkExpired(route)

/**
 * Passes mode through as fromConversation; the remaining arguments go to the community handler
 * unchanged.
 */
fun openInviteRoute(
    owner: LifecycleOwner,
    context: Context,
    route: String,
    mode: Int,
    inviteName: String?,
    spaceName: String?,
    cameraScan: CameraScan<*>?
) = handleCommunityInviteLinkWithScan(owner, context, route, mode, inviteName, spaceName, cameraScan)

/** A community invite [link] opens its space chat or feed (see handleCommunityInviteLink). */
fun handleCommunityInviteLinkWithScan(
    owner: LifecycleOwner,
    context: Context,
    link: String,
    fromConversation: Int = -1,
    inviteName: String? = null,
    spaceName: String? = null,
    cameraScan: CameraScan<*>? = null
) = owner.handleCommunityInviteLink(context, link, fromConversation, inviteName, spaceName, cameraScan)

/**
 * The receiver form compiles to the same JVM signature as the top-level function above, whose
 * first parameter is also a LifecycleOwner, so it needs its own JVM name.
 */
@JvmName("handleCommunityInviteLinkWithScanOf")
fun LifecycleOwner.handleCommunityInviteLinkWithScan(
    context: Context,
    link: String,
    fromConversation: Int = -1,
    inviteName: String? = null,
    spaceName: String? = null,
    cameraScan: CameraScan<*>? = null
) = handleCommunityInviteLink(context, link, fromConversation, inviteName, spaceName, cameraScan)

/** The account's signature over an invite [link] and its validity [ttl] in seconds (the entity's sd). */
fun signInviteLink(link: String, ttl: Int): String {
    // Returns "" for an empty link or an invalid app without calling the native signer.
    if (link.isEmpty() || AppStatusManager.isAppInvalid()) return ""
    return NativeClassHolder.nativeClass().osnUserSignature("$link$ttl".stringToUtf8Bytes()).bytesToString()
}

fun signLink(link: String, ttl: Int): String = signInviteLink(link, ttl)

fun createLinkSignature(link: String, ttl: Int): String = signInviteLink(link, ttl)

/** The invite key of a [link] the server holds no short key for: the link itself, URL-encoded. */
fun encodeInviteKey(link: String): String = URLEncoder.encode(link, "UTF-8")

/** Decodes until the text no longer changes, so a link encoded more than once comes out plain. */
fun String?.urlDecodeRepeatedly(): String {
    var text = this ?: return ""
    repeat(MAX_URL_DECODE_ROUNDS) {
        // A decode failure returns the text from the last successful round.
        val decoded = try { text.urlDecode() } catch (e: IllegalArgumentException) { return text }
        // Stops at the first round that changes nothing. If urlDecode undoes one layer, "a%2520b"
        // becomes "a%20b", then "a b", and the third round returns unchanged.
        if (decoded == text) return text
        text = decoded
    }
    return text
}

/**
 * Caps decoding, so text that keeps changing is returned after five rounds.
 */
private const val MAX_URL_DECODE_ROUNDS = 5

fun hasContent(bytes: ByteArray?): Boolean = bytes.hasNonNullBytes()

fun bytesToText(bytes: ByteArray?): String = bytes.bytesToString()

fun LifecycleOwner.handleInviteLink(
    context: Context,
    link: String,
    fromConversation: Int = -1,
    cameraScan: CameraScan<*>? = null,
    cusInvalidToast: String = ""
) {
    // Runs on the main thread because of the toasts and activity starts. A killed process does
    // nothing, and the outer catch only logs.
    lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            var inviteName = ""
            var greetingText: String? = null
            val processedLink = link.urlDecodeRepeatedly()
            var isShortLinkProcessed = false
            var spaceName = ""
            // A non-empty cusInvalidToast replaces both messages. Otherwise a scan gets the
            // QR-code wording and other callers get the link wording.
            val linkExpiredToast =
                if (cameraScan != null) cusInvalidToast.ifEmpty { getStringOrEmpty(StringResourceIds.QR_CODE_EXPIRED) } else cusInvalidToast.ifEmpty { getStringOrEmpty(StringResourceIds.ACCOUNT_LINK_EXPIRED) }
            val linkInvalidToast =
                if (cameraScan != null) cusInvalidToast.ifEmpty { getStringOrEmpty(StringResourceIds.QR_CODE_NOT_RECOGNIZED) } else cusInvalidToast.ifEmpty { getStringOrEmpty(
                    StringResourceIds.NO_VALID_LINK_PROMPT) }

            try {
                // Only the first of c, greeting and g that is present is read, in this order.
                // name and space_name are read whenever present.
                val queryParamters = Uri.parse(processedLink).queryParameterNames
                if (queryParamters.contains("c")) {
                    greetingText = getQueryParamFromLink(processedLink, "c")
                } else if (queryParamters.contains("greeting")) {
                    greetingText = getQueryParamFromLink(processedLink, "greeting")
                } else if (queryParamters.contains("g")) {
                    greetingText = getQueryParamFromLink(processedLink, "g")
                }
                if (queryParamters.contains("name")) {
                    inviteName = Uri.parse(processedLink).getQueryParameter("name") ?: ""
                }
                if (queryParamters.contains("space_name")) {
                    spaceName = Uri.parse(processedLink).getQueryParameter("space_name") ?: ""
                }
            } catch (ex: Exception) {
                // A link that cannot be parsed is routed to the invalid-link branch below, with no
                // greeting read.
                isShortLinkProcessed = true
            }
            val target: String? = greetingText
            // A missing, empty or unparsable greeting follows this path: a call on IO, the invalid
            // toast, a second call on IO, then image analysis is re-enabled so scanning can
            // continue.
            if (isShortLinkProcessed || target == null || target.isEmpty() == true) {
                withContext(Dispatchers.IO) {
                    checkInviteLinkAfter500Ms()
                }
                showToast(linkInvalidToast)
                withContext(Dispatchers.IO) {
                    checkInviteLinkAfter2000Ms()
                }
                cameraScan?.setAnalyzeImage(true)
                return@launch
            } else {
                (context as BaseActivity).showLoading()
                // Greeting links open the profile only while they are still valid. When opened
                // from the scanner, the ScanActivity is then finished.
                if (isGreetingLink(target)) {
                    (context as BaseActivity).hideLoading()
                    if (!isProfileLinkExpired(target)) {
                        ProfileActivity.start(context, target, true, inviteName)
                        (context as? ScanActivity)?.finishAfterTransition()
                        return@launch
                    } else {
                        // Shows the expired toast with the same call order as the invalid case,
                        // and scanning resumes.
                        Logger.debug("qr code result expired processed:$target")
                        withContext(Dispatchers.IO) {
                            checkInviteLinkAfter500Ms()
                        }
                        showToast(linkExpiredToast)
                        withContext(Dispatchers.IO) {
                            checkInviteLinkAfter2000Ms()
                        }
                        cameraScan?.setAnalyzeImage(true)
                        return@launch
                    }
                } else if (isCommunityInviteText(target)) {
                    // Community texts go to the community handler with the names read from the
                    // name and space_name query parameters.
                    handleCommunityInviteLinkWithScan(
                        this@handleInviteLink,
                        context,
                        target,
                        fromConversation,
                        inviteName,
                        spaceName,
                        cameraScan
                    )
                    return@launch
                } else {
                    // Any other greeting value is resolved by InviteLinkRequestHandler. It
                    // receives both toasts, the scanner and this coroutine scope so it can report
                    // the result itself.
                    launchRequest(
                        block = InviteLinkRequestHandler(
                            target,
                            linkInvalidToast,
                            cameraScan,
                            this@handleInviteLink,
                            context,
                            fromConversation,
                            inviteName,
                            spaceName,
                            linkExpiredToast,
                            this
                        )
                    )
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

fun shareText(activity: BaseActivity, text: String) = shareHtmlText(activity, text)

/**
 * The extension and the two-argument function above share a JVM signature, so this one needs a
 * separate JVM name.
 */
@JvmName("shareTextOf")
fun BaseActivity.shareText(text: String) = shareHtmlText(this, text)

/**
 * The getter would otherwise compile to getInviteSchemeHead() and clash with the function of that
 * name, so it is renamed for the JVM.
 */
val inviteSchemeHead: String @JvmName("inviteSchemeHead") get() = getInviteBaseUrl()

fun shareBaseUrl() = getInviteBaseUrl()

fun Activity.shareToSms(text: String) = shareViaSms(text)

suspend fun deleteShortLink(shortKey: String): Boolean = deleteInviteLongLink(shortKey)
