/*
 * Binds an outgoing location message: onBind runs the base binding and then refreshImage.
 * refreshImage tags the image with the message timestamp, decodes the location description into a
 * name and an address for the two texts, rounds the container and sets the location image. The
 * decoded description is also written back into the message's location data, so later code that
 * reads that message sees it without decoding again.
 */
package com.jalberio.im.component.message.viewholder

import com.jalberio.im.component.utils.extension.setLocationMessageIcon
import logging.Logger
import android.util.Base64
import android.view.View
import android.widget.TextView
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.ContentLocationDataDescription
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.loadMessageImage
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.core.BaseActivity

class SendingLocationMessageViewHolder(itemView: View, payload: Any?) : BaseSendingMessageViewHolder(itemView, payload) {

    /**
     * This is nullable because findViewById may find no such view; in that case refreshImage does
     * nothing at all.
     */
    val image: MessageImageView? = itemView.findViewById(ResourceIds.iv_msg_right_item_location_image)
    val container: View = itemView.findViewById(ResourceIds.iv_msg_list_right_item_location_container)
    val title: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_location_desc_title)
    val content: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_location_desc_content)
    val activity = (itemView.context as BaseActivity)

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        if (image == null) {
            return
        }
        // The timestamp tag is set before any early return, so it marks the message this holder
        // last bound even when the location data is missing.
        image.setTag(data.timeStamp)
        // With no location or no preview, the method returns without touching the texts or the
        // image. An empty description clears both texts and the image still loads.
        val dataLocation = data.content?.dataLocation ?: return
        dataLocation.preview ?: return
        val description = dataLocation.description
        if (description.isNullOrEmpty()) {
            title.text = null
            content.text = null
        } else try {
            // the description is Base64-encoded JSON
            val descriptionString = Base64.decode(description, Base64.DEFAULT).bytesToString()
            Logger.d("Message Location description:$descriptionString")
            val descriptionValue = SettingRepository.moshi.adapter(ContentLocationDataDescription::class.java)
                    .fromJson(descriptionString)
            // Stores the parsed result on the message; the non-null assertions hold because the
            // early returns above already checked the content and the location.
            data.content!!.dataLocation!!.desc = descriptionValue
            title.text = descriptionValue?.name
            content.text = descriptionValue?.address

        } catch (e: Exception) {
            // a malformed description leaves both texts empty
            Logger.d("Message Location description unreadable:$e")
            title.text = null
            content.text = null
        }
        // A 5 dp corner radius, converted to pixels for the current screen density.
        container.setRoundCornerOutline(5.dpToPx())
        image?.setLocationMessageIcon(data)
    }

}
