/*
 * Shows a video row's cover in the downloads list, picking a landscape or a portrait ImageView
 * from the preview's dimensions. bindData stores the chosen view in currentCover, which
 * getViewerImageView later returns. The cover comes from the cached image file when it exists.
 * Otherwise, if there is an offloaded key, an IO coroutine starts a native load whose
 * VideoCoverBytesReceiver gets the view, the cache file and the key. With neither a cache file nor
 * a key, the chosen view is only cleared.
 */
package com.jalberio.im.component.download.viewholder

import logging.Logger
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.res2.ColorIds
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.message.receiver.VideoCoverBytesReceiver
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutlineFloat
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import Peers.DownloadPriority
import Peers.NativeClassHolder

class VideoDownloadItemViewHolder(itemView: View, mediaType: Int) : DownloadItemViewHolder(itemView, mediaType) {
    val verticalCover = itemView.findViewById<ImageView>(ResourceIds.iv_item_downloads_list_video_cover_vertical)
    val horizontalCover = itemView.findViewById<ImageView>(ResourceIds.iv_item_downloads_list_video_cover_horizontal)
    /**
     * Holds whichever of the two views the last bindData made visible, and is null until the first
     * bind.
     */
    var currentCover: ImageView? = null

    override fun bindData(data: DownloadsListItemData) {
        super.bindData(data)

        val preview = data.hint?.preview
        val previewStore = preview?.offloaded ?: ""
        val cachedMediaFile = FileCacheManager.getCachedImage(previewStore)
        val mediaAccessed = cachedMediaFile.exists()

        // Logs, on every bind, the item name, the cache path and whether the cache file exists.
        Logger.d("download list cover name:[${data.name}] video cover[${cachedMediaFile.absolutePath}] cacheAccessed:${mediaAccessed}")

        // A missing preview or dimension falls back to 200dp, so a row with no size data counts as
        // square.
        val width = if(preview == null) 200.dpToPx() else preview.width ?: 200.dpToPx()
        val height = if(preview == null) 200.dpToPx() else preview.height ?: 200.dpToPx()
        // Ties go to the horizontal view. For example, 1280 by 720 shows the horizontal view, and
        // 720 by 1280 shows the vertical one.
        if(width >= height) {
            verticalCover.setVisibleIf(false)
            horizontalCover.setVisibleIf(true)
            currentCover = horizontalCover
        }else{
            verticalCover.setVisibleIf(true)
            horizontalCover.setVisibleIf(false)
            currentCover = verticalCover
        }

        currentCover?.also {
            // The outline is set on each bind because a recycled holder may switch between the two
            // views.
            it.setRoundCornerOutlineFloat(5.0f)
            with(Glide.with(it)){
                // Clearing cancels any earlier Glide request on this view before a new one starts,
                // or before none starts, so a previous row's cover does not stay.
                clear(it)
                // The cached file is cropped to fill the view and shows a black placeholder while
                // loading; it is keyed through the signature by the offloaded key.
                if(mediaAccessed){
                    load(cachedMediaFile)
                        .centerCrop()
                        .placeholder(ColorIds.black)
                        .signature(ObjectKey(previewStore))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(it)
                }else if(previewStore.isNotEmpty()){
                    (itemView.context as LifecycleOwner)
                        .lifecycleScope
                        .launch(Dispatchers.IO){
                            if(AppStatusManager.isProcessKilled()){
                                //进程被杀, 终止协程所有操作
                                return@launch
                            }
                            // The key is passed as UTF-8 bytes. If starting the load throws, the
                            // error is printed and logged, and the view stays cleared.
                            try {
                                //加载视频封面
                                NativeClassHolder.instance
                                    .osnOffloadedLoad(
                                        previewStore.stringToUtf8Bytes(),
                                        DownloadPriority.priority,
                                        VideoCoverBytesReceiver(itemView.context as LifecycleOwner, it, cachedMediaFile, previewStore)
                                    )
                            }catch (ex: Exception){
                                ex.printStackTrace()
                                Logger.f(ex.message ?: "")
                            }
                        }
                }
            }
        }
    }

    /**
     * Returns null before the first bind, and after that the view chosen by the last bind.
     */
    override fun getViewerImageView(): ImageView? = currentCover

    /**
     * The cast throws if the bound item is not DownloadsListItemData.
     */
    override fun onBind(u: Any?) {
        bindData(u as DownloadsListItemData)
    }
}
