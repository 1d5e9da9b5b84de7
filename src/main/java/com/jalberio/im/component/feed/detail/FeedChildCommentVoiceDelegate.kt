/*
 * Binds a voice child comment. The bubble's width and time label come from the clip's duration,
 * and the play icon and label switch between a playing state and a rest state. A full bind lays
 * out the bubble and picks the state from the message's playing flag, while a payload bind only
 * switches the state. Taps on the bubble are forwarded by adapter position to the registered
 * callback.
 */
package com.jalberio.im.component.feed.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dp

import kotlin.math.pow
import kotlin.math.roundToInt

import timber.log.Timber

class FeedChildCommentVoiceDelegate : FeedCommonChildCommentsDelegate() {

    var callBackChildCommentAudio: ChildCommentAudioBubbleCallback? = null

    fun registerAudioClickCallBack(callBackChildCommentAudio: ChildCommentAudioBubbleCallback) {
        this.callBackChildCommentAudio = callBackChildCommentAudio
    }

    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        if (adapterItems.isNotEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            val data = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, item)
            updateAudio(holder, data)
            // Replaces any earlier listener on the recycled bubble.
            initAudioClickListener(holder)
        }
    }

    private fun initAudioClickListener(holder: AbsFeedDetailViewHolder) {
        (holder as ViewHolder).bubble.setOnClickListener {
            callBackChildCommentAudio?.onChildAudioClick(holder.absoluteAdapterPosition)
        }
    }


    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message, payloads: List<Any>) {
        when {
            // With no payload the row is fully rebound, including width and listener.
            payloads.isEmpty() -> onBindViewHolder(holder, item)

            else -> {
                super.onBindViewHolder(holder, item, payloads)
                // Only the first payload is read: 1 shows the playing state, 2 the rest state, and
                // any other value leaves the voice views as the parent binding left them.
                when (payloads[0]) {
                    1 -> {
                        updateVoicePlaying(holder as ViewHolder, item)
                    }
                    2 -> {
                        updateVoiceComplete(holder as ViewHolder, item)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_child_voice_comment, parent, false)
        return ViewHolder(root)
    }

    fun updateAudio(holder: AbsFeedDetailViewHolder, item: Message) {
        val viewHolder = holder as ViewHolder
        val time = item.content?.dataAudio?.metadata?.duration ?: 0L
        // A missing duration counts as 0, which gives the minimum width. Milliseconds round to the
        // nearest second, e.g. 7500 becomes 8.
        val second = (time.toDouble() / 1000).roundToInt()
        val minWidth = 60.dp
        val maxWidth = 220.dp
        val voiceMax = 30 //s
        // Width follows a 0.35 power curve that rises fast for short clips and stops growing at 30
        // s. For 8 s, (8/30)^0.35 ≈ 0.63, so the width is about 60 + 160 × 0.63 ≈ 161 dp; 30 s or
        // more gives the full 220 dp.
        val bubbleWidth = minWidth + (maxWidth - minWidth) * (second.toDouble() / voiceMax).coerceAtMost(1.0).pow(0.35)
        // Rounds to whole seconds and caps at 30000 ms, so a 45 s clip is labelled like a 30 s
        // one.
        val updateText = DateUtils.formatDurationTime((((time * 1.0 / 1000).roundToInt()) * 1000L).coerceAtMost(30000))
        viewHolder.time.text = updateText
        viewHolder.bubble.layoutParams.width = bubbleWidth.toInt()
        resetVoiceUI(viewHolder, item)
    }

    private fun resetVoiceUI(holder: ViewHolder, data: Message) {
        when (data.isVoicePlaying) {
            true -> updateVoicePlaying(holder, data)
            else -> updateVoiceComplete(holder, data)
        }
    }

    fun updateVoicePlaying(holder: ViewHolder, message: Message?) {
        val audio = message?.content?.dataAudio
        if (audio != null && message.isVoicePlaying) {
            val time = audio.metadata?.duration ?: 0L
            holder.play.setBackgroundResource(DrawableIds.ic_common_audio_playing_black)
            // The remaining time never shows more than the duration. Unlike the rest label, it is
            // not rounded to whole seconds, but it is still capped at 30000 ms.
            val remain = audio.remainMs.coerceAtMost(time)
            val updateText = DateUtils.formatDurationTime((((remain * 1.0 / 1000) * 1000).toLong()).coerceAtMost(30000))
            holder.time.text = updateText
        }
    }

    fun updateVoiceComplete(holder: ViewHolder, message: Message?) {
        message?.content?.dataAudio?. let {
            if (!message.isVoicePlaying) {
                resetVoice(holder, message)
            }
        }
    }

    fun resetVoice(holder: ViewHolder, message: Message?) {
        message?.content?.dataAudio?. let {
            Timber.d("voice complete and ready to refresh UI")
            val time = it.metadata?.duration ?: 0L
            // Writes the full duration back into the message's stored remaining time, so the next
            // playing display counts down from the start.
            it.remainMs = time
            val updateText = DateUtils.formatDurationTime((((time * 1.0 / 1000).roundToInt() * 1000L)).coerceAtMost(30000))
            holder.time.text = updateText
            holder.play.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
        }
    }

    inner class ViewHolder(itemView: View) : AbsFeedDetailViewHolder(itemView) {
        val play: ImageView = itemView.findViewById(ResourceIds.view_feed_comment_item_voice_play_icon)
        val time: TextView = itemView.findViewById(ResourceIds.view_feed_comment_item_voice_duration)
        val bubble: View = itemView.findViewById(ResourceIds.view_feed_comment_item_voice_container)
    }

    interface ChildCommentAudioBubbleCallback {
        fun onChildAudioClick(position: Int)
    }
}
