package com.jalberio.im.component.message.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.message.view.ChatInputLinkPreview
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.findMentions
import com.jalberio.im.component.utils.extension.isNonEmptyFilePath
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Owns the link-preview pipeline for [ChatActivity]'s input box.
 */
class ChatLinkPreviewHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /** Preview view bound from the layout on `ON_CREATE`. */
    var linkPreview: ChatInputLinkPreview? = null

    /** Set once the preview view has been bound. */
    @Volatile
    private var isLinkPreviewInflated = false

    /**
     * No replay; up to two pending inputs are buffered and the oldest is dropped on overflow, so
     * emitters never suspend. With the 300 ms debounce only the latest text is parsed.
     */
    val _linkPreviewEvents = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        // ON_CREATE binds the preview view. Collection starts at once, so inputs arriving before
        // binding find linkPreview null and do nothing.
        activity.lifecycle.addObserver(this)
        initFlow()
    }

    /**
     * Debounces link preview input by 300 ms and hands it to the preview view,
     * on the activity's lifecycle scope.
     */
    private fun initFlow() {
        // Collection runs on IO until the lifecycle scope is cancelled; an exception ends it and
        // it is not restarted.
        activity.lifecycleScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    _linkPreviewEvents
                        .debounce(300)
                        .collect { input ->
                            Logger.debug("chat link preview flow collect: $input")
                            // Inputs over 500 characters close the preview instead of being
                            // parsed.
                            if (input.length > 500) {
                                linkPreview?.close()
                                return@collect
                            }
                            linkPreview?.parse(input.findMentions())
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
    }

    /**
     * Binds the preview view from the layout and hides it.
     */
    private fun initLinkPreview(): ChatInputLinkPreview {
        val view = activity.binding.linkPreviewStub
        isLinkPreviewInflated = true
        linkPreview = view
        view.setVisibleIf(false)
        return view
    }

    /** Closes the preview, if there is one. */
    fun hideLinkPreview() {
        linkPreview?.close()
    }

    /** True when the link preview is presenting and has a valid image path. */
    fun isLinkPreviewMode(): Boolean =
        isLinkPreviewInflated && linkPreview?.isPreviewPresenting == true
            && linkPreview?.imagePath.isNonEmptyFilePath()

    /**
     * Only ON_CREATE has work; the other events are listed with empty bodies.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                initLinkPreview()
            }

            Lifecycle.Event.ON_RESUME -> {}

            Lifecycle.Event.ON_PAUSE -> {}

            Lifecycle.Event.ON_START -> {}

            Lifecycle.Event.ON_STOP -> {}

            Lifecycle.Event.ON_DESTROY -> {}

            Lifecycle.Event.ON_ANY -> {}
        }
    }
}
