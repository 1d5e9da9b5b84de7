/*
 * Binds a file row in the downloads list by running the parent's bindData and then loading a
 * file-type icon chosen from the file name into an ImageView with Glide.
 */
package com.jalberio.im.component.download.viewholder

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import app.res2.ResourceIds
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.utils.extension.getFileIconRes

class FileDownloadItemViewHolder(itemView: View, from: Int = 1) :
    DownloadItemViewHolder(itemView, from) {
    val fileIcon: ImageView = itemView.findViewById(ResourceIds.iv_item_downloads_list_image)
    /**
     * The unchecked cast throws if data is null or of another type.
     */
    override fun onBind(data: Any?) {
        bindData(data as DownloadsListItemData)
    }

    override fun bindData(data: DownloadsListItemData) {
        super.bindData(data)
        // getFileIconRes picks the icon resource from the name's text.
        Glide.with(fileIcon).load(data.name.getFileIconRes()).into(fileIcon)
    }


}
