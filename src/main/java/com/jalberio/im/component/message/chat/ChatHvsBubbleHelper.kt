/*
 * Shows a small bubble with the count of in-progress items for this chat, and hides it when there
 * are none, using 200 ms fade animations. After each change it scrolls the message list to the
 * bottom. On ON_CREATE the helper registers itself as a lifecycle observer and binds the bubble
 * view and its count text once. refreshHvsProcessingBubble is the entry point for updates.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.jalberio.im.component.notification.data.WmProgressNotifyData
import com.jalberio.im.component.utils.extension.setVisibleIf
import app.res2.ResourceIds

class ChatHvsBubbleHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * This flag is set only after the stub view is found, so binding happens just once.
     */
    @Volatile
    private var isHvsInflated: Boolean = false
    var hvsBubble: View? = null
    var hvsCountText: TextView? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    private fun handleHvsBubble(hvsList: List<WmProgressNotifyData>) {
        hvsList.filter { it.chat == activity.peerId }.run {
            if (isNullOrEmpty()) hideHvsProcessingBubble() else showHvsProcessingBubble(size)
        }
    }

    /**
     * Returns false when the bubble is not visible; otherwise it returns the result of posting the
     * scroll.
     */
    private fun hideHvsProcessingBubble(): Boolean {
        if (hvsBubble?.visibility != View.VISIBLE) return false
        YoYo.with(Techniques.FadeOutDown).duration(200).onEnd {
            hvsBubble?.setVisibleIf(false)
        }.playOn(hvsBubble)
        // The scroll is posted to the list so it runs after the current layout pass.
        return activity.binding.list.post { activity.adapter.scrollToBottom() }
    }

    private fun initHvsBubble() {
        if (!isHvsInflated) {
            hvsBubble = activity.binding.hvsProgressStub
            hvsBubble?.run {
                isHvsInflated = true
                setVisibleIf(false)
                hvsCountText = findViewById(ResourceIds.tv_message_hvs_bubble_processing_file_count)
            }
        }
    }

    private fun showHvsProcessingBubble(count: Int) {
        Logger.d("hvs bubble count" + count.toString())
        // The count text is updated even while the bubble is already visible; only the fade-in is
        // skipped.
        hvsCountText?.run { text = count.toString() }
        if (hvsBubble?.visibility == View.VISIBLE) return
        YoYo.with(Techniques.FadeInUp).duration(200).onStart {
            hvsBubble?.run { visibility = View.VISIBLE }
        }.playOn(hvsBubble)
        activity.binding.list.post {
            activity.adapter.scrollToBottom(true)
        }
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> initHvsBubble()
            else -> {}
        }
    }

    /**
     * Entries whose progress equals 1000 are dropped, and the remaining entries are then filtered
     * by peer. For example, entries with progress 1000, 400 and 200 for this peer leave two
     * entries, so the bubble shows 2. A null list, or a list where every entry is at 1000, hides
     * the bubble.
     */
    fun refreshHvsProcessingBubble(hvsList: MutableList<WmProgressNotifyData>? = null) {
        val processingHvsList = hvsList?.filter { it.progress != 1000 }
        processingHvsList?.takeIf { !it.isNullOrEmpty() }?.let { handleHvsBubble(it) } ?: hideHvsProcessingBubble()
    }
}
