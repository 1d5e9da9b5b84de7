/*
 * Binds voice-clip feed posts. A full bind lets the common delegate fill the shared parts, sizes
 * the bubble from the clip length, shows the time and the play or idle state, and hooks bubble
 * clicks to the registered callback. A partial bind with an Int payload changes only the playback
 * state: 1 shows the playing icon and remaining time, and 2 restores the idle icon and full
 * length. Going idle also writes the full duration back into the file's remainMs.
 */
package com.jalberio.im.component.feed.post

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
import com.jalberio.im.component.utils.extension.getDp

import kotlin.math.pow
import kotlin.math.roundToInt

import timber.log.Timber

class FeedPostVoiceDelegate : FeedPostCommonDelegate() {
    interface PostAudioBubbleCallback {
        fun onPostItemAudioClick(position: Int)
    }

    var callBackPostAudio: PostAudioBubbleCallback? = null

    fun registerAudioClickCallBack(callBackPostAudio: PostAudioBubbleCallback) {
        this.callBackPostAudio = callBackPostAudio
    }

    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {
        // Nothing is bound when adapterItems has no entry at the holder's position. The entry
        // found goes to the common bind, while size and playback state come from the passed item.
        if (adapterItems?.isNotEmpty() == true && adapterItems.size > holder.absoluteAdapterPosition) {
            val itemMessage = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, itemMessage)
            updateAudio(holder, item)
            initAudioClickListener(holder)
        }
    }

    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message, payloads: List<Any>) {
        // Only payloads[0] is read; a non-Int payload, or an Int other than 1 or 2, gets just the
        // common partial bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            super.onBindViewHolder(holder, item, payloads)
            when (val payload = payloads[0]) {
                is Int -> {
                    when (payload) {
                        1 -> updateVoicePlaying(holder as ViewHolder, item)
                        2 -> updateVoiceComplete(holder as ViewHolder, item)
                    }
                }
            }
        }
    }

    private fun initAudioClickListener(holder: AbsFeedPostViewHolder) {
        holder as ViewHolder
        // A callback registered after this bind reaches the row only on its next bind, and the
        // position is read when the click happens.
        if (callBackPostAudio != null) {
            holder.bubble.setOnClickListener {
                callBackPostAudio?.onPostItemAudioClick(holder.absoluteAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_voice, parent, false)
        return ViewHolder(view)
    }

    fun updateAudio(holder: AbsFeedPostViewHolder, item: Message) {
        holder as ViewHolder
        val data = item.content?.dataComplex?.dataFeedPost?.file

        val duration = data?.duration ?: 0L

        // Bubble width grows from 40dp towards 220dp with the clip length in seconds
        val value = (duration.toDouble() / 1000.0).roundToInt()
        // For example, 7400 ms rounds to 7 s, giving a ratio of 7/30 ≈ 0.233 and 0.233^0.35 ≈
        // 0.60, so the width is about 40 + 180 × 0.60 = 148dp. Zero gives 40dp. The ratio is
        // capped at 1, so clips over 30 s get 220dp.
        val minW = 40.getDp()
        val maxW = 220.getDp()
        val ratio = (value.toDouble() / 30.0).coerceAtMost(1.0)
        val wF = minW + (maxW - minW) * ratio.pow(0.35)
        // The label rounds the length to whole seconds and caps it at 30 s, so 7400 ms shows 7000
        // ms and 45600 ms shows 30000 ms; resetVoiceUI may then overwrite it.
        holder.time.text = DateUtils.formatDurationTime(
            (((duration.toDouble() / 1000.0).roundToInt() * 1000L).coerceAtMost(30000L)))
        holder.bubble.layoutParams.width = wF.toInt()

        resetVoiceUI(holder, item)
    }

    private fun resetVoiceUI(holder: ViewHolder, data: Message) {
        // Both branches re-check the file and the playing flag, so a message without a file keeps
        // the text set in updateAudio.
        if (data.isVoicePlaying) {
            updateVoicePlaying(holder, data)
        } else {
            updateVoiceComplete(holder, data)
        }
    }

    fun updateVoicePlaying(holder: ViewHolder, message: Message?) {
        val file = message?.content?.dataComplex?.dataFeedPost?.file
        if (message != null && file != null && message.isVoicePlaying) {
            val duration = file.duration
            holder.play.setBackgroundResource(DrawableIds.ic_common_audio_playing_black)
            // The time is capped at the clip length and at 30 s. The divide and multiply by 1000
            // keep the milliseconds instead of rounding to whole seconds, so remainMs 12345 with
            // duration 20000 shows about 12345 ms.
            holder.time.text = file.remainMs.coerceAtMost(duration).toDouble()
                .div(1000).times(1000).toLong()
                .coerceAtMost(30000L).let {
                    DateUtils.formatDurationTime(it)
                }
        }
    }

    fun updateVoiceComplete(holder: ViewHolder, message: Message?) {
        val file = message?.content?.dataComplex?.dataFeedPost
        // Here file holds the feed post, whose own file must exist; a message still marked playing
        // is left as it is.
        if (message != null && file?.file != null && !message.isVoicePlaying) {
            resetVoice(holder, message)
        }
    }

    fun resetVoice(holder: ViewHolder, message: Message?) {
        val file = message?.content?.dataComplex?.dataFeedPost?.file ?: return
        Timber.d("voice complete and ready to refresh UI")
        val duration = file.duration
        // Restoring remainMs means the next updateVoicePlaying shows the full length until
        // remainMs changes again.
        file.remainMs = duration
        holder.time.text =
            DateUtils.formatDurationTime(
                (((duration.toDouble() / 1000)
                    .roundToInt()
                        ) * 1000L
                        ).coerceAtMost(30000L)
            )
        holder.play.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
    }

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView) {
        val play = itemView.findViewById<ImageView>(ResourceIds.view_feed_post_item_voice_play_icon)
        val time = itemView.findViewById<TextView>(ResourceIds.view_feed_post_item_voice_duration)
        val bubble = itemView.findViewById<View>(ResourceIds.view_feed_post_item_voice_container)
    }
}
