/*
 * Adds a voice bubble to the shared comment binding: after the base fields are bound, the bubble
 * is sized by clip length, its duration label is filled, and its icon and text get a playing or
 * idle look. Partial updates use payloads 1 and 2 for playing and stopped, after the base class
 * has had its turn with payload 0 for likes. The play flag isVoicePlaying and the countdown
 * remainMs live on the Message and its audio data, and each bind only reads or resets them, so
 * whatever drives playback has to update them before asking for a rebind. Bubble taps go to a
 * separate ChildVoiceActionListener.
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

class ChildVoiceCommentAdapter : BaseCommentAdapter() {

    interface ChildVoiceActionListener {
        fun onVoiceClicked(position: Int)
    }

    /**
     * Separate from the base CommentActionListener; only the bubble tap uses it.
     */
    private var listener: ChildVoiceActionListener? = null

    fun setListener(listener: ChildVoiceActionListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ChildVoiceViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(LayoutRes2.item_feed_child_voice_comment, parent, false)

        return ChildVoiceViewHolder(view)
    }

    /**
     * Repeats the bounds check before the base does, since the list read and voice binding below
     * would otherwise run on a missing position.
     */
    override fun bindItem(viewHolder: FeedCommentViewHolder, message: Message) {

        if (adapterItems.isNullOrEmpty() || adapterItems.size <= viewHolder.absoluteAdapterPosition) {
            return
        }

        val currentMessage = adapterItems[viewHolder.absoluteAdapterPosition] as Message

        super.bindItem(viewHolder, message)
        bindVoiceBubble(viewHolder, currentMessage)
        bindBubbleClick(viewHolder)
    }

    fun bindVoiceBubble(viewHolder: FeedCommentViewHolder, message: Message) {
        val holder = viewHolder as ChildVoiceViewHolder

        val duration = message.content?.dataAudio?.metadata?.duration ?: 0L
        val seconds = (duration / 1000.0).roundToInt()

        // Bubble width grows with the duration, between 60dp and 220dp
        val ratio = (seconds / 30.0).coerceAtMost(1.0)
        // The power below 1 makes short clips widen fast; e.g. 15000 ms gives 15 s, ratio 0.5 and
        // 0.5^0.35 ≈ 0.785, so width ≈ 60 + 160 × 0.785 ≈ 186dp in pixels, 0 ms gives the 60dp
        // minimum, and 30 s or more gives the full 220dp.
        val fatRatio = ratio.pow(0.35)
        val minWidth = 60.dpToPx()
        val maxWidth = 220.dpToPx()
        val width = minWidth + (maxWidth - minWidth) * fatRatio

        // The label rounds to whole seconds and caps at 30 s; e.g. 1499 ms shows as 1000 ms and
        // 45000 ms as 30000 ms.
        val remainSeconds = (duration * 1.0 / 1000).roundToInt()
        holder.durationText.text = DateUtils.formatDurationTime(
            (remainSeconds * 1000L).coerceAtMost(30000L)
        )

        holder.bubble.layoutParams.width = width.toInt()

        bindVoiceState(holder, message)
    }

    fun bindVoiceState(holder: ChildVoiceViewHolder, message: Message) {
        if (message.isVoicePlaying) {
            bindPlayingVoice(holder, message)
        } else {
            bindStoppedVoice(holder, message)
        }
    }

    /**
     * Resets the audio's remainMs to the full duration, so a later playing bind shows the whole
     * clip until remainMs is lowered again; the label uses the same rounding and 30 s cap as
     * bindVoiceBubble.
     */
    fun bindIdleState(holder: ChildVoiceViewHolder, message: Message?) {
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


    fun bindBubbleClick(viewHolder: FeedCommentViewHolder) {
        (viewHolder as ChildVoiceViewHolder).bubble.setOnClickListener {
            listener?.onVoiceClicked(viewHolder.absoluteAdapterPosition)
        }
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    /**
     * After super handles payload 0, a first payload of 1 shows the playing look and 2 the stopped
     * look; each re-checks isVoicePlaying and does nothing if the flag disagrees with the payload.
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

        val holder = viewHolder as ChildVoiceViewHolder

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
     * Skips messages without audio or still flagged as playing, so a stop payload never resets a
     * bubble whose message says it is playing.
     */
    fun bindStoppedVoice(
        holder: ChildVoiceViewHolder,
        message: Message?
    ) {
        val voiceMessage = message?.content?.dataAudio
        if (voiceMessage == null || message?.isVoicePlaying == true) return

        bindIdleState(holder, message)
    }

    fun bindPlayingVoice(
        holder: ChildVoiceViewHolder,
        message: Message?
    ) {
        val voiceMessage = message?.content?.dataAudio ?: return
        if (message?.isVoicePlaying != true) return

        val duration = voiceMessage.metadata?.duration ?: 0L

        holder.playIcon.setBackgroundResource(
            DrawableIds.ic_common_audio_playing_black
        )

        // Shows the time left, capped by the clip length and by 30 s; e.g. remainMs 45000 on a
        // 40000 ms clip shows 30000 ms, and unlike the idle label it is not rounded to whole
        // seconds.
        val remainSeconds = voiceMessage.remainMs.coerceAtMost(duration) * 1.0 / 1000

        holder.durationText.text = DateUtils.formatDurationTime(
            (remainSeconds * 1000).toLong().coerceAtMost(30000L)
        )

    }

    /**
     * As an inner class each holder keeps a reference to its adapter; the three voice views are
     * looked up once when the item is inflated.
     */
    inner class ChildVoiceViewHolder(item: View) : FeedCommentViewHolder(item) {
        val playIcon: ImageView = item.findViewById(ResourceIds.view_feed_comment_item_voice_play_icon)
        val durationText: TextView = item.findViewById(ResourceIds.view_feed_comment_item_voice_duration)
        val bubble: View = item.findViewById(ResourceIds.view_feed_comment_item_voice_container)
    }
}
