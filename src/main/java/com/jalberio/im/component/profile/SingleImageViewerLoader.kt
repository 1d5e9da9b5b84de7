/*
 * Shows an image-viewer photo from base64 data. The data is decoded once into a per-peer cache
 * file named from the md5 of the base64 string, and Glide then displays that file scaled to the
 * ImageView. Photos that are not MyData, or have null or empty base64 data, are skipped and the
 * view is left as it was.
 */
package com.jalberio.im.component.profile

import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import app.res2.ResourceIds
import com.jalberio.im.component.image.data.MyData
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.md5
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.library.imageviewer.core.ImageLoader
import com.jalberio.im.library.imageviewer.core.Photo

class SingleImageViewerLoader : ImageLoader {

    //使用Glide加载图片
    override fun loadImage(view: ImageView, data: Photo, viewHolder: RecyclerView.ViewHolder) {
        val photo = data as? MyData ?: return
        if(photo.base64Bytes == null || photo.base64Bytes!!.isEmpty()) {
            return
        }
        // Hides the holder's customizeDecor view when the layout has one; ?.run skips layouts
        // without it.
        viewHolder.itemView.findViewById<View>(ResourceIds.customizeDecor)?.run {
            setVisibleIf(false)
        }

        val fileChat = FileCacheManager.getPeerFile(
            photo.id.toInt(),
            "avatar_" + photo.base64Bytes!!.md5() + ".webp"
        )
        // The file name depends only on the md5 of the data, so the same data reuses the cached
        // file and is decoded only the first time.
        if(!fileChat.exists()) {
            val bytes = Base64.decode(photo.base64Bytes ?: "", 0)
            fileChat.writeBytes(bytes)
        }

        // The current drawable serves as the placeholder, so the old image stays visible while
        // Glide loads; the override uses the view's width and height at this moment.
        Glide.with(view)
            .load(fileChat)
            .override(view.width, view.height)
            .downsample(DownsampleStrategy.FIT_CENTER)
            .placeholder(view.drawable)
            .into(view)
    }
}
