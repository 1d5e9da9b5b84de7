/*
 * Loads a file into a background view through Glide with 9 dp rounded corners via a custom target.
 * It returns that target so the caller can clear it, or null when the process is marked killed or
 * the request throws.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.drawable.ColorDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.graphics.drawable.Drawable
import android.widget.ImageView
import logging.Logger
import app.res2.ColorIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.jalberio.im.component.utils.AppStatusManager
import java.io.File

suspend fun setSpaceFeedWallpaper(
    bgImageView: ImageView,
    file: File
): CustomTarget<Drawable>? {
    if (AppStatusManager.isProcessKilled()) return null

    var taskTarget: CustomTarget<Drawable>? = null
    try {
        taskTarget = Glide.with(bgImageView)
            .load(file)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(9))))
            .signature(ObjectKey(file.absolutePath.toString()))
            .skipMemoryCache(false)
            .dontAnimate()
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The white background is set only once an image arrives.
                    bgImageView.background = ColorDrawable(getColorRes(ColorIds.white))
                    bgImageView.setImageDrawable(resource)
                }

                // When Glide clears the target, the view swaps to the placeholder, which may be
                // null, so it stops holding the released drawable.
                override fun onLoadCleared(placeholder: Drawable?) {
                    bgImageView.setImageDrawable(placeholder)

                }
            })

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }

    return taskTarget
}
