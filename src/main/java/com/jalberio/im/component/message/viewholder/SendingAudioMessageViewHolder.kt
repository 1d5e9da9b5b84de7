/*
 * Binds a sent voice message: it sizes the bubble by clip length, shows a duration, and switches
 * between an idle look and a playing look. onBind sets the width and the text, then resetVoiceUI
 * picks updateVoicePlaying or updateVoiceComplete from isVoicePlaying. Whenever playback is off,
 * both paths end in resetVoice, which puts remainMs back to the full duration. While playing, the
 * label shows remainMs, so it changes only when updateVoicePlaying is called again after remainMs
 * moves.
 */
package com.jalberio.im.component.message.viewholder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import logging.Logger

import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.setVisibleIf

import kotlin.math.pow
import kotlin.math.roundToInt

import app.res2.DimenRes
import app.res2.DrawableIds
import app.res2.ResourceIds

class SendingAudioMessageViewHolder(
  itemView: View,
  payload: Any?,
) : BaseSendingMessageViewHolder(itemView, payload) {

  val time = itemView.findViewById<TextView>(ResourceIds.tv_msg_list_item_audio_time)
  val play = itemView.findViewById<ImageView>(ResourceIds.iv_msg_list_item_audio_play_icon)
  val anim = itemView.findViewById<ImageView>(ResourceIds.iv_msg_list_item_audio_animation)
  val audioProgress =
    itemView.findViewById<ProgressBar>(ResourceIds.pb_msg_list_right_item_audio_progress_bar)

  private fun resetVoiceUI(data: Message) {
    if (data.isVoicePlaying) {
      updateVoicePlaying(data)
    } else {
      updateVoiceComplete(data)
    }
  }

  override fun beforeCountdown(data: Message) {
    updateVoiceComplete(data)
  }

  override fun onBind(data: Message) {
    super.onBind(data)
    play.tag = anim
    // Duration is in milliseconds; a missing path counts as zero, which gives a zero label and the
    // narrowest bubble.
    val rawDuration = data.content?.dataAudio?.metadata?.duration ?: 0L
    val duration = rawDuration.toDouble()
    val roundDuration = (duration / 1e3).roundToInt()
    val second = (duration / 1e3).roundToInt()
    time?.let { textView ->
      val resource = (itemView.context as AppCompatActivity).resources
      val maxWidth = resource.getDimensionPixelOffset(
        DimenRes.dp200
      )
      val minWidth = resource.getDimensionPixelSize(
        DimenRes.dp30
      )
      // Bubble width grows with the clip length, clamped between dp140 (so Pause, the playing mark
      // and the time fit while playing) and two thirds of the screen
      val offset = maxWidth - minWidth
      // The factor (seconds/30)^0.35 is 0 at 0 s and 1 at 30 s, so a 30 s clip reaches dp200 and a
      // 10 s clip gets about 0.68 of the span; longer clips go past dp200 until the two-thirds cap
      // stops them.
      val finalOffset = minWidth + offset * ((second / 30.0).pow(0.35))
      // The label is the length rounded to whole seconds, in ms, capped at 30,000: 12,400 ms shows
      // 12,000 and 45,000 ms shows 30,000.
      textView.text =
        DateUtils.formatDurationTime((((duration * 1.0) / 1e3).roundToInt() * 1000).toLong().coerceAtMost(30000))
      // This throws if bubble is null; setting the params back is what makes the new width take
      // effect.
      bubble!!.layoutParams.run {
        width = finalOffset.toInt()
        if (width > DimensionUtils.screenWidth * 2 / 3) {
          width = DimensionUtils.screenWidth * 2 / 3
        } else if (width <= resource.getDimensionPixelSize(
            DimenRes.dp140
          )
        ) {
          width = resource.getDimensionPixelSize(
            DimenRes.dp140
          )
        }
        bubble!!.layoutParams = this
      }
      resetVoiceUI(data)
    }
  }

  /**
   * Does nothing without audio content; otherwise it restores remainMs to the full duration and
   * hides and stops the animation.
   */
  fun resetVoice(message: Message?) {
    message?.content?.dataAudio?.let { audio ->
      Logger.d("voice complete and ready to refresh UI")
      val duration: Long = audio.metadata?.duration ?: 0L
      audio.remainMs = duration
      time.text =
        DateUtils.formatDurationTime(((duration * 1.0 / 1e3).roundToInt() * 1000).toLong().coerceAtMost(30000))
      play.background = getDrawableOrNull(DrawableIds.ic_common_audio_normal_black)
      anim.setVisibleIf(false)
      val drawable = anim.background
      if (drawable is AnimationDrawable) {
        drawable.stop()
      }
    }

  }

  override fun toggleSelectState(data: Message) {
    super.toggleSelectState(data)
  }

  override fun updateVoiceComplete(message: Message) {
    if (message?.content?.dataAudio?.let { true } == true
      && message.isVoicePlaying.not()
    ) {
      resetVoice(message)
    }
  }

  override fun updateVoicePlaying(message: Message) {
    message?.content?.dataAudio?.let { content ->
      if (message.isVoicePlaying.not()) {
        resetVoice(message)
        return@updateVoicePlaying
      }
      val duration: Long = content.metadata?.duration ?: 0L
      play.background = getDrawableOrNull(DrawableIds.ic_common_audio_playing_black)
      // The divide and multiply by 1e3 cancel out; remainMs 8,000 with duration 5,000 shows 5,000
      // ms, and the label never passes 30,000.
      val finalRemain = (content.remainMs.coerceAtMost(duration) * 1.0 / 1e3) * 1e3
      time.text =
        DateUtils.formatDurationTime((finalRemain.toLong()).coerceAtMost(30000))
      anim.visibility = View.VISIBLE
      when (val drawable = anim.background) {
        is AnimationDrawable -> {
          if (drawable.isRunning.not()) {
            drawable.start()
          }
        }
      }
    }
  }

}
