/*
 * Top-level extension and helper functions for community spaces and feed posts. They read role and
 * permission bits from the native core, turn invite and greeting links into contacts and screens,
 * load avatars, wallpapers and post images through Glide, and format post ages, remaining
 * lifetimes and validity labels. Most flag checks ask NativeClassHolder.nativeClass() for a
 * community's flag word and test a bit mask, and demo mode returns fixed answers before any native
 * call. Background work runs on Dispatchers.IO in the caller's lifecycleScope or the app scope,
 * returns early when AppStatusManager reports the process invalid, and switches to
 * Dispatchers.Main before touching views. Link handling runs from handleCommunityExploreLinkNew
 * through openGreetingLink to the profile screen or the invite handler. Feed share cards fill in
 * missing names in the background and post an update event for the list to rebind. Java callers
 * reach all of these through the CommunityExtKt class.
 */
@file:JvmName("CommunityExtKt")

package com.jalberio.im.component.utils.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import android.media.MediaMetadataRetriever
import java.util.concurrent.TimeUnit
import Peers.CommunityKind
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import Peers.CommunityPermission
import Peers.CommunityDataType
import Peers.FeedNotificationAction
import osn.Gender
import Peers.NativeClassHolder
import android.content.Context
import imaging.BitmapCompressor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.textview.ExpandableTextView
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.im.core.BaseActivity
import com.jalberio.sdk.deso.OsnReceiver
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.CommunityFlag
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StringResourceIds
import unnamed.LoginRepository

/**
 * True only when the receiver is non-null and equal to CommunityKind.FEED; null and every other
 * kind give false.
 */
fun Int?.isFeedKind(): Boolean {
    if (this != null) {
        val feed = CommunityKind.FEED
        if (this == feed) {
            return true
        }
    }
    return false
}

/**
 * Per-user flag, false by default. The key must match the one setAlritixEnabled writes. type is
 * fixed to DEFAULT, so only the default store is read.
 */
fun isAlritixEnabled(): Boolean {
    // The uid suffix gives each signed-in account its own toggle, so the key follows whatever
    // LoginRepository.uid holds at the moment of the call.
    val key = "wm_alritix_enabled_" + LoginRepository.uid
    val type = KvType.DEFAULT
    // The when must cover every KvType because its value is assigned, so adding a store type needs
    // a branch here; with type fixed above, only the DEFAULT branch ever runs.
    val mmkv: MMKV = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    // A key that was never written reads as false.
    val value = mmkv.getBoolean(key, false)
    Logger.verbose("kv cache getKV[" + key + ", " + value + "] type[" + type + "]")
    return value
}

/**
 * Null never matches; only a value equal to Gender.MALE gives true.
 */
fun Int?.isMale(): Boolean {
    val male = Gender.MALE
    return this != null && this == male
}

/**
 * Compares the uid of the space's feed owner with the uid of the sender. When both sides are null,
 * for example a message with neither contact loaded, null == null makes this true.
 */
fun Message.isSentByCommunityOwner(): Boolean =
    communityContact?.feedOwnerContact?.uid == senderContact?.uid

/**
 * Null and negative words are rejected before the mask test, so a word with the sign bit set never
 * grants posting.
 */
fun Int?.hasPostPermission(): Boolean {
    if (this == null) return false
    if (this < 0) return false
    val post = CommunityPermission.POST
    // Every bit of POST must be present; a word holding only some of them gives false.
    return (this and post) == post
}

/**
 * Null never matches; only a value equal to Gender.FEMALE gives true.
 */
fun Int?.isFemale(): Boolean {
    val female = Gender.FEMALE
    return this != null && this == female
}

/** A gender was given (0 means none). */
fun Int?.isGenderSet(): Boolean = this != null && this != 0

/**
 * Delegates unchanged to isCommunityAdmin, so demo mode and the native lookup apply the same way;
 * the receiver is a community id, not a flag word.
 */
fun Int.checkCommunityAdmin(): Boolean =
    this.isCommunityAdmin()

/**
 * A null message counts as removed. Otherwise the repository is asked for the feed message by
 * chat, timestamp and CRC, and an absent result means removed; chat!! throws when the message has
 * no chat id.
 */
suspend fun Message?.isFeedMsgRemoved(): Boolean {
    if (this == null) return true
    val feedMessage = UniverseCommunityRepository.fetchFeedMessage(chat!!, timeStamp, msgCrc)
    return feedMessage == null
}

/**
 * The post expires once timeStamp + communityTTL is at or before now. A missing timestamp counts
 * as 0, so with a TTL of 3600000 the sum is 3600000, far in the past, and the post is expired.
 */
fun Message?.isFeedMsgExpired(): Boolean {
    if (this == null) return true
    return (timeStamp ?: 0L) + communityTTL <= System.currentTimeMillis()
}

/**
 * Compares only the first 40 characters. Two 45-character greetings that differ only at character
 * 42 give true, while two equal 39-character strings give false because neither reaches the
 * length.
 */
fun String?.hasSameGreetingPrefix(other: String?): Boolean {
    if (this == null) return false
    if (other == null) return false
    if (this.length < 40) return false
    if (other.length < 40) return false
    return this.substring(0, 40) == other.substring(0, 40)
}

/**
 * The receiver is a community id. The ADMIN mask goes to the native core, and the returned word
 * must contain every ADMIN bit; demo mode reports admin for any id.
 */
fun Int.isCommunityAdmin(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return true
    }
    val flag: Int = CommunityFlag.ADMIN
    val flags = NativeClassHolder.nativeClass().osnCommunityGetFlag(this, flag)
    return (flags and flag) == flag
}

/**
 * Unlike isCommunityAdmin, the receiver here is already a flag word, so only the mask is tested
 * and the native core is not asked; demo mode still answers true first.
 */
fun Int.hasAdminFlag(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return true
    }
    val flag: Int = CommunityFlag.ADMIN
    return (this and flag) == flag
}

/**
 * Same lookup pattern as isCommunityAdmin with the MODERATOR mask; demo mode treats every id as
 * moderated by the user.
 */
fun Int.isCommunityModerator(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return true
    }
    val flag: Int = CommunityFlag.MODERATOR
    val flags = NativeClassHolder.nativeClass().osnCommunityGetFlag(this, flag)
    return (flags and flag) == flag
}

/**
 * Demo mode answers false, so nothing is muted there; otherwise the MUTED bits must all come back
 * from the native lookup.
 */
fun Int.isCommunityMuted(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return false
    }
    val flag: Int = CommunityFlag.MUTED
    val flags = NativeClassHolder.nativeClass().osnCommunityGetFlag(this, flag)
    return (flags and flag) == flag
}

/**
 * Native lookup of the BANNED bits for a community id; demo mode never reports a ban.
 */
fun Int.isCommunityBanned(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return false
    }
    val flag: Int = CommunityFlag.BANNED
    val flags = NativeClassHolder.nativeClass().osnCommunityGetFlag(this, flag)
    return (flags and flag) == flag
}

/** Whether the space was created linkable (its LINKABLE property, set at osnCommunityCreate). */
fun isSpaceLinkable(communityId: Int): Boolean =
    NativeClassHolder.nativeClass().osnCommunityGetFlag(communityId, CommunityFlag.LINKABLE) > 0

/**
 * Tests the BANNED mask on a flag word the caller already holds, with no native call; demo mode
 * answers false first.
 */
fun Int.hasBannedFlag(): Boolean {
    if (AppStatusManager.isDemoMode()) {
        return false
    }
    val flag: Int = CommunityFlag.BANNED
    return (this and flag) == flag
}

/**
 * A null id returns false before the demo check; otherwise the native HIDDEN bits decide.
 */
fun Int?.isCommunityHidden(): Boolean {
    if (this == null) return false
    if (AppStatusManager.isDemoMode()) {
        return false
    }
    val flag: Int = CommunityFlag.HIDDEN
    val flags = NativeClassHolder.nativeClass().osnCommunityGetFlag(this, flag)
    return (flags and flag) == flag
}

/**
 * Resolves a link to a contact in three steps. First the profile behind the link is fetched, and
 * no profile gives null. Next, a positive peer that is not a space (its gender is neither chat nor
 * feed) is returned at once. Otherwise the space's id is derived from the link and its contact
 * returned.
 */
suspend fun String.processCommunityLink(): Contact? {
    val profile = ProfileRepository.fetchProfileByLink(this) ?: return null
    var existFlag = false
    // existFlag is true only when the peer's contact is loaded, not blocked and not removed. A
    // missing contact has a null gender, which is not a community type, so a positive peer without
    // a contact ends here with null.
    if ((profile.peer ?: -1) > 0) {
        val contact = ConnectionRepository.fetchContactInfoAwait(profile.peer)
        if (contact != null) {
            existFlag = !contact.isBlocked && !RelationUtils.isRemoved(contact.relationship)
        }
        if (!isCommunityType(contact?.gender)) {
            return contact
        }
    }
    // This branch runs for a peer of 0 or more whose contact is blocked, removed or absent: that
    // peer's contact is fetched again and returned. Negative peers and spaces the user already
    // holds fall through to the link-derived id.
    if (!((profile.peer ?: -1) < 0 || existFlag)) {
        return ConnectionRepository.fetchContactInfoAwait(profile.peer)
    }
    val communityContact =
        ConnectionRepository.fetchContactInfoAwait(UniverseCommunityRepository.communityIdFromLink(this))
    if (communityContact != null && communityContact.peerId != null) {
        profile.gender.isFemale()
    }
    return communityContact
}

/**
 * The width is the screen width less three 16dp margins and a 50dp column, and the height follows
 * the source aspect ratio capped at 378dp. For a 1000x500 source and a 300px width the ratio is
 * 0.5, giving 300x150; a 1000x4000 source would want 1200 and is capped.
 */
fun Int.feedImageSize(height: Int): ImageSize {
    val width = DimensionUtils.getScreenWidth() - 16.dpToPx() - 16.dpToPx() - 16.dpToPx() - 50.dpToPx()
    val maxHeight = 378.dpToPx()
    // A zero width or height means the ratio is unknown, so the box falls back to the full width
    // and the maximum height.
    if (this != 0 && height != 0) {
        val ratio = height * 1.0f / this
        return ImageSize(width, (width * ratio).roundToInt().coerceAtMost(maxHeight))
    }
    return ImageSize(width, maxHeight)
}

/**
 * Writes under the same per-uid key that isAlritixEnabled reads.
 */
fun setAlritixEnabled(enabled: Boolean) {
    putKv("wm_alritix_enabled_" + LoginRepository.uid, enabled)
}

/**
 * Demo mode and a null or empty greeting leave the view as it is. Otherwise the avatar bytes load
 * on IO, are cached in a per-peer file, and the file is drawn circle-cropped on the main thread;
 * failures are only logged.
 */
fun LifecycleOwner.setContactAvatarInCommunityWithBase64(avatar: ImageView, greeting: String?) {
    if (AppStatusManager.isDemoMode()) {
        return
    }
    if (greeting.isNullOrEmpty()) {
        return
    }
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        try {
            val bytes = loadAvatarBytes(greeting)
            if (!bytes.hasNonNullBytes()) return@launch
            // The file name comes from the greeting's md5, not from the bytes, so once the file
            // exists later calls show it even when loadAvatarBytes returns different bytes.
            val file = FileCacheManager.getPeerFile(greeting, "avatar_" + greeting.md5() + ".webp")
            val exists = file.exists()
            Logger.verbose("job is null outSide path:[" + file.absolutePath + "] exists:[" + exists + "]")
            if (!exists) {
                file.writeBytes(bytes!!)
            }
            val options = RequestOptions.bitmapTransform(CircleCrop())
            // Glide's into() must run on the main thread, hence the switch after the file work on
            // IO.
            withContext(Dispatchers.Main) {
                Glide.with(avatar).load(file).apply(options).into(avatar)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

/**
 * Fills the CREATED_BY template with the name, then colors and bolds from the last occurrence of
 * the name to the end of the text. Using lastIndexOf skips any earlier copy of the name inside the
 * template, and anything the template puts after the name is styled as well.
 */
fun TextView.setCreatedBy(name: String?) {
    if (!name.isNullOrEmpty()) {
        val createdText = String.format(StringResourceIds.CREATED_BY.string(), name)
        val styleSpan = StyleSpan(Typeface.BOLD)
        val createdSpan = SpannableString(createdText)
        createdSpan.setSpan(
            ForegroundColorSpan(ColorIds.primary_color.color()),
            createdText.lastIndexOf(name),
            createdSpan.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        createdSpan.setSpan(
            styleSpan, createdText.lastIndexOf(name), createdSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        text = createdSpan
        return
    }
    // A null or empty name still shows the template, filled with an empty string and without
    // spans.
    text = String.format(StringResourceIds.CREATED_BY.string(), "")
}

/**
 * Only a post with a file changes the image; for other messages the view keeps whatever it showed
 * before. A file without a name gets the unknown-type icon.
 */
fun ImageView.setFeedFileIcon(message: Message) {
    val file = message.content?.dataComplexRaw?.dataFeedPost?.file
    if (file != null) {
        val fileName = file.name
        val resId = if (fileName != null) fileName.getFileIconRes() else DrawableIds.ic_unknown
        Glide.with(context).load(resId).into(this)
    }
}

/**
 * Sizes the view first, then builds a blurred placeholder from the post's inline blob, then picks
 * a URL from the offloaded parts by index. A GIF loads its raw URL with the HD URL as thumbnail;
 * every other image goes to loadMessageImage with the HD URL and the blurred placeholder.
 */
fun Message.loadFeedImage(view: MessageImageView) {
    val complexImg = content?.dataComplexRaw?.dataFeedPost?.image
    if (complexImg != null) {
        // Dimensions are taken from the first rendition that has them, in the order hd, pre, raw;
        // 0 when none does, which makes feedImageSize use its fallback box.
        val width = complexImg.hd?.width ?: (complexImg.pre?.width ?: (complexImg.raw?.width ?: 0))
        val height = complexImg.hd?.height ?: (complexImg.pre?.height ?: (complexImg.raw?.height ?: 0))
        val isOriginal = complexImg.raw?.isGif ?: false
        val size = width.feedImageSize(height)
        val w = size.width
        val h = size.height
        val posterByte = content?.dataComplexRaw?.blob?.base64DecodeBytes()
        // The layout size is set before the offload check below, so the view takes its new size
        // even when nothing is loaded into it.
        view.layoutParams.width = w
        view.layoutParams.height = h
        // The blob is decoded and blurred; if decoding or blurring throws, the plain decoded
        // bitmap is used. With no blob the drawable wraps a null bitmap.
        val poster: Bitmap? = if (posterByte.hasNonNullBytes()) {
            kotlin.runCatching {
                BitmapCompressor.blur(
                    WmApp.appContext,
                    BitmapFactory.decodeByteArray(posterByte!!, 0, posterByte.size),
                    2
                )
            }.getOrDefault(BitmapFactory.decodeByteArray(posterByte!!, 0, posterByte.size))
        } else {
            null
        }
        val blurDrawable = BitmapDrawable(view.context.resources, poster)
        val thumbIndex = complexImg.pre?.index
        val dataList = content?.offloads
        // With no offloaded parts there is no URL to load, so the method stops after sizing.
        if (dataList.isNullOrEmpty()) {
            return
        }
        if (thumbIndex != null && thumbIndex > -1 && thumbIndex < dataList.size) {
            dataList[thumbIndex].offloaded
        }
        val rawIndex = complexImg.raw?.index
        // Each index must lie within the offload list; an index out of range, or a null offloaded
        // value, leaves the URL empty.
        var url = if (rawIndex != null && rawIndex > -1 && rawIndex < dataList.size) {
            dataList[rawIndex].offloaded ?: ""
        } else {
            ""
        }
        val hdIndex = complexImg.hd?.index
        var hdUrl = ""
        if (hdIndex != null && hdIndex > -1 && hdIndex < dataList.size) {
            val offloaded = dataList[hdIndex].offloaded
            if (offloaded != null) {
                hdUrl = offloaded
            }
        }
        // For a non-GIF the raw URL is dropped in favour of the HD URL, which may be empty when
        // the HD index is missing.
        if (!isOriginal) url = hdUrl
        // A GIF is cached in every form on disk and shows the HD image as a thumbnail while the
        // raw file loads.
        if (isOriginal) {
            Glide.with(view.context).load(MessageImage(url, true))
                .thumbnail(Glide.with(view.context).load(MessageImage(hdUrl)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view)
        } else {
            loadMessageImage(view, url, blurDrawable)
        }
    }
}

/**
 * Messages from the space's owner show the space's avatar, all others the sender's. The null
 * defaults differ: a missing space peer id counts as 0 and takes the id route with null, while a
 * missing sender peer id counts as -1 and falls back to the greeting.
 */
fun ImageView.setFeedSenderAvatar(message: Message) {
    if (message.isSenderCommunityOwner) {
        if ((message.communityContact?.peerId ?: 0) >= 0) {
            this.setCommunityAvatar(message.communityContact?.peerId)
            return
        }
        this.setCommunityAvatarByGreeting(message.greeting)
        return
    }
    if ((message.senderContact?.peerId ?: -1) >= 0) {
        this.setContactAvatar(message.senderContact?.peerId!!)
        return
    }
    this.setContactAvatarByGreeting(message.greeting)
}

/**
 * The name is ellipsized to fit 184dp, and the icon is chosen from the last path segment's file
 * type.
 */
fun ImageView.setFileInfo(nameView: TextView, path: String) {
    val name = FileCacheManager.getLastPathSegment(path)
    val resId = name.getFileIconRes()
    nameView.setEllipsizedText(name, 184.dpToPx())
    Glide.with(context).load(resId).into(this)
}

/**
 * On the main thread the space is unfollowed if followed, then removed, a true "event_report" is
 * posted, and MainActivity is started. Any exception is logged and the remaining steps are
 * skipped.
 */
fun BaseActivity.feedContentReport(id: Int) {
    lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        try {
            val repository = UniverseCommunityRepository
            if (repository.isFollowing(id)) {
                repository.setFeedFollowed(id, false)
            }
            UniverseCommunityRepository.removeCommunity(communityId = id)
            LiveEventBus.get("event_report", Boolean::class.javaObjectType).postDelay(true, 0L)
            MainActivity.start(this@feedContentReport)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

/**
 * Reads the wallpaper bytes from the native core, caches them in a per-peer file, and draws it.
 * Demo mode, a null peer id or empty data leave the view unchanged.
 */
fun LifecycleOwner.setSpaceFeedWallpaper(bg: ImageView, peerId: Int?) {
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        try {
            if (AppStatusManager.isDemoMode()) return@launch
            if (peerId == null) return@launch
            val bytes = NativeClassHolder.nativeClass().osnCommunityGetData(peerId, CommunityDataType.WALLPAPER)
            if (!bytes.hasNonNullBytes()) return@launch
            // The file name is the md5 of the bytes' base64 text, so a changed wallpaper lands in
            // a new file while unchanged data reuses the cached one.
            val file = FileCacheManager.getPeerFile(peerId, "bg_" + bytes!!.base64EncodeDefault().md5() + ".webp")
            if (!file.exists()) {
                file.writeBytes(bytes)
            }
            // The tag records which file this call wants. If the view is bound to another peer
            // before the main-thread step runs, the later call overwrites the tag and this call
            // skips drawing, so a slower job cannot replace a newer wallpaper.
            bg.tag = file.absolutePath
            withContext(Dispatchers.Main) {
                if (bg.tag == file.absolutePath) {
                    Glide.with(bg).load(file).into(bg)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

/**
 * Null timestamps and null results from formatFeedDate both become an empty string.
 */
fun Long?.formatFeedTimestamp(): String {
    if (this != null) {
        return Date(this).formatFeedDate() ?: ""
    }
    return ""
}

/**
 * Compares calendar fields of now with those of the date one unit at a time, from year down to
 * second, and returns the first positive gap. Fields are compared separately, not elapsed time: a
 * post at 23:50 seen at 00:10 the next day gives a day gap of 1 and shows "1d".
 */
fun Date.formatFeedDate(): String? {
    val endOfDayCalendar = Calendar.getInstance()
    val yearDateEnd = endOfDayCalendar.get(Calendar.YEAR)
    val monthDateEnd = endOfDayCalendar.get(Calendar.MONTH)
    val weekOfDateEnd = endOfDayCalendar.get(Calendar.WEEK_OF_YEAR)
    val dayOfDateEnd = endOfDayCalendar.get(Calendar.DAY_OF_YEAR)
    val hourOfDateEnd = endOfDayCalendar.get(Calendar.HOUR_OF_DAY)
    val minuteOfDateEnd = endOfDayCalendar.get(Calendar.MINUTE)
    val secondOfDateEnd = endOfDayCalendar.get(Calendar.SECOND)

    val calendar = Calendar.getInstance()
    calendar.time = this
    val yearDate = calendar.get(Calendar.YEAR)
    val monthDate = calendar.get(Calendar.MONTH)
    val weekOfDate = calendar.get(Calendar.WEEK_OF_YEAR)
    val dayOfDate = calendar.get(Calendar.DAY_OF_YEAR)
    val hourOfDate = calendar.get(Calendar.HOUR_OF_DAY)
    val minuteOfDate = calendar.get(Calendar.MINUTE)
    val secondOfDate = calendar.get(Calendar.SECOND)

    // A different year, in either direction, gives the short month/day/year date.
    if (yearDateEnd != yearDate) {
        return DateFormatter.format(this, DateFormatter.Template.STRING_SHORT_MONTH_DAY_YEAR)
    }
    // A month gap of one or zero goes on to the week check. A post on January 30 seen on February
    // 2 in the same week has week gap 0 and day gap 3, so it shows "3d".
    if ((monthDateEnd - monthDate) > 1) {
        return DateFormatter.format(this, DateFormatter.Template.STRING_SHORT_MONTH_DAY_YEAR)
    }
    // A positive week-of-year gap yields "Nw". For example, week 4 now against week 2 then gives
    // "2w".
    if ((weekOfDateEnd - weekOfDate) > 0) {
        return "${(weekOfDateEnd - weekOfDate).toString()}w"
    }
    if ((dayOfDateEnd - dayOfDate) > 0) {
        return "${(dayOfDateEnd - dayOfDate).toString()}d"
    }
    // When the minute has not yet passed its old value, one hour is borrowed. Posted at 9:50 and
    // seen at 10:05: hour gap 1, so 60 - 50 + 5 = 15 gives "15m". Seen at 12:05: hour gap 3 and a
    // borrow give "2h".
    if ((hourOfDateEnd - hourOfDate) > 0) {
        if (minuteOfDateEnd < minuteOfDate) {
            if ((hourOfDateEnd - hourOfDate) == 1) {
                return (60 - minuteOfDate + minuteOfDateEnd).coerceAtLeast(1).toString() + "m"
            }
            return ((hourOfDateEnd - hourOfDate) - 1).coerceAtLeast(1).toString() + "h"
        } else {
            return "${(hourOfDateEnd - hourOfDate).toString()}h"
        }
    }
    // Same borrow one level down. Posted at 10:04:50 and seen at 10:05:10: minute gap 1, so 60 -
    // 50 + 10 = 20 gives "20s".
    if ((minuteOfDateEnd - minuteOfDate) > 0) {
        if (secondOfDateEnd < secondOfDate) {
            if ((minuteOfDateEnd - minuteOfDate) == 1) {
                return (60 - secondOfDate + secondOfDateEnd).coerceAtLeast(1).toString() + "s"
            }
            return (minuteOfDateEnd - minuteOfDate - 1).coerceAtLeast(1).toString() + "m"
        } else {
            return "${(minuteOfDateEnd - minuteOfDate).toString()}m"
        }
    }
    // Equal fields or a date ahead of now still show at least "1s".
    return (secondOfDateEnd - secondOfDate).coerceAtLeast(1).toString() + "s"
}

/**
 * Time left before the post expires, chosen by ranges of remainTime = timeStamp + communityTTL -
 * now. Week and day counts mix calendar fields with elapsed time, while hours, minutes and seconds
 * are whole elapsed units rounded down. timeStamp!! throws for a message without a timestamp.
 */
fun Message.feedRemainingTime(): String {
    val startCalendar = Calendar.getInstance()
    val startWeek = startCalendar.get(Calendar.WEEK_OF_MONTH)
    val startDay = startCalendar.get(Calendar.DAY_OF_YEAR)

    val timeNow = System.currentTimeMillis()
    val endTime = this.timeStamp!! + this.communityTTL
    val endDate = Date(this.timeStamp!! + this.communityTTL)
    val endCalendar = Calendar.getInstance()
    endCalendar.time = endDate

    val endWeek = endCalendar.get(Calendar.WEEK_OF_MONTH)
    val endDay = endCalendar.get(Calendar.DAY_OF_YEAR)

    val remainTime = endTime - timeNow
    // More than four weeks left shows the end date itself instead of a count.
    if (remainTime > 604800000L * 4) {
        return DateFormatter.format(endDate, DateFormatter.Template.STRING_DAY_MONTH_YEAR)
    }
    if (remainTime > 604800000L) {
        // Week counts come from the week-of-month fields of now and the end date. Across a month
        // boundary, where those fields go down, they come from remainTime.
        if ((endWeek - startWeek) > 1) {
            return String.format(StringResourceIds.WEEKS.string(), (endWeek - startWeek))
        }
    }
    // A week-of-month gap of exactly one with at least a full week left shows "1 week".
    if ((endWeek - startWeek) == 1 && (remainTime) >= 604800000L) {
        return String.format(StringResourceIds.WEEK.string(), 1)
    }
    // Without a usable week-of-month gap the count is whole weeks of elapsed time: 10 days left
    // gives 1, which shows as the singular form.
    if (remainTime >= 604800000L) {
        val weeks = remainTime / 604800000L
        if (weeks > 1L) {
            return String.format(StringResourceIds.WEEKS.string(), weeks)
        }
        return String.format(StringResourceIds.WEEK.string(), 1)
    }
    // Between two days and a week, the count is the day-of-year gap of the end date, not elapsed
    // days. Now Monday 23:00 and end Thursday 01:00 is 50 hours but a gap of 3, so it shows 3
    // days.
    if (remainTime < 604800000L && remainTime > 86400000L * 2) {
        return String.format(StringResourceIds.DAYS.string(), (endDay - startDay))
    }
    // Between one and two days, whole hours minus 24 are appended to "1 day". 30.5 hours gives 30
    // - 24 = 6 hours; 25 hours gives 1 and takes the singular branch.
    if (remainTime < 86400000L * 2 && remainTime > 86400000L) {
        val remainHrs = remainTime / 3600000L - 24
        if (remainHrs > 1L) {
            return String.format(StringResourceIds.DAY.string(), 1) + " " +
                String.format(StringResourceIds.HOURS.string(), remainHrs)
        } else {
            val hours = String.format(StringResourceIds.HOUR.string(), remainHrs)
            // From 24 up to 25 hours the hours value is 0, and when the formatted text reads "0
            // hour" only the day part is kept.
            val resultHours = if (hours == "0 hour") "" else hours
            return String.format(StringResourceIds.DAY.string(), 1) + " " + resultHours
        }
    }
    if (remainTime == 86400000L) {
        return String.format(StringResourceIds.DAY.string(), 1)
    }
    // Under a day, whole hours are shown, rounded down: 5.9 hours shows 5.
    if (remainTime < 86400000L && remainTime > 3600000L) {
        return String.format(StringResourceIds.HOURS.string(), (remainTime / 3600000L))
    }
    if (remainTime < 86400000L && remainTime == 3600000L) {
        return String.format(StringResourceIds.HOUR.string(), 1)
    }
    // Under an hour, whole minutes, rounded down.
    if (remainTime < 3600000L && remainTime > 60000L) {
        return String.format(StringResourceIds.MINS.string(), (remainTime / 60000L))
    }
    if (remainTime == 60000L) {
        return String.format(StringResourceIds.MIN.string(), 1)
    }
    // Under a minute, whole seconds, rounded down.
    if (remainTime < 60000L && remainTime > 1000L) {
        return String.format(StringResourceIds.SECONDS.string(), (remainTime / 1000L))
    }
    if (remainTime == 1000L) {
        return String.format(StringResourceIds.SECOND.string(), 1)
    }
    // Every value that matches none of the ranges above ends here, including a post already
    // expired or exactly at its end.
    return String.format(StringResourceIds.SECOND.string(), 0)
}

/**
 * Bridges the native callback API to a suspend call. The result comes either from the value the
 * native call returns at once or from a later callback, whichever first carries non-empty bytes,
 * and isContinued keeps the second one from resuming again. An empty greeting cancels instead, so
 * the caller gets a CancellationException.
 */
suspend fun String.listCommunitiesByGreeting(): ByteArray =
    suspendCancellableCoroutine { continuation ->
        var isContinued = false
        if (this.isEmpty()) {
            continuation.cancel()
        } else {
            val cachedGroup = NativeClassHolder.nativeClass().osnCommunityListByGreeting(
                this.stringToUtf8Bytes(),
                object : OsnReceiver {
                    override fun onCallback(group: ByteArray) {
                        // Callbacks with empty data are ignored and the coroutine keeps waiting
                        // for a later one.
                        if (group.hasNonNullBytes()) {
                            if (!isContinued) {
                                isContinued = true
                                continuation.resume(group)
                                continuation.cancel()
                            }
                        }
                    }
                })
            // The synchronous return value is checked after registering the callback, so a cached
            // list is delivered without waiting for the network.
            if (cachedGroup.hasNonNullBytes() && !isContinued) {
                isContinued = true
                continuation.resume(cachedGroup)
                continuation.cancel()
            }
        }
    }

/**
 * Same bridge as listCommunitiesByGreeting, keyed by a contact id; there is no empty check, so
 * every id reaches the native call.
 */
suspend fun Int.listCommunitiesByContact(): ByteArray =
    suspendCancellableCoroutine { continuation ->
        var isContinued = false
        val cachedGroup =
            NativeClassHolder.nativeClass().osnCommunityListByContact(this, object : OsnReceiver {
                override fun onCallback(group: ByteArray) {
                    if (group.hasNonNullBytes()) {
                        if (!isContinued) {
                            isContinued = true
                            continuation.resume(group)
                            continuation.cancel()
                        }
                    }
                }
            })
        if (cachedGroup.hasNonNullBytes() && !isContinued) {
            isContinued = true
            continuation.resume(cachedGroup)
            continuation.cancel()
        }
    }

/**
 * Only the fixed labels are recognised, each computed as getBinaryMega() times its count divided
 * by getBinaryBase(). "6.4 MB" returns a constant instead of the formula, and any other label gets
 * the 8 MB value.
 */
fun String.cacheSizeToKb(): Long {
    if (this == "8 MB") {
        return FileCacheManager.getBinaryMega() * 8 / FileCacheManager.getBinaryBase()
    }
    if (this == "16 MB") {
        return FileCacheManager.getBinaryMega() * 16 / FileCacheManager.getBinaryBase()
    }
    if (this == "24 MB") {
        return FileCacheManager.getBinaryMega() * 24 / FileCacheManager.getBinaryBase()
    }
    if (this == "32 MB") {
        return FileCacheManager.getBinaryMega() * 32 / FileCacheManager.getBinaryBase()
    }
    if (this == "64 MB") {
        return FileCacheManager.getBinaryMega() * 64 / FileCacheManager.getBinaryBase()
    }
    if (this == "80 MB") {
        return FileCacheManager.getBinaryMega() * 80 / FileCacheManager.getBinaryBase()
    }
    if (this == "128 MB") {
        return FileCacheManager.getBinaryMega() * 128 / FileCacheManager.getBinaryBase()
    }
    if (this == "6.4 MB") {
        return 6554L
    }
    return FileCacheManager.getBinaryMega() * 8 / FileCacheManager.getBinaryBase()
}

/**
 * Takes the first index that is in range, in the order pre, raw, hd. Once an index is in range its
 * entry decides the result: a null offloaded value gives "" without trying the next rendition.
 */
fun Message.feedImageUrl(): String {
    val dataFeed = content?.dataComplexRaw?.dataFeedPost ?: return ""
    val thumbIndex = dataFeed.image?.pre?.index
    val dataList = content?.offloads ?: return ""
    if (dataList.isEmpty()) {
        return ""
    }
    if (thumbIndex != null && thumbIndex > -1 && thumbIndex < dataList.size) {
        return dataList[thumbIndex].offloaded ?: ""
    }
    val rawIndex = dataFeed.image?.raw?.index
    if (rawIndex != null && rawIndex > -1 && rawIndex < dataList.size) {
        return dataList[rawIndex].offloaded ?: ""
    }
    val hdIndex = dataFeed.image?.hd?.index
    var uri = ""
    if (hdIndex != null && hdIndex > -1 && hdIndex < dataList.size) {
        uri = dataList[hdIndex].offloaded ?: ""
    }
    return uri
}

/**
 * Only the preview rendition is used; a missing or out-of-range index gives an empty string.
 */
fun Message.feedThumbUrl(): String {
    val dataFeed = content?.dataComplexRaw?.dataFeedPost ?: return ""
    val dataList = content?.offloads ?: return ""
    if (dataList.isEmpty()) {
        return ""
    }
    val dataId = dataFeed.image?.pre?.index
    if (dataId != null && dataId > -1 && dataId < dataList.size) {
        return dataList[dataId].offloaded ?: ""
    }
    return ""
}

/**
 * Only the HD rendition is used, with the same bounds check and empty-string fallback.
 */
fun Message.feedHdUrl(): String {
    val dataFeed = content?.dataComplexRaw?.dataFeedPost ?: return ""
    val dataList = content?.offloads ?: return ""
    if (dataList.isEmpty()) {
        return ""
    }
    val hdIndex = dataFeed.image?.hd?.index
    if (hdIndex != null && hdIndex > -1 && hdIndex < dataList.size) {
        return dataList[hdIndex].offloaded ?: ""
    }
    return ""
}

/**
 * The timezone is a whole-hour offset turned into a GMT zone id: 8 becomes "GMT+8" and -5 becomes
 * "GMT-5". ZoneId.of throws for an offset outside its range, and the English locale fixes month
 * names whatever the device language.
 */
fun Long.formatBornTime(timezone: Long): String {
    val formattedTimezone = if (timezone >= 0L) "GMT+$timezone" else "GMT-${abs(timezone)}"
    val dateTimeTimezone = Instant.ofEpochMilli(this).atZone(ZoneId.of(formattedTimezone))
    val pattern = DateTimeFormatter.ofPattern(DateFormatter.Template.STRING_WHOLE_8.get(), Locale.ENGLISH)
    return dateTimeTimezone.format(pattern).toString()
}

/**
 * The order of checks decides the type. An image without a file is 20. A recorded file is 50 even
 * when its name looks like audio or video. After that the file name picks image 20, video 30 or
 * audio 40, any other named file 60, and a post with neither gives 10. A null post gives 900.
 */
fun FeedDataPost?.feedPostType(): Int {
    if (this === null) return 900

    if (file == null && image != null) {
        return 20
    }

    if (file?.record == true) {
        return 50
    }

    if (file?.name != null && FeedFileTypeUtils.isImage(file?.name)) {
        return 20
    }

    if (file?.name != null && FeedFileTypeUtils.isVideo(file?.name)) {
        return 30
    }

    if (file?.name != null && FeedFileTypeUtils.isAudio(file?.name)) {
        return 40
    }

    if (file?.name != null) {
        return 60
    }
    return 10
}

/**
 * Only the exact lifetimes listed get their own label, and any other value is labelled as one
 * month; the result is lowercased.
 */
fun Long.validityText(): String {
    val result = when (this) {
        3600000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_HOUR.string(), 1)
        86400000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_HOURS.string(), 24)
        172800000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_HOURS.string(), 48)
        604800000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_WEEK.string(), 1)
        2592000000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_MONTH.string(), 1)
        7776000000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_MONTHS.string(), 3)
        31536000000L -> String.format(StringResourceIds.TERM_OF_VALIDITY_YEAR.string(), 1)
        else -> String.format(StringResourceIds.TERM_OF_VALIDITY_MONTH.string(), 1)
    }
    return result.lowercase()
}

/**
 * Matches the text against each template filled the same way as validityText, before any
 * lowercasing. Unknown text counts as one month, 2592000000 ms, which is 30 days.
 */
fun String.validityMillis(): Long {
    when (this) {
        String.format(StringResourceIds.TERM_OF_VALIDITY_HOUR.string(), 1) -> return 3600000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_HOURS.string(), 24) -> return 86400000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_HOURS.string(), 48) -> return 172800000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_WEEK.string(), 1) -> return 604800000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_MONTH.string(), 1) -> return 2592000000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_MONTHS.string(), 3) -> return 7776000000L
        String.format(StringResourceIds.TERM_OF_VALIDITY_YEAR.string(), 1) -> return 31536000000L
        else -> return 2592000000L
    }
}

/**
 * Reads the space's birth timestamp and hour offset from the native core. A timestamp of 0 or less
 * gives "". Otherwise the result is "BORN: <date> (UTC+8)", or "(UTC-3)" for an offset of -3, with
 * the date formatted in that same offset.
 */
fun Int?.communityBornInfo(): String {
    if (this != null) {
        val timestamp = NativeClassHolder.nativeClass().osnCommunityGetNumber(
            this, CommunityDataType.BIRTH_TIMESTAMP
        )
        val tz = NativeClassHolder.nativeClass().osnCommunityGetNumber(
            this, CommunityDataType.BIRTH_TIMEZONE
        )
        Logger.debug("UTC info timestamp[" + timestamp + "], timezone[" + tz + "]")
        if (timestamp <= 0L) {
            return ""
        }
        val format = timestamp.formatBornTime(tz)
        val timezoneText =
            if (tz >= 0L) "(UTC+" + tz + ")" else "(UTC-" + abs(tz) + ")"
        return StringResourceIds.BORN.string() + ": " + format + " " + timezoneText
    }
    return ""
}

/**
 * When the user is signed out, the loading indicator is hidden and a toast shown; a null activity
 * then simply returns. The link is resolved on IO, and the profile opens on the main thread only
 * when a contact with a peer id comes back.
 */
fun handleCommunityAppLinkIntentAfterLogin(
    activity: BaseActivity?,
    link: String,
    title: String? = null,
    nameSpace: String? = null
) {
    if (!WmApp.isLoggedIn) {
        activity?.hideLoading()
        toastRes(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)
        return
    }
    activity ?: return
    activity.lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        try {
            // processCommunityLink suspends on repository calls, so it runs here on the IO
            // dispatcher.
            val contact = link.processCommunityLink()
            Logger.debug("handleCommunityAppLinkIntentAfterLogin contact:" + contact)
            if (contact == null) {
                return@launch
            }
            if (contact.peerId == null) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                activity.hideLoading()
                ProfileActivity.startWithGroupMember(activity, 5, contact.peerId ?: -1, -1)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

/**
 * Decodes the scanned text, reads a greeting from its query, and opens it. Greeting links open at
 * once; other greetings open only when the network is up, through withNetwork. Parse failures and
 * links without a greeting show the invalid-link toast.
 */
fun LifecycleOwner.handleCommunityExploreLinkNew(
    context: Context,
    result: String,
    progress: FullScreenLoadingDialog? = null,
    fromConversation: Int = -1
) {
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessInvalid()) return@launch
        try {
            val parsedUrl = result.urlDecodeRepeatedly()
            var greeting: String? = null
            var name = ""
            var spaceName = ""
            try {
                val queryParameterNames = Uri.parse(parsedUrl).queryParameterNames
                // Only the first key found is read, in the order greeting, g, name, space_name.
                // The name and space_name branches run only when neither greeting key exists, so
                // any call that gets past the greeting check below carries empty name and
                // spaceName.
                when {
                    queryParameterNames.contains("greeting") -> {
                        greeting = Uri.parse(parsedUrl).getQueryParameter("greeting")
                    }
                    queryParameterNames.contains("g") -> {
                        greeting = getQueryParamFromLink(parsedUrl, "g")
                    }
                    queryParameterNames.contains("name") -> {
                        name = Uri.parse(parsedUrl).getQueryParameter("name") ?: ""
                    }
                    queryParameterNames.contains("space_name") -> {
                        spaceName = Uri.parse(parsedUrl).getQueryParameter("space_name") ?: ""
                    }
                }
            } catch (ex: Exception) {
                StringResourceIds.NO_VALID_LINK_PROMPT.string().toast()
                return@launch
            }
            if (greeting.isNullOrEmpty()) {
                StringResourceIds.NO_VALID_LINK_PROMPT.string().toast()
                return@launch
            }
            // The progress dialog must be dismissed on the main thread, so the IO coroutine
            // switches before touching it.
            withContext(Dispatchers.Main) {
                progress?.dismiss()
            }
            if (isGreetingLink(greeting)) {
                this@handleCommunityExploreLinkNew.openGreetingLink(
                    context, greeting, fromConversation, name, spaceName
                )
                return@launch
            }
            withNetwork {
                progress?.dismiss()
                this@handleCommunityExploreLinkNew.openGreetingLink(
                    context, greeting ?: "", fromConversation, name, spaceName
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.error(ex.message ?: "")
        }
    }
}

/** Opens a greeting link: a user's greeting shows the profile, a community's its space. */
fun LifecycleOwner.openGreetingLink(
    context: Context,
    greeting: String,
    fromConversation: Int = -1,
    name: String = "",
    spaceName: String = ""
) {
    // Launching on Main lets callers on an IO coroutine call this without switching, since both
    // branches start screens.
    lifecycleScope.launch(Dispatchers.Main) {
        if (isGreetingLink(greeting)) {
            ProfileActivity.start(context, greeting, true, name)
        } else {
            handleCommunityInviteLink(context, greeting, fromConversation, name, spaceName)
        }
    }
}

/** Runs [block] on the main thread when the network is up; otherwise shows the no-network prompt. */
suspend fun withNetwork(block: () -> Unit) = withContext(Dispatchers.Main) {
    // The block runs only when the network is up; otherwise it is skipped and only the toast
    // shows.
    if (AppStatusManager.isNetworkDown()) {
        showToast(StringResourceIds.NETWORK_IS_NOT_AVAILABLE)
    } else {
        block()
    }
}

/**
 * A null receiver has a null action and falls to the else branch, giving "". Comment and reply
 * texts embed a preview of the notification message's content, while new posts give "".
 */
fun FeedNotificationData?.feedNotificationText(): String {
    val event = this?.action
    return when (event) {
        FeedNotificationAction.FEED_POST -> ""
        FeedNotificationAction.LIKE_FEED_POST -> StringResourceIds.LIKED_YOU_POST.string()
        FeedNotificationAction.LIKE_FEED_COMMENT -> StringResourceIds.LIKED_YOU_COMMENT.string()
        FeedNotificationAction.FEED_COMMENT_REPLY ->
            String.format(StringResourceIds.REPLIED_NOTIFICATION.string(), previewContent(this?.message?.content))
        FeedNotificationAction.FEED_COMMENT ->
            String.format(StringResourceIds.COMMENT_ON_YOUR_POST.string(), previewContent(this?.message?.content))
        FeedNotificationAction.UPDATE_FEED -> StringResourceIds.POST_UPDATED.string()
        else -> ""
    }
}

/**
 * Fills a shared space card in stages. Cached greeting, owner name and space name draw the card
 * directly. Otherwise a long link is taken from the message or from the URL query. A valid long
 * link draws the avatar and wallpaper at once and fetches the missing names; without one,
 * placeholders are drawn and the short link is resolved in the background. Names fetched in the
 * background are written back into the message, and an update event asks the list to rebind it.
 */
fun BaseActivity.handleMsgFeedShareInfoLinkNew(
    feedName: TextView,
    createdBy: TextView,
    avatar: ImageView,
    wallpaper: ImageView,
    data: Message
) {
    val nameOwner = data.content?.dataHyperLink?.textData?.nameOwner
    var spaceName = data.content?.dataHyperLink?.textData?.name
    val greeting = data.content?.dataHyperLink?.greeting
    createdBy.setCreatedBy(nameOwner)
    if (!spaceName.isNullOrEmpty()) {
        feedName.text = spaceName
    }
    // With all three values already known, the card needs no lookup and returns here.
    if (!greeting.isNullOrEmpty() && !nameOwner.isNullOrEmpty() && !spaceName.isNullOrEmpty()) {
        Glide.with(this).load(ContactGreetingWallpaper(greeting))
            .placeholder(DrawableIds.layer_feed_bg_default_gray.drawable())
            .error(DrawableIds.layer_feed_bg_default_gray.drawable())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(wallpaper)
        avatar.setCommunityAvatarByGreeting(greeting)
        return
    }
    val uri = data.content?.dataHyperLink?.link ?: ""
    var longLink: String? = null
    // A stored long link is used as is; only without one is the short link decoded and parsed.
    if (!data.content?.dataHyperLink?.longLink.isNullOrEmpty()) {
        longLink = data.content?.dataHyperLink?.longLink
    } else {
        val parsedUrl = uri.urlDecodeRepeatedly()
        try {
            val queryParameterNames = Uri.parse(parsedUrl).queryParameterNames
            if (queryParameterNames.contains("g")) {
                longLink = getQueryParamFromLink(parsedUrl, "g")
            } else if (!queryParameterNames.contains("name") && queryParameterNames.contains("space_name")) {
                val queryParameter = Uri.parse(parsedUrl).getQueryParameter("space_name") ?: ""
                spaceName = queryParameter
                if (queryParameter.isNotEmpty()) {
                    feedName.text = spaceName
                    data.content?.dataHyperLink?.textData?.name = spaceName
                }
            }
        } catch (ex: Exception) {
            Logger.exception(ex)
        }
    }
    // The greeting is filled from the long link when it is missing, and the long link is stored,
    // so the wallpaper below and later binds work from the message alone.
    if (longLink.isValidQrLink()) {
        avatar.setCommunityAvatarByLink(longLink)
        if (greeting.isNullOrEmpty()) {
            data.content?.dataHyperLink?.greeting = ProfileRepository.getGreetingByLink(longLink)?.greeting ?: ""
        }
        data.content?.dataHyperLink?.longLink = longLink ?: ""
        val requestManager = Glide.with(this)
        val wallpaperGreeting = data.content?.dataHyperLink?.greeting ?: ""
        requestManager.load(ContactGreetingWallpaper(wallpaperGreeting))
            .placeholder(DrawableIds.layer_feed_bg_default_gray.drawable())
            .error(DrawableIds.layer_feed_bg_default_gray.drawable())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(wallpaper)
        // When both names are already known, no background lookup is needed.
        if (!nameOwner.isNullOrEmpty() && !spaceName.isNullOrEmpty()) {
            createdBy.setCreatedBy(nameOwner)
            feedName.text = spaceName
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessInvalid()) return@launch
            try {
                val contact = ConnectionRepository.fetchContactByGreeting(
                    data.content?.dataHyperLink?.greeting, false
                )
                val contactOwner = ConnectionRepository.fetchContactByGreeting(
                    contact?.ownerGreeting, false
                )
                // The fetched names go into the message itself, not into the views; the update
                // event below makes the list rebind and show them. An empty space display name
                // keeps the name parsed from the link.
                data.content?.dataHyperLink?.textData?.nameOwner = displayName(contactOwner)
                data.content?.dataHyperLink?.textData?.name = displayName(contact).let {
                    if (it.isEmpty()) spaceName else it
                }
                // The view tag counts binds to limit update events. The first bind sets 3 and
                // every later bind subtracts 1, so it reads 3, 2, 1, 0, -1. After the 1-second
                // delay each job posts only while the tag is still 0 or more, so from the fifth
                // bind on, and for any job still waiting at that point, no event is sent. A
                // non-Int tag makes the cast throw, which the catch below logs.
                if (feedName.tag == null) {
                    feedName.tag = 3
                } else {
                    feedName.tag = (feedName.tag as Int) - 1
                }
                delay(1000L)
                if ((feedName.tag as Int) < 0) return@launch
                LiveEventBus.get("event_message_feed_card_item_update", Message::class.java)
                    .postDelay(data, 0L)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Logger.error(ex.message ?: "")
            }
        }
    } else {
        // An empty greeting draws the placeholder avatar and wallpaper until the invite is
        // resolved.
        avatar.setCommunityAvatarByGreeting("")
        Glide.with(this).load(ContactGreetingWallpaper(""))
            .placeholder(DrawableIds.layer_feed_bg_default_gray.drawable())
            .error(DrawableIds.layer_feed_bg_default_gray.drawable())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(wallpaper)
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessInvalid()) return@launch
            try {
                // The short link resolves to an invite whose long link gives the space's greeting.
                // That greeting finds the space contact, and the space contact's ownerGreeting
                // finds the owner.
                val inviteEntity = resolveInviteLink(uri)
                val byGreeting = ProfileRepository.getGreetingByLink(inviteEntity?.longLink)
                val ownerGreeting = byGreeting?.greeting
                val contact = ConnectionRepository.fetchContactByGreeting(
                    ownerGreeting, false
                )
                val contactOwner = ConnectionRepository.fetchContactByGreeting(
                    contact?.ownerGreeting, false
                )
                data.content?.dataHyperLink?.textData?.nameOwner = displayName(contactOwner)
                data.content?.dataHyperLink?.textData?.name = displayName(contact).let {
                    if (it.isEmpty()) spaceName else it
                }
                data.content?.dataHyperLink?.longLink = inviteEntity?.longLink ?: ""
                // Storing the long link and greeting lets the next bind of this message take the
                // valid-long-link path instead of resolving again.
                data.content?.dataHyperLink?.greeting = ownerGreeting ?: ""
                if (feedName.tag == null) {
                    feedName.tag = 3
                } else {
                    feedName.tag = (feedName.tag as Int) - 1
                }
                delay(1000L)
                if ((feedName.tag as Int) < 0) return@launch
                LiveEventBus.get("event_message_feed_card_item_update", Message::class.java)
                    .postDelay(data, 0L)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Logger.error(ex.message ?: "")
            }
        }
    }
}

/**
 * Configures a message text view for feed messages. Mentions, URLs, phones, emails and app links
 * are detected; reply, select, forward, delete and copy are turned off and translate on. Each link
 * type routes to its handler. Nothing is done without an activity.
 */
fun setFeedMessageText(
    activity: FragmentActivity?,
    view: LinkTextView,
    message: Message,
    highlightMention: Boolean = true
) {
    if (activity == null) return
    view.addAutoLinkMode(
        AutoLinkMode.MODE_MENTION,
        AutoLinkMode.MODE_URL,
        AutoLinkMode.MODE_PHONE,
        AutoLinkMode.MODE_EMAIL,
        AutoLinkMode.MODE_JALBERIO_LINK
    )
    view.setUrlModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setPhoneModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setEmailModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setCustomModeColor(ColorIds.black.resolveColor())
    if (!highlightMention) {
        // With mention highlighting off, mentions are drawn in plain black and their clicks are
        // ignored in the listener below.
        view.setMentionModeColor(ColorIds.black.resolveColor())
    }
    view.setNeedReply(false)
    view.setNeedSelect(false)
    view.setNeedForward(false)
    view.setNeedDelete(false)
    view.setNeedCopy(false)
    view.setNeedTranslate(true)
    view.setAutoLinkOnClickListener { type, matchedString ->
        when (type) {
            AutoLinkMode.MODE_URL -> {
                // message.chat!! throws if a URL is tapped in a message without a chat id.
                activity.openUrl(matchedString, message.chat!!)
            }
            AutoLinkMode.MODE_PHONE -> {
                activity.callPhone(matchedString)
            }
            AutoLinkMode.MODE_EMAIL -> {
                activity.sendEmail(matchedString)
            }
            AutoLinkMode.MODE_JALBERIO_LINK -> {
                ProfileActivity.startByLink(activity, matchedString)
            }
            AutoLinkMode.MODE_MENTION -> {
                if (!highlightMention) return@setAutoLinkOnClickListener
                // The everyone pattern opens no profile. Other mentions are matched by their text
                // to the message's mention list, and an unknown contact opens nothing.
                if (matchedString != LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                    val mentionBlock = message.mentions.firstOrNull { it.mention == matchedString }
                    val contact = ConnectionRepository.fetchContactInfo(mentionBlock?.uid)
                        ?: return@setAutoLinkOnClickListener
                    ProfileActivity.startWithGroupMember(activity, 5, contact.peerId ?: -1, message.chat ?: -1)
                }
            }
            else -> {}
        }
    }
    // The see-more control appears only when the message's file description has a non-empty
    // preview.
    view.seeMore = !message.content?.dataFile?.desc?.textPreview.isNullOrEmpty()
    view.text = message.text()
}

/**
 * Same setup as setFeedMessageText for a post body, with the text taken from the feed post instead
 * of the message. MODE_MENTION is not added here, and copy and translate are left as the view has
 * them. The click listener is set only when clickable is true.
 */
fun setFeedPostText(
    activity: BaseActivity?,
    view: LinkTextView,
    message: Message,
    highlightMention: Boolean = true,
    clickable: Boolean = true
) {
    if (activity == null) return
    view.setUrlModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setPhoneModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setEmailModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setCustomModeColor(ColorIds.black.resolveColor())
    if (!highlightMention) {
        view.setMentionModeColor(ColorIds.black.resolveColor())
    }
    val complexData = message.content?.dataComplexRaw?.dataFeedPost
    view.addAutoLinkMode(
        AutoLinkMode.MODE_URL,
        AutoLinkMode.MODE_PHONE,
        AutoLinkMode.MODE_EMAIL,
        AutoLinkMode.MODE_JALBERIO_LINK
    )
    view.setUrlModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setPhoneModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setEmailModeColor(ColorIds.high_light_link_text_msg.resolveColor())
    view.setCustomModeColor(ColorIds.black.resolveColor())
    if (!highlightMention) {
        view.setMentionModeColor(ColorIds.black.resolveColor())
    }
    view.setNeedReply(false)
    view.setNeedDelete(false)
    view.setNeedSelect(false)
    view.setNeedForward(false)
    val contentText = complexData?.text ?: ""
    // An expandable view gets the text as its original text so it can collapse and expand it
    // itself; any other view gets it directly.
    if (view is ExpandableTextView) {
        view.setOriginalText(contentText)
    } else {
        view.text = contentText
    }
    if (clickable) {
        view.setAutoLinkOnClickListener { type, matchedString ->
            when (type) {
                AutoLinkMode.MODE_URL -> {
                    activity.openUrl(matchedString, message.chat!!)
                }
                AutoLinkMode.MODE_PHONE -> {
                    activity.callPhone(matchedString)
                }
                AutoLinkMode.MODE_EMAIL -> {
                    activity.sendEmail(matchedString)
                }
                AutoLinkMode.MODE_JALBERIO_LINK -> {
                    ProfileActivity.startByLink(activity, matchedString)
                }
                AutoLinkMode.MODE_MENTION -> {
                    if (!highlightMention) return@setAutoLinkOnClickListener
                    if (matchedString != LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                        val mentionBlock = message.mentions.firstOrNull { it.mention == matchedString }
                        val contact = ConnectionRepository.fetchContactInfo(mentionBlock?.uid)
                            ?: return@setAutoLinkOnClickListener
                        ProfileActivity.startWithGroupMember(activity, 5, contact.peerId ?: -1, message.chat ?: -1)
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Loads by peer id through loadAvatar.
 */
fun ImageView.setContactAvatar(peerId: Int?) = loadAvatar(peerId)

/**
 * Loads by greeting through loadAvatar with its default shape.
 */
fun ImageView.setContactAvatarByGreeting(greeting: String?) = loadAvatar(greeting)

/** Community avatar by id; its default icon gives way to the space placeholder. */
fun ImageView.setCommunityAvatar(communityId: Int?) = loadContactAvatarPlaceholder(this, communityId)

/**
 * Same greeting lookup as contacts, drawn as a circle.
 */
fun ImageView.setCommunityAvatarByGreeting(greeting: String?) = loadAvatar(greeting, isCircle = true)

/**
 * Passes the link to loadCommunityAvatarByLink.
 */
fun ImageView.setCommunityAvatarByLink(link: String?) = loadCommunityAvatarByLink(link)

/**
 * Feed profile and detail screens use the same owner-or-sender choice as the feed list.
 */
fun ImageView.setFeedProfileAndDetailAvatar(message: Message) = setFeedSenderAvatar(message)

/** A chat space's contact carries the core's Gender.MALE, a feed space's Gender.FEMALE. */
@JvmName("isSpaceGender")
fun isSpace(gender: Int?): Boolean = gender.isMale()

/**
 * This extension has the same JVM signature as the top-level isSpace(gender), which is why that
 * function is renamed isSpaceGender.
 */
fun Int?.isSpace(): Boolean = isMale()

/**
 * A feed space is a contact whose gender value is Gender.FEMALE.
 */
fun Int?.isFeed(): Boolean = isFemale()

/**
 * True for either kind of space; null and every other value give false.
 */
fun isCommunityGender(gender: Int?): Boolean = gender.isMale() || gender.isFemale()

/** A contact's type is its gender: a chat or feed space. */
fun isCommunityType(type: Int?): Boolean = isCommunityGender(type)

/**
 * Renamed for Java because it would otherwise compile to the same static signature as the
 * top-level isCommunityType(type: Int?).
 */
@JvmName("isCommunityTypeOf")
fun Int?.isCommunityType(): Boolean = isCommunityGender(this)

/**
 * Function form of the chat-space check, answering exactly like isSpace.
 */
fun Int?.isCommunitySpace(): Boolean = isSpace()

/**
 * Java sees this getter as getCommunitySpace; its default name, isCommunitySpace, would clash with
 * the function of the same name taking the same nullable Int.
 */
val Int?.isCommunitySpace: Boolean @JvmName("getCommunitySpace") get() = isSpace()

/**
 * Function form of the feed-space check, answering exactly like isFeed.
 */
fun Int?.isCommunityFeed(): Boolean = isFeed()

/** Feed avatars are drawn with square corners, the others rounded. */
fun usesSquareCorners(gender: Int?): Boolean = gender.isFeed()

/** The nearby-mesh chat. */
fun isAlritixPeer(peerId: Int?): Boolean = peerId == Peers.AppConstants.ALRITIX_PEER_ID

/** The chat of the nearby mesh: its messages take the Alritix flow. */
fun Int?.isCommunityChat(): Boolean = isAlritixPeer(this)

/** The nearby-mesh community peer: no network status, background or space mention trigger. */
fun isCommunityPeer(peerId: Int?): Boolean = isAlritixPeer(peerId)

/**
 * Renamed for Java because it would clash with the top-level isCommunityPeer(peerId: Int?).
 */
@JvmName("isCommunityPeerOf")
fun Int?.isCommunityPeer(): Boolean = isAlritixPeer(this)

/** A peer whose contact is a space (chat or feed): its messages load as a space's. */
fun Int?.isUniverseCommunity(): Boolean =
    isCommunityType(ConnectionRepository.fetchContactInfo(this)?.gender)

/** Call signals come in under the calls app. */
fun Message.isWebRtc(): Boolean = app == Peers.ChatParams.APP_SECONDARY

/** The contact of the chat a message is in: the space, group or person behind its chat id. */
private fun Message.chatContact(): Contact? = ConnectionRepository.fetchContactInfo(chat)

/**
 * Each call looks up the chat's contact in the repository again; a missing contact gives false.
 */
fun Message.isSpace(): Boolean = chatContact()?.gender.isSpace()

/**
 * Same lookup, testing for a feed space.
 */
fun Message.isFeed(): Boolean = chatContact()?.gender.isFeed()

/**
 * Same lookup, with the group test done by the contact.
 */
fun Message.isGroup(): Boolean = chatContact().isGroup()

/** community_flag 1 marks a space as not safe for work. */
fun Int.isNsfw(): Boolean = this == 1

/** The relationship of a space the account owns carries the GROUP_OWNER bit. */
fun Int?.isCommunityOwner(): Boolean = this != null && (this and Peers.NetworkStatus.GROUP_OWNER) != 0

/**
 * Parameter form of isCommunityOwner for callers that pass the relationship.
 */
fun isSpaceOwner(relationship: Int?): Boolean = relationship.isCommunityOwner()

/** A community the account is a member of (its relationship carries JOINED). */
fun isCommunityContact(relationship: Int?): Boolean = relationship != null && RelationUtils.isJoined(relationship)

// Feed screens' helpers (feed profile, post detail, new post) that the callers name in this package.

/** Toast for an attachment whose local file is gone. */
fun showFileMissingToast() = showToast(StringResourceIds.FILE_NOT_FOUND)

/** Toast for a text-only post sent without text. */
fun showEmptyContentTip() = showToast(StringResourceIds.TEXT_IS_EMPTY)

/** True when the space [communityId] was dissolved (its flags are kept in the contact's group size). */
fun isSpaceDeleted(communityId: Int): Boolean {
    // A missing contact counts as not dissolved.
    val flags = ConnectionRepository.fetchContactInfo(communityId)?.groupSize ?: return false
    return RelationUtils.isDissolved(flags)
}

/** True while the chat of [message] still has unread messages. */
fun isUnreadMessage(message: Message): Boolean {
    // A null or negative chat id has no unread count and gives false without asking the native
    // core.
    val chat = message.chat ?: return false
    if (chat < 0) return false
    return NativeClassHolder.instance.osnChatGetUnreadCount(chat) > 0
}

/** The list placeholder (and the header) carry no content. */
fun Message.isPlaceholder(): Boolean = content == null

/** A real post: it carries a feed post body. */
fun isValidFeedPost(message: Message): Boolean = message.content?.dataComplexRaw?.dataFeedPost != null

/** Rows the feed list leaves out: anything that is no post, or a post whose time has run out. */
fun isExcludedFromFeed(message: Message): Boolean = !isValidFeedPost(message) || message.isFeedMsgExpired()

/**
 * Marks how the media viewer shows [message]: 1 image post, 3 video post, 4 music post, -1 none
 * (the values the post click handlers set).
 */
fun updateImageViewerType(message: Message) {
    // Post types map to viewer modes: 20 image to 1, 30 video to 3, 40 audio to 4. Recordings
    // (50), other files (60), text-only posts (10) and missing posts (900) get -1.
    message.imageViewerType = when (message.content?.dataComplexRaw?.dataFeedPost.feedPostType()) {
        20 -> 1
        30 -> 3
        40 -> 4
        else -> -1
    }
}

/** Keeps a one-line hint short: at most [maxChars] characters, the rest replaced by an ellipsis. */
fun fitText(text: String, maxChars: Int = 40): String =
    if (text.length <= maxChars) text else text.take(maxChars - 1) + "…"

/** Time left before the post disappears (timeStamp + communityTTL), as "2d 3h", "3h 20m" or "20m". */
fun Message.formatDisappearTime(): String? {
    // A message without a timestamp gives null rather than a text.
    val time = timeStamp ?: return null
    // Time already past is clamped to 0 and shows "0m". For 2d 3h 20m left the result is "2d 3h";
    // for 3h 20m it is "3h 20m"; 45 seconds gives "0m".
    val left = (time + communityTTL - System.currentTimeMillis()).coerceAtLeast(0L)
    val days = TimeUnit.MILLISECONDS.toDays(left)
    val hours = TimeUnit.MILLISECONDS.toHours(left) % 24
    val minutes = TimeUnit.MILLISECONDS.toMinutes(left) % 60
    return when {
        days > 0 -> "${days}d ${hours}h"
        hours > 0 -> "${hours}h ${minutes}m"
        else -> "${minutes}m"
    }
}

/**
 * The post lifetime in milliseconds chosen in the feed rule picker: the label is one of the
 * TERM_OF_VALIDITY_* strings filled with its count ("... hours: 48"). A label matching none gives 0.
 */
fun String.parseTtlText(): Long {
    // The first run of digits is taken as the count, and the label must equal a template filled
    // with that same count. "... hours: 48" matches the HOURS template and gives 48 x 3600000 =
    // 172800000. A month counts as 30 days and a year as 365; a label without digits gives 0.
    val count = Regex("\\d+").find(this)?.value ?: return 0L
    val unitMs = when (this) {
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_HOUR), count),
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_HOURS), count) -> TimeUnit.HOURS.toMillis(1)
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_WEEK), count) -> TimeUnit.DAYS.toMillis(7)
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_MONTH), count),
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_MONTHS), count) -> TimeUnit.DAYS.toMillis(30)
        String.format(getStringOrEmpty(StringResourceIds.TERM_OF_VALIDITY_YEAR), count) -> TimeUnit.DAYS.toMillis(365)
        else -> return 0L
    }
    return count.toLong() * unitMs
}

/** KB of a size label in the "N MB" / "N.N MB" form (1 MB = 1024 KB), the unit a feed's size limit is kept in; 0 if it has no number. */
fun String.parseSizeToBytes(): Long {
    // A comma decimal is read like a dot, so "6,4 MB" and "6.4 MB" both give 6.4; the product with
    // getBinaryBase() is truncated toward zero.
    val mb = Regex("\\d+([.,]\\d+)?").find(this)?.value?.replace(',', '.')?.toDoubleOrNull() ?: return 0L
    return (mb * FileCacheManager.getBinaryBase()).toLong()
}

/** First frame of the video at [path], or null when it cannot be read. */
fun getVideoThumbnail(path: String): Bitmap? {
    // The retriever is released in finally, so a path that cannot be read still frees it before
    // null is returned.
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(path)
        retriever.frameAtTime
    } catch (e: Exception) {
        null
    } finally {
        retriever.release()
    }
}

/** Shows a picked file on the new-post card: the icon of its type and its file name. */
fun showFileInfo(icon: ImageView, name: TextView, path: String) {
    // Sets the icon resource directly, not through Glide as setFileInfo does, and shows the full
    // last path segment without ellipsizing.
    icon.setImageResource(path.getFileIconRes())
    name.text = FileCacheManager.getLastPathSegment(path)
}

/** Sends [text] to the app [pack]; a toast when it is not installed. */
private fun Activity.shareTextToApp(text: String, pack: String) {
    // setPackage limits the send to that one app. When it is not installed, startActivity throws
    // ActivityNotFoundException and only the failure toast shows.
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setPackage(pack)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showToast(StringResourceIds.FAILED)
    }
}

/**
 * Shares plain text to the app with the package name given here.
 */
fun Activity.shareToKakaoTalk(text: String) = shareTextToApp(text, "com.kakao.talk")

/**
 * Shares plain text to the app with the package name given here, as a regular text send.
 */
fun Activity.shareToInstagramStory(text: String) = shareTextToApp(text, "com.instagram.android")

/** Asks the launcher to pin a home-screen shortcut that opens the feed space [communityId]. */
fun Activity.shareToShortcut(communityId: Int) {
    // Launchers that cannot pin shortcuts get the failure toast and nothing is requested.
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
        showToast(StringResourceIds.FAILED)
        return
    }
    // A space without a display name is labelled with its numeric id.
    val label = RelationUtils.getContactDisplayName(ConnectionRepository.fetchContactInfo(communityId))
        .ifEmpty { communityId.toString() }
    val intent = Intent(this, FeedProfileActivity::class.java)
        .setAction(Intent.ACTION_VIEW)
        .putExtra("intent_community_id", communityId)
    // The shortcut id is built from the community id, so every pin request for the same space uses
    // one id.
    val shortcut = ShortcutInfoCompat.Builder(this, "feed_space_$communityId")
        .setShortLabel(label)
        .setIcon(IconCompat.createWithResource(this, applicationInfo.icon))
        .setIntent(intent)
        .build()
    // No callback intent is passed, so the app is not told whether the user accepted the pin.
    ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)
}

/**
 * After a report or block of the space [communityId]: hides it from discovery, leaves it, drops
 * its contact and closes [activity].
 */
fun handleCommunityBlocked(activity: Activity, communityId: Int) {
    // Runs in the app scope rather than the activity's, so the removal goes on while the activity
    // finishes.
    WmApp.appScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        // The space is hidden from discovery before its contact is removed, and the activity
        // closes only when the removal reports success.
        NativeClassHolder.instance.osnCommunityHideByIdDeprecated(communityId)
        val done = UniverseCommunityRepository.removeCommunity(communityId)
        withContext(Dispatchers.Main) {
            showToast(if (done) StringResourceIds.SUCCEEDED_TIPS else StringResourceIds.FAILED)
            if (done) activity.finish()
        }
    }
}

/**
 * Opens what the QR code found in the picture of [message] points to: a profile, a device
 * migration or a space invite. An invalid or expired code only gets a toast.
 */
fun showQrCode(activity: BaseActivity, message: Message) {
    // Nothing happens for an empty link or a message that is not a QR picture.
    val link = message.qrLink
    if (link.isEmpty() || !message.isQrImage) return
    // Validity is checked before expiry, so an invalid code that is also expired shows only the
    // invalid-code toast. Links are then routed by prefix, and a link with none of the known
    // prefixes does nothing.
    when {
        !message.isQrValid -> showToast(StringResourceIds.INVALID_QR_CODE_POPUP)
        message.isQrExpired -> showToast(StringResourceIds.QR_CODE_EXPIRED)
        link.startsWith("[[wire.greeting") -> activity.startActivity(
            Intent(activity, ProfileActivity::class.java)
                .putExtra("intent_string_link", link)
                .putExtra("intent_from", 2)
        )
        link.startsWith("[[wire.mg") -> AccountMigrateActivity.startOldDeviceMigrate(activity, link)
        link.startsWith("[[wire.community") || link.startsWith("[[wire.cmmt.") ->
            activity.handleCommunityInviteLink(activity, link, message.chat ?: -1)
    }
}
