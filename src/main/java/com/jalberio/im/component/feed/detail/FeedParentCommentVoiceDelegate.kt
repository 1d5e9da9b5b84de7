/*
 * Binds a feed detail row that shows a parent comment as a voice bubble. A full bind sizes the
 * bubble by clip length, shows the rounded duration, picks the play icon from isVoicePlaying and
 * sends bubble taps to the callback from registerAudioClickCallBack. Partial binds with payload 1
 * or 2 refresh only the icon and the time text when playback starts or ends. Every shown time is
 * capped at 30000 ms, and remainMs goes back to the full clip length whenever the row is refreshed
 * while not playing.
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
import com.jalberio.im.component.utils.extension.getDp

import kotlin.math.pow
import kotlin.math.roundToInt

import timber.log.Timber

class FeedParentCommentVoiceDelegate : FeedCommonParentCommentsDelegate() {

    var callBackParentCommentAudio: ParentCommentAudioBubbleCallback? = null

    fun registerAudioClickCallBack(callBackParentCommentAudio: ParentCommentAudioBubbleCallback) {
        this.callBackParentCommentAudio =callBackParentCommentAudio
    }


    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        if (adapterItems.isNullOrEmpty()){
            return
        }

        if (adapterItems.size>holder.absoluteAdapterPosition){
            val messageItem=adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, messageItem)
            updateAudio(holder,messageItem)
            initAudioClickListener(holder)
        }
    }

    /**
     * Only the first payload is checked. Values other than 1 or 2 get only the base handling, and
     * an empty list falls back to a full bind.
     */
    override fun onBindViewHolder(
        holder: AbsFeedDetailViewHolder,
        item: Message,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,item)
        }else{
            super.onBindViewHolder(holder, item, payloads)
            // 1: voice started playing, 2: voice playback completed
            when (payloads[0]){
                1-> {
                    updateVoicePlaying(holder as ViewHolder,item)
                }
                2-> {
                    updateVoiceComplete(holder as ViewHolder,item)
                }
            }
        }
    }

    /**
     * The listener is set again on every full bind. The position is read when the tap happens, so
     * a row that has moved reports its new place.
     */
    private fun initAudioClickListener(holder: AbsFeedDetailViewHolder) {
        (holder as ViewHolder).apply {
            bubble.setOnClickListener {
                callBackParentCommentAudio?.onParentAudioClick(holder.absoluteAdapterPosition)
            }
        }
    }



    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_parent_voice_comment, parent, false)
        return ViewHolder(itemView)
    }



    fun updateAudio(holder: AbsFeedDetailViewHolder, item: Message) {
        val viewHolder=holder as ViewHolder
        val audioData=item.content?.dataAudio
        // A missing audio, metadata or duration counts as 0 ms, which gives the minimum width and
        // a zero time.
        val originalAudioDuration=audioData?.metadata?.duration?:0L
        val showDuration=(originalAudioDuration / 1000.0).roundToInt()

        val minWidth=60.getDp()
        val maxWidth=220.getDp()
        // Width grows with the 0.35 power of whole seconds, capped at 30. For 7500 ms,
        // showDuration is 8 and (8/30)^0.35 ≈ 0.63, so width ≈ 60 + 0.63 × 160 ≈ 161 in getDp
        // units; 30 s or more gives the maximum of 220.
        val contentWidth=(showDuration.coerceAtMost(30)/30.0).pow(0.35)*(maxWidth-minWidth)+minWidth
        // The duration is rounded to whole seconds before the cap. So 7500 ms is shown as 8000 ms,
        // and anything over 30 s is shown as 30000 ms.
        viewHolder.time.text=DateUtils.formatDurationTime(((originalAudioDuration * 1.0 / 1000).roundToInt() * 1000).toLong().coerceAtMost(30000L))
        viewHolder.bubble.layoutParams.width=contentWidth.toInt()

        resetVoiceUI(viewHolder,item)
    }

    private fun resetVoiceUI(
        holder: ViewHolder,
        data: Message
    ) {
        if (data.isVoicePlaying) {
            updateVoicePlaying(holder, data)
        } else {
            updateVoiceComplete(holder, data)
        }
    }



    /**
     * Acts only while the message reports playing, so a late payload 1 after playback has stopped
     * leaves the row unchanged.
     */
    fun updateVoicePlaying(holder: ViewHolder, message: Message?) {
        message?.content?.dataAudio?.apply {
            if (message.isVoicePlaying) {
                val duration = this.metadata?.duration ?: 0L
                holder.play.setBackgroundResource(DrawableIds.ic_common_audio_playing_black)
                // The remaining time is capped at the clip length and, unlike the idle display, is
                // not rounded to whole seconds.
                val remainTime = remainMs.coerceAtMost(duration)
                val showTime = (((remainTime * 1.0 / 1000) * 1000).toLong()).coerceAtMost(30000L)
                holder.time.text = DateUtils.formatDurationTime(showTime)
            }
        }
    }

    /**
     * Runs only while the message is not playing, so a payload 2 that arrives after a new playback
     * has begun does not reset the icon.
     */
    fun updateVoiceComplete(holder: ViewHolder, message: Message?) {
        message?.content?.dataAudio?.apply {
            if (!message.isVoicePlaying) {
                resetVoice(holder, message)
            }
        }
    }

    fun resetVoice(holder: ViewHolder, message: Message?) {
        val data = message?.content?.dataAudio ?: return
        Timber.d("voice complete and ready to refresh UI")
        val duration = data.metadata?.duration ?: 0L
        // Restores the remaining time to the full clip length, so the next playback display starts
        // from the whole clip.
        data.remainMs = duration
        holder.time.text = DateUtils.formatDurationTime(((duration * 1.0 / 1000).roundToInt() * 1000).toLong().coerceAtMost(30000L))
        holder.play.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
    }


    inner class ViewHolder(itemView: View) : AbsFeedDetailViewHolder(itemView) {
        val play: ImageView = itemView.findViewById(ResourceIds.view_feed_comment_item_voice_play_icon)
        val time: TextView = itemView.findViewById(ResourceIds.view_feed_comment_item_voice_duration)
        val bubble:View=itemView.findViewById(ResourceIds.view_feed_comment_item_voice_container)
    }

    interface ParentCommentAudioBubbleCallback{
        fun onParentAudioClick(position: Int)
    }

}
