/*
 * Chat composer bar that holds the text box, a send button and a voice button that swap with an
 * animation, and three bottom panels (voice recorder, emoji and sticker picker, attachments); the
 * show and handle methods hide the other two panels before opening one. Construction inflates the
 * layout, binds the views, takes the hosting ChatActivity from the context and starts a debounced
 * flow, so the view can only live inside that activity. initListener is separate and must be
 * called afterwards to wire clicks, focus, mentions and text watchers. Each text change reaches
 * afterTextChanged, which pushes a send-valid flag into _textValidEvents and the raw text into the
 * activity's link-preview flow; the flag is collected after 100 ms of quiet and posted back to the
 * UI thread to swap the send and voice icons. The blocked, multi-select and link-preview bars are
 * ViewStubs inflated on first use, and sent text and stickers leave through InputListener.
 */
package com.jalberio.im.component.message.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import appcompat.widget.SkinCompatRelativeLayout
import com.jalberio.im.component.utils.extension.loadSelfAvatar
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.commonui.TextImageView
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.edittext.MessageEditText
import com.jalberio.im.component.message.adapter.EmojiAdapter
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.mention.MentionManager
import com.jalberio.im.component.message.mention.MentionTextChangeListener
import com.jalberio.im.component.sticker.StickerPanel
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isAlritixPeer
import androidx.core.view.isVisible
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastRes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.designsystem.theme.CusAppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.sticker.StickerCache

/**
 * Acts as the emoji item listener through onEmojiClick and as the mention listener through the
 * onMention* callbacks, all of which edit the input's Editable in place.
 */
class ChatInputView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
) : SkinCompatRelativeLayout(context, attributeSet, defStyle),
    EmojiAdapter.ItemClickListener,
    MentionTextChangeListener {
    /**
     * Must be assigned before any send or sticker action, because performSend and
     * performSendSticker call it directly; reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var inputListener: InputListener

    /**
     * Set in initView by casting the context, so constructing this view with any other kind of
     * context fails with ClassCastException.
     */
    lateinit var activity: ChatActivity
    lateinit var input: MessageEditText
    lateinit var inputContainer: View
    lateinit var emojiKeyboardContainer: View
    lateinit var voice: ImageView
    lateinit var voicePanel: AudioRecordView
    lateinit var send: ImageView
    lateinit var emoji: ImageView
    lateinit var emojiPanel: View
    lateinit var attach: ImageView
    lateinit var attachPanel: View
    lateinit var keyboard: ImageView

    /**
     * Null until the multi-select stub is inflated in initMultiFromStub; toggleForwardButtonState
     * and toggleDeleteButtonState return early while they are null.
     */
    var forward: TextImageView? = null
    var delete: TextImageView? = null

    /**
     * Looked up by id in initView and typed as nullable so a layout without a given action still
     * works; initListener routes each one that exists to activity.clickHelper.
     */
    var pay: TextImageView? = null
    var camera: TextImageView? = null
    var album: TextImageView? = null
    var location: TextImageView? = null
    var file: TextImageView? = null
    var voiceCall: TextImageView? = null
    var videoCall: TextImageView? = null

    /**
     * Set when a panel button is pressed while the soft keyboard is up: instead of opening the
     * panel, the code hides the keyboard and records the request here. The matching hide method
     * and hideAllWithNoAnim reset it to false.
     */
    var voiceClickReady = false
    var emojiClickReady = false
    var attachClickReady = false

    /**
     * Mirrors the last needAvatarHint passed to updateHint; while true, the text watcher added in
     * initListener shows the avatar hint row only when the input is empty.
     */
    private var needAvatarHint = false

    lateinit var inputFrame: View

    /**
     * Looked up only when updateHint runs in avatar mode, so it stays null until then.
     */
    private var avatarHintContainer: ViewGroup? = null

    /**
     * Roots of the inflated ViewStubs; each is null until its init*FromStub method runs.
     */
    private var blockStub: ViewGroup? = null
    private var multiFromStub: ViewGroup? = null
    private var linkPreviewFromStub: ViewGroup? = null
    private var linkPreview: ChatInputLinkPreview? = null

    /**
     * Guard the one-time ViewStub.inflate calls, because a stub that has already been inflated is
     * no longer in the view tree and cannot be inflated again.
     */
    private var isBlockInflated = false
    private var isMultiInflated = false
    private var isLinkPreviewInflated = false

    /**
     * Set by toggleUi for Alritix peers; makes toggleSendOrVoice keep the send button visible and
     * only swap between its enabled and disabled images.
     */
    var isAlritix = false
    /**
     * Created in initListener, so it stays null until that call.
     */
    var mentionManager: MentionManager? = null

    // Whether the input can be sent; collected with a debounce in initFlow
    private val _textValidEvents = MutableStateFlow(false)

    /**
     * Order matters: initView sets activity and the child views that initFlow's collector and
     * toggleUi read. Because the StateFlow starts at false, the collector fires once about 100 ms
     * after start with false and sets up the voice button (or the disabled send image in Alritix
     * mode).
     */
    init {
        initView()
        initFlow()
        toggleUi()
    }

    //点击语音按钮
    private fun handleVoiceClick() {
        // Toggles the voice recorder. Only VISIBLE and GONE are handled, so a panel left INVISIBLE
        // makes this click do nothing.
        when (this.voicePanel.visibility) {
            View.VISIBLE -> {
                hideVoice()
            }

            View.GONE -> {
                // With the keyboard up the panel is not shown here; voiceClickReady records the
                // request and the keyboard is hidden instead.
                if (activity.isKeyboardActive) {
                    voiceClickReady = true
                    KeyboardUtils.hideKeyboard(activity)
                } else {
                    hideEmoji()
                    hideAttachBar()
                    voicePanel.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Whitespace-only content counts as empty: "  " gives false, " a " gives true. The result
     * drives both the debounced send/voice flag and the focus listener.
     */
    private fun contentValidToSend(content: String?): Boolean {
        if (content.isNullOrEmpty()) return false
        if (content.toString().trim().isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Inflates and wires the blocked bar; showBlock guarantees a single call through
     * isBlockInflated. leaveAction is captured by the dialog callback here, so only the action
     * passed to the first showBlock call is ever used.
     */
    private fun initBlockFromStub(leaveAction: () -> Unit) {
        blockStub = this.findViewById<ViewStub>(ResourceIds.vs_msg_input_bottom_blocked).inflate() as ViewGroup

        if (blockStub != null) {
            // A touch listener that returns true consumes every touch on the bar, so taps do not
            // fall through to the input and buttons beneath it.
            findViewById<View>(ResourceIds.view_msg_bottom_block)
                .setOnTouchListener { v: View?, event: MotionEvent? -> true }
            findViewById<View>(ResourceIds.leave).setOnClickListener {
                // On confirm the dialog is dismissed first and only then is leaveAction run.
                TextConfirmedDialog.showOnce(
                    this.activity.fm,
                    getStringOrEmpty(StringResourceIds.SPACE_LEAVE_MSG),
                    getStringOrEmpty(StringResourceIds.DELETE_AND_QUIT),
                    ColorIds.dialog_bottom_delete_text_color, {
                        dismissTextConfirmedDialog(activity)
                        leaveAction()
                    },
                )
            }
        }
    }

    /**
     * Hosts the Compose StickerPanel inside the emoji container. Its four callbacks, in order,
     * insert an emoji at the cursor, delete one step, open the add-sticker flow and send a chosen
     * sticker.
     */
    private fun initEmoji() {
        val view = emojiPanel.findViewById<ComposeView>(ResourceIds.view_emoji)
        view.setContent {
            CusAppTheme {
                StickerPanel(
                    { data ->
                        onEmojiClick(data.value)
                    },
                    {
                        // A synthetic KEYCODE_DEL key-down dispatched to the input deletes exactly
                        // as a hardware backspace would, so the input's own key handling decides
                        // what one delete removes.
                        val event =
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                        input.dispatchKeyEvent(event)
                    },
                    {
                        performAddSticker()
                    },
                ) { data ->
                    performSendSticker(data)
                }
            }
        }
    }

    /**
     * Collects on Dispatchers.IO in the context's lifecycleScope, so the context must be a
     * LifecycleOwner and collection lasts until that owner is destroyed. debounce(100) drops a
     * flag that is replaced within 100 ms, and a StateFlow never re-emits a value equal to its
     * current one, so typing "a" then "ab" yields no new emission. post moves the icon swap onto
     * the UI thread, since views cannot be touched from an IO thread.
     */
    private fun initFlow(): Job =
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Skips collection entirely when AppStatusManager reports the process as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // post 到 View 线程，以动画形式切换图标
                _textValidEvents.let { pipe ->
                    pipe.debounce(100).collect { validation ->
                        post { toggleSendOrVoice(validation) }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while collecting ends the collection for the rest of this
                // view's life; it is only printed and logged.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

    /**
     * Inflates the link preview bar, caches its ChatInputLinkPreview and makes the bar visible.
     * isLinkPreviewMode reads both the inflated flag and the cached view.
     */
    private fun initLinkPreviewFromStub() {
        isLinkPreviewInflated = true
        linkPreviewFromStub = (
            this
                .findViewById<ViewStub>(
                    ResourceIds.vs_msg_input_bottom_link_preview,
                ).inflate() as ViewGroup
        )

        if (linkPreviewFromStub != null) {
            linkPreview =
                linkPreviewFromStub!!.findViewById<ChatInputLinkPreview>(ResourceIds.link_preview)

            if (!linkPreviewFromStub!!.isVisible) {
                linkPreviewFromStub!!.setVisibleIf(true)
            }
        }
    }

    /**
     * Inflates the multi-select bar, which is visible right after inflation; that is why showMulti
     * only flips visibility on later calls. Forward gets no click listener here;
     * toggleForwardButtonState assigns one.
     */
    private fun initMultiFromStub() {
        multiFromStub = this.findViewById<ViewStub>(ResourceIds.vs_msg_input_bottom_multiple).inflate() as ViewGroup

        if (multiFromStub != null) {
            forward = this.findViewById<TextImageView?>(ResourceIds.tiv_forward)
            // Same touch-consuming overlay as the blocked bar, keeping touches from reaching the
            // views below.
            findViewById<View>(ResourceIds.view_msg_bottom_multiple)
                .setOnTouchListener { v: View?, event: MotionEvent? -> true }

            delete = this.findViewById<TextImageView?>(ResourceIds.tiv_delete)
            // Delete starts out routed to activity.clickHelper; toggleDeleteButtonState later
            // swaps in a toast listener while it is disabled.
            if (context is ChatActivity) {
                delete?.setOnClickListener(activity.clickHelper)
            }
        }
    }

    /**
     * Inflates the layout into this RelativeLayout (passing this as the root attaches the
     * children) and binds the views by id. It ends with updateHint(true), so the avatar-style hint
     * is the default state.
     */
    private fun initView() {
        View.inflate(context, LayoutRes2.cus_view_message_input, this)
        this.activity = context as ChatActivity
        this.input = findViewById<MessageEditText>(ResourceIds.et_msg_input_text)
        this.inputFrame = findViewById<View>(ResourceIds.view_msg_edit_container)
        this.inputContainer =
            findViewById<View>(ResourceIds.view_msg_input_view_edit_container)
        this.emojiKeyboardContainer =
            findViewById<View>(ResourceIds.view_emoji_keyboard_container)

        this.voice = findViewById<ImageView>(ResourceIds.iv_msg_input_voice)
        this.voicePanel = findViewById<AudioRecordView>(ResourceIds.audio_record_view)

        this.send = findViewById<ImageView>(ResourceIds.iv_msg_input_send)

        this.emoji = findViewById<ImageView>(ResourceIds.iv_msg_input_face)
        this.emojiPanel =
            findViewById<View>(ResourceIds.view_message_input_emoji_container)

        this.keyboard = findViewById<ImageView>(ResourceIds.iv_msg_input_keyboard)

        this.attach = findViewById<ImageView>(ResourceIds.iv_msg_input_attach)
        this.attachPanel =
            findViewById<View>(ResourceIds.view_message_input_attach_container)

        this.pay = findViewById<TextImageView?>(ResourceIds.tiv_pay)
        this.camera = findViewById<TextImageView?>(ResourceIds.tiv_camera)
        this.album = findViewById<TextImageView?>(ResourceIds.tiv_album)
        this.location = findViewById<TextImageView?>(ResourceIds.tiv_location)
        this.file = findViewById<TextImageView?>(ResourceIds.tiv_file)
        this.voiceCall = findViewById<TextImageView?>(ResourceIds.tiv_voip_voice)
        this.videoCall = findViewById<TextImageView?>(ResourceIds.tiv_voip_video)

        initEmoji()

        updateHint(true)
    }

    /**
     * An empty string, the default toastContent of toggleForwardButtonState, makes the disabled
     * forward button do nothing when tapped.
     */
    private fun showForwardToast(str: String) {
        if (str.isNotEmpty()) {
            showToast(str)
        }
    }

    /**
     * The container holds two icons of which toggleEmojiIcon shows one. The emoji path runs only
     * when the emoji icon is showing and the keyboard icon is not; any other combination goes to
     * performKeyboardIconClick.
     */
    private fun handleEmojiKeyboardClick() {
        if (emoji.isVisible && !keyboard.isVisible) {
            performEmojiClick()
        } else {
            performKeyboardIconClick()
        }
    }

    /**
     * Shows a toast instead of opening the sticker picker once StickerCache reports the favourites
     * limit as reached.
     */
    private fun performAddSticker() {
        if (StickerCache.isFavLimitReached()) {
            showToastRes(StringResourceIds.UPLOAD_LIMIT)
        } else {
            activity.fileHelper.accessStickers()
        }
    }

    /**
     * With the panel open, performClick on the input fires the click listener set in initListener,
     * which raises the keyboard, so a second press switches from emoji to keyboard. With the panel
     * closed and no keyboard, the other panels close, the emoji icon animates to the keyboard icon
     * and the panel opens.
     */
    private fun performEmojiClick() {
        when (emojiPanel.visibility) {
            VISIBLE -> {
                input.performClick()
                input.requestFocus()
            }

            GONE -> {
                // Keyboard up: record the request in emojiClickReady and hide the keyboard instead
                // of opening the panel now.
                if (activity.isKeyboardActive) {
                    emojiClickReady = true
                    KeyboardUtils.hideKeyboard(activity)
                } else {
                    toggleEmojiIcon(false)
                    hideVoice()
                    hideAttachBar()
                    emojiPanel.visibility = VISIBLE
                }
                input.requestFocus()
            }
        }
    }

    /**
     * Same flow as performEmojiClick, except that opening the panel calls toggleEmojiIcon(true),
     * animating the keyboard icon back to the emoji icon.
     */
    private fun performKeyboardIconClick() {
        when (emojiPanel.visibility) {
            VISIBLE -> {
                input.performClick()
                input.requestFocus()
            }

            GONE -> {
                if (activity.isKeyboardActive) {
                    emojiClickReady = true
                    KeyboardUtils.hideKeyboard(activity)
                } else {
                    toggleEmojiIcon(true)
                    hideVoice()
                    hideAttachBar()
                    emojiPanel.visibility = VISIBLE
                }
                input.requestFocus()
            }
        }
    }

    /**
     * Routes by UTF-8 byte size, not character count: up to 500 bytes goes to onSendInput, 501 to
     * 60000 bytes to onSendInputHvs, and more than 60000 only shows a toast and keeps the text.
     * Example: 200 CJK characters at 3 bytes each make 600 bytes and take the onSendInputHvs path
     * although the text is short.
     */
    private fun performSend() {
        // Empty text returns silently, without the toast that whitespace-only text gets further
        // down.
        if (input.text.isNullOrEmpty()) return

        Logger.d("ready to send : ${input.text}")

        val byteLength = input.text.toString().stringToUtf8Bytes().size
        Logger.d("ready to send text String length:${input.text?.length} , char length: $byteLength")
        if (byteLength > 500) {
            if (byteLength <= 60000) {
                inputListener.onSendInputHvs(this.rawInputContent)
                clearInputContent()
                activity.quoteHelper.hideQuote()
            } else {
                showToastRes(StringResourceIds.EXCEED_MAXIMUM_NUMBER_OF_CHARACTERS)
            }
        } else {
            // Whitespace-only text shows a toast and clears the input instead of sending.
            if (input.text.toString().trim().isEmpty()) {
                showToastRes(StringResourceIds.TEXT_IS_EMPTY)
                clearInputContent()
                return
            }
            inputListener.onSendInput(this.rawInputContent)

            // After a short send the input is cleared and both the quote and the link preview are
            // hidden; the long-text branch above hides only the quote.
            clearInputContent()
            activity.quoteHelper.hideQuote()
            activity.linkPreviewHelper.hideLinkPreview()
        }
    }

    /**
     * Stickers skip all text checks and go straight to the listener; its Boolean result is not
     * read.
     */
    private fun performSendSticker(sticker: StickerQueryStickerInfo) {
        inputListener.onSendSticker(sticker)
    }

    /**
     * Toggles the attachment panel with the same keyboard-first rule as the voice and emoji
     * buttons. Afterwards, an empty input loses focus, which through the focus listener switches
     * back to the voice button if the input had focus.
     */
    private fun handleAttachClick() {
        when (attachPanel.visibility) {
            VISIBLE -> {
                hideAttachBar()
            }

            GONE -> {
                activity.contactDisplayName

                if (activity.isKeyboardActive) {
                    this.attachClickReady = true
                    KeyboardUtils.hideKeyboard(activity)
                } else {
                    hideVoice()
                    hideEmoji()
                    attachPanel.visibility = VISIBLE
                }
            }
        }

        if (input.text.isNullOrEmpty()) {
            input.clearFocus()
        }
    }

    /**
     * Shows or hides the whole edit row; hideBlock calls it to bring the row back.
     */
    fun showEdit(show: Boolean = true) {
        inputContainer.setVisibleIf(show)
    }

    private fun showNoMessageSelectedToast() {
        val str = context.getString(StringResourceIds.NO_MESSAGE_SELECTED)
        showToast(str)
    }

    /**
     * No-op until the multi-select bar has been inflated. Enabled means normal colour and icon
     * with clicks going to activity.clickHelper; disabled means grey colour and icon with clicks
     * only showing toastContent, if it is not empty. setDrawablesSize runs last, after the
     * compound drawable has been replaced.
     */
    fun toggleForwardButtonState(enable: Boolean, toastContent: String = "") {
        val forward = this.forward ?: return
        if (enable) {
            forward.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_bottom_multi_select_text_color))
            forward.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ThemeUtils.getDrawable(DrawableIds.ic_msg_forward),
                null,
                null,
            )
            this.forward?.setOnClickListener(this@ChatInputView.activity.clickHelper)
        } else {
            forward.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_bottom_multi_select_unenabled_text_color))
            forward.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ThemeUtils.getDrawable(DrawableIds.ic_msg_forward_gray),
                null,
                null,
            )
            this.forward?.setOnClickListener(
                View.OnClickListener { showForwardToast(toastContent) },
            )
        }
        this.forward!!.setDrawablesSize()
    }

    /**
     * Runs once from init; for an Alritix peer it hides the attach button and sets isAlritix,
     * which changes how toggleSendOrVoice behaves.
     */
    private fun toggleUi() {
        if (isAlritixPeer(activity.peerId)) {
            isAlritix = true
            attach.setVisibleIf(false)
        }
    }

    private fun handleSendClick() {
        performSend()
    }

    /**
     * The text is copied to a String before the coroutine starts, because the Editable keeps
     * changing as the user types. One coroutine is launched per change on Dispatchers.IO: the
     * validity goes to _textValidEvents for the debounced icon swap and the raw text to the
     * activity's link-preview flow.
     */
    override fun afterTextChanged(s: Editable) {
        val str = s.toString()

        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Nothing is emitted when AppStatusManager reports the process as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                _textValidEvents.emit(contentValidToSend(str))

                activity.linkPreviewHelper._linkPreviewEvents.emit(str)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun clearInputContent() {
        input.setText("")
    }

    fun clearInputFocus() {
        input.clearFocus()
    }

    /**
     * Unmodified text, including leading and trailing whitespace; performSend passes this rather
     * than a trimmed copy.
     */
    val rawInputContent: String
        get() = input.text.toString()

    /**
     * Closes all three panels through the normal hide methods, keeping any layout transition in
     * place.
     */
    fun hideAll() {
        hideVoice()
        hideEmoji()
        hideAttachBar()
    }

    /**
     * setLayoutTransition(null) turns off layout change animation for this view from now on, not
     * only for this call; nothing in this class sets it back.
     */
    fun hideAllWithNoAnim() {
        setLayoutTransition(null)
        voicePanel.setVisibleIf(false)
        voiceClickReady = false

        attachPanel.setVisibleIf(false)
        attachClickReady = false

        emojiPanel.setVisibleIf(false)
        emojiClickReady = false
    }

    /**
     * Each hide method also clears its *ClickReady flag, so a request recorded while the keyboard
     * was up is dropped.
     */
    fun hideAttachBar() {
        attachPanel.visibility = GONE
        this.attachClickReady = false
    }

    /**
     * Only acts when the blocked bar is showing; it then hides the bar and restores the edit row.
     */
    fun hideBlock() {
        if (blockStub?.isVisible == true) {
            blockStub?.setVisibleIf(false)
            showEdit(true)
        }
    }

    fun hideEmoji() {
        emojiPanel.visibility = GONE
        emojiClickReady = false
    }

    fun hideMulti() {
        if (multiFromStub != null && multiFromStub!!.visibility == VISIBLE) {
            multiFromStub?.visibility = GONE
        }
    }

    fun hideVoice() {
        voicePanel.visibility = GONE
        voiceClickReady = false
    }

    //基本按钮
    fun initListener() {
        this.pay?.setOnClickListener(activity.clickHelper)
        this.camera?.setOnClickListener(activity.clickHelper)
        this.album?.setOnClickListener(activity.clickHelper)
        this.location?.setOnClickListener(activity.clickHelper)
        this.file?.setOnClickListener(activity.clickHelper)
        this.voiceCall?.setOnClickListener(activity.clickHelper)
        this.videoCall?.setOnClickListener(activity.clickHelper)

        // Content that the keyboard commits to the input arrives as a Uri and is handed to the
        // activity's file helper.
        input.onCommitContent = { uri ->
            activity.fileHelper.handleImeCommitContent(uri)
        }

        // While needAvatarHint is set, the avatar hint row disappears as soon as text exists and
        // comes back when the input is emptied.
        input.addTextChangeListener { s ->
            if (!needAvatarHint) return@addTextChangeListener

            avatarHintContainer?.setVisibleIf(s.isEmpty())
        }

        // Both click and long click notify communityHelper and force the keyboard up;
        // performEmojiClick relies on this click path to switch from the emoji panel to the
        // keyboard.
        input.setOnClickListener { view ->
            activity.communityHelper.processedBlock()
            KeyboardUtils.showKeyboard(input)
        }
        input.setOnLongClickListener {
            activity.communityHelper.processedBlock()
            KeyboardUtils.showKeyboard(input)
            // Returning false leaves the long press unconsumed, so the EditText's default
            // long-press handling such as text selection still runs.
            return@setOnLongClickListener false
        }

        // Gaining focus shows the send button only when the text is already sendable; losing focus
        // always shows the voice button, even with text in the box. The selected state of
        // inputFrame tracks focus.
        input.setOnFocusChangeListener { view, hasFocus ->
            inputFrame.isSelected = hasFocus
            activity.communityHelper.processedBlock()
            if (hasFocus) {
                if (contentValidToSend(input.text.toString())) {
                    toggleSendOrVoice(hasFocus)
                }
            } else {
                toggleSendOrVoice(hasFocus)
            }
        }

        // The MentionManager watches the input's text and reports mention edits back through the
        // onMention* callbacks on this view.
        val mentionManager = MentionManager()
        this.mentionManager = mentionManager
        mentionManager.setTextChangeListener(this)
        input.addTextChangedListener(mentionManager)

        send.setThrottledClickListener { handleSendClick() }
        voice.setThrottledClickListener({ handleVoiceClick() })
        emojiKeyboardContainer.setThrottledClickListener({ handleEmojiKeyboardClick() })
        attach.setThrottledClickListener({ handleAttachClick() })
    }

    val isBlockedMode: Boolean
        get() = blockStub?.isVisible == true

    /**
     * False until the link preview stub is inflated; after that it follows the preview's own
     * presenting state.
     */
    val isLinkPreviewMode: Boolean
        get() = (isLinkPreviewInflated && linkPreview?.isPreviewPresenting == true)

    /**
     * selectionStart is -1 with no cursor and equals the length with the cursor at the end; both
     * fall to append, which in the second case matches an insert at the end. Example: text "hi"
     * with the cursor at 1 and value "x" becomes "hxi".
     */
    override fun onEmojiClick(value: String) {
        // Append emoji at cursor position if possible, otherwise at the end.
        val start = input.selectionStart
        val editable = input.editableText

        if (start >= 0 && start < editable.length) {
            editable.insert(start, value)
        } else {
            editable.append(value)
        }
    }

    /**
     * Inserts the mention text at start, shifting whatever follows it to the right.
     */
    override fun onMentionAddContact(content: String, start: Int, length: Int) {
        val editable = input.editableText
        editable.insert(start, content)
    }

    /**
     * Inserts the uid text at start in the same way as onMentionAddContact.
     */
    override fun onMentionAddUid(uid: String, start: Int, length: Int) {
        val editable = input.editableText
        editable.insert(start, uid)
    }

    /**
     * Editable.replace takes an end-exclusive range, so this removes length - 1 characters: start
     * 3 and length 5 remove the characters at indices 3, 4, 5 and 6.
     */
    override fun onMentionDelete(start: Int, length: Int) {
        input.editableText.replace(start, start + length - 1, "")
    }

    /**
     * Opens the attachment panel directly, without the keyboard check that handleAttachClick
     * applies.
     */
    fun showAttach() {
        hideVoice()
        hideEmoji()
        attachPanel.visibility = VISIBLE
    }

    /**
     * Returns at once if the bar already shows. Otherwise it hides the keyboard, every panel and
     * the multi-select bar, then inflates the bar the first time or shows it again on later calls.
     */
    fun showBlock(leaveAction: () -> Unit) {
        if (isBlockedMode) return

        KeyboardUtils.hideKeyboard(context as Activity)
        hideAttachBar()
        hideEmoji()
        hideVoice()
        hideMulti()

        if (!isBlockInflated) {
            initBlockFromStub(leaveAction)
            isBlockInflated = true
        } else {
            // The early return already excludes the visible case, so on this path the bar is
            // hidden and the else branch shows it.
            val isVisible = blockStub?.isVisible == true

            if (isVisible) {
                blockStub?.setVisibleIf(false)
            } else {
                blockStub?.setVisibleIf(true)
            }
        }
    }

    /**
     * Also swaps to the keyboard icon, matching the state performEmojiClick leaves when it opens
     * the panel.
     */
    fun showEmoji() {
        hideVoice()
        hideAttachBar()
        emojiPanel.visibility = VISIBLE
        toggleEmojiIcon(false)
    }

    /**
     * Each call after the first flips the bar's visibility, so callers use it as a toggle; the
     * first call inflates it already visible.
     */
    fun showMulti() {
        KeyboardUtils.hideKeyboard(context as Activity)
        hideAttachBar()
        hideEmoji()
        hideVoice()

        if (!isMultiInflated) {
            initMultiFromStub()
            isMultiInflated = true
        } else {
            if (multiFromStub != null && multiFromStub!!.visibility == VISIBLE) {
                multiFromStub?.visibility = GONE
            } else {
                multiFromStub?.visibility = VISIBLE
            }
        }
    }

    /**
     * Opens the recorder directly, without the keyboard check that handleVoiceClick applies.
     */
    fun showVoice() {
        hideEmoji()
        hideAttachBar()
        voicePanel.visibility = VISIBLE
    }

    /**
     * Mirrors toggleForwardButtonState for the delete button; while disabled, a tap shows the
     * no-message-selected toast instead of reaching activity.clickHelper.
     */
    fun toggleDeleteButtonState(enable: Boolean) {
        val delete = this.delete ?: return

        if (enable) {
            delete.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_bottom_multi_select_text_color))
            delete.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ThemeUtils.getDrawable(DrawableIds.ic_msg_delete),
                null,
                null,
            )
            this.delete?.setOnClickListener(activity.clickHelper)
        } else {
            delete.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_bottom_multi_select_unenabled_text_color))
            delete.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ThemeUtils.getDrawable(DrawableIds.ic_msg_delete_gray),
                null,
                null,
            )
            this.delete?.setOnClickListener(
                View.OnClickListener { showNoMessageSelectedToast() },
            )
        }
        this.delete!!.setDrawablesSize()
    }

    /**
     * Two-stage swap: the outgoing icon shrinks and fades to zero over 200 ms, and only in its end
     * callback is it set GONE and the other icon made VISIBLE and grown back to full size over 100
     * ms. true ends with the emoji icon showing, false with the keyboard icon. The incoming icon
     * starts from whatever scale its last shrink left, normally 0, so it grows from nothing.
     */
    fun toggleEmojiIcon(showEmoji: Boolean) {
        if (showEmoji) {
            this.keyboard
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(200)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            keyboard.visibility = GONE
                            keyboard.clearAnimation()

                            emoji.visibility = VISIBLE
                            emoji
                                .animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(100)
                                .setListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationCancel(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            emoji.clearAnimation()
                                        }

                                        override fun onAnimationRepeat(animation: Animator) {
                                        }

                                        override fun onAnimationStart(animation: Animator) {
                                        }
                                    },
                                ).start()
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    },
                ).start()
        } else {
            this.emoji
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(200)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            emoji.visibility = GONE
                            emoji.clearAnimation()

                            keyboard.visibility = VISIBLE
                            keyboard
                                .animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(100)
                                .setListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationCancel(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            keyboard.clearAnimation()
                                        }

                                        override fun onAnimationRepeat(animation: Animator) {
                                        }

                                        override fun onAnimationStart(animation: Animator) {
                                        }
                                    },
                                ).start()
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    },
                ).start()
        }
    }

    /**
     * Alritix mode returns early: the voice button stays hidden and send is forced to full scale
     * and alpha, so only its image changes between the enabled and disabled drawables.
     */
    fun toggleSendOrVoice(send: Boolean) {
        if (this.isAlritix) {
            this.voice.setVisibleIf(false)

            this.send.scaleX = 1f
            this.send.scaleY = 1f
            this.send.alpha = 1f
            this.send.setVisibleIf(true)

            if (send) {
                this.send.setImageRes(DrawableIds.ic_msg_send)
            } else {
                this.send.setImageRes(DrawableIds.ic_msg_send_disable)
            }
            return
        }

        // The outgoing button shrinks to half scale and alpha over 100 ms and is then hidden; the
        // incoming one grows from its current scale back to 1 over 50 ms. Clearing the animation
        // and re-enabling the button happen in the final end callback.
        if (send) {
            this.voice.animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(100)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        this@ChatInputView.voice.visibility = GONE
                        this@ChatInputView.voice.clearAnimation()

                        this@ChatInputView.send.visibility = VISIBLE
                        this@ChatInputView.send.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(50)
                            .setListener(object : Animator.AnimatorListener {
                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    this@ChatInputView.send.clearAnimation()
                                    this@ChatInputView.send.isEnabled = true

                                    // Focus returns to the input once the send icon is in place,
                                    // so typing can continue after the swap.
                                    this@ChatInputView.input.requestFocus()
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }
                            }).start()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                }).start()
        } else {
            this.send.animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(100)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        this@ChatInputView.send.visibility = GONE
                        this@ChatInputView.send.clearAnimation()

                        this@ChatInputView.voice.visibility = VISIBLE
                        this@ChatInputView.voice.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(50)
                            .setListener(object : Animator.AnimatorListener {
                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    this@ChatInputView.voice.setEnabled(true)
                                    this@ChatInputView.voice.clearAnimation()
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }
                            }).start()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                }).start()
        }
    }

    /**
     * needDisappear picks the disappearing-messages prompt over the normal one. In avatar mode the
     * EditText hint is cleared and the prompt goes into the avatar hint row beside the user's own
     * avatar; otherwise the EditText hint shows it directly.
     */
    fun updateHint(needAvatarHint: Boolean = false, needDisappear: Boolean = false) {
        this.needAvatarHint = needAvatarHint

        val hint =
            if (needDisappear) {
                getStringOrEmpty(StringResourceIds.DISAPPEARING_MESSAGES_INPUT)
            } else {
                getStringOrEmpty(StringResourceIds.INPUT_BOX_PROMPT)
            }

        if (!needAvatarHint) {
            input.hint = hint
        } else {
            input.hint = ""
            this@ChatInputView.avatarHintContainer = findViewById<ViewGroup?>(ResourceIds.view_msg_edit_hint_avatar)

            avatarHintContainer?.setVisibleIf(true)

            findViewById<ImageView>(ResourceIds.vs_avatar_hint)?.let { imageView ->
                loadSelfAvatar(imageView)
            }

            findViewById<TextView>(ResourceIds.vs_avatar_content_hint)?.let { textView ->
                textView.text = hint
            }
        }
    }

    /**
     * Receives the raw, untrimmed text; onSendInputHvs gets texts above 500 UTF-8 bytes and
     * onSendInput the rest. This view ignores the Boolean results.
     */
    interface InputListener {
        fun onSendInput(raw: String): Boolean

        fun onSendInputHvs(raw: String): Boolean

        fun onSendSticker(sticker: StickerQueryStickerInfo): Boolean
    }
}
