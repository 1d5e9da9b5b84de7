/*
 * Loads a local image file into this ImageView through Glide, with a caller-supplied string as the
 * cache signature and both source and decoded data cached on disk. It returns the Glide target, or
 * null if the process has been killed or starting the request throws.
 */
package com.jalberio.im.component.utils.extension

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.jalberio.im.component.utils.AppStatusManager
import com.bumptech.glide.signature.ObjectKey
import logging.Logger
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 加载位置图标（Glide加载本地File对象）
 * @param cache 图标File ObjectRef
 * @param previewOffloadStr Glide签名字符串
 * @return Glide Target 或 null
 */
fun ImageView.loadLocationIcon(
    cache: Ref.ObjectRef<File?>,
    previewOffloadStr: String
): ViewTarget<ImageView, *>? {
    // When the process is flagged as killed, no request is started and null goes back, so callers
    // must handle a null target.
    if (AppStatusManager.isProcessKilled()) return null
    var target: ViewTarget<ImageView, *>? = null
    try {
        // The ObjectKey signature is part of Glide's cache key, so passing a different
        // previewOffloadStr makes Glide reload the same file instead of reusing cached results.
        target = Glide.with(context).load(cache.element)
            .signature(ObjectKey(previewOffloadStr)).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).into(this@loadLocationIcon)
    } catch (e: Exception) {
        e.printStackTrace()
        // A null exception message is logged as an empty string, and the target stays null.
        Logger.error(e.message ?: "")
    }
    return target
}
