/*
 * Binds chat message payloads to views. Each extension reads one kind of data from a Message
 * (location preview, sticker, photo, multi-file preview, music cover, complex image or call
 * record), picks a cached file or a remote key, and hands it to Glide or to a
 * SubsamplingScaleImageView. When a cached file is missing, the work moves to an IO coroutine of
 * the view's lifecycle owner and returns to Main before any Glide or view call. Photo and
 * multi-file bindings send images whose sides differ by 3:1 or more to a subsampling view and hide
 * the plain ImageView, using isExtremeAspectRatio and its helpers. The remaining functions build
 * QR share images for the user and a community, decode QR codes, resolve space link avatars and
 * detect GIF content.
 */
@file:JvmName("MessageIconExtKt")

package com.jalberio.im.component.utils.extension

import logging.Logger
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.album.engine.model.StickerIdImage
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.message.view.MessageSubsampleImageView
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.dialog.SpaceShareQrBottomDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.core.BaseActivity
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import imaging.BitmapCompressor
import Peers.AppConstants
import Peers.NativeClassHolder
import unnamed.LoginRepository
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StringResourceIds
import jp.wasabeef.glide.transformations.BlurTransformation
import app.sticker.StickerCache

/**
 * 消息图标设置扩展函数
 */
fun ImageView.setLocationMessageIcon(msg: Message, isFit: Boolean = false) {
    // Without a location preview the function returns before touching the view, so a recycled view
    // keeps whatever image it had before.
    val preview = msg.content?.dataLocation?.preview ?: return
    // The same key drives the cache lookup, the download and the Glide signature, so all three
    // must stay in agreement.
    val offloaded = preview.offloaded ?: ""
    // Declared var because the IO branch replaces it with the file returned by loadMessageFile.
    var previewFile = FileCacheManager.getCachedImage(offloaded)
    val fileExist = previewFile.exists()

    // When isFit is false the scale type and outline are not reset, so a recycled view keeps the
    // values from its previous binding.
    if (isFit) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRoundCornerOutline(dpToPx(4))
    }
    if (fileExist) {
        // The ObjectKey signature adds the offloaded key to Glide's cache key, so entries for
        // different keys do not collide even when they share a file.
        Glide.with(context)
                .load(previewFile)
                .signature(ObjectKey(offloaded))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this)
    } else {
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Background work is skipped once AppStatusManager reports the process as killed, so
            // nothing is loaded into a view that is going away.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // A null download result ends the coroutine quietly and the view keeps its current
                // content.
                previewFile = loadMessageFile(offloaded) ?: return@launch

                // Glide's into(view) must run on the main thread, so the load is switched back
                // from IO before it starts.
                withContext(Dispatchers.Main) {
                    Glide.with(context)
                        .load(previewFile)
                        .signature(ObjectKey(offloaded))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(this@setLocationMessageIcon)
                }
            } catch (e: Exception) {
                // Failures are only logged; the view is left as it was, with no placeholder or
                // error image.
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }

}

/**
 * Sizes the view from the sticker metadata and then loads the sticker either from the bytes in
 * StickerCache or, on a cache miss, through a StickerIdImage model. Both Glide requests skip
 * Glide's memory and disk caches, so every binding decodes the sticker again.
 */
fun MessageImageView.setStickerMessageIcon(
        msg: Message,
        isFit: Boolean = false,
        progress_bar: ProgressBar? = null,
        item_background: View? = null
) {
    val stickerData = msg.content?.dataComplexRaw?.complexData?.sticker
    // The progress bar is hidden before the null check, so it ends hidden even when the message
    // carries no sticker.
    progress_bar?.setVisibleIf(false)
    stickerData?.let { data ->
        if (isFit) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setRoundCornerOutline(dpToPx(4))
        } else {
            // This zero outline lasts only until the unconditional 4dp outline set after the
            // logging block, so both branches end with 4dp corners.
            setRoundCornerOutline(dpToPx(0))
        }

        // Missing metadata dimensions default to 90dp each, so a sticker without metadata enters
        // scaleSize as a 90dp square; 130dp and 90dp are passed as the two size limits.
        val sizeResult = scaleSize(
            data.meta?.width?.toInt() ?: dpToPx(90),
            data.meta?.height?.toInt() ?: dpToPx(90),
            dpToPx(130),
            dpToPx(90)
        )
        val width = sizeResult.width
        val height = sizeResult.height
        // A fresh RelativeLayout.LayoutParams replaces the old params, so rules or margins set on
        // the view before are not carried over.
        val lp = RelativeLayout.LayoutParams(width, height)
        layoutParams = lp

        // The background view follows the sticker size only if it already has layout params;
        // otherwise it is left alone.
        item_background?.let { bg ->
            bg.layoutParams?.let {
                it.width = width
                it.height = height
            }
        }

        // The debug log runs only through ExtensionRunner's callback; lp holds exactly the scaled
        // width and height here.
        ExtensionRunner.runIfBiometricEnabled {
            Logger.debug(
                """
                message sticker setMessageSticker original[$width,$height]  ui[${lp.width},${lp.height}]
                """.trimIndent()
            )
        }

        //rounded corner effect
        setRoundCornerOutline(dpToPx(4))

        // The cache check decides between raw cached bytes and the id-based model; both requests
        // use the same size, corners and placeholder.
        if (StickerCache.isStickerCached(data.stickerId?:"")) {
            // load from Sticker Cache directly
            val bytes = StickerCache.getStickerFile(data.stickerId!!)
            Glide.with(context)
                    .load(bytes)
                    .placeholder(ThemeUtils.getThemeDrawable(DrawableIds.ic_sticker_default))
                    .override(width, height)
                    .transform(RoundedCorners(dpToPx(4)))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(this)
        } else {
            // The sticker id is wrapped in StickerIdImage and passed to Glide as its model.
            val stickerIdImage = StickerIdImage(data.stickerId?:"")
            Glide.with(context)
                    .load(stickerIdImage)
                    .placeholder(ThemeUtils.getThemeDrawable(DrawableIds.ic_sticker_default))
                    .transform(RoundedCorners(dpToPx(4)))
                    .override(width, height)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(this)
        }
    }
}

/**
 * Loads a circular cover for an audio file message, from the local cache when present and
 * otherwise after downloading it on an IO coroutine.
 */
fun ImageView.setMusicMessageIcon(msg: Message) {
    // Multi-file data is preferred over plain file data; with neither, the function returns.
    val fileData = msg.content?.dataFileMlt ?: msg.content?.dataFile ?: return
    // Files whose descriptor has no name are skipped, and the view is not touched.
    if (fileData.desc?.name == null) return
    val offloaded = fileData.preview?.offloaded ?: return

    var cache = FileCacheManager.getCachedImage(offloaded)
    val cacheAccessed = cache.exists()
    Logger.debug("message list cover peer:[${msg.chat}] music[preview_${msg.msgCrc}.webp] cacheAccessed:$cacheAccessed")

    // On a cache hit the image is loaded directly on the calling thread with the circle crop.
    if (cacheAccessed) {
        Glide.with(context)
            .load(cache)
            .placeholder(DrawableIds.ic_music_icon_small_new)
            .signature(ObjectKey(offloaded))
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
        // Returning here keeps the download coroutine below from also starting for an image that
        // is already cached.
        return
    }

    (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
        // Same guard and IO-then-Main pattern as the location preview: download the cover, then
        // start Glide on the main thread.
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }
        try {
            cache = loadMessageFile(offloaded) ?: return@launch

            withContext(Dispatchers.Main) {
                Glide.with(context)
                    .load(cache)
                    .placeholder(DrawableIds.ic_music_icon_small_new)
                    .signature(ObjectKey(offloaded))
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this@setMusicMessageIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message?:"")
        }
    }
}

/**
 * Shows a multi-file image in the subsampling view. When the message file is complete locally, the
 * file is shown in full; otherwise a preview bitmap is fetched through Glide and passed to the
 * view.
 */
fun MessageSubsampleImageView.setMltSubsampleImageMessageIcon(
        msg: Message,
        isFit: Boolean
) {
    val mltData = msg.content?.dataFileMlt ?: return
    val preview = mltData.preview ?: return
    val offloaded = preview.offloaded ?: ""
    // These are the view's current laid-out sizes, which are 0 until the first layout pass.
    val width = this.width
    val height = this.height

    // Corner radius is 4dp when isFit is set and 5dp otherwise.
    setRoundCornerOutline(dpToPx(if (isFit) 4 else 5))

    // All gestures are turned off and the minimum scale is center-crop, so the view behaves as a
    // static, cropped thumbnail.
    isQuickScaleEnabled = false
    isZoomEnabled = false
    isPanEnabled = false
    setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)

    val black = ContextCompat.getDrawable(context, ColorIds.black)

    // A complete local file sets imageCacheAccessed and is handed to the view by URI, so the view
    // decodes it in tiles itself instead of through Glide.
    if (msg.isMessageFileComplete) {
        msg.imageCacheAccessed = true
        Logger.debug("message mlt big image sending cache accessed:[${msg.mltFilePath}]")
        // Each image starts from a fixed state (scale 0, centre at the origin, orientation 0)
        // instead of keeping any zoom left from a previous binding.
        setImage(
                ImageSource.uri(Uri.fromFile(File(msg.mltFilePath))),
                ImageViewState(0f, PointF(0f, 0f), 0)
        )
    } else {
        // 加载缩略图
        Glide.with(context)
                .asBitmap()
                .load(MessageImage(offloaded))
                .override(width, height)
                .placeholder(black)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomViewTarget<MessageSubsampleImageView, Bitmap>(this) {
                    // cachedBitmap marks the bitmap as owned by someone else, so the view does not
                    // recycle a bitmap that Glide may still hold in its cache.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        setImage(
                                ImageSource.cachedBitmap(bitmap),
                                ImageViewState(0f, PointF(0f, 0f), 0)
                        )
                    }

                    // A failed load does nothing here, so the view keeps whatever it showed
                    // before.
                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                    // When Glide clears this target, for example because a new request starts on
                    // the same view, the view drops its current image and tiles.
                    override fun onResourceCleared(placeholder: Drawable?) { recycle() }
                })
    }
}

/**
 * Subsampling counterpart of setPhotoMessageIcon, used for extreme aspect ratios. It sizes the
 * view, puts a blurred thumbnail in as the background, and then streams the preview or raw image
 * into the view through a CustomViewTarget.
 */
fun MessageSubsampleImageView.setSubsampleImageMessageIcon(
        msg: Message,
        isFit: Boolean,
        progress_bar: ProgressBar?,
        item_background: View?
) {

    val imageData = msg.content?.dataPhoto
    // The progress bar is shown first and hidden only once a usable thumbnail has been decoded
    // below.
    progress_bar?.setVisibleIf(true)
    imageData?.let { data ->
        var width = data.width
        var height = data.height
        val isGif = data.metadata?.animated ?: false
        // GIFs are sized by scaleSize with a 180dp limit, and still images by scaleImageSize with
        // 200dp and 80dp. This mirrors setPhotoMessageIcon so both views come out the same size.
        if (isGif) {
            val newSize = scaleSize(width, height, dpToPx(180))
            width = newSize.width
            height = newSize.height
        } else {
            val newSize = scaleImageSize(width, height, dpToPx(200), dpToPx(80))
            width = newSize.width
            height = newSize.height
        }

        val lp = RelativeLayout.LayoutParams(width, height)
        layoutParams = lp

        item_background?.let { bg -> bg.layoutParams?.let { it.width = width; it.height = height } }

        ExtensionRunner.runIfBiometricEnabled {
            Logger.debug(
                """
                message image setSubsamplingImageMessageIcon
                image size width * height: $width * $height
                ui imageview size width * height: ${lp.width} * ${lp.height}
                """.trimIndent()
            )
        }

        // Set rounded corner
        val cornerRadius = dpToPx(if (isFit) 4 else 5)
        setRoundCornerOutline(cornerRadius)

        isQuickScaleEnabled = false
        isZoomEnabled = false
        isPanEnabled = false
        setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)

        // Without a thumbnail string nothing is loaded at all; only size, outline and gesture
        // settings are applied.
        if (!data.thumbnail.isNullOrEmpty()) {
            val thumbNailImgByte = data.thumbnail?.let { base64DecodeBytes(it) }
            // Thumbnails of two bytes or fewer give a null bitmap, and the BitmapDrawable built
            // from it then draws nothing.
            val bmp = if (thumbNailImgByte.hasMoreThanTwoBytes()) {
                progress_bar?.setVisibleIf(false)

                try {
                    val bitmap = BitmapFactory.decodeByteArray(thumbNailImgByte!!, 0, thumbNailImgByte.size)
                    // The decoded thumbnail is blurred with radius 2; any Throwable from decoding
                    // or blurring falls back to the unblurred decode.
                    BitmapCompressor.blur(WmApp.appContext, bitmap, 2)
                } catch (e: Throwable) {
                    BitmapFactory.decodeByteArray(thumbNailImgByte!!, 0, thumbNailImgByte.size)
                }
            } else null
            val bmpDrawable = BitmapDrawable(WmApp.appContext.resources, bmp)
            data.hd?.offloaded
            val rawOffloaded = data.raw?.offloaded ?: ""
            val previewOffloaded = data.preview?.offloaded ?: ""
            // Animated images load the raw file and still images load the preview; the same isGif
            // flag is passed to the cache lookup and to MessageImage so both refer to one file.
            val offloaded = if (isGif) rawOffloaded else previewOffloaded

            val cachedFile = FileCacheManager.getCachedImage(offloaded, isGif)
            // Records whether the chosen file was already cached before this load starts.
            msg.imageCacheAccessed = cachedFile.exists()

            // With thumbImageDebug on, only the blurred thumbnail is shown and no full image is
            // requested.
            if (( LoginRepository.thumbImageDebug)) {
                // Keep thumbnail only
                background = bmpDrawable
            } else {
                // The thumbnail is set as the background in both branches, so it stays visible
                // behind the subsampled image while that image loads.
                background = bmpDrawable
                // The thumbnail stays as the background. The decoded bitmap reaches the view
                // through a CustomViewTarget.
                Glide.with(context)
                        .asBitmap()
                        .load(MessageImage(offloaded, isGif))
                        .placeholder(bmpDrawable)
                        .override(width, height)
                        .transform(RoundedCorners(dpToPx(5)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(object : CustomViewTarget<MessageSubsampleImageView, Bitmap>(this) {
                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                // Set bitmap to SubsamplingScaleImageView
                                setImage(ImageSource.cachedBitmap(bitmap), ImageViewState(0f, PointF(0f, 0f), 0))
                            }
                            override fun onLoadFailed(errorDrawable: Drawable?) {}
                            override fun onResourceCleared(placeholder: Drawable?) { recycle() }
                        })
            }
        }
    }
}

/**
 * Binds a multi-file preview either to this ImageView or, for extreme aspect ratios, to the
 * supplied subsampling view, hiding whichever view is not used.
 */
fun ImageView.setMltMessageIcon(
        msg: Message,
        isFit: Boolean = false,
        sub_scale_img: MessageSubsampleImageView? = null
) {
    val mltData = msg.content?.dataFileMlt ?: return
    val preview = mltData.preview ?: return
    val offloaded = preview.offloaded ?: ""

    if (isFit) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRoundCornerOutline(dpToPx(4))
    }

    // The ratio test uses this view's current size, not the file's dimensions, so before layout
    // both values are 0 and the plain path is taken.
    val width = this.width
    val height = this.height

    // The extreme-ratio path needs sub_scale_img; without it even very long images are drawn in
    // this ImageView.
    if (isExtremeAspectRatio(width, height) && sub_scale_img != null) {
        sub_scale_img.setVisibleIf(true)
        setVisibleIf(false)

        // The subsampling view copies this view's size before it binds, so its own width and
        // height reads match.
        sub_scale_img.layoutParams.width = width
        sub_scale_img.layoutParams.height = height
        sub_scale_img.setMltSubsampleImageMessageIcon(msg, isFit)
    } else {
        sub_scale_img?.setVisibleIf(false)
        setVisibleIf(true)
        val black = ContextCompat.getDrawable(context, ColorIds.black)
        // A fully written local file is shown from mltFilePath; the current drawable serves as
        // placeholder so the old image stays visible until the new one is ready.
        if (msg.isMessageFileComplete) {
            msg.imageCacheAccessed = true
            Logger.debug("message mlt big image sending cache accessed:[${msg.mltFilePath}]")
            // In fit mode the image is decoded as a bitmap and centre-cropped at the view size;
            // otherwise Glide's default transformation for the view applies.
            if (isFit) {
                Glide.with(this)
                        .asBitmap()
                        .load(File(msg.mltFilePath))
                        .placeholder(this.drawable)
                        .override(width, height)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(this)
            } else {
                Glide.with(this)
                        .load(File(msg.mltFilePath))
                        .placeholder(this.drawable)
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(this)
            }
        } else {
            // Files not complete yet fall back to the remote preview key, with black as the
            // placeholder.
            loadMessageImage(this, offloaded, black)
        }
    }


}

/**
 * Binds a photo message. Extreme aspect ratios are handed to setSubsampleImageMessageIcon and the
 * function returns early. Other photos are sized, shown first as a blurred thumbnail placeholder,
 * and then replaced by the full preview or raw image.
 */
fun MessageImageView.setPhotoMessageIcon(
        msg: Message,
        isFit: Boolean = false,
        progress_bar: ProgressBar? = null,
        item_background: View? = null,
        sub_scale_img: MessageSubsampleImageView? = null
) {
    val imageData = msg.content?.dataPhoto
    // Shown before the data check, and hidden only when a usable thumbnail decodes.
    progress_bar?.setVisibleIf(true)

    imageData?.let { data ->
        if (isFit) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setRoundCornerOutline(dpToPx(4))
        } else {
            setRoundCornerOutline(dpToPx(5))
        }
        var width = data.width
        var height = data.height
        val isGif = data.metadata?.animated ?: false


        // The ratio is tested on the original photo dimensions before scaling. For example,
        // 300x1000 passes, because 1000 >= 3*300, and goes to the subsampling view.
        if (isExtremeAspectRatio(width, height) && sub_scale_img != null) {
            sub_scale_img.setVisibleIf(true)
            this.setVisibleIf(false)
            sub_scale_img.setSubsampleImageMessageIcon(msg, isFit, progress_bar, item_background)
            return
        } else {
            sub_scale_img?.setVisibleIf(false)
            this.setVisibleIf(true)
        }


        // Animated images get the 180dp scaleSize bound; still images get scaleImageSize with
        // 200dp and 80dp, the same values used by the subsampling path.
        if (isGif) {
            val newSize = scaleSize(width, height, dpToPx(180))
            width = newSize.width
            height = newSize.height
        } else {
            val newSize = scaleImageSize(width, height, dpToPx(200), dpToPx(80))
            width = newSize.width
            height = newSize.height
        }

        val lp = RelativeLayout.LayoutParams(width, height)
        Logger.info("Gif Size Bug View Holder preview width:$width, height:$height, screen width:${DimensionUtils.getScreenWidth()}")
        layoutParams = lp

        // The bubble background is resized only when it already has layout params.
        item_background?.let { bg -> bg.layoutParams?.let { it.width = width; it.height = height } }

        ExtensionRunner.runIfBiometricEnabled {
            Logger.debug(
                """
                message image setImageMessageIcon
                image size width * height: $width * $height
                ui imageview size width * height: ${lp.width} * ${lp.height}
                """.trimIndent()
            )
        }

        // No full image is requested when the message has no thumbnail; the view keeps only its
        // new size.
        if (!data.thumbnail.isNullOrEmpty()) {

            val thumbNailImgByte = data.thumbnail?.let { base64DecodeBytes(it) }
            val bmp =
                    if (thumbNailImgByte.hasMoreThanTwoBytes()) {
                        progress_bar?.setVisibleIf(false)

                        try {
                            // Radius-2 blur of the decoded thumbnail; any Throwable falls back to
                            // the plain decode.
                            BitmapCompressor.blur(WmApp.appContext,
                            BitmapFactory.decodeByteArray(thumbNailImgByte!!, 0, thumbNailImgByte.size), 2)
                        } catch (e: Throwable) {
                            BitmapFactory.decodeByteArray(thumbNailImgByte!!, 0, thumbNailImgByte.size)
                        }
                    } else null
            val bmpDrawable = BitmapDrawable(WmApp.appContext.resources, bmp)
            data.hd?.offloaded
            val rawOffloaded = data.raw?.offloaded ?: ""
            val previewOffloaded = data.preview?.offloaded ?: ""
            // Animated images use the raw key and still images the preview key; the isGif flag
            // must travel with the key into the cache lookup and MessageImage.
            val offloaded = if (isGif) rawOffloaded else previewOffloaded

            val cachedFile = FileCacheManager.getCachedImage(offloaded, isGif)
            msg.imageCacheAccessed = cachedFile.exists()

            // The debug mode loads only the thumbnail drawable; the normal path puts the thumbnail
            // behind the full image as placeholder and bypasses Glide's memory and disk caches, so
            // every binding runs the MessageImage load again.
            if (( LoginRepository.thumbImageDebug)) {

                // Keep thumbnail only
                Glide.with(context)
                        .load(bmpDrawable)
                        .placeholder(bmpDrawable)
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(this)
            } else {
                // Always show thumbnail first, then load full image
                Glide.with(context)
                        .load(MessageImage(offloaded, isGif))
                        .placeholder(bmpDrawable)
                        .override(width, height)
                        .transform(RoundedCorners(dpToPx(5)))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(this)
            }
        }
    }
}

/**
 * Loads the preview image of a file message by its offloaded key, with black as the placeholder.
 */
fun MessageImageView.setFileMessageIcon(msg: Message, isFit: Boolean = false) {
    val fileData = msg.content?.dataFileMlt ?: msg.content?.dataFile

    if (isFit) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRoundCornerOutline(dpToPx(4))
    }

    val width: Int
    val height: Int
    val offloaded: String
    if (fileData != null) {
        width = fileData.raw?.width ?: fileData.preview?.width ?: dpToPx(200)
        height = fileData.raw?.height ?: fileData.preview?.height ?: dpToPx(200)
        scaleSize(width, height, dpToPx(200))

        // A null or empty preview key both become an empty key.
        offloaded = if (fileData.preview?.offloaded.isNullOrEmpty()) {
            ""
        } else {
            fileData.preview?.offloaded ?: ""
        }
    } else {
        offloaded = ""
    }

    val black = ContextCompat.getDrawable(context, ColorIds.black)

    // Reached even when the message has no file data at all.
    loadMessageImage(this, offloaded, black)
}

/**
 * Chooses the icon from the file name through getFileIconRes and falls back to ic_unknown when the
 * descriptor has no name.
 */
fun ImageView.setFileTypeIcon(msg: Message) {
    val fileData = msg.content?.dataFileMlt ?: msg.content?.dataFile ?: return
    val drawable = fileData.desc?.name?.getFileIconRes() ?: DrawableIds.ic_unknown
    Glide.with(context)
        .load(drawable)
        .into(this)
}

/**
 * Binds a complex image. A base64 blob is decoded and blurred into a placeholder on an IO
 * coroutine, and then the thumbnail or HD entry of the message offloads list is loaded over it on
 * the UI thread. isFit2 selects the HD entry and keeps the view's own size; without it the view is
 * forced to 234x127dp and shows the thumbnail.
 */
fun MessageImageView.setComplexImageIcon(msg: Message, isFit: Boolean = false, isFit2: Boolean = false) {
    val complexImgData = msg.content?.dataComplexRaw
    val imgData = complexImgData?.complexData?.image

    // isFit is applied after isFit2 and wins: with both set, the scale type ends as CENTER_CROP,
    // not FIT_CENTER.
    if (isFit2) {
        scaleType = ImageView.ScaleType.FIT_CENTER
    } else {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    if (isFit) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRoundCornerOutline(dpToPx(4))
    }
    val blurHashDecode = complexImgData?.blob?.let { base64DecodeBytes(it) }
    val offloads = msg.content?.offloads
    // Without offloads nothing happens, not even the blurred placeholder.
    if (!offloads.isNullOrEmpty()) {
        val thumbNailIndex = imgData?.pre?.index
        val hdIndex = imgData?.hd?.index
        var thumbNailOffloaded = ""
        var hdOffloaded = ""
        // Indices outside 0 until offloads.size leave the key empty. For example, with 2 offloads,
        // pre=0 and hd=5, the thumbnail key is set but the HD key stays empty.
        thumbNailIndex?.let { index ->
            if (index > -1 && index < offloads.size) {
                thumbNailOffloaded = offloads[index].offloaded.orEmpty()
            }
        }
        hdIndex?.let { index ->
            if (index > -1 && index < offloads.size) {
                hdOffloaded = offloads[index].offloaded.orEmpty()
                // An in-range HD entry with no key borrows the thumbnail key; an out-of-range HD
                // index does not, so isFit2 then shows only the placeholder.
                if (hdOffloaded.isEmpty()) {
                    hdOffloaded = thumbNailOffloaded
                }
            }
        }

        val bigImageOffloaded = if (isFit2) hdOffloaded else thumbNailOffloaded

        val defaultSize = if (!isFit2) {
            Size(dpToPx(234), dpToPx(127))
        } else {
            null
        }

        (getActivityOfView()?.lifecycleScope ?: return).launch(Dispatchers.IO) {

            // Guard against loading into views of a process marked as killed.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                // submit().get() blocks until the blur finishes, which Glide does not allow on the
                // main thread; this coroutine is on IO. Any failure turns into null.
                val drawableBlob = runCatching {
                    Glide.with(this@setComplexImageIcon)
                        .asDrawable()
                        .load(blurHashDecode)
                        .transform(BlurTransformation())
                        .submit()
                        .get()
                }.getOrNull()

                // Without a decodable blob, the theme's primary background colour is the
                // placeholder.
                val drawable = drawableBlob ?: ColorDrawable(ThemeUtils.resolveThemeColor(ColorIds.primary_bg_color))
                // View size and image are changed inside post so that the changes run on the UI
                // thread.
                this@setComplexImageIcon.post {
                    defaultSize?.let {
                        this@setComplexImageIcon.layoutParams.apply {
                            width = it.width
                            height = it.height
                        }
                    }

                    if (bigImageOffloaded.isNotEmpty()) {
                        Glide.with(this@setComplexImageIcon)
                            .load(MessageImage(bigImageOffloaded))
                            .placeholder(drawable)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(this@setComplexImageIcon)
                    } else {
                        // With no usable key, the blurred blob or fallback colour is the final
                        // image.
                        setImageDrawable(drawable)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }
}

/**
 * Fills a call record row. The video flag selects video or voice resources, action selects icon
 * and texts, and isFit selects the _in icon and TAP_TO_CALL_BACK wording versus _out and
 * TAP_TO_CALL_AGAIN. Actions other than close, busy, reject and cancel, including null, leave all
 * three views unchanged.
 */
fun setVoipCallMessageIcon(
        msg: Message,
        icon: ImageView,
        title: TextView,
        content: TextView,
        isFit: Boolean
) {
    val desocRtcJsonData = msg.content?.dataComplexRaw?.desoRtcJsonData
    // Only an explicit true selects video; false or a missing flag falls through to the voice
    // branch.
    if (desocRtcJsonData?.video == true) {
        when (desocRtcJsonData?.action) {
            "close" -> {
                val iconResId =
                    if (isFit) DrawableIds.ic_voip_video_call_in
                    else DrawableIds.ic_voip_video_call_out
                icon.loadResourceImage(iconResId)
                title.text = getStringOrEmpty(StringResourceIds.VIDEO_CALL)
                // The duration comes from the record's time field, passed to formatDuration.
                content.text = formatDuration(desocRtcJsonData?.time)
                // When this callback runs and voipDurationDebug is non-zero, the value replaces
                // the real duration after being multiplied by 1000, so 65 becomes 65000.
                ExtensionRunner.requireNonNullCallback {
                    if (LoginRepository.voipDurationDebug != 0) {
                        content.text = formatDuration(LoginRepository.voipDurationDebug * 1000L)
                    }
                }
            }
            "busy" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_video_call_failed_red)
                title.text = getStringOrEmpty(StringResourceIds.BUSY_LINE)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
            "reject" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_video_call_failed_red)
                val title_text = if (isFit) {
                    StringResourceIds.DECLINED_CALL
                } else {
                    StringResourceIds.VIDEO_CALL
                }
                title.text = getStringOrEmpty(title_text)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
            "cancel" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_video_call_failed_red)
                val title_text = if (isFit) {
                    StringResourceIds.MISSED_CALL
                } else {
                    StringResourceIds.VIDEO_CALL
                }
                title.text = getStringOrEmpty(title_text)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
        }
    } else {
        // Voice branch: same action table as video, with voice icons and the VOICE_CALL_UPPERCASE
        // title.
        when (desocRtcJsonData?.action) {
            "close" -> {
                val iconResId =
                    if (isFit) DrawableIds.ic_voip_call_in
                    else DrawableIds.ic_voip_call_out
                icon.loadResourceImage(iconResId)
                title.text = getStringOrEmpty(StringResourceIds.VOICE_CALL_UPPERCASE)
                content.text = formatDuration(desocRtcJsonData?.time)
                ExtensionRunner.requireNonNullCallback {
                    if (LoginRepository.voipDurationDebug != 0) {
                        content.text = formatDuration(LoginRepository.voipDurationDebug * 1000L)
                    }
                }
            }
            "busy" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_call_failed_red)
                title.text = getStringOrEmpty(StringResourceIds.BUSY_LINE)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
            "reject" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_call_failed_red)
                val title_text = if (isFit) {
                    StringResourceIds.DECLINED_CALL
                } else {
                    StringResourceIds.VOICE_CALL_UPPERCASE
                }
                title.text = getStringOrEmpty(title_text)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
            "cancel" -> {
                icon.loadResourceImage(DrawableIds.ic_voip_call_failed_red)
                val title_text = if (isFit) {
                    StringResourceIds.MISSED_CALL
                } else {
                    StringResourceIds.VOICE_CALL_UPPERCASE
                }
                title.text = getStringOrEmpty(title_text)
                val tapToCall = if (isFit) {
                    StringResourceIds.TAP_TO_CALL_BACK
                } else {
                    StringResourceIds.TAP_TO_CALL_AGAIN
                }
                content.text = getStringOrEmpty(tapToCall)
            }
        }
    }
}

/**
 * 二维码识别：同时识别放大图和副本，优先返回放大图的结果
 */
suspend fun LifecycleOwner.detectQr(bitmap: Bitmap): String? = suspendCancellableCoroutine { cont ->
    var resultBig: String? = null
    var resultSmall: String? = null
    val time = System.currentTimeMillis()
    // Scaling and copying happen on the caller's thread before the coroutine starts. small is a
    // mutable copy of the scaled bitmap in the original's config, so both have the same size; a
    // null config leaves small null.
    val big = BitmapCompressor.scaleForQr(bitmap)
    val small = bitmap.config?.let { big.copy(it, true) }
    Logger.debug("qr code generate big&small time[${System.currentTimeMillis() - time}ms]")

    // The continuation is resumed from this coroutine, so detectQr suspends until both decodes
    // finish or an error occurs.
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            cont.resume(null)
            return@launch
        }
        try {
            // Both async children inherit Dispatchers.IO and run at once; each writes its own
            // result variable.
            val deferredBigger = async { resultBig = BitmapCompressor.decodeQrCode(big) }
            val deferredSmaller = async { resultSmall = BitmapCompressor.decodeQrCode(small) }
            deferredBigger.await()
            deferredSmaller.await()

            // A non-empty result from the scaled bitmap wins; otherwise the copy's result,
            // possibly null, is returned.
            cont.resume(if (!resultBig.isNullOrEmpty()) resultBig else resultSmall)
            cont.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message?:"")
            // isActive keeps an exception from resuming a continuation that has already been
            // resumed.
            if (cont.isActive) cont.resume(null)
        }
    }
}

/**
 * 个人二维码生成和分享
 */
suspend fun getSelfSharingBitmap(): String {
    // Returns an empty path when the process is marked killed or any step throws.
    val result = withContext<String?>(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }
        try {
            var path = ""
            // The avatar bytes are rendered with 8dp rounded corners through a blocking Glide get,
            // which is allowed here because this block runs on IO.
            val avatar = loadAvatarBytes(AppConstants.selfId)
            val avatarContact = ConnectionRepository.fetchContactInfoAwait(AppConstants.selfId)

            val bitmap = Glide.with(WmApp.appContext)
                .asBitmap()
                .load(avatar)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(8))))
                .submit()
                .get()

            val user = SettingRepository.getCurrentUserEntityInDb()
            // ttlQrCode is passed to fetchSelfLink; 604800 is used when there is no user row or
            // the field is null.
            var link = ProfileRepository.fetchSelfLink(user?.ttlQrCode ?: 604800)
            // The fetched link and the name are URL-encoded into their parameters. The id is
            // appended without encoding.
            link = "${getShareBaseUrl()}?g=${
                link.urlEncode()
            }&name=${
                LoginRepository.getUserName(LoginRepository.getActiveUserIndex()).toString().urlEncode()
            }&id=${
                LoginRepository.uid
            }"

            // A profile missing its local location name gets one resolved from the location id
            // before drawing.
            val data = ProfileRepository.fetchProfile(AppConstants.selfId)
            if (data != null && data.locationLocal.isNullOrEmpty()) {
                data.locationLocal = ProfileRepository.getLocationById(data.location)
            }

            var shareBitmap: Bitmap? = null
            // The share bitmap is composed on Main, and the result is carried out through
            // shareBitmap.
            withContext(Dispatchers.Main) {
                shareBitmap = createSelfShareBitmap(data, avatarContact, bitmap, user, link)
            }

            shareBitmap?.let {
                // A failed save gives an empty path, the same as the error result.
                path = FileCacheManager.saveBitmapToCache(it) ?: ""
            }
            path
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message?:"")
            null
        }
    }
    return result ?: ""
}

/**
 * 社区二维码生成和分享
 */
suspend fun getCommunitySharingBitmap(
        communityId: Int
): String {
    // Builds a community QR share image and returns its cache path, or an empty string on failure
    // or when there is no invite key.
    val result = withContext<String?>(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }
        try {
            var path = ""
            val avatar = loadAvatarBytes(communityId)
            val localContact = ConnectionRepository.fetchContactInfo(communityId)
            val avatarContact = ConnectionRepository.fetchContactInfoProfile(localContact)

            val bitmap = Glide.with(WmApp.appContext)
                    .asBitmap()
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(8))))
                    .submit()
                    .get()

            // The invite key check comes after the avatar load, so an empty key still costs the
            // avatar fetch before returning empty.
            val contextBind = getCommunityInviteKey(communityId)
            if (contextBind.isEmpty()) {
                return@withContext ""
            }
            // Unlike the self link, the invite key is put into g without URL encoding.
            val link = "${getShareBaseUrl()}?g=${
                contextBind
            }"

            var shareBitmap: Bitmap? = null
            withContext(Dispatchers.Main) {
                shareBitmap = createCommunityShareBitmap(avatarContact, avatar, bitmap, link)
            }

            shareBitmap?.let {
                path = FileCacheManager.saveBitmapToCache(it) ?: ""
            }
            path
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message?:"")
            null
        }
    }
    return result ?: ""
}

/**
 * 频道分享
 */
fun setSpaceLinkAvatar(
        component: ChatActivity,
        iconView: ImageView,
        titleTipView: TextView,
        contact: Message,
        isFit: Boolean = false,
) {

    // A longLink already stored on the message skips all parsing.
    var longLink = contact.content?.dataHyperLink?.longLink
    if (longLink.isNullOrEmpty()) {
        try {
            var link = contact.content?.dataHyperLink?.link

            // The raw link is URL-decoded before its query keys are read.
            link = link.urlDecodeRepeatedly()
            val uri =  Uri.parse(link)
            val keys = uri.queryParameterNames
            // Query keys are checked in order g, name, space_name; only g sets longLink, and only
            // a non-empty space_name updates the title.
            if (keys.contains("g")) {
                longLink = getQueryParamFromLink(link, "g")
            } else if (keys.contains("name")) {
                val name = Uri.parse(link).getQueryParameter("name")
            } else if (keys.contains("space_name")) {
                val name = Uri.parse(link).getQueryParameter("space_name")?:""
                if (name.isNotEmpty()) {
                    titleTipView.text = name
                }
            }
        } catch (e: Throwable) {
            // malformed links are ignored
        }
    }

    // A valid link is written back to the message, so later bindings use it directly.
    if (longLink.isValidQrLink()) {
        contact.content?.dataHyperLink?.longLink = longLink ?: ""

        loadContactLinkAvatar(iconView, longLink, if (isFit) 0 else dpToPx(8))
    } else {
        iconView.loadResourceImage(DrawableIds.ic_item_space_default)
        // Otherwise the default icon is shown at once and the link is resolved in a
        // Main-dispatched coroutine of the activity, so the views can be updated directly
        // afterwards.
        component.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val contextBind = resolveInviteLink(contact.content?.dataHyperLink?.link)
                // A null resolution stores an empty longLink, which makes the next binding parse
                // and resolve the link again.
                contact.content?.dataHyperLink?.longLink = contextBind?.longLink ?: ""

                // Update display name when space name is not directly available
                if (!contextBind?.name.isNullOrEmpty()) {
                    titleTipView.text = contextBind?.name
                    contact.content?.dataHyperLink?.textData?.name = contextBind?.name
                }

                loadContactLinkAvatar(
                    iconView,
                    contextBind?.longLink,
                    if (isFit) 0 else dpToPx(8)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }
}

/**
 * 检查是否为默认生成的图片
 */
fun ByteArray.isDefaultGeneratedImage(): Boolean {
    // The size test comes first, so arrays of 1000 bytes or more never reach the native check.
    return size < 1000 && NativeClassHolder.instance.osnMediaIsDefaultGenerated(this)
}

/**
 * 检查消息是否为GIF动画内容
 * @return 如果是GIF动画返回true，否则返回false
 */
fun Message.isAnimatedMessage(): Boolean {
    // content must be non-null; a message without content throws here.
    val imageData = content!!.dataPhoto
    if (imageData?.metadata?.animated == true) return true

    // When a feed-post image exists, its raw isGif flag alone decides; for example, a feed image
    // with no raw entry returns false without checking any file.
    val feedPostDataRaw = content?.dataComplexRaw?.dataFeedPost?.image
    if (feedPostDataRaw != null) {
        return content?.dataComplexRaw?.dataFeedPost?.image?.raw?.isGif == true
    }

    // The file path checked depends on whether the message has multi-file data.
    return if (content?.dataFileMlt != null) {
        isGifFile(mltFilePath)
    } else {
        isGifFile(hvsFilePath)
    }
}

/**
 * 检查文件是否为GIF格式
 * @param filePath 文件路径
 * @return 如果是GIF格式返回true，否则返回false
 */
fun isGifFile(filePath: String): Boolean {
    // The cached copy is checked by file type first, and the native media info is only consulted
    // when that check does not report a GIF.
    val filePathCache = FileCacheManager.getCachedFilePath(filePath)
    if (FeedFileTypeUtils.isGif(filePathCache)) return true

    if (filePath.isEmpty()) return false
    // The native call returns an array whose first element must be a byte array of JSON describing
    // the media.
    val osnMediaInfo = NativeClassHolder.instance.osnMediaInfo(filePath.stringToUtf8Bytes()) ?: return false
    val rawMediaInfo = osnMediaInfo[0] as ByteArray
    // Descriptors of two bytes or fewer are treated as not GIF.
    if (!rawMediaInfo.hasMoreThanTwoBytes()) return false
    val mediaDesoData =
        SettingRepository.moshi.adapter(ContentFileDesoDescData::class.java)
            .fromJson(rawMediaInfo.toUtf8String())
    val mediaFormat = mediaDesoData?.format
    if (mediaFormat.isNullOrEmpty()) return false
    // The format is matched case-insensitively on its ending, so GIF and image/gif both count.
    return mediaFormat.lowercase(Locale.ROOT).endsWith("gif")
}

/**
 * 检查消息是否为极端宽高比（任何方向超过3:1）
 * @return 如果宽高比为极端比例返回true，否则返回false
 */
fun Message?.isExtremeAspectMessage(): Boolean {
    // A null message is never extreme.
    if (this == null) return false
    val width = getImageWidth()
    val height = getImageHeight()

    if (width == height) return false  // 正方形，非极端宽高比

    return isExtremeAspectRatio(width, height)
}

/**
 * 检查是否是极端宽高比（宽图或高图）
 * @param width 图片宽度
 * @param height 图片高度
 * @return 是否为极端宽高比（比例≥3:1或≤1:3）
 */
fun isExtremeAspectRatio(width: Int?, height: Int?): Boolean {
    // For example, 900x300 is extreme because 900 >= 3*300, while 1000x400 is not, since neither
    // side reaches three times the other.
    if (width == null || height == null) return false

    if (width == height) return false  // 正方形，非极端宽高比

    return isWideImage(width, height) || isTallImage(width, height)
}

/**
 * 检查宽度是否至少为高度的三倍
 * @param width 图片宽度
 * @param height 图片高度
 */
fun isTallImage(width: Int?, height: Int?): Boolean {
    // Returns true when width is at least three times height, e.g. 600x200.
    if (width == null || height == null) return false

    if (width == height) return false

    return width >= height * 3
}

/**
 * 检查消息图片的高度是否至少为宽度的三倍
 */
fun Message?.isWideMessage(): Boolean {
    // Uses isWideImage, so this is true when the image height is at least three times its width.
    if (this == null) return false
    val width = getImageWidth()
    val height = getImageHeight()

    if (width == height) return false

    return isWideImage(width, height)
}

/**
 * 检查高度是否至少为宽度的三倍
 * @param width 图片宽度
 * @param height 图片高度
 */
fun isWideImage(width: Int?, height: Int?): Boolean {
    if (width == null || height == null) return false

    if (width == height) return false

    // For example, 200x600 gives true and 200x599 gives false.
    return height >= width * 3
}

/**
 * Shows a loading state, fetches the community invite key and the QR image path on IO, and then
 * opens the share sheet or shows an error toast. The loading state is hidden on every path.
 */
fun performSpaceQrShare(activity: BaseActivity, spaceId: Int) {
    activity.apply {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                showLoading()
                var shareLink = ""
                var qrPath = ""
                // getCommunitySharingBitmap looks up the invite key again by itself, so both
                // values come from separate fetches.
                withContext(Dispatchers.IO) {
                    shareLink = getCommunityInviteKey(spaceId)
                    qrPath = getCommunitySharingBitmap(spaceId)
                }
                hideLoading()
                // An empty share link shows the error even if a QR image was saved.
                if (shareLink.isEmpty()) {
                    showErrorToast()
                    return@launch
                }
                if (qrPath.isNotEmpty() && qrPath.isNotEmpty()) {
                    SpaceShareQrBottomDialog.show(activity.supportFragmentManager, qrPath, shareLink)
                } else {
                    showErrorToast()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
                // An exception still hides the loading state before showing the error toast.
                hideLoading()
                showErrorToast()
            }
        }
    }
}

/**
 * Alias that forwards unchanged to setVoipCallMessageIcon.
 */
fun bindVoipMessage(msg: Message, icon: ImageView, title: TextView, content: TextView, isFit: Boolean) =
    setVoipCallMessageIcon(msg, icon, title, content, isFit)

/**
 * Alias of isDefaultGeneratedImage, with the same 1000-byte limit.
 */
fun ByteArray.isDefaultIcon(): Boolean = isDefaultGeneratedImage()

/**
 * Same result as isExtremeAspectMessage, including false for a null message or a square image.
 */
fun Message?.isLongImage(): Boolean = isExtremeAspectMessage()

/**
 * The receiver is taken as the width; null on either side gives false.
 */
fun Int?.isLongImage(height: Int?): Boolean = isExtremeAspectRatio(this, height)
