package com.jalberio.im.component.message.view

import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.ChatInputLinkPreviewBinding
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.og.OpenGraphData
import com.jalberio.im.component.og.OpenGraphParser
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatUrlForDisplay
import com.jalberio.im.component.utils.extension.isNonEmptyFile
import com.jalberio.im.component.utils.extension.loadImageFromFile
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.visibleIf
import constraint.SkinCompatConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用来展示识别出的link的信息。
 */
class ChatInputLinkPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatConstraintLayout(context, attrs) {
    private val binding = ChatInputLinkPreviewBinding.inflate(LayoutInflater.from(context), this, true)
    private val openGraphParser by lazy {
        OpenGraphParser(false, true) {
            handleLinkParseResult(it)
        }
    }

    // variables
    private var currentState: STATE = STATE.NONE
    var latestOg: OpenGraphData? = null

    // state related
    enum class STATE {
        NONE,
        HIDING,
        LOADING,
        BROKEN,
        PREVIEW
    }

    /**
     * Scrolls the adapter of [activity] to the bottom.
     */
    private fun scrollActivityToBottom(activity: ChatActivity) {
        activity.adapter.scrollToBottom(true)
    }

    /**
     * Applies the specific UI state to the composer card based on the current [state].
     *
     * @param state The [STATE] to apply.
     * @param data The [OpenGraphData] to display relevant information in the UI.
     */
    private fun applyState(state: STATE, data: OpenGraphData? = null) {
        currentState = state
        Logger.log("open graph set state: $state")

        when (state) {
            STATE.NONE -> {
                // NONE resets, clearing both the current link and the dismissed link, so any link
                // may be previewed again.
                this@ChatInputLinkPreview.visibleIf(false)
                openGraphParser.cancel()
                reset()
            }
            STATE.HIDING -> {
                // HIDING keeps the tags, so the dismissed link stays suppressed until close() or
                // an empty parse.
                this@ChatInputLinkPreview.visibleIf(false)
                openGraphParser.cancel()
            }
            STATE.LOADING -> {
                showLoading(data)
                this@ChatInputLinkPreview.visibleIf(true)
                scrollChat()
            }
            STATE.BROKEN -> {
                showBroken(data)
                this@ChatInputLinkPreview.visibleIf(true)
                scrollChat()
            }
            STATE.PREVIEW -> {
                // Resetting first also clears the dismissed-link tag and latestOg; showPreview
                // then sets latestOg again.
                reset()
                this@ChatInputLinkPreview.visibleIf(true)
                showPreview(data)
                scrollChat()
            }
        }
    }

    /**
     * Clears the content of the OpenGraph-related views to prepare for new data.
     */
    private fun clearContent() {
        Glide.with(binding.iconImage).clear(binding.iconImage)
        binding.iconImage.setImageDrawable(null)
        binding.titleText.text = ""
        binding.domainText.text = ""
        tag = ""
        latestOg = null
    }

    /**
     * Handles the result of a link parsing operation.
     * Determines whether to show a preview, a broken state, or ignores the result.
     *
     * @param og The [OpenGraphData] resulting from the parser.
     */
    private fun handleLinkParseResult(og: OpenGraphData) {
        // closeButton.tag holds the link the user dismissed while it was loading, so a late result
        // for that link is dropped.
        if (og.link == binding.closeButton.tag) {
            return
        }
        // Only a network error on a non-empty link counts as broken; every other result, failed or
        // not, is shown as a preview.
        if (og.isNetworkError() && og.link?.isNotEmpty() == true) {
            setState(STATE.BROKEN, og)
        } else {
            setState(STATE.PREVIEW, og)
        }
    }

    private val isBrokenPresenting: Boolean
        get() {
            return currentState == STATE.BROKEN
        }

    /**
     * Resets all loading, preview, and broken views to their initial states.
     */
    private fun reset() {
        BreatheAnimationUtils.stopBreatheAnimation(binding.loadingGroup)
        binding.loadingGroup.visibleIf(false)
        binding.previewGroup.visibleIf(false)
        binding.brokenGroup.visibleIf(false)
        binding.closeButton.visibleIf(false)
        binding.closeButton.tag = ""
        clearContent()
    }

    /**
     * Scrolls the chat to bottom when hosted in [ChatActivity] and the keyboard is showing.
     */
    private fun scrollChat() {
        val ctx = context
        if (ctx is ChatActivity) {
            // The list is scrolled only while the keyboard shows, after the visibility change has
            // been laid out.
            if (ctx.binding.root.keyBoardObservable.isKeyboardOpen()) {
                post { scrollActivityToBottom(ctx) }
            }
        }
    }

    /**
     * Sets the current state of the link preview component.
     *
     * @param state The [STATE] to transition to.
     * @param data The [OpenGraphData] to display, or null.
     */
    private fun setState(state: STATE, data: OpenGraphData? = null) {
        // State changes are queued on the view's message queue and applied in order, so
        // currentState and the getters still report the old state right after this returns.
        post {
            applyState(state, data)
        }
    }

    /**
     * Displays the UI for when link parsing fails or the content is broken.
     *
     * @param data The [OpenGraphData] containing the failed URL.
     */
    private fun showBroken(data: OpenGraphData? = null) {
        data ?: return
        clearContent()
        binding.loadingGroup.visibleIf(false)
        BreatheAnimationUtils.stopBreatheAnimation(binding.loadingGroup)
        binding.previewGroup.visibleIf(false)
        binding.brokenGroup.visibleIf(true)
        binding.closeButton.visibleIf(true)
        binding.closeButton.tag = ""
        tag = data.link
        binding.brokenLinkText.text = formatUrlForDisplay(data.link ?: "")
    }

    /**
     * Displays the loading animation and hides other states.
     * Also sets up the close button listener for this specific loading process.
     */
    private fun showLoading(data: OpenGraphData? = null) {
        clearContent()
        binding.loadingGroup.visibleIf(true)
        BreatheAnimationUtils.startBreatheAnimation(binding.loadingGroup)
        binding.brokenGroup.visibleIf(false)
        binding.previewGroup.visibleIf(false)
        binding.closeButton.visibleIf(true)
        binding.closeButton.tag = ""
        binding.closeButton.setThrottledClick {
            // This copies the link being loaded into the close tag, so both its pending result and
            // a later parse of the same link are ignored.
            binding.closeButton.tag = tag
            Logger.log("open graph parse set close tag[${binding.closeButton.tag}]")
            setState(STATE.HIDING)
        }
        // The view tag records the link on screen; parse() treats a candidate equal to it as a
        // duplicate.
        tag = data?.link
    }

    /**
     * Displays the link preview UI with fetched Open Graph data (title, link, image).
     *
     * @param data The [OpenGraphData] to render.
     */
    private fun showPreview(data: OpenGraphData? = null) {
        data ?: return
        clearContent()
        binding.loadingGroup.visibleIf(false)
        BreatheAnimationUtils.stopBreatheAnimation(binding.loadingGroup)
        binding.previewGroup.visibleIf(true)
        binding.brokenGroup.visibleIf(false)
        binding.closeButton.visibleIf(true)
        binding.closeButton.tag = ""
        latestOg = data
        // The hosting context must be a LifecycleOwner, since the icon download below runs in its
        // lifecycleScope.
        binding.iconImage.setRoundCornerOutline(4.dpToPx())
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Blocking fetch into a local file, allowed only because this runs on
                // Dispatchers.IO.
                val file = Glide.with(binding.iconImage).asFile().load(data.image).submit().get()
                if (file.isNonEmptyFile()) {
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            // imagePath is filled only once a non-empty file exists, so the
                            // imagePath getter returns "" until the download finishes.
                            if (latestOg !== data) {
                                return@withContext
                            }
                            data.imagePath = file.absolutePath
                            binding.iconImage.loadImageFromFile(file, Size(48.dpToPx(), 48.dpToPx()))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.logError(e.message ?: "")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e.message ?: "")
            }
        }
        binding.titleText.text = data.title
        binding.domainText.text = formatUrlForDisplay(data.link ?: "")
        tag = data.link
    }

    // API
    fun close() {
        setState(STATE.NONE)
    }

    val desc: String
        get() {
            // Content getters return "" unless a preview is showing, even when latestOg holds
            // data.
            if (!isPreviewPresenting) {
                return ""
            }
            return latestOg?.description ?: ""
        }
    val image: String
        get() {
            if (!isPreviewPresenting) {
                return ""
            }
            return latestOg?.image ?: ""
        }

    val imagePath: String
        get() {
            if (!isPreviewPresenting) {
                return ""
            }
            return latestOg?.imagePath ?: ""
        }

    val link: String
        get() {
            if (!isPreviewPresenting) {
                return ""
            }
            return latestOg?.link ?: ""
        }
    val title: String
        get() {
            if (!isPreviewPresenting) {
                return ""
            }
            return latestOg?.title ?: ""
        }

    /**
     * LOADING and HIDING do not count as presenting.
     */
    val isPresenting: Boolean
        get() = isPreviewPresenting || isBrokenPresenting

    val isPreviewPresenting: Boolean
        get() {
            return currentState == STATE.PREVIEW
        }

    /**
     * The primary entry point to start parsing a URL and displaying the preview.
     *
     * @param url A list of URLs found in the text message.
     */
    fun parse(url: ArrayList<String>) {
        Logger.log("open graph parse ready:$url")
        // An empty list closes the card and forgets both the current and the dismissed link.
        if (url.isEmpty()) {
            setState(STATE.NONE)
            return
        }
        // Only the first URL is ever considered; every branch breaks. If it matches the current or
        // the dismissed link, nothing changes.
        for (candidate in url) {
            if (candidate == tag) {
                Logger.log("open graph parse candidate:$candidate , ignored cause duplicate link")
                break
            }
            if (candidate == binding.closeButton.tag) {
                Logger.log("open graph parse candidate:$candidate , ignored cause user closing tag is ${binding.closeButton.tag}")
                break
            }
            // The loading card is queued before parsing starts, so it shows the link until the
            // parser's result replaces it.
            setState(STATE.LOADING, OpenGraphData(link = candidate))
            openGraphParser.parseUrl(candidate)
            break
        }
    }
}
