/*
 * Shows an incoming location message as a map image with a title and address. refreshImage, called
 * from onBind and usable alone as a base hook, Base64-decodes the location description, turns the
 * bytes into a string and parses it as JSON with Moshi. The parsed object is written back into the
 * message and supplies the name and address. After that, with or without a parse, the container is
 * rounded and setLocationMessageIcon binds the image.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.jalberio.im.component.message.data.ContentLocationDataDescription
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.setLocationMessageIcon
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.core.BaseActivity
import app.res2.ResourceIds

class IncomingLocationMessageViewHolder (itemView: View, payload: Any?) : BaseIncomingMessageViewHolder(itemView, payload) {
        val image:MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_location_image)
        val container:View = itemView.findViewById(ResourceIds.iv_msg_list_left_item_location_container)
        val title:TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_location_desc_title)
        val content:TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_location_desc_content)
        val activity = itemView.context as BaseActivity
    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
            image ?: return
            image.tag = data.timeStamp
            // Both dataLocation and its preview must be non-null. Otherwise no text, outline or
            // image is set, and the view keeps its earlier content.
            data.content?.dataLocation?.let {
                data.content?.dataLocation?.preview?.let {preview->
                    try{
                        // it here is dataLocation from the outer let, not the preview, so the
                        // description is read from the location data itself.
                        if(!TextUtils.isEmpty(it.description)) {
                            // Base64 input that cannot be decoded throws here and is caught below,
                            // which clears both text views.
                            val unBase64 =
                                Base64.decode(it.description ?: "", Base64.DEFAULT)
                            val content = unBase64.bytesToString()
                            Logger.d("Message Location description:$content")
                            val info: ContentLocationDataDescription? =
                                SettingRepository.moshi.adapter(
                                    ContentLocationDataDescription::class.java
                                ).fromJson(
                                    content
                                )
                            // The message itself is changed, so code reading dataLocation.desc
                            // afterwards sees the parsed value. If fromJson returns null, desc
                            // becomes null and both text views are cleared.
                            data.content!!.dataLocation!!.desc = info
                            title.text = info?.name
                            this.content.text = info?.address
                        }else{
                            // An empty description clears title and address; the corner outline and
                            // image binding below are still applied.
                            title.text = null
                            this.content.text = null
                        }
                    }catch (e: Exception){
                        Logger.d("Message Location description parse failed:$e")
                        title.text = null
                        this.content.text = null
                    }
                    // This is also reached after a decode or parse exception. Title and content
                    // are then cleared.
                    container.setRoundCornerOutline(5.dpToPx())
                    image.setLocationMessageIcon(data)

                }
            }

    }



}
