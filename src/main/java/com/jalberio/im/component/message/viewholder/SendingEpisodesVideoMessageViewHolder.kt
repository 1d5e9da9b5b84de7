/*
 * Binds a sent episode-video card: it rounds the corners of the cover, title and duration views,
 * fills the duration and title from the message's episode data, and loads the cover. onBind
 * delegates to refreshImage, so a cover refresh also redraws both texts.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.TextView

import com.jalberio.im.component.album.tools.DateUtils

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.setComplexImageIcon
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.getEpisodeDurationText
import com.jalberio.im.component.utils.extension.getEpisodeData
import com.jalberio.im.component.utils.extension.setBottomOutlineRoundFloat
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setTopOutlineRound

import kotlin.math.roundToLong

import app.res2.ResourceIds

class SendingEpisodesVideoMessageViewHolder(
  itemView: View,
  payload: Any?,
) : BaseSendingMessageViewHolder(itemView, payload) {
  val title: TextView = itemView.findViewById(ResourceIds.tv_msg_list_episode_name)
  val image: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_right_item_episode_cover)
  val duration: TextView = itemView.findViewById(ResourceIds.tv_msg_list_episode_duration)

  val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_episode_cover_container)

  override fun onBind(data: Message) {
    super.onBind(data)
    refreshImage(data)
  }

  override fun refreshImage(data: Message) {
    super.refreshImage(data)
    // Container and cover share the same 10 dp radius, while the title rounds only its bottom edge
    // and the duration only its top edge.
    container.setRoundCornerOutline(10.dpToPx())
    image.setRoundCornerOutline(10.dpToPx())
    title.setBottomOutlineRoundFloat(10.dpToPxFloat())
    duration.setTopOutlineRound(10.dpToPx())
    val episodeData = data.getEpisodeData()
    val currentProgress = episodeData?.number
    // The episode duration is rounded to whole seconds and is zero when missing.
    val dur: Long = (episodeData?.duration?.roundToLong() ?: 0L)

    val complexInfo = data.content?.dataComplexRaw?.complexData
    // Complex data of type 4 uses the shared episode duration text and the title. Any other type,
    // including missing data, shows the rounded duration with the note as title: 95.6 becomes 96,
    // passed on as 96,000 ms.
    if (complexInfo?.type == 4) {
      duration.text = getEpisodeDurationText(data)
      title.text = episodeData?.title
    } else {
      duration.text = DateUtils.formatDurationTime(dur * 1000)
      title.text = episodeData?.note
    }

    image.setComplexImageIcon(data)
  }
}
