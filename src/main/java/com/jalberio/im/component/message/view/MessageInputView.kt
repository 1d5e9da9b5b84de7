/*
 * Builds the chat input bar as one RelativeLayout hosted by MessageActivity: a text field plus
 * voice, emoji, attachment, quote and multi-select panels. Construction inflates the layout, looks
 * up the views, fills an eight-column emoji grid and then wires listeners. Buttons either call the
 * local show and hide methods or pass the click to the activity's clickHelper. The voice, emoji
 * and attach panels are kept mutually exclusive, because each show path hides the other two, and
 * while the soft keyboard is up a button click only sets a ready flag and hides the keyboard. Text
 * edits reach afterTextChanged, go into a sampled StateFlow that swaps the send and voice buttons,
 * and performSend checks the text before handing it to inputListener.
 */
package com.jalberio.im.component.message.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.album.decoration.GridSpacingItemDecoration
import com.jalberio.im.component.album.tools.StringUtils
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.commonui.TextImageView
import com.jalberio.im.component.message.emoji.DisplayRules
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.adapter.EmojiAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.mention.MentionManager
import com.jalberio.im.component.message.mention.MentionTextChangeListener
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.extension.afterTextChanged
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.visible

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Implements EmojiAdapter.ItemClickListener so picked emoji are inserted at the caret, and
 * MentionTextChangeListener so MentionManager can push mention edits and text changes back into
 * this view.
 */
class MessageInputView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    RelativeLayout(context, attributeSet, defStyle),
    EmojiAdapter.ItemClickListener,
    MentionTextChangeListener {

    /**
     * Set in initView by casting the context, so this view can only be built inside a
     * MessageActivity; any other context throws ClassCastException during construction.
     */
    lateinit var activity: MessageActivity
    private val disposable = CompositeDisposable()
    private val _textInput: BehaviorSubject<String> = BehaviorSubject.create()
    private val textInput: Flowable<String> = _textInput.toFlowable(BackpressureStrategy.LATEST)
    /**
     * Holds the latest input text. As a StateFlow it drops a value equal to the current one, and
     * the collector started in initInput samples it.
     */
    private val _textChangeEvents = MutableStateFlow("")
    lateinit var input: EditText
    /**
     * The host must assign this before the first send, because performSend calls it without a
     * check and an unset lateinit throws.
     */
    lateinit var inputListener: InputListener
    lateinit var voice: ImageView
    lateinit var voicePanel: AudioRecordView
    lateinit var attach: ImageView
    lateinit var attachPanel: View
    var camera: TextImageView? = null
    var album: TextImageView? = null
    var location: TextImageView? = null
    var file: TextImageView? = null
    /**
     * Set when the voice button is tapped while the keyboard is up. The panel is not opened in
     * that case; only the keyboard is hidden. hideVoice and hideAllWithNoAnim clear it.
     */
    var voiceClickReady: Boolean = false
    lateinit var send: ImageView
    lateinit var emoji: ImageView
    lateinit var emojiPanel: View
    lateinit var keyboard: ImageView
    /**
     * Pending flag for the emoji panel, set by performEmojiClick and performKeyboardIconClick when
     * the keyboard is up and cleared by hideEmoji.
     */
    var emojiClickReady: Boolean = false
    /**
     * Pending flag for the attach panel, set by the attach button when the keyboard is up and
     * cleared by hideAttachBar.
     */
    var attachClickReady: Boolean = false
    /**
     * Root of the inflated quote bar, null until the first showQuote. isQuoteInflated guards the
     * stub because a ViewStub can be inflated only once.
     */
    private var quoteFromStub: ViewGroup? = null
    var closeQuote: View? = null
    var detailQuote: MessageQuoteDetailView? = null
    private var isQuoteInflated = false
    /**
     * Same pattern for the multi-select bar, which is inflated on the first showMulti.
     */
    private var multiFromStub: ViewGroup? = null
    var forward: TextImageView? = null
    var delete: TextImageView? = null
    private var isMultiInflated = false
    lateinit var inputFrame: View
    lateinit var inputContainer: View
    lateinit var emojiKeyboardContainer: View
    /**
     * The message being quoted. updateQuote sets it and hideQuote clears it, and performSend also
     * calls hideQuote after each send.
     */
    var quotedMessage: Message? = null
    var mentionManager: MentionManager? = null


    /**
     * initView must run first, because initListener uses the views it looks up and reading any
     * lateinit view before assignment would throw.
     */
    init {
        initView()
        initListener()
    }

    private fun initView() {
        // Inflation has to come before the findViewById calls, which search the children it adds
        // to this layout.
        inflate(context, LayoutRes2.cus_view_message_input, this)
        activity = context as MessageActivity
        // Runs before the other lookups so that input exists when initEmoji wires the delete key
        // to it.
        initInput()
        emojiKeyboardContainer = findViewById(ResourceIds.view_emoji_keyboard_container)
        voice = findViewById(ResourceIds.iv_msg_input_voice)
        voicePanel = findViewById(ResourceIds.audio_record_view)
        send = findViewById(ResourceIds.iv_msg_input_send)
        emoji = findViewById(ResourceIds.iv_msg_input_face)
        emojiPanel = findViewById(ResourceIds.view_message_input_emoji_container)
        keyboard = findViewById(ResourceIds.iv_msg_input_keyboard)
        attach = findViewById(ResourceIds.iv_msg_input_attach)
        attachPanel = findViewById(ResourceIds.view_message_input_attach_container)
        camera = findViewById(ResourceIds.tiv_camera)
        album = findViewById(ResourceIds.tiv_album)
        location = findViewById(ResourceIds.tiv_location)
        file = findViewById(ResourceIds.tiv_file)
        initEmoji()

    }

    private fun initInput() {
        input = findViewById(ResourceIds.et_msg_input_text)
        inputFrame = findViewById(ResourceIds.view_msg_edit_container)
        inputContainer = findViewById(ResourceIds.view_msg_input_view_edit_container)
        // Throttle text changes before switching between the send and voice buttons
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            // sample(100) passes on at most the latest value of each 100 ms window. For example,
            // typing "h" then "hi" within 60 ms gives a single toggleSendOrVoice(true), not one
            // call per change. The collector lives as long as the host's lifecycleScope, which is
            // why the context is cast to LifecycleOwner.
            _textChangeEvents
                .sample(100)
                .collect {
                    // Non-empty text shows the send button and empty text shows the voice button.
                    toggleSendOrVoice(it.isNotEmpty())
                }
        }
    }

    /**
     * Fills the emoji panel's grid and wires the panel's own send and delete keys.
     */
    private fun initEmoji() {
        val rvEmoji =
            emojiPanel.findViewById<RecyclerView>(ResourceIds.rv_message_bottom_emoji)
        val goEmoji =
            emojiPanel.findViewById<TextView>(ResourceIds.tv_message_emoji_go)
        val deleteEmoji =
            emojiPanel.findViewById<View>(ResourceIds.view_message_emoji_back)
        // The panel's send key goes through the same checks as the main send button.
        goEmoji.setOnClickListener {
            performSend()
        }
        deleteEmoji.setOnClickListener {
            // A DEL key event makes this button act like the keyboard's backspace, removing the
            // character before the caret through normal key handling, so text watchers such as
            // MentionManager see an ordinary edit.
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
        // Eight columns, and the decoration is built with the same count so its spacing lines up
        // with the grid.
        rvEmoji.layoutManager = GridLayoutManager(emojiPanel.context, 8)
        rvEmoji.addItemDecoration(
            GridSpacingItemDecoration(
                8,
                0,
                true
            )
        )
        val adapter = EmojiAdapter()
        adapter.setItemClickListener(this)
        adapter.setDatas(DisplayRules.getAllByType())
        rvEmoji.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows or hides only the text field container and leaves the panels as they are.
     */
    fun showEdit(show: Boolean = true) {
        inputContainer.setVisible(show)
    }

    /**
     * Unlike the voice button's handler, this opens the panel without checking whether the
     * keyboard is up.
     */
    fun showVoice() {
        hideEmoji()
        hideAttachBar()
        voicePanel.visibility = VISIBLE
    }

    /**
     * Also swaps the emoji icon for the keyboard icon through toggleEmojiIcon(false).
     */
    fun showEmoji() {
        hideVoice()
        hideAttachBar()
        emojiPanel.visibility = VISIBLE
        toggleEmojiIcon(false)
    }

    fun showAttach() {
        hideVoice()
        hideEmoji()
        attachPanel.visibility = VISIBLE
    }


    /**
     * Attaches every click, focus and text handler. It is called once from init, after the views
     * exist.
     */
    fun initListener() {
        // The four attachment buttons share the activity's clickHelper, which must implement
        // View.OnClickListener or the cast throws.
        if (context is MessageActivity) {
            album?.setOnClickListener(
                (context as MessageActivity).clickHelper
                        as View.OnClickListener
            )
            camera?.setOnClickListener(
                (context as MessageActivity).clickHelper
                        as View.OnClickListener
            )
            location?.setOnClickListener(
                (context as MessageActivity).clickHelper
                        as View.OnClickListener
            )
            file?.setOnClickListener(
                (context as MessageActivity).clickHelper
                        as View.OnClickListener
            )
        }

        // The voice panel's long press goes to the same helper, here cast to
        // View.OnLongClickListener.
        voicePanel.setOnLongClickListener(
            (context as MessageActivity).clickHelper
                    as View.OnLongClickListener
        )

        input.afterTextChanged {
        }

        // Tapping the field always brings up the keyboard, even while a panel is open;
        // performEmojiClick and performKeyboardIconClick reach this through input.performClick.
        input.setOnClickListener {
            KeyBoardHelper.show(input)
        }

        // Returning false leaves the long press unconsumed, so the field's default long-press
        // handling still runs after the keyboard is shown.
        input.setOnLongClickListener {
            KeyBoardHelper.show(input)
            false
        }

        // inputFrame's selected state follows focus. Losing focus always switches back to the
        // voice button, even when text remains, while gaining focus shows send only if the field
        // holds text.
        input.setOnFocusChangeListener { _, hasFocus ->
            inputFrame.isSelected = hasFocus
            if (!hasFocus) {
                toggleSendOrVoice(hasFocus)
            } else {
                if (input.text.isNotEmpty()) {
                    toggleSendOrVoice(hasFocus)
                }
            }
        }


        // MentionManager watches every edit of the field and reports back through this view's
        // MentionTextChangeListener methods, including afterTextChanged, which feeds the send and
        // voice swap.
        mentionManager = MentionManager().also {
            it.setTextChangeListener(this)
            input.addTextChangedListener(it)
        }

        send.setOnDebouncedClickListener {
            performSend()
        }

        voice.setOnDebouncedClickListener {
            // Toggles the voice panel. When opening with the keyboard up, the panel is not shown
            // in this call; only voiceClickReady is set and the keyboard hidden.
            when (voicePanel.visibility) {
                VISIBLE -> {
                    hideVoice()
                }
                GONE -> {
                    if (activity.isKeyboardActive()) {
                        voiceClickReady = true
                        KeyBoardHelper.hide(activity as Activity)
                    } else {
                        hideEmoji()
                        hideAttachBar()
                        voicePanel.visibility = VISIBLE
                    }
                }
            }
        }

        emojiKeyboardContainer.setOnDebouncedClickListener {
            // One container serves both icons. While the emoji icon is shown and the keyboard icon
            // is not, the click goes to performEmojiClick; otherwise it goes to
            // performKeyboardIconClick.
            if (emoji.visible() && !keyboard.visible()) {
                performEmojiClick()
            } else {
                performKeyboardIconClick()
            }

        }
        attach.setOnDebouncedClickListener {
            // Same toggle and keyboard deferral as the voice button, using attachClickReady.
            when (attachPanel.visibility) {
                VISIBLE -> {
                    hideAttachBar()
                }
                GONE -> {
                    if (activity.isKeyboardActive()) {
                        attachClickReady = true
                        KeyBoardHelper.hide(activity as Activity)
                    } else {
                        hideVoice()
                        hideEmoji()
                        attachPanel.visibility = VISIBLE
                    }
                }
            }

            // With no text, focus is dropped so the focus listener switches to the voice button.
            if (input.text.isNullOrEmpty()) {
                input.clearFocus()
            }
        }

    }

    /**
     * Differs from performEmojiClick only in calling toggleEmojiIcon(true) when it opens the panel
     * with no keyboard, which restores the emoji icon. With the panel visible, the simulated click
     * raises the keyboard through the field's click listener; the panel itself is not hidden here.
     */
    private fun performKeyboardIconClick() {
        when (emojiPanel.visibility) {
            VISIBLE -> {
                input.performClick()
                input.requestFocus()
            }
            GONE -> {
                if (activity.isKeyboardActive()) {
                    emojiClickReady = true
                    KeyBoardHelper.hide(activity as Activity)
                } else {
                    toggleEmojiIcon(true)
                    hideVoice()
                    hideAttachBar()
                    emojiPanel.visibility = VISIBLE
                }
                // Focus is requested on both GONE paths so the caret stays in the field for emoji
                // insertion.
                input.requestFocus()
            }
        }
    }

    /**
     * Opening the panel here hides the emoji icon and shows the keyboard icon, so the next
     * container click is routed to performKeyboardIconClick.
     */
    private fun performEmojiClick() {
        when (emojiPanel.visibility) {
            VISIBLE -> {
                input.performClick()
                input.requestFocus()
            }
            GONE -> {
                if (activity.isKeyboardActive()) {
                    emojiClickReady = true
                    KeyBoardHelper.hide(activity as Activity)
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
     * With false, the emoji icon shrinks and fades to zero over 200 ms, is hidden, and then the
     * keyboard icon grows to full size over 100 ms; true runs the same steps the other way. The
     * second animation starts only in the first one's end callback, so the two icons never animate
     * together. A hidden icon stays at scale zero until it is shown again.
     */
    fun toggleEmojiIcon(showEmoji: Boolean) {
        if (!showEmoji) {
            emoji
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(200)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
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
                                        override fun onAnimationEnd(animation: Animator?) {
                                            keyboard.clearAnimation()
                                        }

                                        override fun onAnimationStart(animation: Animator?) {}
                                        override fun onAnimationCancel(animation: Animator?) {}
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                    }
                                )
                                .start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}

                    }
                )
                .start()
        } else {
            keyboard
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(200)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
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
                                        override fun onAnimationEnd(animation: Animator?) {
                                            emoji.clearAnimation()
                                        }

                                        override fun onAnimationStart(animation: Animator?) {}
                                        override fun onAnimationCancel(animation: Animator?) {}
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                    }
                                )
                                .start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}

                    }
                )
                .start()
        }
    }

    /**
     * With true, the voice button shrinks to half scale and alpha over 100 ms and is hidden. The
     * send button then returns to full size over 50 ms, and when that ends it is enabled and the
     * field gets focus. False swaps back and enables the voice button. The hidden button keeps 0.5
     * scale and alpha until the next swap restores it.
     */
    fun toggleSendOrVoice(send: Boolean) {
        if (send) {
            voice
                .animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(100)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            voice.visibility = GONE
                            voice.clearAnimation()
                            // this@MessageInputView is needed because the parameter named send
                            // shadows the send button field.
                            this@MessageInputView.send.visibility = VISIBLE
                            this@MessageInputView.send
                                .animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(50)
                                .setListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            this@MessageInputView.send.clearAnimation()
                                            this@MessageInputView.send.isEnabled = true
                                            input.requestFocus()
                                        }

                                        override fun onAnimationStart(animation: Animator?) {
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                        }

                                        override fun onAnimationRepeat(animation: Animator?) {
                                        }

                                    }
                                )
                                .start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}

                    }
                )
                .start()
        } else {
            this@MessageInputView.send
                .animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(100)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            this@MessageInputView.send.visibility = GONE
                            this@MessageInputView.send.clearAnimation()
                            voice.visibility = VISIBLE
                            voice
                                .animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(50)
                                .setListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            voice.isEnabled = true
                                            voice.clearAnimation()
                                        }

                                        override fun onAnimationStart(animation: Animator?) {
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                        }

                                        override fun onAnimationRepeat(animation: Animator?) {
                                        }

                                    }
                                )
                                .start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}

                    }
                )
                .start()
        }
    }

    /**
     * True only after the quote bar has been inflated and while it is visible; hideQuote leaves it
     * inflated but gone.
     */
    fun isQuoteMode(): Boolean {
        return isQuoteInflated && quoteFromStub?.visible() == true
    }

    /**
     * Closes the three panels, then either inflates the quote bar on first use or shows it again
     * with the new message, and finally raises the keyboard for the reply.
     */
    fun showQuote(quotedMessage: Message) {
        hideAttachBar()
        hideEmoji()
        hideVoice()
        // The flag is set after initQuoteFromStub has inflated the stub, since inflating the same
        // ViewStub a second time would throw.
        if (!isQuoteInflated) {
            initQuoteFromStub(quotedMessage)
            isQuoteInflated = true
        } else {
            if (quoteFromStub?.visibility != VISIBLE) {
                quoteFromStub?.setVisible(true)
            }
            updateQuote(quotedMessage)
        }
        KeyBoardHelper.show(input)
    }

    /**
     * Clearing quotedMessage means the next send goes out without a quote. The bar stays inflated
     * so it can be reused.
     */
    fun hideQuote() {
        if (quoteFromStub?.visibility == VISIBLE) {
            quoteFromStub?.visibility = GONE
        }
        quotedMessage = null
    }

    /**
     * Hides the keyboard first. The first call inflates the bar and shows it; after that each call
     * flips its visibility, so a second call hides it again.
     */
    fun showMulti() {
        KeyBoardHelper.hide(context as Activity)
        hideAttachBar()
        hideEmoji()
        hideVoice()
        if (!isMultiInflated) {
            initMultiFromStub()
            isMultiInflated = true
        } else {
            if (multiFromStub?.visibility == VISIBLE) {
                multiFromStub?.visibility = GONE
            } else {
                multiFromStub?.visibility = VISIBLE
            }
        }
    }

    /**
     * Hides the multi-select bar only if it is inflated and visible, and keeps it for reuse.
     */
    fun hideMulti() {
        if (multiFromStub?.visibility == VISIBLE) {
            multiFromStub?.visibility = GONE
        }
    }

    /**
     * Also clears the pending flag, so a deferred voice request is dropped.
     */
    fun hideVoice() {
        voicePanel.visibility = GONE
        voiceClickReady = false
    }

    fun hideAttachBar() {
        attachPanel.visibility = GONE
        attachClickReady = false
    }

    fun hideEmoji() {
        emojiPanel.visibility = GONE
        emojiClickReady = false
    }

    fun hideAll() {
        hideVoice()
        hideEmoji()
        hideAttachBar()
    }

    /**
     * Setting layoutTransition to null turns off this layout's change animations for these hides
     * and for every later change, because nothing here sets it back.
     */
    fun hideAllWithNoAnim() {
        layoutTransition = null
        voicePanel.setVisible(false)
        voiceClickReady = false
        attachPanel.setVisible(false)
        attachClickReady = false
        emojiPanel.setVisible(false)
        emojiClickReady = false
    }

    /**
     * Views are found from this layout after inflation, because the stub replaces itself with the
     * inflated tree. updateQuote runs before the close listener is set, so the bar already shows
     * the message when it first appears.
     */
    private fun initQuoteFromStub(quotedMessage: Message) {
        val viewStub = findViewById<ViewStub>(ResourceIds.vs_msg_input_bottom_quote)
        quoteFromStub = viewStub.inflate() as ViewGroup
        quoteFromStub?.let {
            closeQuote = findViewById(ResourceIds.view_quote_close_container)
            detailQuote = findViewById(ResourceIds.cus_quote_detail)
            updateQuote(quotedMessage)
            closeQuote?.setOnDebouncedClickListener {
                hideQuote()
            }
        }
    }

    /**
     * Stores the message for the next send and refreshes the detail view. The safe call skips the
     * refresh when detailQuote was not found.
     */
    private fun updateQuote(quotedMessage: Message) {
        this.quotedMessage = quotedMessage
        detailQuote?.updateQuote(quotedMessage)
    }

    /**
     * The forward button gets no click listener here; toggleForwardButtonState assigns one.
     */
    private fun initMultiFromStub() {
        val viewStub = findViewById<ViewStub>(ResourceIds.vs_msg_input_bottom_multiple)
        multiFromStub = viewStub.inflate() as ViewGroup
        multiFromStub?.let {
            forward = findViewById(ResourceIds.tiv_forward)
            // Consume touches so they don't reach the views underneath
            findViewById<View>(ResourceIds.view_msg_bottom_multiple).setOnTouchListener { _, _ -> true }
            delete = findViewById(ResourceIds.tiv_delete)
            // The delete button is wired to clickHelper only when the host is a MessageActivity.
            if (context is MessageActivity) {
                delete?.setOnClickListener(
                    (context as MessageActivity).clickHelper
                            as View.OnClickListener
                )
            }
        }
    }

    /**
     * Does nothing until the multi bar is inflated, because delete is null before then. When
     * enabled the button has dark text and the normal icon, and clicks go to clickHelper. When
     * disabled it has gray text and the gray icon, and a click only shows the no-selection toast.
     */
    fun toggleDeleteButtonState(enable: Boolean) {
        delete?.let {
            if (enable) {
                it.setTextColor(ContextCompat.getColor(context, ColorIds.black_main_text))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, DrawableIds.ic_msg_delete),
                    null,
                    null
                )
                delete?.setOnClickListener(
                    (context as MessageActivity).clickHelper
                            as View.OnClickListener
                )
            } else {
                it.setTextColor(ContextCompat.getColor(context, ColorIds.gray_text))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, DrawableIds.ic_msg_delete_gray),
                    null,
                    null
                )
                delete?.setOnClickListener {
                    context.getString(StringResourceIds.NO_MESSAGE_SELECTED).toast()
                }
            }
            // Called after the drawable swap, because setCompoundDrawablesWithIntrinsicBounds sets
            // the new drawable to its intrinsic size.
            delete?.setDrawablesSize()
        }
    }

    /**
     * Works like toggleDeleteButtonState, but a disabled click shows toastContent; with the
     * default empty string the click does nothing.
     */
    fun toggleForwardButtonState(enable: Boolean, toastContent: String = "") {
        forward?.let {
            if (enable) {
                it.setTextColor(ContextCompat.getColor(context, ColorIds.black_main_text))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, DrawableIds.ic_msg_forward),
                    null,
                    null
                )
                forward?.setOnClickListener(
                    (context as MessageActivity).clickHelper
                            as View.OnClickListener
                )
            } else {
                it.setTextColor(ContextCompat.getColor(context, ColorIds.gray_text))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        context,
                        DrawableIds.ic_msg_forward_gray
                    ),
                    null,
                    null
                )
                forward?.setOnClickListener {
                    if (toastContent.isNotEmpty()) {
                        toastContent.toast()
                    }
                }
            }
            forward?.setDrawablesSize()
        }
    }

    /**
     * The checks run in order: empty text returns silently, then byte length is checked, then
     * blank text. Only text that passes all three reaches inputListener, after which the field is
     * cleared and any quote is dropped.
     */
    private fun performSend() {
        if (input.text.isNullOrEmpty()) {
            return
        }
        Timber.d("ready to send : ${input.text}")
        Timber.d(
            "ready to send text String length:${input.text.length} , char length: ${
                StringUtils.accurateLength(
                    input.text.toString()
                )
            }"
        )
        // The limit counts the bytes from toUtf8ByteArray, not characters, so 599 bytes pass and
        // 600 are refused. This comes before the blank check, so 600 spaces get the too-long
        // toast, not the empty one.
        if (input.text.toString().toUtf8ByteArray().size >= 600) {
            StringResourceIds.TEXT_IS_TOO_LONG.toast()
            return
        }
        // Whitespace-only text, such as three spaces, is refused and the field is cleared.
        if (input.text.trim().isEmpty()) {
            StringResourceIds.TEXT_IS_EMPTY.toast()
            input.setText("")
            return
        }
        // The field is cleared whatever onSendInput returns.
        inputListener.onSendInput(input.text.toString())
        input.setText("")
        hideQuote()
    }

    fun clearInputFocus() {
        input.clearFocus()
    }

    /**
     * selectionStart is -1 when the field has no selection and equals the length when the caret is
     * at the end, and both cases append. For text "abc" with the caret at 1, the emoji goes
     * between "a" and "bc".
     */
    override fun onEmojiClick(value: String) {
        val index = input.selectionStart
        val editable = input.editableText
        if (index < 0 || index >= editable.length) {
            editable.append(value)
        } else {
            editable.insert(index, value)
        }
    }

    /**
     * Inserts the mention text at start, shifting any text already there to the right.
     */
    override fun onMentionAddContact(content: String, start: Int, length: Int) {
        input.editableText.insert(start, content)
    }

    /**
     * Inserts the given uid at start in the same way.
     */
    override fun onMentionAddUid(uid: String, start: Int, length: Int) {
        input.editableText.insert(start, uid)
    }

    /**
     * Editable.replace removes the half-open range from start up to end. With end set to start +
     * length - 1, a call with start 4 and length 5 removes indices 4 to 7.
     */
    override fun onMentionDelete(start: Int, length: Int) {
        input.editableText.replace(start, (start + length) - 1, "")
    }

    /**
     * Implemented by the host to receive the text that passes performSend's checks.
     */
    interface InputListener {
        fun onSendInput(content: String): Boolean
    }

    /**
     * Runs on the main dispatcher in the host's lifecycleScope. Emitting into a StateFlow never
     * suspends and an equal string is dropped, so only real text changes reach the sampled
     * collector.
     */
    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            _textChangeEvents.emit(text)
        }
    }


}
