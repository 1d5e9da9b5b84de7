/*
 * Renders a one-row preview of a quoted message: the sender's name, a short description, and, for
 * media and file types, a 48dp or 85dp thumbnail or icon box. The constructor reads XML
 * attributes, then inflates the layout and binds the child views; `updateQuote` is the entry point
 * and must run after that. `updateQuote` first resets every child to a text-only state, then picks
 * a branch from the message type (a value and its negation are handled alike), and that branch
 * calls one of the `show*` helpers. Each helper resizes the media container and this view's own
 * height, so `getRawMeasuredWidth` gives correct results only after `updateQuote` has set the text
 * and visibility.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.data.ContentLocationDataDescription
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppEnv
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.setComplexImageIcon
import com.jalberio.im.component.utils.extension.setFileMessageIcon
import com.jalberio.im.component.utils.extension.setFileTypeIcon
import com.jalberio.im.component.utils.extension.setLocationMessageIcon
import com.jalberio.im.component.utils.extension.setMltMessageIcon
import com.jalberio.im.component.utils.extension.setMusicMessageIcon
import com.jalberio.im.component.utils.extension.setPhotoMessageIcon
import com.jalberio.im.component.utils.extension.replaceThinSpaces
import com.jalberio.im.component.utils.extension.resolveColor
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.strings
import constraint.SkinCompatConstraintLayout
import kotlin.math.abs
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleableIds
import Peers.AppConstants

class MessageQuoteDetailView : SkinCompatConstraintLayout {

    lateinit var line: View
    lateinit var name: TextView
    lateinit var detail: TextView
    lateinit var mediaContainer: View
    lateinit var photo: MessageImageView
    lateinit var videoPlayIcon: ImageView
    lateinit var musicContainer: View
    lateinit var musicIcon: ImageView
    lateinit var voiceIcon: ImageView
    lateinit var fileIcon: ImageView
    /**
     * Value of the `lines` attribute; only a value of exactly 2 lets plain-text quotes wrap to two
     * lines, and any other value keeps one line.
     */
    private var lines: Int = 1
    /**
     * Width cap in pixels from the `max_width` attribute; 0, the default, means no cap is applied.
     */
    var maxWidthCus: Int = 0
    /**
     * Minimum width in pixels, 224dp unless the `min_width` attribute overrides it; it is always
     * applied.
     */
    var minWidthCus: Int = 0

    /**
     * Colour resources are stored as ids, not resolved colours, so that `applySkin` can resolve
     * them again whenever the skin changes.
     */
    @ColorRes
    private var lineColorResId: Int = 0

    @ColorRes
    private var nameColorResId: Int = 0

    @ColorRes
    private var descColorResId: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All attributes are read into fields before `init()` runs, because `initView` uses
     * `maxWidthCus` and `minWidthCus` while inflating.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.MessageQuoteDetailView)
        lines = typedArray.getInt(StyleableIds.MessageQuoteDetailView_lines, 1)
        maxWidthCus = typedArray.getDimensionPixelOffset(StyleableIds.MessageQuoteDetailView_max_width, 0)
        minWidthCus = typedArray.getDimensionPixelOffset(
            StyleableIds.MessageQuoteDetailView_min_width,
            224.dpToPx()
        )

        lineColorResId = typedArray.getResourceId(StyleableIds.MessageQuoteDetailView_line_color, ColorIds.primary_main_bg_color)
        nameColorResId = typedArray.getResourceId(StyleableIds.MessageQuoteDetailView_name_color, ColorIds.primary_text_color)
        descColorResId =
            typedArray.getResourceId(StyleableIds.MessageQuoteDetailView_desc_color, ColorIds.secondary_text_color_2)


        // The typed array is recycled before inflation because every value needed later has
        // already been copied into fields.
        typedArray.recycle()

        init()
    }

    fun init() {
        initView()
        initListener()
    }

    private fun initListener() {

    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Inflating with `this` as root attaches the layout's children directly, so the
        // `findViewById` calls below can find them; the `lateinit` fields are unusable before this
        // runs.
        inflate(
            context,
            LayoutRes2.cus_view_message_quote_detail, this
        )

        if (maxWidthCus > 0) {
            maxWidth = maxWidthCus
        }
        minWidth = minWidthCus

        line = findViewById(ResourceIds.line_quote_start)
        name = findViewById(ResourceIds.tv_quote_name)
        detail = findViewById(ResourceIds.tv_quote_text)

        mediaContainer = findViewById(ResourceIds.view_quote_media_container)
        photo = findViewById(ResourceIds.iv_quote_photo)
        videoPlayIcon = findViewById(ResourceIds.iv_quote_video_play_icon)

        musicContainer = findViewById(ResourceIds.view_quote_music_icon_container)
        musicIcon = findViewById(ResourceIds.iv_quote_music_icon)

        voiceIcon = findViewById(ResourceIds.iv_quote_voice_icon)
        fileIcon = findViewById(ResourceIds.iv_quote_file)
    }


    /**
     * Estimates the pixel width the quote needs. It takes the wider of the detail text and the
     * name, adds 2dp, and then adds space for the media box: 85dp when the box is visible and
     * `abs(type)` is 370 or 371, 48dp for any other type with a visible box, and 10dp when no box
     * is shown. A final 28dp is added last. Example at density 2: detail 120px, name 150px, type
     * -370 with the box visible gives 150+4=154, then +170=324, then +56=380.
     */
    fun getRawMeasuredWidth(type: Int): Float {
        // Measures the whole string on a single line with the view's own paint, so line wrapping
        // and ellipsizing are not taken into account.
        var with = detail.paint.measureText(detail.text.toString())
        val nameWith = name.paint.measureText(name.text.toString())
        if (with > nameWith)
            with += 2.dpToPx()
        else
            with = nameWith + 2.dpToPx()

        if (mediaContainer.isVisible()) {
            if (abs(type) == 370) {
                with += 85.dpToPx()
            } else if (abs(type) == 371) {
                with += 85.dpToPx()
            } else if (abs(type) != 370) {
                with += 48.dpToPx()
            } else if (abs(type) != 371) {
                with += 48.dpToPx()
            } else {
                with += 10.dpToPx()
            }
        } else {
            with += 10.dpToPx()
        }
        // This 28dp is added in every case, on top of the text and media-box widths.
        with += 28.dpToPx()
        return with
    }


    /**
     * Accepts null, which leaves the name empty and the detail showing the content-not-available
     * text. A non-null message whose content is null gets the name but keeps that same
     * placeholder. A non-null content whose type matches no branch ends with an empty detail.
     */
    fun updateQuote(message: Message?) {
        // Every child is reset first so that a view reused for another message does not keep the
        // previous quote's name, icons, line count or ellipsis mode.
        name.text = ""
        detail.text = strings(StringResourceIds.CONTENT_NOT_AVAILABLE)


        toggleMediaContainer(false)
        photo.background = null
        videoPlayIcon.setVisibleIf(false)
        musicContainer.setVisibleIf(false)
        voiceIcon.setVisibleIf(false)
        fileIcon.setVisibleIf(false)
        detail.maxLines = 1
        detail.ellipsize = TextUtils.TruncateAt.END

        if (message == null) {
            return
        }

        if (message.sender != AppConstants.selfUid) {
            // An empty sender name falls back to the message's `uid`; messages sent by
            // `AppConstants.selfUid` show the self label instead.
            name.text = message.senderName.ifEmpty { message.uid }
        } else {
            name.text = strings(StringResourceIds.YOU_FIRST)
        }

        // 被拉黑的用户
        if (message.isBlockedUser) {
            // A blocked sender's quote shows the name but keeps the placeholder detail and no
            // media.
            return
        }

        message.content?.let {
            var text = ""
            // Each branch builds `text` and may show media; `text` starts empty, so a branch that
            // finds no name leaves the detail blank rather than showing the placeholder.
            when (MessageHolders.getMsgType(message)) {
                -371, 371 -> {
                    text = "[" + getFileName(message) + "]"
                    showEpisodeVideo(message)
                }

                -370, 370 -> {
                    text = "[" + strings(StringResourceIds.EPISODE).format() + "]"
                    showEpisodeVideo(message)
                }

                -362, 362 -> {
                    text = "[" + strings(StringResourceIds.TRANSFER) + "]"
                }

                -361, -140, -130, 130, 140, 361 -> {
                    // Only this branch allows two detail lines, and it must set `maxLines` after
                    // the reset, since the reset forces one line.
                    text = message.text()
                    toggleMediaContainer(false)
                    detail.maxLines = if (lines == 2) 2 else 1
                }

                -340, 340, -330, 330 -> {
                    val label = strings(StringResourceIds.LINK)
                    val invitation = strings(StringResourceIds.SPACE_INVITATION)
                    // A missing hyperlink or name yields an empty name after the colon, for
                    // example "[label] invitation: ".
                    val linkName = message.content?.dataHyperLink?.textData?.name ?: ""
                    text = "[$label] $invitation: $linkName"
                }

                -220, 220 -> {
                    // Only `metadata.animated == true` selects the GIF label; a null photo or
                    // metadata falls through to the photo label.
                    if (message.content?.dataPhoto?.metadata?.animated == true) {
                        text = "[" + strings(StringResourceIds.GIF).format(AppEnv.locale) + "]"
                    } else {
                        text = "[" + strings(StringResourceIds.MESSAGE_TYPE_PHOTO).format(AppEnv.locale) + "]"
                    }

                    showGIF(message)
                }

                -210, 210 -> {
                    text = "[" + strings(StringResourceIds.FILE_BUTTON).format() + "]"
                    showPhoto(message)
                }

                -190, 190 -> {
                    text = "[" + strings(StringResourceIds.VIDEO).format() + "]"
                    showVideo(message)
                }
                -200, 200 -> {
                    // The `dataFileMlt` entry is preferred over `dataFile`; if the chosen entry
                    // has no `desc` or `name`, `text` stays empty even when the other entry has
                    // one.
                    if (message.content?.dataFileMlt != null && message.content != null) {
                        message.content?.dataFileMlt?.let { data ->
                            data.desc?.let {
                                it.name?.let {
                                    text = it
                                }
                            }
                        }
                    } else {
                        message.content?.dataFile?.let { data ->
                            data.desc?.let {
                                it.name?.let {
                                    text = it
                                }
                            }
                        }
                    }
                    showMusic(message)
                }

                -180, 180 -> {
                    if (message.content?.dataFileMlt != null && message.content != null) {
                        message.content?.dataFileMlt?.let { data ->
                            data.desc?.let {
                                it.name?.let {
                                    text = it
                                }
                            }
                        }
                    } else {
                        message.content?.dataFile?.let { data ->
                            data.desc?.let {
                                it.name?.let {
                                    text = it
                                }
                            }
                        }
                    }
                    showFile(message)
                }

                -170, 170 -> {
                    // This `return` leaves the whole `updateQuote`, not just the `let` block, so
                    // the detail keeps the placeholder text and no location thumbnail is shown.
                    if (message.content?.dataLocation?.preview == null || TextUtils.isEmpty(message.content?.dataLocation?.description)) {
                        return
                    }
                    try {
                        // The description is Base64 with flags 0 (default decoding), and the
                        // decoded string is JSON that Moshi parses into
                        // `ContentLocationDataDescription`.
                        val descStr =
                            Base64.decode(message.content?.dataLocation?.description ?: "", 0).bytesToString()
                        Logger.d("Message Location description:$descStr")
                        val description =
                            SettingRepository.moshi.adapter(ContentLocationDataDescription::class.java)
                                .fromJson(descStr)
                        // The parsed description is written back into the message's location data,
                        // so the same `Message` object carries the result after this call.
                        message.content!!.dataLocation!!.desc = description
                        description?.name?.let {
                            text = it
                        }
                    } catch (e: Exception) {
                        // An unreadable description leaves the text empty
                    }
                    // This runs even when decoding or parsing threw an exception, so the thumbnail
                    // appears with an empty label.
                    showLocation(message)
                }

                -160, 160 -> {
                    text = "[" + strings(StringResourceIds.MESSAGE_TYPE_AUDIO).format() + "]"
                    showVoice()
                }

                -150, 150 -> {
                    // Either a raw type of ".gif" or animated metadata selects the GIF label; in
                    // both cases the thumbnail comes from `showPhoto`.
                    if (message.content?.dataPhoto?.raw?.type == ".gif"
                        || (message.content?.dataPhoto != null && message.content?.dataPhoto?.metadata != null && message.content?.dataPhoto?.metadata?.animated == true)
                    ) {
                        text = "[" + strings(StringResourceIds.GIF).format(AppEnv.locale) + "]"
                    } else {
                        text = "[" + strings(StringResourceIds.MESSAGE_TYPE_PHOTO).format() + "]"
                    }


                    showPhoto(message)
                }
            }
            // Thin spaces are replaced before display; this line runs only when content is
            // non-null and no branch returned early.
            detail.text = text.replaceThinSpaces()
        }
    }

    private fun showVideo(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        photo.setVisibleIf(true)
        videoPlayIcon.setVisibleIf(true)
        photo.setImageDrawable(null)
        mediaContainer.layoutParams.width = 48.dpToPx()
        // Clearing Glide on the view cancels any earlier load into `photo`, so a late-arriving
        // image from a previous message cannot replace this one.
        Glide.with(photo.context).clear(photo)
        // The icon source depends on `isMltMessage()`, mirroring the `dataFileMlt`/`dataFile`
        // choice used for names.
        if (message.isMltMessage()) photo.setMltMessageIcon(message, true) else photo.setFileMessageIcon(message, true)
    }


    /**
     * Unlike the video and GIF helpers, this one fixes the photo to 48dp square without clearing
     * an earlier Glide load first.
     */
    private fun showPhoto(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        photo.setVisibleIf(true)
        photo.layoutParams.width = 48.dpToPx()
        photo.layoutParams.height = 48.dpToPx()
        mediaContainer.layoutParams.width = 48.dpToPx()
        photo.setPhotoMessageIcon(message, true)
    }

    private fun showEpisodeVideo(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        photo.setVisibleIf(true)
        videoPlayIcon.setVisibleIf(true)
        photo.setImageDrawable(null)
        // The 85dp width here matches the 85dp that `getRawMeasuredWidth` adds for types 370 and
        // 371.
        mediaContainer.layoutParams.width = 85.dpToPx()
        Glide.with(photo.context).clear(photo)
        photo.setComplexImageIcon(message, true)
    }

    private fun showGIF(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        photo.setVisibleIf(true)
        photo.setImageDrawable(null)
        Glide.with(photo.context).clear(photo)
        mediaContainer.layoutParams.width = 48.dpToPx()
        photo.layoutParams.width = 48.dpToPx()
        photo.layoutParams.height = 48.dpToPx()
        photo.setPhotoMessageIcon(message, true)
    }

    private fun showLocation(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        photo.setVisibleIf(true)
        photo.setImageDrawable(null)
        mediaContainer.layoutParams.width = 48.dpToPx()
        Glide.with(photo.context).clear(photo)
        photo.setLocationMessageIcon(message, true)
    }

    private fun showVoice() {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        mediaContainer.layoutParams.width = 48.dpToPx()
        voiceIcon.setVisibleIf(true)
    }

    /**
     * The call order matters: `hideAllMediaIcons` resets ellipsize to END, so the MIDDLE mode
     * below must be set after it, keeping both the start of a file name and its extension visible.
     */
    private fun showFile(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        fileIcon.setVisibleIf(true)
        mediaContainer.layoutParams.width = 48.dpToPx()
        detail.ellipsize = TextUtils.TruncateAt.MIDDLE
        fileIcon.setFileTypeIcon(message)
    }

    private fun showMusic(message: Message) {
        toggleMediaContainer(true)
        hideAllMediaIcons()
        musicContainer.setVisibleIf(true)
        musicIcon.setImageDrawable(null)
        mediaContainer.layoutParams.width = 48.dpToPx()
        Glide.with(musicIcon.context).clear(musicIcon)
        // Like `showFile`, this sets MIDDLE after `hideAllMediaIcons`, because that call would
        // otherwise reset it to END.
        detail.ellipsize = TextUtils.TruncateAt.MIDDLE
        musicIcon.setMusicMessageIcon(message)
    }


    /**
     * Besides toggling visibility, this changes this view's own height: a fixed 48dp row when
     * media is shown, and wrap content for text only.
     */
    private fun toggleMediaContainer(show: Boolean) {
        mediaContainer.setVisibleIf(show)
        layoutParams.height = if (show) 48.dpToPx()
        else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Resets the detail to one line with END ellipsis as well, so any `show*` helper that needs
     * other text settings must apply them after this call.
     */
    private fun hideAllMediaIcons() {
        photo.setVisibleIf(false)
        videoPlayIcon.setVisibleIf(false)

        musicContainer.setVisibleIf(false)

        voiceIcon.setVisibleIf(false)
        fileIcon.setVisibleIf(false)
        detail.maxLines = 1
        detail.ellipsize = TextUtils.TruncateAt.END
    }


    /**
     * The skin framework calls this on skin changes; each colour id from the constructor is
     * resolved again, so the colours follow the current skin.
     */
    override fun applySkin() {
        super.applySkin()
        name.setTextColor(nameColorResId.resolveColor())
        detail.setTextColor(descColorResId.resolveColor())
        // The start line takes its colour as a drawable background rather than a tint, and is left
        // without a background if the resource does not resolve.
        line.background = lineColorResId.getDrawableOrNull()
    }
}
