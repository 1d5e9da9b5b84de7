/*
 * Binds a feed wallpaper item's image into a viewer ImageView and records the image's file path in
 * the view's tag. When the item has a file path, that file is shown and its path is tagged right
 * away. When it has none, the bundled default background is shown, then written to a new webp file
 * on an IO coroutine. The tag is set on the main thread only if the holder still shows the same
 * adapter position.
 */
package com.jalberio.im.component.feed.viewer

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.jalberio.im.component.album.tools.AlbumBitmapUtils
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import app.res2.DrawableIds
import app.res2.ResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wallpaper.FeedWallpaperItem
import imaging.BitmapCompressor
import viewer.MediaItem
import viewer.ViewerEvents
import java.io.File
import java.util.Objects

class SingleFeedWallpaperViewerLoader : ViewerEvents {
    override fun loadImage(
        imageView: ImageView,
        item: MediaItem,
        holder: RecyclerView.ViewHolder,
    ) {
        // Any other MediaItem returns at once, leaving the view, its tag and the decor view
        // untouched.
        if (item !is FeedWallpaperItem) return
        holder.itemView.findViewById<View>(ResourceIds.customizeDecor)?.setVisibleIf(false)
        if (item.filePath.isNullOrEmpty()) {
            Glide.with(imageView.context)
                .load(DrawableIds.layer_feed_bg_viewer_default)
                .into(imageView)
            val activity = imageView.getActivityOfView()
            // The position is captured before the async work so the main-thread step can tell
            // whether the holder was recycled in the meantime.
            val boundPosition = holder.bindingAdapterPosition
            // Save the default background as a file so the view's tag points to a real path
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                if(AppStatusManager.isProcessKilled()){
                    return@launch
                }
                try {
                    val bitmap = BitmapCompressor.drawableToBitmap(
                        getDrawableOrNull(DrawableIds.layer_feed_bg_viewer_default))
                    // Each call gets a new name from the current time, so repeated binds create
                    // separate files in the storage root rather than overwriting one.
                    val file = File(FileCacheManager.getStorageRoot(imageView.context), System.currentTimeMillis().toString() + ".webp")
                    AlbumBitmapUtils.saveBitmapFile(bitmap, file)
                    withContext(Dispatchers.Main) {
                        // If the holder was rebound from position 3 to 5 during the IO work, 5 !=
                        // 3 and the tag is left alone, so it never names the wrong item's file; a
                        // detached holder reports NO_POSITION (-1) and is skipped too.
                        if (holder.bindingAdapterPosition == boundPosition) {
                            imageView.tag = file.absolutePath
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.log(e.message ?: "")
                }
            }
        } else {
            holder.itemView.findViewById<View>(ResourceIds.customizeDecor)?.setVisibleIf(false)
            val file = File(Objects.requireNonNull(item.filePath))
            // If the path points to no file, nothing is loaded and both the image and the tag keep
            // whatever the view last held.
            if (file.exists()) {
                imageView.tag = file.absolutePath
                // The decode is sized to the view's current width and height and scaled down
                // center-inside; the current drawable serves as placeholder, so the old image
                // stays visible until the new one is ready.
                Glide.with(imageView.context)
                    .load(file)
                    .override(imageView.width, imageView.height)
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .placeholder(imageView.drawable)
                    .into(imageView)
            }
        }
    }
}
