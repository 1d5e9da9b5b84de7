/*
 * Loads an image file into an avatar view through Glide and returns the view target, or null when
 * the process is marked killed or the request throws.
 */
package com.jalberio.im.component.utils.extension

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.signature.ObjectKey
import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import android.graphics.drawable.Drawable
import java.io.File

suspend fun setContactAvatarInCommunity(avatarView: ImageView, file: File, glideOptions: RequestOptions): ViewTarget<ImageView, Drawable>? {
    if (AppStatusManager.isProcessKilled()) return null

    var taskTarget: ViewTarget<ImageView, Drawable>? = null
    try {
        val path = file.absolutePath
        // The tag records the path of the file the view was last asked to show.
        avatarView.tag = path
        // Disk caching is off while memory caching stays on, keyed by file path through the
        // signature; options set after apply(glideOptions) take precedence over the caller's.
        taskTarget = Glide.with(avatarView)
            .load(file)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply(glideOptions)
            .signature(ObjectKey(path.toString()))
            .skipMemoryCache(false)
            .dontAnimate()
            .into(avatarView)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
    return taskTarget
}
