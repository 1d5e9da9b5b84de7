/*
 * Shows the cover image for a music row in the downloads list, on top of what
 * DownloadItemViewHolder binds. bindData looks up a cached image file by the preview's offloaded
 * key. If that file exists, Glide loads it straight into the round cover view. Otherwise an IO
 * coroutine on the context's lifecycle scope starts a native load of the offloaded bytes. It hands
 * a MusicImageBytesReceiver the cover view, the lifecycle owner, the cached and blurred image
 * files and the key.
 */
package com.jalberio.im.component.download.viewholder

import logging.Logger
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.message.receiver.MusicImageBytesReceiver
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import Peers.DownloadPriority
import Peers.NativeClassHolder
import de.hdodenhof.circleimageview.CircleImageView

class MusicDownloadItemViewHolder(itemView: View, mediaType: Int) :
    DownloadItemViewHolder(itemView, mediaType) {

    val musicCover = itemView.findViewById<CircleImageView>(ResourceIds.iv_item_downloads_list_music_cover)

    override fun bindData(data: DownloadsListItemData) {
        super.bindData(data)

        val preview = data.hint?.preview
        val previewStore = preview?.offloaded ?: ""
        val cacheFile = FileCacheManager.getCachedImage(previewStore)
        val cacheBlushedFile = FileCacheManager.getBlurredImageFile(previewStore)
        // Clearing first cancels any request still pending from the item this recycled holder
        // showed before, so an old cover cannot land on the new row.
        Glide.with(musicCover).clear(musicCover)
        if(cacheFile.exists()){
            with(musicCover){
                Glide.with(this).clear(this)

                // The offloaded key is Glide's signature, so cached entries are told apart per
                // preview and not only by file path.
                Glide.with(this)
                    .load(cacheFile)
                    .signature(ObjectKey(previewStore))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }
            // A cache hit ends here, and no native load is started.
            return
        }

        // The cast assumes the item view's context is a LifecycleOwner; the coroutine is cancelled
        // along with that lifecycle.
        with(itemView.context as LifecycleOwner){
            lifecycleScope.launch(Dispatchers.IO) {
                if(AppStatusManager.isProcessKilled()){
                    //进程被杀, 终止协程所有操作
                    return@launch
                }
                try {
                    // The receiver gets the view, both target files and the key, so the loaded
                    // bytes are handled there rather than here; an exception thrown while starting
                    // the load is only printed and logged.
                    NativeClassHolder.instance
                        .osnOffloadedLoad(
                            previewStore.toByteArray(),
                            DownloadPriority.priority,
                            MusicImageBytesReceiver(musicCover, this@with, cacheFile, cacheBlushedFile, previewStore))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.f(ex.message ?: "")
                }
            }
        }
    }

    override fun getViewerImageView(): ImageView? {
        return musicCover
    }

    /**
     * The cast throws if the bound item is not DownloadsListItemData.
     */
    override fun onBind(u: Any?) {
        bindData(u as DownloadsListItemData)
    }
}
