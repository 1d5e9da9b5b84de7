/*
 * Binds voice posts in the feed. Each row gets a holder with a play icon, a duration label and a
 * clickable bubble. The bubble is sized from the clip length, and the row switches between a
 * playing look and an idle look. A full bind goes through bindItem, which hands the row to the
 * base binder, then runs bindDuration (which ends in updatePlayState) and then attachBubbleClick.
 * Partial binds that carry a playing or complete payload only redraw the icon and label. Both
 * looks read the message's isVoicePlaying flag, and the idle path writes remainMs back into the
 * message's file data.
 */
package com.jalberio.im.component.feed.post

import logging.Logger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx
import kotlin.math.pow
import kotlin.math.roundToInt

class FeedPostVoiceAdapter : PostItemBinder() {

    private var voiceClickListener: VoiceClickListener? = null

    interface VoiceClickListener {
        fun onVoiceClick(position: Int)
    }

    inner class VoiceViewHolder(itemView: View) : PostViewHolder(itemView) {
        val play: ImageView =
            itemView.findViewById(ResourceIds.view_feed_post_item_voice_play_icon)
        val time: TextView =
            itemView.findViewById(ResourceIds.view_feed_post_item_voice_duration)
        val bubble: View =
            itemView.findViewById(ResourceIds.view_feed_post_item_voice_container)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): PostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_voice, parent, false)
        return VoiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: PostViewHolder, item: Message) {
        bindItem(
            holder,
            item
        )
    }
    override fun bindItem(holder: PostViewHolder, item: Message) {
        val list = adapterItems
        // Returns without binding when the holder's position is outside adapterItems, for example
        // position 5 with 5 items. The base bind takes its item from that list, while the duration
        // and click steps use the item passed in.
        if (list.isNullOrEmpty() || list.size <= holder.absoluteAdapterPosition) return
        super.bindItem(holder, list[holder.absoluteAdapterPosition] as Message)
        bindDuration(holder, item)
        attachBubbleClick(holder)
    }

    override fun onBindViewHolder(
        holder: PostViewHolder,
        item: Message, payloads: List<Any>
    ) {
        bindPartial(holder, item, payloads)
    }
    override fun bindPartial(holder: PostViewHolder, item: Message, payloads: List<Any>) {
        // With no payload this is a full rebind. Otherwise only the first payload is checked, and
        // any other value leaves the voice views unchanged.
        if (payloads.isEmpty()) {
            bindItem(holder, item)
            return
        }

        super.bindPartial(holder, item, payloads)

        // Payload 1 shows the playing state, payload 2 the idle state
        when (payloads[0]) {
            FeedPostCommonDelegate.PAYLOAD_UPDATE_AUDIO_PLAYING -> showPlayingVoice(holder as VoiceViewHolder, item)
            FeedPostCommonDelegate.PAYLOAD_UPDATE_AUDIO_COMPLETE -> showIdleVoice(holder as VoiceViewHolder, item)
        }
    }

    fun attachBubbleClick(holder: PostViewHolder) {
        val voiceHolder = holder as VoiceViewHolder
        // With no listener set, the bubble gets no click handler, so rows bound before
        // setOnItemClickListener stay unclickable until they are bound again. The position is read
        // when the click happens, not at bind time.
        if (voiceClickListener == null) return

        voiceHolder.bubble.setOnClickListener { v ->
            voiceClickListener?.onVoiceClick(voiceHolder.absoluteAdapterPosition)
        }
    }

    fun bindDuration(holder: PostViewHolder, item: Message) {
        val voiceHolder = holder as VoiceViewHolder
        // A missing link anywhere in the chain gives 0 ms, which yields the 40 dp minimum width
        // and a zero label.
        val durationMs = item.content?.dataComplexRaw?.dataFeedPost?.file?.duration ?: 0L

        val seconds = (durationMs / 1000.0).roundToInt()

        val minWidth = 40.dpToPx().toDouble()
        val maxWidth = 220.dpToPx().toDouble()

        // Width grows with seconds over 30, capped at 1 and raised to the 0.35 power, so short
        // clips widen fast. For example, 0 s gives 40 dp, 8 s gives about 40 + 180 × 0.63 ≈ 153
        // dp, and 30 s or more gives 220 dp.
        val width = minWidth + (maxWidth - minWidth) * (seconds / 30.0).coerceAtMost(1.0).pow(0.35)

        val displaySeconds = (durationMs / 1000.0).roundToInt()
        // The label shows rounded seconds capped at 30 s, so 1499 ms reads as 1 s and a 45 s clip
        // reads as 30 s.
        voiceHolder.time.text =
            DateUtils.formatDurationTime((displaySeconds * 1000).toLong().coerceAtMost(30_000L))

        voiceHolder.bubble.layoutParams.width = width.toInt()

        updatePlayState(voiceHolder, item)
    }

    fun updatePlayState(holder: VoiceViewHolder, item: Message) {
        if (item.isVoicePlaying) {
            showPlayingVoice(holder, item)
        } else {
            showIdleVoice(holder, item)
        }
    }

    fun setOnItemClickListener(l: VoiceClickListener) {
        voiceClickListener = l
    }

    fun showPlayingVoice(holder: VoiceViewHolder, item: Message?) {
        val file = item?.content
            ?.dataComplexRaw
            ?.dataFeedPost
            ?.file ?: return

        // Skips messages not flagged as playing, so a playing payload that arrives after playback
        // stopped leaves the idle icon in place.
        if (!item.isVoicePlaying) return

        val totalMs = file.duration
        holder.play.setBackgroundResource(DrawableIds.ic_common_audio_playing_black)

        // Remaining time is capped at the total and then at 30 s. Unlike the idle label, it is not
        // rounded to whole seconds.
        val remainMs = file.remainMs.coerceAtMost(totalMs)
        val displaySeconds = (remainMs / 1000.0)
        val displayMs = (displaySeconds * 1000).toLong()
        holder.time.text =
            DateUtils.formatDurationTime(displayMs.coerceAtMost(30_000L))
    }


    fun showIdleVoice(holder: VoiceViewHolder, item: Message?) {
        val file = item?.content
            ?.dataComplexRaw
            ?.dataFeedPost
            ?.file ?: return

        // Leaves a playing message alone, so a complete payload cannot reset a row that is still
        // playing.
        if (item.isVoicePlaying) return

        refreshVoiceUi(holder, item)
    }

    fun refreshVoiceUi(holder: VoiceViewHolder, item: Message?) {
        val file = item?.content
            ?.dataComplexRaw
            ?.dataFeedPost
            ?.file ?: return

        Logger.d("voice complete and ready to refresh UI")

        val totalMs = file.duration
        // Resets the remaining time to the full length, so the next playing update starts counting
        // from the total.
        file.remainMs = totalMs

        val seconds = (totalMs / 1000.0).roundToInt()
        holder.time.text =
            DateUtils.formatDurationTime((seconds * 1000).toLong().coerceAtMost(30_000L))

        holder.play.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
    }
}
