/*
 * Loads the avatar of a Message item's chat into a viewer ImageView, using a coroutine on the
 * view's activity lifecycle scope. The avatar bytes are fetched on the IO dispatcher, and a decor
 * view in the holder is hidden. Custom avatars are cached in a per-user file and shown through
 * Glide. Default avatars show the bundled drawable, and a rendered copy is saved to a timestamped
 * file. In both paths the view's tag is set to the file's absolute path, and the work stops early
 * if AppStatusManager reports the process killed.
 */
package com.jalberio.im.component.feed.viewer

import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.jalberio.im.component.album.tools.AlbumBitmapUtils
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.fetchAvatarBytes
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isDefaultIcon
import com.jalberio.im.component.utils.extension.md5
import com.jalberio.im.component.utils.extension.setVisibleIf
import imaging.BitmapCompressor
import logging.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.res2.DrawableIds
import app.res2.ResourceIds
import viewer.MediaItem
import viewer.ViewerEvents

class SingleFeedAvatarViewerLoader : ViewerEvents {
    override fun loadImage(view: ImageView, item: MediaItem, holder: RecyclerView.ViewHolder) {
        // Only Message items are handled; any other MediaItem leaves the view untouched. The !!
        // below throws if the view has no activity.
        if (item is Message) {
            view.getActivityOfView()!!.lifecycleScope.launch(Dispatchers.Main) {
                if(AppStatusManager.isProcessKilled()) return@launch
                try {
                    // Fetch failures are logged and turned into null, so the coroutine still
                    // reaches the decor-hiding step before returning.
                    val data = withContext(Dispatchers.IO) {
                        if(AppStatusManager.isProcessKilled()) return@withContext null
                        try {
                            fetchAvatarBytes(item.chat!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                            return@withContext null
                        }
                    }
                    // Runs before the null and empty checks, so the decor is hidden even when no
                    // avatar bytes arrive.
                    holder.itemView.findViewById<View>(ResourceIds.customizeDecor)?.setVisibleIf(false)
                    if (data == null) {
                        return@launch
                    }
                    if (!data.hasNonNullBytes()) {
                        return@launch
                    }

                    if(!data.isDefaultIcon()) {
                        
                        // The name comes from an md5 of the base64 form, so identical avatar bytes
                        // map to one file and the existence check skips rewriting it.
                        val file = FileCacheManager.getUserDataFile(item.chat!!, "avatar_${data.base64EncodeDefault().md5()}.webp")
                        if(!file.exists()){
                            file.writeBytes(Base64.decode(data.base64EncodeDefault() ?: "", Base64.DEFAULT))
                        }
                        view.tag = file.absolutePath
                        
                        // Decodes at the view's current width and height with CENTER_INSIDE; the
                        // current drawable is the placeholder, so the old image stays visible
                        // until the load finishes.
                        Glide.with(view.context)
                            .load(file).override(view.width,
                                view.height).downsample(DownsampleStrategy.CENTER_INSIDE).placeholder(view.drawable).into(view)
                        
                        return@launch
                    }

                    //默认头像
                    Glide.with(view.context).load(DrawableIds.layer_feed_avatar_viewer_default).into(view)

                    // Stays null if the process is killed or saving throws, and in that case the
                    // tag is set to null.
                    var file: File? = null
                    withContext(Dispatchers.IO) {
                        if(AppStatusManager.isProcessKilled()) return@withContext
                        
                        try {
                            val bitmap = BitmapCompressor.drawableToBitmap(getDrawableOrNull(DrawableIds.layer_feed_avatar_viewer_default))
                            
                            // Named by the current time, so each default-avatar display writes a
                            // new file rather than reusing one.
                            val defaultFile = File(FileCacheManager.getStorageRoot(view.context), "${System.currentTimeMillis()}.webp")
                            file = defaultFile
                            AlbumBitmapUtils.saveBitmapFile(bitmap, defaultFile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    view.tag = file?.absolutePath
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }
}
