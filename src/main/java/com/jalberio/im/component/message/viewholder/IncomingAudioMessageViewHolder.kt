/*
 * Shows a received voice message in the chat list: a bubble whose width grows with clip length, a
 * time label, a play icon and a playing animation. onBind sizes the bubble and then calls
 * resetVoiceUI, which sends the view to updateVoicePlaying or updateVoiceComplete according to the
 * message's isVoicePlaying flag. The playing state counts down remainMs, and resetVoice puts
 * remainMs back to the full duration and stops the animation. Durations arrive in milliseconds and
 * are shown capped at 30 seconds.
 */
package com.jalberio.im.component.message.viewholder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.getDrawable
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlin.math.roundToInt
import logging.Logger
import app.res2.DimenRes
import app.res2.DrawableIds
import app.res2.ResourceIds

class IncomingAudioMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {
    /**
     * Views are nullable because findViewById can return null. onBind does its sizing only when
     * time exists, but the other methods dereference these views with !!.
     */
    val time: TextView?
    val play: ImageView?
    val anim: ImageView?
    val audioProgress: ProgressBar?

    override fun beforeCountdown(data: Message) {
        updateVoiceComplete(data)
    }

    override fun onBind(data: Message) {
        super.onBind(data)
        play!!.tag = anim
        var params: ViewGroup.LayoutParams? = null
        val rawDuration = data.content?.dataAudio?.metadata?.duration ?: 0L
        // Milliseconds rounded to whole seconds, for example 12600 ms gives 13.
        val secondDuration = (1.0 * rawDuration / 1000).roundToInt()
        if (time != null) {
            val activity = itemView.context as AppCompatActivity?
            val resources = activity!!.resources
            val min =
                resources.getDimensionPixelSize(DimenRes.dp30)
            val max =
                resources.getDimensionPixelOffset(DimenRes.dp200)// 200dp;
            // Width grows on a 0.35 power curve of seconds / 30. Example: 0 s gives the dp30 size
            // and 30 s the dp200 size; 8 s gives about 0.63 of the way between them. Clips longer
            // than 30 s go past dp200 until the clamp below.
            var width = (min.toDouble() + (max - min) * Math.pow(
                secondDuration.toDouble() / 30,
                0.35
            )).toInt()

            val durTime =
                DateUtils.formatDurationTime(
                    (secondDuration * 1000).toLong().coerceAtMost(30 * 1000L)
                )
            time!!.text = durTime
            params = bubble!!.layoutParams
            params!!.width = width
            width = params.width
            //设置气泡宽度，防止气泡过大
            //设置气泡宽度，防止气泡过短
            if (width > DimensionUtils.getScreenWidth() * 2 / 3) {
                params.width = DimensionUtils.getScreenWidth() * 2 / 3
            } else if (params.width <= resources.getDimensionPixelSize(DimenRes.dp140)) {
                params.width =
                    resources.getDimensionPixelSize(DimenRes.dp140)
            }
            bubble!!.layoutParams = params
            resetVoiceUI(data)
        }
    }

    private fun resetVoiceUI(data: Message) {
        if (data.isVoicePlaying) {
            updateVoicePlaying(data)
        } else {
            updateVoiceComplete(data)
        }
    }


    override fun updateVoiceComplete(message: Message) {
        if (message?.content?.dataAudio != null) {
            if (!message.isVoicePlaying) {
                resetVoice(message)
            }
        }
    }

    override fun updateVoicePlaying(message: Message) {
        if (message?.content?.dataAudio != null) {
            if (message.isVoicePlaying) {
                val duration = message.content?.dataAudio?.metadata?.duration ?: 0L
                play!!.background =
                    getDrawable(DrawableIds.ic_common_audio_playing_black)
                val remainMs = message.content?.dataAudio?.remainMs ?: 0L
                val remain = remainMs.coerceAtMost(duration)
                // remainMs is limited to the clip duration and to 30 000 ms; the divide and
                // multiply by 1000 keep the millisecond value and do not round to whole seconds.
                val roundSecond = ((1.0 * remain) / 1000 * 1000).toLong().coerceAtMost(30 * 1000L)
                val durTime = DateUtils.formatDurationTime(roundSecond)
                time!!.text = durTime
                anim!!.visibility = View.VISIBLE
                val drawable = anim!!.background
                if (drawable != null && drawable is AnimationDrawable) {
                    // The animation is started only if it is idle, so repeated progress updates do
                    // not restart it.
                    if (!drawable.isRunning) {
                        drawable.start()
                    }
                }
            }
        }
    }

    fun resetVoice(message: Message?) {
        if (message?.content?.dataAudio != null) {
            Logger.d("voice complete and ready to refresh UI")
            val dur = message.content?.dataAudio?.metadata?.duration ?: 0L
            // Writes the full duration back into the message so the next playback starts its
            // countdown from the beginning.
            message.content?.dataAudio?.remainMs = dur
            // Rounds to the nearest second before formatting, for example 12400 ms shows as 12 s
            // and 12600 ms as 13 s, capped at 30 s.
            val roundSecond = (((1.0 * dur) / 1000).roundToInt() * 1000).toLong().coerceAtMost(30 * 1000L)
            val durTime = DateUtils.formatDurationTime(roundSecond)
            time!!.text = durTime
            play!!.background =
                getDrawable(DrawableIds.ic_common_audio_normal_black)
            setVisibleIf(anim!!, false)
            val drawable = anim!!.background
            if (drawable != null && drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
    }

    override fun toggleSelectState(data: Message) {
        super.toggleSelectState(data)
    }

    init {
        time = itemView.findViewById(ResourceIds.tv_msg_list_item_audio_time)
        play = itemView.findViewById(ResourceIds.iv_msg_list_item_audio_play_icon)
        anim = itemView.findViewById(ResourceIds.iv_msg_list_item_audio_animation)
        audioProgress =
            itemView.findViewById(ResourceIds.pb_msg_list_left_item_audio_progress_bar)
    }
}
