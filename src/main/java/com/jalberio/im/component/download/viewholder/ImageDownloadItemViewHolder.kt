/*
 * Binds a downloads row that shows an image preview. bindData chooses the horizontal or vertical
 * ImageView from the preview's proportions. If the preview file is already cached, Glide shows it.
 * Otherwise a coroutine on the context's lifecycleScope asks the native side to load the offloaded
 * preview, passing a VideoCoverBytesReceiver with the chosen view and the cache file.
 * currentImageView and loadJob persist between binds, so each rebind clears the previous Glide
 * request and cancels the previous load before starting a new one.
 */
package com.jalberio.im.component.download.viewholder

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.message.receiver.VideoCoverBytesReceiver
import com.jalberio.im.component.message.viewholder.AbsViewHolder
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutlineFloat
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import app.res2.ColorIds
import app.res2.ResourceIds

import com.bumptech.glide.signature.ObjectKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import Peers.DownloadPriority
import Peers.NativeClassHolder

internal class ImageDownloadItemViewHolder(view: View, from: Int) :
    DownloadItemViewHolder(view, from) {

    private val verticalImageView: ImageView =
        view.findViewById(ResourceIds.iv_item_downloads_list_image_vertical)
    private val horizontalImageView: ImageView =
        view.findViewById(ResourceIds.iv_item_downloads_list_image_horizontal)
    var currentImageView: ImageView? = null
        private set
    private var loadJob: Job? = null

    /**
     * The cast is unchecked: a null or other object type throws here.
     */
    override fun onBind(obj: Any?) {
        bindData(obj as DownloadsListItemData)
    }

    override fun bindData(data: DownloadsListItemData) {
        super.bindData(data)

        // With no preview id the fallback string is still used unchanged for both the cache lookup
        // and the native load.
        val previewOffloadStr = data.hint?.preview?.offloaded ?: ""
        val cache = FileCacheManager.getCachedImage(previewOffloadStr)
        val isExistFile = cache.exists()

        // Missing sides default to 200dp each, and equal sides choose the horizontal view: 400x300
        // or 300x300 gives horizontal, 300x400 gives vertical.
        val width = data.hint?.preview?.width ?: dpToPx(200)
        val height = data.hint?.preview?.height ?: dpToPx(200)
        currentImageView = if (width >= height) {
            horizontalImageView.setVisibleIf(true)
            verticalImageView.setVisibleIf(false)
            horizontalImageView
        } else {
            horizontalImageView.setVisibleIf(false)
            verticalImageView.setVisibleIf(true)
            verticalImageView
        }
        currentImageView?.run {
            setRoundCornerOutlineFloat(5f)
            // Clearing the old Glide request and cancelling the old job keeps a reused row from
            // later showing an image requested for earlier data.
            Glide.with(this).clear(this)
            loadJob?.cancel()
            if (isExistFile) {
                // Glide 显示图片
                Glide.with(this)
                    .load(cache)
                    .centerCrop()
                    .placeholder(ColorIds.white)
                    .signature(ObjectKey(previewOffloadStr))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            } else {
                // Preview not cached yet: have the native side load it
                loadJob = (itemView.context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                    // The job is tied to the context's lifecycle, so the context must be a
                    // LifecycleOwner or the cast above throws ClassCastException.
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            // The preview id is sent as its UTF-8 bytes; any exception from the
                            // native call is logged, not rethrown.
                            NativeClassHolder.instance.osnOffloadedLoad(
                                previewOffloadStr.toByteArray(),
                                DownloadPriority.offloadedLoad,
                                VideoCoverBytesReceiver(
                                    itemView.context as LifecycleOwner,
                                    this@run,
                                    cache,
                                    previewOffloadStr
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is released here, so a pending load or Glide request is only cleared at the next
     * bind.
     */
    override fun onViewRecycled(holder: AbsViewHolder<*>) {

    }

    /**
     * Returns the view chosen by the last bind, or null before any bind.
     */
    override fun getViewerImageView(): ImageView? = currentImageView
}
