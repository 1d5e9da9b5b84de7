/*
 * Loads a local cover image file into this ImageView as a circle through Glide, with a small music
 * icon shown while it loads. A caller-supplied string acts as the cache signature, and disk
 * caching keeps both source and transformed results. It returns the Glide target, or null when the
 * process is killed or the request throws.
 */
package com.jalberio.im.component.utils.extension

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.jalberio.im.component.utils.AppStatusManager
import com.bumptech.glide.signature.ObjectKey
import logging.Logger
import app.res2.DrawableIds
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 加载音乐封面（本地File对象，圆形裁剪，默认图标）
 * @param previewOffloadStr Glide签名字符串
 * @param cache 封面File ObjectRef
 * @return Glide Target 或 null
 */
fun ImageView.loadMusicIcon(
    cache: Ref.ObjectRef<File?>,
    previewOffloadStr: String
): ViewTarget<ImageView, *>? {
    // Exits before touching Glide, giving callers a null target to check.
    if (AppStatusManager.isProcessKilled()) return null
    var target: ViewTarget<ImageView, *>? = null
    try {
        // The placeholder covers the view until the file decodes. bitmapTransform(CircleCrop())
        // crops the result to a circle, and the signature string keys the cached circular bitmap.
        target = Glide.with(context).load(cache.element)
            .placeholder(DrawableIds.ic_music_icon_small_new)
            .signature(
                ObjectKey(previewOffloadStr)
            ).apply(RequestOptions.bitmapTransform(CircleCrop()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } catch (e: Exception) {
        e.printStackTrace()
        // The failure is logged and null is returned, so a bad request never throws to the caller.
        Logger.error(e.message ?: "")
    }
    return target
}
