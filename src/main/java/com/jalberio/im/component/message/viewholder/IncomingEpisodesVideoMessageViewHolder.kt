/*
 * Shows a received video-episode card: a cover image, a title strip below it and a duration badge,
 * all clipped to 10 dp rounded outlines. onBind calls the base bind and then refreshImage, which
 * fills the texts from getVideoEpisodeData. The complex data type decides which text source is
 * used.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.TextView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.getEpisodeDurationText
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.setBottomOutlineRoundFloat
import com.jalberio.im.component.utils.extension.setComplexImageIcon
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setTopOutlineRound
import com.jalberio.im.component.album.tools.DateUtils
import kotlin.math.roundToLong
import app.res2.ResourceIds

internal class IncomingEpisodesVideoMessageViewHolder(itemView: View, payload: Any?) : BaseIncomingMessageViewHolder(itemView, payload) {
    val title: TextView = itemView.findViewById(ResourceIds.tv_msg_list_episode_name)

    val image: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_episode_cover)
    val duration: TextView = itemView.findViewById(ResourceIds.tv_msg_list_episode_duration)

    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_episode_cover_container)

    override fun onBind(data: Message) {
        super.onBind(data)

        // First render images
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        super.refreshImage(data)
        // The episode data may be null; then the duration falls back to 0 and the title to null.
        val videoEpisodeDataStr = getVideoEpisodeData(data)

        setRoundCornerOutline(container, dpToPx(10))
        setRoundCornerOutline(image, dpToPx(10))

        // The title gets rounded bottom corners and the duration badge rounded top corners,
        // matching the rounded container they sit in.
        setBottomOutlineRoundFloat(title, 10.dpToPxFloat())
        setTopOutlineRound(duration, dpToPx(10))

        val number = videoEpisodeDataStr?.number ?: 0
        val durationS = videoEpisodeDataStr?.duration?.roundToLong() ?: 0L
        // Type 4 takes its duration text from getEpisodeDurationText and uses the episode title.
        // Any other type formats the duration seconds (rounded, then ×1000 as milliseconds) and
        // shows the note instead.
        if (data.content?.dataComplexRaw?.complexData?.type == 4) {
            duration.text = getEpisodeDurationText(data)
            title.text = videoEpisodeDataStr?.title
        } else {
            duration.text = DateUtils.formatDurationTime(durationS * 1000)
            title.text = videoEpisodeDataStr?.note
        }
        image.setComplexImageIcon(data)
    }
}
