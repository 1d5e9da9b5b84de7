/*
 * Binds parent-level voice comments on top of MessageBinder: super.bindItem runs first, then a
 * bubble is sized by clip length and given a duration label and a playing or idle look. Partial
 * updates pass through super.bindItemWithPayloads and then use payloads 1 and 2 for playing and
 * stopped. The play flag isVoicePlaying and the countdown remainMs are stored on the Message and
 * its audio data, so playback code must change them before requesting a rebind for the bubble to
 * change. Bubble taps go to listener2, a ParentVoiceActionListener kept apart from any listener
 * the parent class holds.
 */
package app.chat.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import logging.Logger
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx

import kotlin.math.pow
import kotlin.math.roundToInt

class ParentVoiceCommentAdapter : MessageBinder() {

    interface ParentVoiceActionListener {
        fun onBubbleClicked(position: Int)
    }

    /**
     * Holds the bubble-tap callback; nothing is reported until setListener2 is called.
     */
    private var listener2: ParentVoiceActionListener? = null

    fun setListener2(listener: ParentVoiceActionListener) {
        this.listener2 = listener
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ParentVoiceViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(LayoutRes2.item_feed_parent_voice_comment, parent, false)

        return ParentVoiceViewHolder(view)
    }

    /**
     * The parameter is shadowed by the item at the holder's position, so super, the bubble and the
     * click binding all use that list item; out-of-range positions return before any of them run.
     */
    override fun bindItem(viewHolder: FeedCommentViewHolder, message: Message) {
        if (adapterItems.isNullOrEmpty() || adapterItems.size <= viewHolder.absoluteAdapterPosition) {
            return
        }
        val message = adapterItems[viewHolder.absoluteAdapterPosition] as Message

        super.bindItem(viewHolder, message)
        bindVoiceBubble(viewHolder, message)
        bindBubbleClick(viewHolder)
    }

    fun bindVoiceBubble(viewHolder: FeedCommentViewHolder, message: Message) {
        val holder = viewHolder as ParentVoiceViewHolder

        val duration = message.content?.dataAudio?.metadata?.duration ?: 0L
        val seconds = (duration / 1000.0).roundToInt()

        // Bubble width grows with the duration, between 60dp and 220dp
        val ratio = (seconds / 30.0).coerceAtMost(1.0)
        // Raising the capped ratio to 0.35 widens short clips quickly; e.g. 5000 ms gives ratio
        // 1/6 and ≈ 0.534, so width ≈ 60 + 160 × 0.534 ≈ 145dp in pixels, while 0 ms stays at 60dp
        // and 30 s or more reaches 220dp.
        val fatRatio = ratio.pow(0.35)
        val minWidth = 60.dpToPx()
        val maxWidth = 220.dpToPx()
        val width = minWidth + (maxWidth - minWidth) * fatRatio

        // Whole-second rounding with a 30 s cap; e.g. 2600 ms shows as 3000 ms and 90000 ms as
        // 30000 ms.
        val remainSeconds = (duration * 1.0 / 1000).roundToInt()
        holder.durationText.text = DateUtils.formatDurationTime(
            (remainSeconds * 1000L).coerceAtMost(30000L)
        )

        holder.bubble.layoutParams.width = width.toInt()

        bindVoiceState(holder, message)
    }

    fun bindVoiceState(holder: ParentVoiceViewHolder, message: Message) {
        if (message.isVoicePlaying) {
            bindPlayingVoice(holder, message)
        } else {
            bindStoppedVoice(holder, message)
        }
    }

    /**
     * Returns early without audio data; otherwise it writes the full duration back into remainMs,
     * so the next playing bind starts from the whole clip, and switches to the normal icon.
     */
    fun bindIdleState(holder: ParentVoiceViewHolder, message: Message?) {
        val voiceMessage = message?.content?.dataAudio ?: return

        Logger.d("voice complete and ready to refresh UI")

        val duration = voiceMessage.metadata?.duration ?: 0L

        voiceMessage.remainMs = duration

        holder.durationText.text = DateUtils.formatDurationTime(
            ((duration * 1.0 / 1000).roundToInt() * 1000L).coerceAtMost(30000L)
        )

        holder.playIcon.setBackgroundResource(
            DrawableIds.ic_common_audio_normal_black
        )

    }

    /**
     * Private here, unlike the child adapter, so only bindItem wires the bubble.
     */
    private fun bindBubbleClick(viewHolder: FeedCommentViewHolder) {
        (viewHolder as ParentVoiceViewHolder).bubble.setOnClickListener {
            listener2?.onBubbleClicked(viewHolder.absoluteAdapterPosition)
        }
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    /**
     * Super sees every non-empty payload list first; afterwards only the first payload matters: 1
     * binds the playing look, 2 the stopped look, and other values add nothing here.
     */
    override fun bindItemWithPayloads(
        viewHolder: FeedCommentViewHolder,
        message: Message,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            bindItem(viewHolder, message)
            return
        }

        super.bindItemWithPayloads(viewHolder, message, payloads)

        val holder = viewHolder as ParentVoiceViewHolder

        val payload = payloads[0]
        if (payload == 1) {
            bindPlayingVoice(holder, message)
            return
        }

        if (payload == 2) {
            bindStoppedVoice(holder, message)
            return
        }
    }

    /**
     * Leaves the views alone when there is no audio or the message is still flagged as playing.
     */
    fun bindStoppedVoice(
        holder: ParentVoiceViewHolder,
        message: Message?
    ) {
        val voiceMessage = message?.content?.dataAudio
        if (voiceMessage == null || message?.isVoicePlaying == true) return

        bindIdleState(holder, message)
    }

    fun bindPlayingVoice(
        holder: ParentVoiceViewHolder,
        message: Message?
    ) {
        val voiceMessage = message?.content?.dataAudio ?: return
        if (message?.isVoicePlaying != true) return

        val duration = voiceMessage.metadata?.duration ?: 0L

        holder.playIcon.setBackgroundResource(
            DrawableIds.ic_common_audio_playing_black
        )

        // Remaining time is capped by the clip length and by 30 s; e.g. remainMs 12345 on a 20000
        // ms clip shows 12345 ms.
        val remainSeconds = voiceMessage.remainMs.coerceAtMost(duration) * 1.0 / 1000

        holder.durationText.text = DateUtils.formatDurationTime(
            (remainSeconds * 1000).toLong().coerceAtMost(30000L)
        )

    }

    /**
     * Inner class, so each holder references its adapter; the voice views are found once per
     * inflated item.
     */
    inner class ParentVoiceViewHolder(item: View) : FeedCommentViewHolder(item) {
        val playIcon: ImageView = item.findViewById(ResourceIds.view_feed_comment_item_voice_play_icon)
        val durationText: TextView = item.findViewById(ResourceIds.view_feed_comment_item_voice_duration)
        val bubble: View = item.findViewById(ResourceIds.view_feed_comment_item_voice_container)
    }
}
