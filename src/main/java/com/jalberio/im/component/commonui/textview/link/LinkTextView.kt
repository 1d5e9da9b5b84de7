/*
 * Turns message text into colored, clickable spans and can cut it to a length with a see-more link
 * at the end. setText and setTextWithLinkmovement call makeSpannableString, which asks
 * matchedRanges for a LinkItem per hit of each enabled mode. It wraps each range in a
 * TouchableSpan tinted by getColorByMode, and adds a bold StyleSpan for modes in the bold set.
 * Modes, colors, custom regex, bold modes and the click listener are plain fields read only while
 * spans are built, so they must be set before the text. The pattern for each mode comes from
 * getRegexByAutoLinkMode in the companion.
 */
package com.jalberio.im.component.commonui.textview.link

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.jalberio.im.component.commonui.textview.select.SelectableTextView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.utils.extension.activityOfView
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.urlPattern
import links.LinkPatterns
import app.res2.ColorIds
import app.res2.StringResourceIds
import java.util.LinkedList
import java.util.Objects
import java.util.regex.Pattern

open class LinkTextView : SelectableTextView {

    /**
     * Resolved from the view's context when each instance is built; the per-mode color fields
     * below start from these values and change only through their setters.
     */
    private val DEFAULT_COLOR = ContextCompat.getColor(context, ColorIds.high_light_link_text_msg)

    private val DEFAULT_MENTION_COLOR = ContextCompat.getColor(context, ColorIds.msg_list_item_left_mention_color)

    private val DEFAULT_SEE_MORE_COLOR = ContextCompat.getColor(context, ColorIds.high_light_link_text_msg)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var textPaint: TextPaint? = null

    /*************** Regex  */
    private var autoLinkModes: Array<out AutoLinkMode> = arrayOf<AutoLinkMode>()

    private var mentionModeColor = DEFAULT_MENTION_COLOR
    private var hashtagModeColor = DEFAULT_COLOR
    private var urlModeColor = DEFAULT_COLOR
    private var phoneModeColor = DEFAULT_COLOR
    private var emailModeColor = DEFAULT_COLOR
    private var customModeColor = DEFAULT_COLOR
    private var seeMoreColor = DEFAULT_SEE_MORE_COLOR

    /**
     * Modes whose ranges also get a bold StyleSpan in makeSpannableString; empty by default.
     */
    private var mBoldAutoLinkModes: Array<out AutoLinkMode> = arrayOf<AutoLinkMode>()
    private var autoText: String? = null
    private var textViewWidth = 0f
    private var textHeight = 0f

    /*************** Custom Regex  */
    private var customRegex: Pattern? = null
    /**
     * Pressed text color for link spans built by makeSpannableString and for the see-more span of
     * setTextWithLinkmovement.
     */
    private var defaultSelectedColor = DEFAULT_COLOR
    private val isFirstSet = true

    private var isUnderLineEnabled = false

    // see more

    var seeMore = false
    /**
     * Number of characters kept before the see-more link; zero or any negative value leaves the
     * text uncut.
     */
    var lengthLimit = -1

    private var matcherEnd = 0

    /**
     * Receives the mode and the matched text, after filteredString, about 200 ms after a link span
     * is tapped; while null, taps do nothing.
     */
    private var autoLinkOnClickListener: ((mode: AutoLinkMode, matchedText: String) -> Unit)? = null
    /**
     * Drops every U+2191 character from the matched text before it reaches the click listener.
     */
    private fun filteredString(rawString: String) = rawString.replace("\u2191".toRegex(), "")

    /**
     * MODE_NONE, MODE_JALBERIO_LINK and any other mode without a case here use DEFAULT_COLOR.
     */
    private fun getColorByMode(autoLinkMode: AutoLinkMode): Int {
        return when (autoLinkMode) {
            AutoLinkMode.MODE_PHONE -> phoneModeColor
            AutoLinkMode.MODE_HASH_TAG -> hashtagModeColor
            AutoLinkMode.MODE_URL -> urlModeColor
            AutoLinkMode.MODE_EMAIL -> emailModeColor
            // Custom links take the color set through setCustomModeColor.
            AutoLinkMode.MODE_CUSTOM -> customModeColor
            AutoLinkMode.MODE_MENTION -> mentionModeColor
            else -> DEFAULT_COLOR
        }
    }

    /**
     * Collects ranges mode by mode in the order of autoLinkModes, so ranges of different modes can
     * overlap and are not sorted by position. Empty text or no enabled mode yields an empty list.
     */
    private fun matchedRanges(text: CharSequence): List<LinkItem> {
        if (text.isEmpty()) {
            return emptyList()
        }
        if (autoLinkModes.isEmpty()) {
            return emptyList()
        }
        val regexTextRange: MutableList<LinkItem> = LinkedList()
        for (anAutoLinkMode in autoLinkModes) {
            val tagMessage = tag
            // When the view's tag holds a Message, mentions come from its mention list instead of
            // the regex. Each start is taken as a distance back from the end of the text, so a
            // 20-char text with start 8 and length 5 gives the range 12 to 17.
            if (anAutoLinkMode == AutoLinkMode.MODE_MENTION && tagMessage is Message) {
                val mentions = tagMessage.mentions
                for (mention in mentions) {
                    regexTextRange.add(
                        LinkItem(
                            text.length - mention.start,
                            text.length - mention.start + mention.length,
                            mention.mention,
                            anAutoLinkMode,
                        )
                    )
                }
            } else {
                val mPattern = getRegexByAutoLinkMode(anAutoLinkMode, customRegex)
                if (mPattern == null) {
                    return regexTextRange
                }
                val matcher = mPattern.matcher(text)
                // Keeps only phone matches longer than MIN_PHONE_NUMBER_LENGTH, so an 8-digit run
                // is dropped and a 9-digit one kept. The length includes any plus sign, spaces and
                // dashes in the match.
                if (anAutoLinkMode == AutoLinkMode.MODE_PHONE) { // 去除短phone number
                    while (matcher.find()) {
                        if (matcher.group().length > MIN_PHONE_NUMBER_LENGTH) {
                            regexTextRange.add(
                                LinkItem(
                                    matcher.start(),
                                    matcher.end(),
                                    Objects.requireNonNull(matcher.group())!!,
                                    anAutoLinkMode,
                                )
                            )
                        }
                    }
                } else {
                    while (matcher.find()) {
                        regexTextRange.add(
                            LinkItem(
                                matcher.start(),
                                matcher.end(),
                                Objects.requireNonNull(matcher.group())!!,
                                anAutoLinkMode,
                            )
                        )
                    }
                }
            }
        }
        return regexTextRange
    }

    /**
     * Replaces the enabled modes rather than adding to them. Call it before setting text, since
     * spans are built only when text is set.
     */
    fun addAutoLinkMode(vararg autoLinkModes: AutoLinkMode) {
        this.autoLinkModes = autoLinkModes
    }

    fun enableUnderLine() {
        isUnderLineEnabled = true
    }

    /**
     * Only ranges whose start lies before their end get a clickable span. Every end is clamped to
     * the text length, so a mention range running past the end is cut short.
     */
    fun makeSpannableString(text: CharSequence): SpannableString {
        val spannableString = SpannableString(text)
        if (text.isEmpty()) {
            return spannableString
        }
        val matchedRanges = matchedRanges(text)
        for (linkItem in matchedRanges) {
            if (linkItem.autoLinkMode == AutoLinkMode.MODE_NONE) {
                continue
            }
            val normalTextColor = getColorByMode(linkItem.autoLinkMode)
            val pressedTextColor = defaultSelectedColor
            // Looked up again from the context for every range; this is the background shown while
            // a link is pressed.
            val pressedBackgroundColor = ContextCompat.getColor(context, ColorIds.high_light_text_msg)
            val underLineEnabled = isUnderLineEnabled
            if (linkItem.startPoint < linkItem.endPoint) {
                spannableString.setSpan(object : TouchableSpan(
                    normalTextColor,
                    pressedTextColor,
                    pressedBackgroundColor,
                    underLineEnabled,
                ) {
                    override fun onClick(widget: View) {
                        // The listener runs 200 ms later on the view's handler rather than inside
                        // onClick.
                        postDelayed({
                            autoLinkOnClickListener?.invoke(
                                linkItem.autoLinkMode, filteredString(linkItem.matchedText)
                            )
                        }, 200)
                    }
                },
                    linkItem.startPoint,
                    linkItem.endPoint.coerceAtMost(spannableString.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Bold is applied apart from the clickable span, using the same clamped end.
            if (mBoldAutoLinkModes.contains(linkItem.autoLinkMode)) {
                spannableString.setSpan(
                    StyleSpan(android.graphics.Typeface.BOLD),
                    linkItem.startPoint,
                    linkItem.endPoint.coerceAtMost(spannableString.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
        return spannableString
    }

    fun setAutoLinkOnClickListener(autoLinkOnClickListener: (mode: AutoLinkMode, matchedText: String) -> Unit) {
        this.autoLinkOnClickListener = autoLinkOnClickListener
    }

    fun setBoldAutoLinkModes(vararg autoLinkModes: AutoLinkMode) {
        mBoldAutoLinkModes = autoLinkModes
    }

    fun setCustomModeColor(@ColorInt customModeColor: Int) {
        this.customModeColor = customModeColor
    }

    fun setCustomRegex(regex: Pattern?) {
        customRegex = regex
    }

    fun setEmailModeColor(@ColorInt emailModeColor: Int) {
        this.emailModeColor = emailModeColor
    }

    fun setHashtagModeColor(@ColorInt hashtagModeColor: Int) {
        this.hashtagModeColor = hashtagModeColor
    }

    override fun setHighlightColor(color: Int) {
        // the highlight is always kept transparent
        super.setHighlightColor(Color.TRANSPARENT)
    }

    fun setMentionModeColor(@ColorInt mentionModeColor: Int) {
        this.mentionModeColor = mentionModeColor
    }

    fun setPhoneModeColor(@ColorInt phoneModeColor: Int) {
        this.phoneModeColor = phoneModeColor
    }

    fun setSelectedStateColor(@ColorInt defaultSelectedColor: Int) {
        this.defaultSelectedColor = defaultSelectedColor
    }

    /**
     * Null or empty text goes straight to TextView, with no spans or see-more handling.
     */
    override fun setText(text: CharSequence?, type: BufferType) {
        if (text.isNullOrEmpty()) {
            super.setText(text, type)
            return
        }
        // Rebuilds the shared companion seeMoreStr from the current string resource, so the
        // duplicate check below compares against the current label.
        seeMoreStr = "...\n${getStringOrEmpty(StringResourceIds.SEE_MORE)}\u2004"
        val spannable = makeSpannableString(text)
        val spannableSeeMore = SpannableString(seeMoreStr)
        val colorSeeMoreAndHighLight = seeMoreColor
        // The span starts at offset 3, after the leading dots, so only the line break, the label
        // and the trailing U+2004 are tappable. A tap opens the message detail dialog for the
        // Message in the tag, or passes null if the tag holds no Message.
        spannableSeeMore.setSpan(object : TouchableSpan(
            colorSeeMoreAndHighLight,
            colorSeeMoreAndHighLight,
            colorSeeMoreAndHighLight,
            isUnderLineEnabled,
        ) {
            override fun onClick(widget: View) {
                MessageTextDetailDialog.showDialog(activityOfView?.supportFragmentManager, tag as? Message)
            }
        },
            3,
            spannableSeeMore.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // LinkTouchMovementMethod is installed on every non-empty setText, replacing any movement
        // method set earlier.
        movementMethod = LinkTouchMovementMethod()
        // Cuts to lengthLimit characters only when the limit is shorter than the text. With a
        // limit of 100, a 250-char text keeps offsets 0 to 99, and spans running past 100 are
        // clipped.
        val resultText: CharSequence = if (lengthLimit > 0 && lengthLimit < spannable.length) {
            spannable.subSequence(0, lengthLimit) as SpannableString
        } else spannable
        // Skips the append when the text already holds seeMoreStr, so passing the view's own
        // displayed text back into setText does not add a second see-more link.
        val finalText: CharSequence = if (seeMore && !resultText.contains(seeMoreStr)) {
            TextUtils.concat(resultText, spannableSeeMore)
        } else resultText
        super.setText(finalText, type)
    }

    /**
     * Works like setText, with these differences: the caller picks the movement method, and the
     * see-more is the label then dots after a plain line break, tappable over its whole length.
     * Pressed colors come from defaultSelectedColor. No check is made for an existing see-more, so
     * repeated calls can stack it.
     */
    fun setTextWithLinkmovement(
        text: CharSequence, movement: LinkMovementMethod
    ) {
        if (text.isEmpty()) {
            super.setText(text, BufferType.SPANNABLE)
            return
        }
        val spannable = makeSpannableString(text)
        val spannableSeeMore =
            SpannableString("${getStringOrEmpty(StringResourceIds.SEE_MORE)}...")
        val colorSeeMoreAndHighLight = seeMoreColor
        spannableSeeMore.setSpan(object : TouchableSpan(
            colorSeeMoreAndHighLight,
            defaultSelectedColor,
            ContextCompat.getColor(context, ColorIds.high_light_text_msg),
            isUnderLineEnabled,
        ) {
            override fun onClick(widget: View) {
                MessageTextDetailDialog.showDialog(activityOfView?.supportFragmentManager, tag as? Message)
            }
        },
            0,
            spannableSeeMore.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        movementMethod = movement
        val resultText: CharSequence = if (lengthLimit > 0 && lengthLimit < spannable.length) {
            spannable.subSequence(0, lengthLimit) as SpannableString
        } else spannable
        var finalText: CharSequence = if (seeMore) TextUtils.concat(resultText, "\n", spannableSeeMore)
        else resultText
        super.setText(finalText, BufferType.SPANNABLE)
    }

    /**
     * Sets text with no link spans, truncation or see-more, and leaves the current movement method
     * in place.
     */
    open fun setTextWithoutActions(text: CharSequence, type: BufferType = BufferType.SPANNABLE) {
        super.setText(text, type)
    }

    fun setUrlModeColor(@ColorInt urlModeColor: Int) {
        this.urlModeColor = urlModeColor
    }

    companion object {
        const val JALBERIO_LINK_PATTERN = "(\\[\\[wire(.*?)]])"
        const val COMMUNITY_LINK_SHARE_UNLINKABLE_PATTERN = "[\u2004Link\u2004]"
        /**
         * A phone match must be longer than this many characters to become a link.
         */
        private const val MIN_PHONE_NUMBER_LENGTH = 8
        /**
         * Shared by every instance and overwritten by each non-empty setText call.
         */
        var seeMoreStr = "...\n${getStringOrEmpty(StringResourceIds.SEE_MORE)}\u2004"
        /**
         * Matches an optional plus, then either 2 to 8 digits followed by 2 to 6 groups of 3 to 8
         * digits, each group optionally led by a dash or space, or one run of 5 to 20 digits.
         */
        val PHONE_PATTERN: Pattern =
            Pattern.compile(
                "\\+?(\\d{2,8}([- ]?\\d{3,8}){2,6}|\\d{5,20})",
                Pattern.CASE_INSENSITIVE or Pattern.MULTILINE
            )
        val EMAIL_PATTERN: Pattern = Patterns.EMAIL_ADDRESS
        /**
         * The match includes the whitespace before the hash, so a tag inside a sentence gets a
         * span that starts one character early; a bare # also matches.
         */
        val HASHTAG_PATTERN: Pattern =
            Pattern.compile("(?:^|\\s|$)#[\\p{L}0-9_]*", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)
        /**
         * Matches @, then one or more characters other than U+2004, ending at a U+2004.
         */
        val MENTION_PATTERN: Pattern =
            Pattern.compile("@([^\u2004]+)\u2004", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)
        val MENTION_UID_PATTERN =
            Pattern.compile("(@[a-z0-9]{52}\u2004)|(@\u2002)", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)
        val GROUP_ACTION_NAME_UID_PATTERN =
            Pattern.compile("([a-z0-9]{52}\u2004)|(@\u2002)", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)
        val MENTION_EVERYONE_PATTERN = Pattern.compile("@\u2002", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)
        val FEED_REPLY_TO_PATTERN: String =
            "(${getStringOrEmpty(StringResourceIds.REPLY_TO)}+)\u2004"
        var URL_PATTERN = urlPattern().pattern()
        val JALBERIO_QR_LINK_PATTERN =
            Pattern.compile("(\\[\\[wire.greeting(.*?)]])", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)

        /**
         * Needs a non-null pattern whose source is longer than 2 characters, so a two-character
         * pattern such as ab is rejected.
         */
        private fun isValidRegex(regex: Pattern?): Boolean {
            return (regex != null
                    && regex.pattern().isNotEmpty()
                    && regex.pattern().length > 2)
        }

        /**
         * For MODE_CUSTOM it returns the custom regex only when that regex passes isValidRegex,
         * and the web URL pattern otherwise. Modes without a case, MODE_NONE among them, also get
         * the web URL pattern.
         */
        fun getRegexByAutoLinkMode(
            anAutoLinkMode: AutoLinkMode?,
            customRegex: Pattern?,
        ): Pattern? {
            return when (anAutoLinkMode) {
                AutoLinkMode.MODE_HASH_TAG -> HASHTAG_PATTERN
                AutoLinkMode.MODE_MENTION -> MENTION_PATTERN
                AutoLinkMode.MODE_URL -> LinkPatterns.WEB_URL
                AutoLinkMode.MODE_PHONE -> PHONE_PATTERN
                AutoLinkMode.MODE_EMAIL -> EMAIL_PATTERN
                AutoLinkMode.MODE_CUSTOM -> if (isValidRegex(customRegex)) customRegex else LinkPatterns.WEB_URL
                AutoLinkMode.MODE_JALBERIO_LINK -> JALBERIO_QR_LINK_PATTERN
                else -> LinkPatterns.WEB_URL
            }
        }
    }
}
