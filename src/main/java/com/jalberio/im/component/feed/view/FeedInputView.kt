package com.jalberio.im.component.feed.view

import android.content.Context
import android.Manifest
import android.app.Activity
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.doAfterTextChanged
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.sticker.StickerCache
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.data.FeedLikeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.mention.MentionManager
import com.jalberio.im.component.sticker.StickerPanel
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.utils.extension.showToastRes
import com.jalberio.im.core.designsystem.theme.CusAppTheme
import pub.devrel.easypermissions.EasyPermissions

/**
 * The comment bar of a post's detail page: the commenter's avatar, the text input with its emoji
 * switch, the voice, like, forward and send buttons, and below them the emoji panel and the
 * hold-to-talk voice panel. [bindingMsg] is the post or comment the next comment answers.
 */
class FeedInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val avatar: ImageView
    val input: EditText
    val like: ImageView
    val forward: View
    val send: View
    val emojiPanel: View
    val voicePanel: View
    private val voice: View
    private val face: View
    private val keyboard: View

    // The message first bound is the post; resetInput goes back to it.
    private var post: Message? = null
    var bindingMsg: Message? = null
        set(value) {
            if (post == null) post = value
            field = value
        }
    val mentionManager: MentionManager? = MentionManager()

    /** Set when the voice (or emoji) button was tapped while the keyboard was up: the panel opens once it is down. */
    var voiceClickReady = false
    var emojiClickReady = false

    /** Gets the sticker picked in the emoji panel. */
    var onSticker: ((StickerQueryStickerInfo) -> Unit)? = null

    /** Gets the voice note recorded by holding the voice panel. */
    var voiceListener: AudioRecordView.AudioFinishListener? = null
    val recorder: AudioRecordView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(LayoutRes2.cus_view_space_feed_input_new, this, true)
        avatar = findViewById(ResourceIds.iv_feed_input_avatar)
        input = findViewById(ResourceIds.et_feed_input_edit)
        like = findViewById(ResourceIds.ic_feed_input_like)
        forward = findViewById(ResourceIds.ic_feed_input_forward)
        send = findViewById(ResourceIds.ic_feed_input_send)
        voice = findViewById(ResourceIds.ic_feed_input_voice)
        face = findViewById(ResourceIds.iv_feed_input_face)
        keyboard = findViewById(ResourceIds.iv_feed_input_keyboard)
        emojiPanel = findViewById(ResourceIds.view_feed_input_emoji_container)
        voicePanel = findViewById(ResourceIds.audio_record_view)
        mentionManager?.let { input.addTextChangedListener(it) }
        // With text the send button takes the place of like and forward.
        input.doAfterTextChanged { text ->
            val typing = !text.isNullOrEmpty()
            send.visibility = if (typing) VISIBLE else GONE
            like.visibility = if (typing) GONE else VISIBLE
            forward.visibility = if (typing) GONE else VISIBLE
        }
        face.setOnClickListener { openPanel(emoji = true) }
        keyboard.setOnClickListener { showKeyboard() }
        voice.setOnClickListener { if (voicePanel.visibility == VISIBLE) showKeyboard() else openPanel(emoji = false) }
        recorder = (voicePanel as android.view.ViewGroup).getChildAt(1) as AudioRecordView
        // Holding the panel records, as the chat's voice panel does; releasing it hands the note to voiceListener.
        recorder.setOnLongClickListener {
            if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                recorder.mReady = true
                recorder.audioFinishListener = voiceListener
                recorder.setup()
                AudioPlayer.instance.startRecording()
            } else {
                EasyPermissions.requestPermissions(context as Activity, "Send Audio needs permission", 4, Manifest.permission.RECORD_AUDIO)
            }
            true
        }
        (emojiPanel as android.view.ViewGroup).addView(ComposeView(context).apply {
            setContent {
                CusAppTheme {
                    StickerPanel(
                        { input.editableText.insert(input.selectionStart.coerceAtLeast(0), it.value) },
                        { input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) },
                        // "add" picks images that become favourite stickers, as in the chat's input
                        { if (StickerCache.isFavLimitReached()) showToastRes(StringResourceIds.UPLOAD_LIMIT) else (context as FeedPostDetailActivity).dataHelper.openStickerAlbumPicker() },
                    ) { onSticker?.invoke(it) }
                }
            }
        })
    }

    private fun keyboardUp(): Boolean =
        androidx.core.view.ViewCompat.getRootWindowInsets(this)
            ?.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime()) == true

    // With the keyboard up the panel waits until it is down (see onKeyboardStateChanged).
    private fun openPanel(emoji: Boolean) {
        if (keyboardUp()) {
            emojiClickReady = emoji
            voiceClickReady = !emoji
            hideKeyboard()
        } else if (emoji) {
            showEmoji()
        } else {
            showVoice()
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }

    private fun showKeyboard() {
        hideAllWithNoAnim()
        toggleEmojiIcon(true)
        input.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(input, 0)
    }

    fun showEmoji() {
        emojiClickReady = false
        voicePanel.visibility = GONE
        emojiPanel.visibility = VISIBLE
        toggleEmojiIcon(false)
    }

    fun showVoice() {
        voiceClickReady = false
        emojiPanel.visibility = GONE
        voicePanel.visibility = VISIBLE
    }

    fun hideAllWithNoAnim() {
        emojiPanel.visibility = GONE
        voicePanel.visibility = GONE
    }

    /** [showFace]: the emoji switch shows the face (emoji closed), otherwise the keyboard icon. */
    fun toggleEmojiIcon(showFace: Boolean) {
        face.visibility = if (showFace) VISIBLE else GONE
        keyboard.visibility = if (showFace) GONE else VISIBLE
    }

    /** Called once the keyboard has opened or closed; an open keyboard drops pending panel requests. */
    fun onKeyboardStateChanged(visible: Boolean) {
        if (visible) {
            voiceClickReady = false
            emojiClickReady = false
        }
    }

    /** Shows whether the user likes the post. */
    fun updateLikeIcon(likeData: FeedLikeData?) {
        like.setImageResource(if (likeData?.likedByMe == true) DrawableIds.ic_feed_detail_liked else DrawableIds.ic_feed_detail_like)
    }

    /** Clears the text and goes back to answering the post itself. */
    fun resetInput() {
        input.setText("")
        bindingMsg = post
        hideAllWithNoAnim()
        toggleEmojiIcon(true)
    }
}
