/*
 * Builds the display text and tap handling for chat messages shown in LinkTextView widgets. It
 * also composes the text of group member join and remove notices and computes clamped thumbnail
 * sizes. The binders register which auto-link kinds a view should detect, set colors and a click
 * listener, and set the text last. Clicks on detected links go to a dispatcher that opens URLs,
 * dialers, mail, profile links or mention profiles. Mention taps show a loading state on a
 * BaseActivity and hide it on each return path after it was shown.
 */
package com.jalberio.im.component.utils.extension

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import logging.Logger
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.chat.data.Peer
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.link.TouchableSpan
import com.jalberio.im.component.commonui.textview.select.SelectableTextView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.translate.TranslateDialog
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.im.core.BaseActivity
import java.io.File
import java.util.concurrent.ExecutionException
import Peers.AppConstants
import Peers.ChatConstants
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Only works for messages in the official chat whose text contains the localized space label, and
 * only the first occurrence of that label (found by indexOf) is made tappable and colored. The
 * view's context must be a BaseActivity, because the tap handler casts it without a check.
 */
fun Message?.highlightOfficialChatLink(linkTextView: LinkTextView) {
    //如果是官方聊天 则把 linkTextView 的text 设置高亮,点击后可继续跳转
    if (this == null || chat != AppConstants.OFFICIAL_CHAT_ID || text().isNullOrEmpty()) {
        return
    }
    val s = getStringOrEmpty(StringResourceIds.JALBERIO_OFFICIAL_CHAT_SPACE)
    if (!text()!!.contains(s)) {
        return
    }
    // The spannable is built from the whole message text and replaces the view's text, so any
    // formatting set on the view before this call is lost.
    val ss = SpannableString(text())
    val span = object : TouchableSpan(
        getColorRes(ColorIds.high_light_link_text_msg), 0, 0, false
    ) {
        override fun onClick(view: View) {
            openCommunityLink(
                linkTextView.context as BaseActivity,
                "[[wire.community::3PuumRvscKmE4gfw7EMqWO/DYKimP5SQbMofKYlGUXO5XIBmczERTadqA0u1k320JWBvEA+fiYdf0VbDMeFkABExk+SAVTLFavuJTz2P7XLU8xn+lKIvTqb92waU5wj4]]"
            )
        }
    }
    // Both spans cover the same range. TouchableSpan carries the click, and ForegroundColorSpan
    // applies the highlight color to those characters.
    ss.setSpan(span, text()!!.indexOf(s), text()!!.indexOf(s) + s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(
        ForegroundColorSpan(getColorRes(ColorIds.high_light_link_text_msg)),
        text()!!.indexOf(s),
        text()!!.indexOf(s) + s.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    linkTextView.text = ss
}

/**
 * Runs toggleMltDownload for this message inside an executeInBackground block, passing withLink2
 * on unchanged.
 */
fun Message.runDeferredMessage(withLink2: Boolean = false) {
    executeInBackground {
        toggleMltDownload(this, withLink2)
    }
}

// 点击事件分发
private fun onAutoLinkClick2(
    activity: FragmentActivity,
    message: Message,
    withLink: Boolean,
    mode: AutoLinkMode,
    matchedText: String
) {
    // Has the same branches as the five-argument onAutoLinkClick below. It is used by
    // bindAutoLinkText, while bindMessageText resolves to that other overload.
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(activity, matchedText, message.chat)
        }
        AutoLinkMode.MODE_PHONE -> {
            dialPhone(activity, matchedText)
        }
        AutoLinkMode.MODE_EMAIL -> {
            sendEmail(activity, matchedText)
        }
        AutoLinkMode.MODE_JALBERIO_LINK -> {
            ProfileActivity.startByLink(activity, matchedText)
        }
        AutoLinkMode.MODE_MENTION -> {
            // When links are off, a mention tap does nothing, and the loading state is never
            // shown.
            if (!withLink) {
                return
            }
            (activity as? BaseActivity)?.showLoading()
            // An @everyone match has no single profile to open, so the loading state shown just
            // above is hidden right away.
            if (matchedText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                (activity as? BaseActivity)?.hideLoading()
                return
            }
            // The first mention whose text equals the tapped text is used. If none matches, uid is
            // null and the lookups below get a null id.
            var uid = message.mentions.firstOrNull { it.mention == matchedText }
            if (message.fromSpace) {
                // For space messages, the mention uid is mapped to a profile uid stored in MMKV
                // under this key. If the key is missing, the empty default makes profileUid "".
                val entryKey = "profile_uid_map_to_long_uid_${uid?.uid}"
                val kvType = KvType.DEFAULT
                val kv: MMKV = when (kvType) {
                    KvType.DEFAULT -> KvStore.defaultKv()
                    KvType.OPEN_GRAPH -> KvStore.openGraphKv()
                }
                val profileUid = kv.getString(entryKey, "") as String
                Logger.info("kv cache getKV[$entryKey, $profileUid] type[$kvType]")
                val greeting = ProfileRepository.getGreetingByLink(profileUid)?.greeting
                // With no cached profile uid, the greeting is fetched by mention uid. Otherwise
                // the greeting looked up by link is used, and either one falls back to "".
                val userGreeting =
                    if (profileUid.isNullOrEmpty()) (ProfileRepository.getGreetingByUid(uid?.uid)?.greeting
                        ?: "") else greeting ?: ""
                (activity as? BaseActivity)?.hideLoading()
                ProfileActivity.startWithUid(
                    activity, userGreeting, chat = message.chat, uid = profileUid
                )
            } else {
                // For non-space messages, the profile opens in group context only when contact
                // info is found. Missing peer or chat ids become -1.
                val contactInfo = ConnectionRepository.fetchContactInfo(uid?.uid)
                (activity as? BaseActivity)?.hideLoading()
                if (contactInfo == null) return
                ProfileActivity.startInGroup(
                    activity, 5, contactInfo.peerId?.toInt() ?: -1, message.chat?.toInt() ?: -1
                )
            }
        }
        else -> {}
    }
}

// 绑定消息点击事件到LinkTextView
fun bindAutoLinkText(
    activity: FragmentActivity?,
    view: LinkTextView,
    message: Message,
    withLink: Boolean = true
) {
    // A null activity means nothing is configured on the view, so it keeps its previous modes,
    // listener and text.
    activity?: return
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL,
            AutoLinkMode.MODE_PHONE,
            AutoLinkMode.MODE_EMAIL,
            AutoLinkMode.MODE_JALBERIO_LINK
        )
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setPhoneModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setEmailModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setCustomModeColor(getColorRes(ColorIds.black))
        // Mentions are drawn black only when links are off. Otherwise the view keeps whatever
        // mention color it already has.
        if (!withLink) {
            this.setMentionModeColor(getColorRes(ColorIds.black))
        }
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick2(activity, message, withLink, autoLinkMode, matchedText)
        }
        // The "see more" option is turned on only when the message's data file has a non-empty
        // text preview. A null anywhere in that chain counts as false.
        this.setSeeMore(message.content?.dataFile?.desc?.textPreview?.isNotEmpty() == true)
        // 设置文本内容
        setText(message.text())
    }
}

/**
 * Four-argument overload used by bindHyperLinkMessage. Only URL taps do anything here, and every
 * other mode is ignored.
 */
private fun onAutoLinkClick(
    activity: FragmentActivity,
    message: Message,
    mode: AutoLinkMode,
    matchedText: String
) {
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(activity, matchedText, message.chat)
        }
        else -> {}
    }
}

@Throws(InterruptedException::class, ExecutionException::class)
fun saveBitmapFiles(file: File, file1: File, originMsgKey: ByteArray): File {
    return saveBitmapFilesSync(file, file1, originMsgKey)
}

fun bindMessageText(
    activity: FragmentActivity?,
    view: LinkTextView,
    message: Message,
    text: String,
    withLink: Boolean
) {
    // Matches bindAutoLinkText, except that mentions and custom links use secondary_text_color_3
    // and "see more" is always off.
    activity?: return
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL,
            AutoLinkMode.MODE_PHONE,
            AutoLinkMode.MODE_EMAIL,
            AutoLinkMode.MODE_JALBERIO_LINK
        )
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setPhoneModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setEmailModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setCustomModeColor(ColorHelper.getColor(ColorIds.secondary_text_color_3))
        this.setMentionModeColor(ColorHelper.getColor(ColorIds.secondary_text_color_3))
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick(activity, message, withLink, autoLinkMode, matchedText)
        }
        this.setSeeMore(false)
        // 设置文本内容
        setText(
            if (message.isFileOrPhotoMessage()) text.replaceThinSpaces() else message.text()
                .replaceThinSpaces()
        )
    }
}

/**
 * Dispatches a tapped auto-link by mode. URL, phone, email and app-link taps are handed off
 * directly, and mention taps look up a profile before navigating.
 */
private fun onAutoLinkClick(
    activity: FragmentActivity,
    message: Message,
    withLink: Boolean,
    mode: AutoLinkMode,
    matchedText: String
) {
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(
                activity, matchedText, message.chat
            )
        }
        AutoLinkMode.MODE_PHONE -> {
            dialPhone(activity, matchedText)
        }
        AutoLinkMode.MODE_EMAIL -> {
            sendEmail(activity, matchedText)
        }
        AutoLinkMode.MODE_JALBERIO_LINK -> {
            ProfileActivity.startByLink(activity, matchedText)
        }
        AutoLinkMode.MODE_MENTION -> {
            if (!withLink) {
                return
            }
            (activity as? BaseActivity)?.showLoading()
            if (matchedText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                (activity as? BaseActivity)?.hideLoading()
                return
            }
            var uid = message.mentions.firstOrNull { it.mention == matchedText }
            if (message.fromSpace) {
                val entryKey = "profile_uid_map_to_long_uid_${uid?.uid}"
                val kvType = KvType.DEFAULT
                val kv: MMKV = when (kvType) {
                    KvType.DEFAULT -> KvStore.defaultKv()
                    KvType.OPEN_GRAPH -> KvStore.openGraphKv()
                }
                val profileUid = kv.getString(entryKey, "") as String
                Logger.info("kv cache getKV[$entryKey, $profileUid] type[$kvType]")
                val greeting = ProfileRepository.getGreetingByLink(profileUid)?.greeting
                val userGreeting =
                    if (profileUid.isNullOrEmpty()) (ProfileRepository.getGreetingByUid(uid?.uid)?.greeting
                        ?: "") else greeting ?: ""
                (activity as? BaseActivity)?.hideLoading()
                ProfileActivity.startWithUid(
                    activity, userGreeting, chat = message.chat, uid = profileUid
                )
            } else {
                val contactInfo = ConnectionRepository.fetchContactInfo(uid?.uid)
                (activity as? BaseActivity)?.hideLoading()
                if (contactInfo == null) return
                ProfileActivity.startInGroup(
                    activity, 5, contactInfo.peerId?.toInt() ?: -1, message.chat?.toInt() ?: -1
                )
            }
        }
        else -> {}
    }
}

fun Message.buildGroupEventText(i: Int): String {
    // The peer list is used only if it is an ArrayList. Any other type, or null, leaves name
    // empty.
    val possibleList = content?.peerList as? ArrayList<Peer>
    var userId = "\"${senderName}\""
    var name = ""
    possibleList?.run {
        // Builds a quoted, comma-separated list. For example, peers A and B give "\"A, B\"", and a
        // single peer A gives "\"A\"".
        forEachIndexed { index, user ->
            user.apply {
                // When the current user is among the peers, name is replaced by the YOU_NOT_FIRST
                // string alone. return@run then stops the loop, so later peers are not added.
                if (peerId == AppConstants.SELF_ID) {
                    name = "${getStringOrEmpty(StringResourceIds.YOU_NOT_FIRST)}"
                    return@run
                }
            }
            // A peer's display name is preferred, and its name is used when the display name is
            // null or empty.
            val peer = if (user.displayName.isNullOrEmpty()) user.name else user.displayName
            name += "${if (index == 0) "\"" else ""}${peer}${if (index == possibleList.size - 1) "\"" else ", "}"
        }
    }
    // An empty or missing peer list still gives the format strings a quoted empty value.
    if (name.isEmpty()) name = "\"\""

    // When the sender is the current user, the "you" templates are used and take only the member
    // list. Otherwise the sender's quoted name comes first. Any other event code returns "".
    return when (i) {
        ChatConstants.EVENT_MEMBERS_JOINED -> { // 邀请成员
            if (sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT_YOU),
                    name,
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT),
                    userId,
                    name,
                )
            }
        }
        ChatConstants.EVENT_MEMBERS_REMOVED -> {
            if (sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT_BY_YOU),
                    name
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT),
                    userId,
                    name
                )
            }
        }
        else -> ""
    }
}

// 绑定消息点击事件到LinkTextView
fun bindHyperLinkMessage(activity: FragmentActivity, view: LinkTextView, message: Message) {
    // Detects URLs only, underlines them, and routes taps through the four-argument
    // onAutoLinkClick, which only opens URLs.
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_URL,
        )
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick(activity, message, autoLinkMode, matchedText)
        }
        this.enableUnderLine()
        message.content?.dataHyperLink
        // 设置文本内容
        setText(message.content?.dataHyperLink?.link ?: "")

        // The view is visible only when the hyperlink's text data is marked linkable. Missing data
        // counts as false.
        visibilityOf(message.content?.dataHyperLink?.textData?.linkable ?: false)

        // 设置长按效果
        setNeedReply(false)
        // The long-press popup offers copy, and forward when needForward() allows it. Reply,
        // select, recall, delete and translate are turned off.
        setNeedCopy(true)
        setNeedForward(needForward())
        setNeedSelect(false)
        setNeedRecall(false)
        setNeedDelete(false)
        setNeedTranslate(false)

        addPopItemClickListener(object : SelectableTextView.TextMsgPopupWindowClickListener {
            override fun onTextMsgPopupWindowClick(index: Int, view: SelectableTextView) {
                // Popup index 4 forwards the link string to a contact chooser. Index 10 opens
                // TranslateDialog with the hyperlink description.
                when (index) {
                    4 -> {
                        val link = message.content?.dataHyperLink?.link ?: ""
                        ChooseContactUserActivity.startToForward(
                            activity,
                            link
                        )
                    }
                    10 -> {
                        activity.supportFragmentManager.run {
                            TranslateDialog.show(
                                this,
                                message.content?.dataHyperLink?.textData?.desc
                            )
                        }
                    }
                    else -> {}
                }
            }
        })
    }
}

/**
 * Works like buildGroupEventText, but identifies people by uid instead of name. The sender's uid
 * and each peer uid are followed by a U+2004 space before the closing quote or separator.
 */
fun buildGroupEventTextByUid(message: Message, i: Int): String {
    val possibleList = message.content?.peerList as? ArrayList<Peer>
    var userId = "\"${message.uid}\u2004\""
    var name = ""
    possibleList?.run {
        forEachIndexed { index, user ->
            user.apply {
                if (peerId == AppConstants.SELF_ID) {
                    name = "${getStringOrEmpty(StringResourceIds.YOU_NOT_FIRST)}"
                    return@run
                }
            }
            val peer = user.uid
            name += "${if (index == 0) "\"" else ""}${peer}\u2004${if (index == possibleList.size - 1) "\"" else ", "}"
        }
    }
    if (name.isEmpty()) name = "\"\""

    return when (i) {
        ChatConstants.EVENT_MEMBERS_JOINED -> { // 邀请成员
            if (message.sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT_YOU),
                    name,
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT),
                    userId,
                    name,
                )
            }
        }
        ChatConstants.EVENT_MEMBERS_REMOVED -> {
            if (message.sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT_BY_YOU),
                    name
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT),
                    userId,
                    name
                )
            }
        }
        else -> ""
    }
}

/**
 * True only when every link from content down to cloudKvs4 is non-null.
 */
fun Message.hasCloudKvs(): Boolean {
    return content?.dataComplexRaw?.complexData?.cloudKvs4 != null
}

/**
 * Scales the image so it fits in targetSize while keeping its shorter side at least minSize where
 * that is possible. It then limits the aspect ratio to 3:1, raises each side to minSize and caps
 * each side at targetSize.
 */
fun computeThumbnailSize(
    inWidth: Int,
    inHeight: Int,
    targetSize: Int,
    minSize: Int
): ImageSize {
    // A zero or negative input size gives a square of minSize, and never less than 1.
    if (inWidth <= 0 || inHeight <= 0) {
        return ImageSize(max(minSize, 1), max(minSize, 1))
    }
    val originWidth = inWidth.toFloat()
    val originHeight = inHeight.toFloat()
    /**
     * 最小尺寸限制因子
     */
    val minLimitFactor = if (minSize > 0) {
        val minSizeFloat = minSize.toFloat()
        minSizeFloat / min(originWidth, originHeight)
    } else {
        0f
    }
    /**
     * 最大尺寸因子
     */
    val maxSizeFactor = "".run {
        // Scale that fits the longer side into targetSize.
        val maxSizeFactor = targetSize.toFloat() / originWidth.coerceAtLeast(originHeight)
        maxSizeFactor
    }
    // coerceIn needs min <= max, otherwise the max factor is kept as is
    val factor = when {
        // Example: 50x50 with target 300 and min 100 gives limits 2 and 6, so 1 is raised to 2 and
        // the result is 100x100.
        minLimitFactor > maxSizeFactor -> maxSizeFactor
        else -> 1f.coerceIn(minLimitFactor, maxSizeFactor)
    }
    var finalWidth = originWidth * factor
    var finalHeight = originHeight * factor
    // An aspect ratio beyond 3:1 is widened on the short side. For example, 4000x1000 with target
    // 300 and min 100 uses factor 0.075, which gives 300x75, and the height then becomes 100.
    when {
        finalWidth > finalHeight * 3f -> {
            finalHeight = finalWidth / 3f
        }
        finalHeight > finalWidth * 3f -> {
            finalWidth = finalHeight / 3f
        }
    }
    when {
        // The minimum is applied after the ratio limit, so each side ends up at least minSize
        // before the final cap.
        minSize > 0 -> {
            finalWidth = finalWidth.coerceAtLeast(minSize.toFloat())
            finalHeight = finalHeight.coerceAtLeast(minSize.toFloat())
        }
    }
    // The cap at targetSize is applied last, so it wins over minSize when minSize is larger than
    // targetSize.
    finalWidth = finalWidth.coerceAtMost(targetSize.toFloat())
    finalHeight = finalHeight.coerceAtMost(targetSize.toFloat())
    return ImageSize(finalWidth.roundToInt(), finalHeight.roundToInt())
}
