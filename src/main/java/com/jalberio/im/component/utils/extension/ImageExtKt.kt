/*
 * Wraps Glide so that avatars, message images, local files and drawable resources can be loaded
 * into an ImageView, and provides QR-code styles, bitmap-to-bytes helpers and wallpaper saving.
 * Almost every loader first checks the view's context with isContextAlive, then builds a single
 * Glide request and hands it to the view. Contact avatars use a ContactIdAvatar model, keyed by a
 * signature built from peer id, user index or create time. Greeting and link avatars use greeting
 * or link models instead. Most of the later functions are thin aliases that forward to these core
 * loaders. The lazy QR styles and the px value in cornerRadius are computed once and then shared.
 */
@file:JvmName("ImageExtKt")

package com.jalberio.im.component.utils.extension

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalberio.im.component.album.engine.key.ChatAvatarSignature
import com.jalberio.im.component.album.engine.key.ChatSpaceAvatarSignature
import com.jalberio.im.component.album.engine.key.ContactIdAvatarSignature
import com.jalberio.im.component.album.engine.key.ListAvatarSignature
import com.jalberio.im.component.album.engine.key.UserIndexAvatarSignature
import com.jalberio.im.component.album.engine.model.ContactGreetingAvatar
import com.jalberio.im.component.album.engine.model.ContactIdAvatar
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.album.engine.model.UserIndexAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import imaging.BitmapCompressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import qroptions.QrOptions
import qroptions.createQrOptions
import qrshapes.BallShape
import qrshapes.FrameShape
import qrshapes.LogoPadding
import qrshapes.LogoShape
import qrshapes.PixelShape
import qrshapes.QrColor
import app.res2.ColorIds
import app.res2.DrawableIds
import Peers.AppConstants
import Peers.DataKeys

/** 获取二维码样式 */
fun getQrStyle(blackAndWhite: Boolean = false): QrOptions {
    // There are four fixed styles: blackAndWhite false picks a style with a logo, and true picks
    // one without. Under the dark theme the white-drawn variant of either is chosen. For example,
    // the dark theme with the default argument returns whiteLogoQrStyle.
    return if (!blackAndWhite) {
        if (ThemeUtils.isDarkTheme()) whiteLogoQrStyle else blueLogoQrStyle
    } else {
        if (ThemeUtils.isDarkTheme()) whiteQrStyle else blackQrStyle
    }
}

/** blue logo qr style */
val blueLogoQrStyle: QrOptions by lazy {
    // Built on first read and then kept for the life of the process, so the logo drawable and the
    // colour from getColorRes are resolved only once, at that moment. All four styles share the
    // same padding, error-correction level and shapes; they differ only in logo and dark colour.
    createQrOptions {
        padding = 0f
        fourthEyeEnabled = false
        errorCorrectionLevel = QrErrorCorrectionLevel.Medium
        logo {
            drawable = getDrawableOrNull(DrawableIds.ic_logo_circle_border)
            size = 0.25f
            padding = LogoPadding.Fixed(0f)
            shape = LogoShape.Circle
        }
        colors {
            dark = QrColor.Solid(getColorRes(ColorIds.blue_1f2021))
        }
        shapes {
            darkPixel = PixelShape.Rounded(0.25f)
            frame = FrameShape.Rounded(0.45f)
            ball = BallShape.Rounded(0.25f)
        }
    }
}

/** white logo qr style */
val whiteLogoQrStyle: QrOptions by lazy {
    // Identical to blueLogoQrStyle except that the dark colour comes from ColorIds.white_eeeeee.
    createQrOptions {
        padding = 0f
        fourthEyeEnabled = false
        errorCorrectionLevel = QrErrorCorrectionLevel.Medium
        logo {
            drawable = getDrawableOrNull(DrawableIds.ic_logo_circle_border)
            size = 0.25f
            padding = LogoPadding.Fixed(0f)
            shape = LogoShape.Circle
        }
        colors {
            dark = QrColor.Solid(getColorRes(ColorIds.white_eeeeee))
        }
        shapes {
            darkPixel = PixelShape.Rounded(0.25f)
            frame = FrameShape.Rounded(0.45f)
            ball = BallShape.Rounded(0.25f)
        }
    }
}

/** black qr style */
val blackQrStyle: QrOptions by lazy {
    // Has no logo block, so the code is drawn without a logo. Its modules are plain black rather
    // than a theme colour.
    createQrOptions {
        padding = 0f
        fourthEyeEnabled = false
        errorCorrectionLevel = QrErrorCorrectionLevel.Medium
        colors {
            dark = QrColor.Solid(Color.BLACK)
        }
        shapes {
            darkPixel = PixelShape.Rounded(0.25f)
            frame = FrameShape.Rounded(0.45f)
            ball = BallShape.Rounded(0.25f)
        }
    }
}

/** white qr style */
val whiteQrStyle: QrOptions by lazy {
    createQrOptions {
        padding = 0f
        fourthEyeEnabled = false
        errorCorrectionLevel = QrErrorCorrectionLevel.Medium
        colors {
            dark = QrColor.Solid(Color.WHITE)
        }
        shapes {
            darkPixel = PixelShape.Rounded(0.25f)
            frame = FrameShape.Rounded(0.45f)
            ball = BallShape.Rounded(0.25f)
        }
    }
}

/** 消息UI图片圆角px */
val cornerRadius = 10.dpToPx()

/** 截取 data URI 中 ";base64," 之后的数据，没有则返回空字符串 */
fun String.base64Payload(): String {
    // For example, "data:image/png;base64,QUJD" gives "QUJD", and a string without the marker
    // gives "". Matching ignores case. If the marker appears twice, only the part between the
    // first and second occurrence is returned.
    if (!contains(";base64,", ignoreCase = true)) return ""
    return split(";base64,", ignoreCase = true).getOrNull(1) ?: ""
}

/** Context 为 Activity 时，未销毁且未结束才视为可用 */
fun Context.isContextAlive(): Boolean {
    // Any context that is not an Activity, such as the application context, always counts as
    // alive. Glide.with on a destroyed Activity throws, which is why the loaders below call this
    // before starting a request.
    if (this is Activity) {
        if (isDestroyed || isFinishing) return false
    }
    return true
}

/** 使用Glide加载头像数据 */
fun loadGreetingAvatar(imageView: ImageView, greeting: String?, cornerRadius: Int = 0, crossFade: Boolean = false) {
    if (!imageView.context.isContextAlive()) return

    // Center crop is the default. A positive radius replaces the whole options object with a
    // rounded-corner transform only, so center crop is no longer applied. Several loaders below
    // repeat this same pattern.
    var options = RequestOptions.centerCropTransform()
    if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
    }
    // A null greeting becomes an empty-string model. The same theme colour value is used for both
    // the placeholder and the error image, and the new image cross-fades in.
    Glide.with(imageView.context)
        .load(ContactGreetingAvatar(greeting.orEmpty()))
        .placeholder(ThemeUtils.resolveThemeColor(ColorIds.primary_content_bg_color))
        .apply(options)
        .skipMemoryCache(crossFade)
        .error(ThemeUtils.resolveThemeColor(ColorIds.primary_content_bg_color))
        .transition(DrawableTransitionOptions.withCrossFade())
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

/** 使用Glide加载头像数据 */
fun loadContactAvatar(imageView: ImageView, peerId: Int?, cornerRadius: Int = 0) {
    if (!imageView.context.isContextAlive()) return

    var options = RequestOptions.centerCropTransform()
    if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
    }
    // This 70 dp size becomes the override after dpToPx. AT_MOST downsampling then decodes the
    // source no larger than that box.
    val outputSize = 70
    BitmapCompressor.toBitmap(getDrawableOrNull(ColorIds.white))
    // The bitmap goes to a CustomTarget rather than straight into the view, and onResourceReady
    // sets it on the view. The view's current drawable serves as both placeholder and error image,
    // so a failed load leaves the old picture in place. The signature is keyed by peerId, with
    // null mapped to -1, which keeps each contact's cache entries apart.
    Glide.with(imageView.context)
        .asBitmap()
        .load(ContactIdAvatar(peerId ?: -1))
        .placeholder(imageView.drawable)
        .apply(options)
        .override(outputSize.dpToPx(), outputSize.dpToPx())
        .downsample(DownsampleStrategy.AT_MOST)
        .error(imageView.drawable)
        .signature(ContactIdAvatarSignature(peerId ?: -1))
        .dontAnimate()
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageBitmap(resource)
            }

            // When the request is cleared the placeholder replaces the bitmap, so the view no
            // longer draws it.
            override fun onLoadCleared(placeholder: Drawable?) {
                imageView.setImageDrawable(placeholder)
            }
        })
}

/** 使用Glide加载头像数据 */
fun loadContactAvatarCircle(imageView: ImageView, peerId: Int?) {
    if (!imageView.context.isContextAlive()) return
    // The memory cache is skipped, so every call fetches again from the disk cache or the model's
    // loader. As in the other contact loaders, a null peerId becomes -1.
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId ?: -1, true))
        .skipMemoryCache(true)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

/** 使用Glide加载头像数据 */
fun loadUserIndexAvatar(imageView: ImageView, userIndex: Int?) {
    if (!imageView.context.isContextAlive()) return

    val options = RequestOptions.centerCropTransform()
    // Keeps the current drawable as placeholder and error image. The signature is keyed by
    // userIndex, with null mapped to -1.
    Glide.with(imageView.context)
        .load(UserIndexAvatar(userIndex ?: -1))
        .placeholder(imageView.drawable)
        .apply(options)
        .error(imageView.drawable)
        .signature(UserIndexAvatarSignature(userIndex ?: -1))
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

/** 根据联系人的 uid 加载头像 */
fun loadContactAvatarByUid(imageView: ImageView, uid: String, cornerRadius: Int = 0) {
    if (!imageView.context.isContextAlive()) return

    // The avatar is chosen as follows. If a contact exists, is a relation by RelationUtils and has
    // a peerId of 0 or more, the id avatar is used. If the contact exists but fails that test, its
    // greeting is used, falling back to the profile greeting. If there is no contact at all, the
    // profile greeting is used. cornerRadius only reaches the id-avatar branch.
    val contact = ConnectionRepository.fetchContactInfoAwaitCacheFirst(uid)
    if (contact == null) {
        val profile = ProfileRepository.getGreetingByUid(uid)
        val greeting = profile?.greeting
        Logger.debug("test greeting:${greeting}")
        loadGreetingAvatar(imageView, greeting)
    } else {
        val isContact = RelationUtils.isContact(contact.relationship)
        val peerId = contact.peerId
        // A null peerId counts as 0 here and passes the test, so loadContactAvatar receives null
        // and loads ContactIdAvatar(-1).
        if (isContact && (peerId ?: 0) >= 0) {
            loadContactAvatar(imageView, contact.peerId, cornerRadius)
        } else {
            // ifEmpty runs the profile lookup only for an empty string. The lookup can still yield
            // null, which loadGreetingAvatar turns into "".
            val greeting = contact.greeting.ifEmpty {
                val profile = ProfileRepository.getGreetingByUid(uid)
                profile?.greeting
            }
            loadGreetingAvatar(imageView, greeting)
        }
    }
}

/** 使用Glide加载聊天空间头像 */
fun loadChatSpaceAvatar(imageView: ImageView, peerId: Int, greeting: String?, createTime: Long) {
    val outputSize: Int = 70
    if (!imageView.context.isContextAlive()) return
    // Disk caching is off, so reuse depends on the memory cache. Its key includes peerId, greeting
    // and createTime through the signature, so changing createTime forces a fresh load even for
    // the same greeting.
    Glide.with(imageView.context)
        .load(ContactGreetingAvatar(greeting.orEmpty()))
        .circleCrop()
        .signature(ChatSpaceAvatarSignature(peerId, greeting.orEmpty(), createTime))
        .override(outputSize.dpToPx(), outputSize.dpToPx())
        .downsample(DownsampleStrategy.AT_MOST)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(imageView)
}

/**
 * 使用Glide加载聊天头像
 * @param  peerId 与 userIndex、createTime 一并组成缓存签名
 * @param  createTime 参与缓存签名
 */
fun loadChatAvatar(imageView: ImageView, userIndex: Int, peerId: Int, createTime: Long) {
    val outputSize = 70
    if (!imageView.context.isContextAlive()) return
    // userIndex appears only in the signature, not in the model. The result is not circle-cropped,
    // unlike loadChatSpaceAvatar.
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId))
        .override(outputSize.dpToPx(), outputSize.dpToPx())
        .downsample(DownsampleStrategy.AT_MOST)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .signature(ChatAvatarSignature(userIndex, peerId, createTime))
        .dontAnimate()
        .into(imageView)
}

/**
 * 使用Glide加载头像数据
 * @param greeting 联系人名称
 * @param cornerRadius 圆角数值
 */
fun loadGreetingAvatarCircle(imageView: ImageView, greeting: String?, cornerRadius: Int = 0) {
    // 加载尺寸的最小值(dp)
    val cornerRadiusIfZero = 30
    if (!imageView.context.isContextAlive()) return
    var options = RequestOptions.centerCropTransform()
    // A positive radius gives a rounded-corner transform and the item default placeholder. A
    // radius of zero or less keeps center crop and uses the round space placeholder.
    val placeHolder = if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
        DrawableIds.ic_item_space_default
    } else {
        DrawableIds.ic_space_avatar_circle
    }
    // The requested size is the larger of the view's current size and 30 dp in px. So a view that
    // is not laid out yet, with width 0, still asks for 30 dp rather than 0.
    Glide.with(imageView.context)
        .load(ContactGreetingAvatar(greeting.orEmpty(), true))
        .placeholder(ThemeUtils.getThemeDrawable(placeHolder))
        .error(ThemeUtils.getThemeDrawable(placeHolder))
        .override(
            maxOf(imageView.width, cornerRadiusIfZero.dpToPx()),
            maxOf(imageView.height, cornerRadiusIfZero.dpToPx())
        )
        .apply(options)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

/**
 * 使用Glide加载头像数据
 * @param peerId 联系人 id
 * @param cornerRadius 圆角数值
 */
fun loadContactAvatarPlaceholder(imageView: ImageView, peerId: Int?, cornerRadius: Int = 0) {
    if (!imageView.context.isContextAlive()) return
    var options = RequestOptions.centerCropTransform()
    val placeHolder = if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
        DrawableIds.ic_item_space_default
    } else {
        DrawableIds.ic_space_avatar_circle
    }
    // Uses the same placeholder choice as loadGreetingAvatarCircle, but with an id model and no
    // size override.
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId ?: -1, true))
        .placeholder(ThemeUtils.getThemeDrawable(placeHolder))
        .error(ThemeUtils.getThemeDrawable(placeHolder))
        .apply(options)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

/**
 * 使用Glide加载头像数据
 * @param link 联系人链接
 * @param cornerRadius 圆角数值
 */
fun loadContactLinkAvatar(imageView: ImageView, link: String?, cornerRadius: Int = 0) {
    // 加载尺寸的最小值(dp)
    val cornerRadiusIfZero = 30
    if (!imageView.context.isContextAlive()) return
    var options = RequestOptions.centerCropTransform()
    val placeHolder = if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
        DrawableIds.ic_item_space_default
    } else {
        DrawableIds.ic_space_avatar_circle
    }
    // Works the same as loadGreetingAvatarCircle, including the 30 dp minimum size, but the model
    // is built from the link instead of the greeting.
    Glide.with(imageView.context)
        .load(ContactLinkAvatar(link.orEmpty(), true))
        .placeholder(ThemeUtils.getThemeDrawable(placeHolder))
        .error(ThemeUtils.getThemeDrawable(placeHolder))
        .override(
            maxOf(imageView.width, cornerRadiusIfZero.dpToPx()),
            maxOf(imageView.height, cornerRadiusIfZero.dpToPx())
        )
        .apply(options)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(imageView)
}

fun loadFileImage(imageView: ImageView, file: File, maxSize: Size?) {
    // The log line is written before the liveness check, so it appears even when the load is
    // skipped.
    Logger.debug("image load file [${file.absolutePath}]")
    if (!imageView.context.isContextAlive()) return
    // A file that is missing or empty starts no request and leaves the view's current drawable
    // untouched.
    if (file.isNonEmptyFile()) {
        // When maxSize is null the override becomes (-1, -1). Glide does not accept these as valid
        // dimensions, so it measures the target view instead.
        Glide.with(imageView.context)
            .load(file)
            .placeholder(imageView.drawable)
            .override(maxSize?.width ?: -1, maxSize?.height ?: -1)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(imageView)
    }
}

fun loadPathImage(imageView: ImageView, absolutePath: String, maxSize: Size?) {
    // Only wraps the path in a File. The existence and size check happens in loadFileImage.
    loadFileImage(imageView, File(absolutePath), maxSize)
}

/** 使用Glide加载头像数据 */
fun loadContactAvatarFade(imageView: ImageView, peerId: Int?, cornerRadius: Int = 0) {
    if (!imageView.context.isContextAlive()) return
    // RESOURCE disk caching stores the transformed result rather than the source data. Unlike
    // loadContactAvatar, this loads straight into the view.
    var options = RequestOptions.centerCropTransform()
    if (cornerRadius > 0) {
        options = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
    }
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId ?: -1))
        .placeholder(imageView.drawable)
        .apply(options)
        .error(imageView.drawable)
        .signature(ContactIdAvatarSignature(peerId ?: -1))
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(imageView)
}

/**
 * 使用Glide加载图像资源
 */
fun loadResourceImage(imageView: ImageView, resId: Int) {
    if (!imageView.context.isContextAlive()) return
    // The model is a Drawable that is resolved from the theme right here, on the calling thread,
    // before Glide runs.
    Glide.with(imageView.context)
        .load(ThemeUtils.getThemeDrawable(resId))
        .placeholder(imageView.drawable)
        .dontAnimate()
        .into(imageView)
}

/**
 * This extension and the two-argument function would both compile to a static (ImageView, int)
 * method in ImageExtKt. The JvmName gives the extension its own Java name so the two don't clash.
 */
@JvmName("loadResourceImageInto")
fun ImageView.loadResourceImage(resId: Int) = loadResourceImage(this, resId)

/** 使用Glide加载 Beepay category 图标 */
fun loadBeepayIcon(imageView: ImageView, category: BeepayCategory) {
    if (!imageView.context.isContextAlive()) return
    // Each of the four categories maps to one drawable. loadResourceImage checks liveness again
    // before loading.
    when (category) {
        BeepayCategory.BTC -> loadResourceImage(imageView, DrawableIds.ic_beepay_btc)
        BeepayCategory.ETH -> loadResourceImage(imageView, DrawableIds.ic_beepay_eth)
        BeepayCategory.USDT -> loadResourceImage(imageView, DrawableIds.ic_beepay_usdt)
        BeepayCategory.USDC -> loadResourceImage(imageView, DrawableIds.ic_beepay_usdc)
    }
}

/** 使用Glide加载消息文件图像 */
fun loadMessageImage(imageView: ImageView, hash: String, placeholderDrawable: Drawable? = null, maxSize: Size? = null) {
    if (!imageView.context.isContextAlive()) return
    // ALL disk caching keeps both the source data and the decoded result. A caller's
    // placeholderDrawable takes precedence over the view's current drawable. A null maxSize lets
    // the view's own size decide.
    Glide.with(imageView.context)
        .load(MessageImage(hash))
        .placeholder(placeholderDrawable ?: imageView.drawable)
        .override(maxSize?.width ?: -1, maxSize?.height ?: -1)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView)
}

/** 使用Glide加载消息文件图像 */
fun loadMessageImageTransformed(imageView: ImageView, hash: String, cornerRadiusDp: Int) {
    if (!imageView.context.isContextAlive()) return
    // cornerRadiusDp is converted to px here. The cornerRadius parameters of the other loaders are
    // passed to RoundedCorners unchanged.
    Glide.with(imageView.context)
        .load(MessageImage(hash))
        .placeholder(imageView.drawable)
        .transform(RoundedCorners(cornerRadiusDp.dpToPx()))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(imageView)
}

/** 使用Glide加载列表头像 */
fun loadListAvatar(imageView: ImageView, createTime: Long, peerId: Int?) {
    val outputSize = 70
    if (!imageView.context.isContextAlive()) return
    // Circle-cropped and not cached on disk. The signature combines peerId and createTime, and the
    // placeholder is the transparent colour resource, so the previous picture is cleared while
    // loading.
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId ?: -1))
        .circleCrop()
        .override(outputSize.dpToPx(), outputSize.dpToPx())
        .placeholder(ColorIds.transparent)
        .downsample(DownsampleStrategy.AT_MOST)
        .signature(ListAvatarSignature(peerId ?: -1, createTime))
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(imageView)
}

/**
 * 使用Glide加载列表头像(圆角)
 */
fun loadListAvatarCropped(
    imageView: ImageView, createTime: Long, peerId: Int?
) {
    val outputSize = 70
    if (!imageView.context.isContextAlive()) return
    // Same as loadListAvatar, except the circle crop is replaced by rounded corners using the
    // file-level cornerRadius, which is 10 dp in px.
    Glide.with(imageView.context)
        .load(ContactIdAvatar(peerId ?: -1))
        .apply(RequestOptions.bitmapTransform(RoundedCorners(cornerRadius)))
        .placeholder(ColorIds.transparent)
        .override(outputSize.dpToPx(), outputSize.dpToPx())
        .downsample(DownsampleStrategy.AT_MOST)
        .signature(ListAvatarSignature(peerId ?: -1, createTime))
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(imageView)
}

/**
 * 保存联系人聊天背景，路径无效时清除背景
 */
fun storeWallpaper(path: String?, peerId: Int) {
    // Runs on the application scope with the IO dispatcher, so it returns at once and outlives the
    // caller. Nothing reports when it finishes or whether it failed.
    WmApp.appScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }
        try {
            // A null, missing or empty path clears the wallpaper: an empty byte array is written
            // to the contact setting and an empty string to the KV entry.
            if (!path.isNonEmptyFilePath()) {
                SettingRepository.contactSetData(peerId, DataKeys.CONTACT_WALLPAPER, ByteArray(0))
                putKv("bg_${peerId}", "")
            } else {
                val original = BitmapFactory.decodeFile(path)
                // The source is decoded at full size and then scaled down by the factor that
                // BitmapCompressor.computeScale derives from the path.
                val thumbnail = BitmapCompressor.compress(original, BitmapCompressor.computeScale(path))
                val dataArray = thumbnail.compressToWebp()

                // KV 持久化保存背景图片
                val fileHash = dataArray.encodeBase64Text()
                val fileName = "bg_${fileHash}.webp"
                val wallpaperFile = FileCacheManager.getUserDataFile(peerId, fileName)
                // The file is written before the KV entry and the setting are made to point to it.
                // If the write throws, the catch below runs and neither store is updated.
                wallpaperFile.writeBytes(dataArray)
                putKv("bg_${peerId}", wallpaperFile.absolutePath)
                SettingRepository.contactSetData(peerId, DataKeys.CONTACT_WALLPAPER, dataArray)
            }
        } catch (e: Exception) {
            // Every exception is logged and swallowed, so callers cannot tell whether the save
            // succeeded.
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}

/** 将 Glide 加载的图片应用上白色背景色并返回其 byte 数据 */
suspend fun String.loadBitmapBytes(): ByteArray {
    // With no size given, Glide loads at the original size, using AT_LEAST downsampling. The
    // function is suspend but never switches dispatcher, so future.get() blocks whichever thread
    // the caller's coroutine is running on.
    val future = Glide.with(WmApp.appContext)
        .asBitmap()
        .downsample(DownsampleStrategy.AT_LEAST)
        .load(this)
        .submit()
    return try {
        // A copy is made first because withWhiteBackground recycles its receiver. Recycling the
        // copy leaves Glide's own bitmap intact for the clear in finally. ARGB_8888 is used when
        // the source has no config.
        val source = future.get()
        source.copy(source.config ?: Bitmap.Config.ARGB_8888, false).withWhiteBackground().compressToWebp()
    } finally {
        // The request is released in finally, even when get throws because the load failed.
        Glide.with(WmApp.appContext).clear(future)
    }
}

/** 将 Bitmap 绘制到白色背景上并返回新的 Bitmap，原 Bitmap 会被回收 */
fun Bitmap.withWhiteBackground(): Bitmap {
    val bitmap = this
    val width = bitmap.width
    val height = bitmap.height

    // When the config is null the receiver is returned unchanged and is not recycled, which is the
    // one case where it survives.
    val config = bitmap.config ?: return bitmap
    val newBitmap = Bitmap.createBitmap(width, height, config)
    // Fills the new bitmap with white and then draws the original at (0, 0), so transparent pixels
    // come out white. The size stays the same.
    newBitmap.eraseColor(Color.WHITE)

    val canvas = Canvas(newBitmap)
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    // After this line the receiver must not be used again by the caller.
    bitmap.recycle()
    return newBitmap
}

fun Bitmap.toPixelBytes(): ByteArray {
    // The buffer is sized to byteCount and receives raw pixels in the bitmap's own config, with no
    // width or height header. For example, a 100×100 ARGB_8888 bitmap yields 40000 bytes. A reader
    // therefore needs the dimensions and config separately.
    return ByteBuffer.allocate(byteCount).apply {
        copyPixelsToBuffer(this)
    }.array()
}

/** 将 Bitmap 以 WEBP 格式(质量 100)压缩为 byte 数据 */
fun Bitmap.compressToWebp(): ByteArray {
    val stream = ByteArrayOutputStream()
    // Uses quality 100. The boolean result of compress is not checked; the returned array is
    // whatever compress wrote to the stream.
    compress(Bitmap.CompressFormat.WEBP, 100, stream)
    return stream.toByteArray()
}

fun ImageView.loadImageRes(resId: Int) = loadResourceImage(this, resId)

/**
 * Gives a distinct Java name to this function, which would otherwise share the (ImageView, int)
 * signature with ImageView.loadImageRes.
 */
@JvmName("loadImageResOf")
fun loadImageRes(imageView: ImageView, resId: Int) = loadResourceImage(imageView, resId)

fun loadDrawableRes(imageView: ImageView, resId: Int) = loadResourceImage(imageView, resId)

/** Avatar by [greeting]; [isCircle] loads it as a community avatar with the space placeholder. */
@JvmOverloads
fun ImageView.loadAvatar(greeting: String?, cornerRadius: Int = 0, isCircle: Boolean = false) {
    // The circle path uses the space placeholders and the 30 dp minimum size. The plain path uses
    // the theme-colour placeholder and a cross-fade.
    if (isCircle) loadGreetingAvatarCircle(this, greeting, cornerRadius) else loadGreetingAvatar(this, greeting, cornerRadius)
}

/** Avatar of the contact [peerId]. */
fun ImageView.loadAvatar(peerId: Int?, cornerRadius: Int = 0) = loadContactAvatar(this, peerId, cornerRadius)

/** Avatar of the sender of a feed message. */
fun ImageView.loadAvatar(message: Message) = setFeedSenderAvatar(message)

/** The own avatar. */
fun loadAvatar(imageView: ImageView) = loadContactAvatar(imageView, AppConstants.selfPeerId)

/**
 * An alias for loading the avatar of AppConstants.selfPeerId.
 */
fun setSelfAvatar(imageView: ImageView) = loadAvatar(imageView)

/** Avatar of [peerId] while [context] is alive. */
fun loadAvatar(context: Context, imageView: ImageView, peerId: Int?) {
    // Checks the given context here, and loadContactAvatar then checks the view's own context as
    // well.
    if (context.isContextAlive()) loadContactAvatar(imageView, peerId)
}

/**
 * Avatar of [peerId] while the owner is not destroyed. [isCommunity] loads the community avatar
 * (its default icon gives way to the space placeholder), [circle] crops it round, [withThumb]
 * keeps the current picture until the new one fades in, and a feed post avatar gets rounded
 * corners.
 */
fun LifecycleOwner.loadAvatar(
    imageView: ImageView,
    peerId: Int?,
    circle: Boolean = false,
    withThumb: Boolean = false,
    isCommunity: Boolean = false,
    isFeedPost: Boolean = false,
    radius: Int = if (isFeedPost) cornerRadius else 0
) {
    // Only the DESTROYED state stops the load; every other state still loads. In the when below,
    // isCommunity wins over circle, and circle wins over withThumb. The circle branch ignores
    // radius, and an explicit radius overrides the feed-post default.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
    when {
        isCommunity -> loadContactAvatarPlaceholder(imageView, peerId, radius)
        circle -> loadContactAvatarCircle(imageView, peerId)
        withThumb -> loadContactAvatarFade(imageView, peerId, radius)
        else -> loadContactAvatar(imageView, peerId, radius)
    }
}

/**
 * Forwards isCircle as circle; every other option keeps its default.
 */
fun LifecycleOwner.loadUserAvatar(imageView: ImageView, peerId: Int?, isCircle: Boolean = false) =
    loadAvatar(imageView, peerId, circle = isCircle)

fun ImageView.loadUserAvatar(peerId: Int?) = loadAvatar(peerId)

fun ImageView.loadAvatarById(peerId: Int?) = loadAvatar(peerId)

/**
 * Without this JvmName, the function would clash on the JVM with ImageView.loadAvatarById(Int?),
 * since both take an ImageView and an Integer.
 */
@JvmName("loadAvatarByIdInto")
fun loadAvatarById(imageView: ImageView, peerId: Int?) = imageView.loadAvatar(peerId)

fun ImageView.loadAvatarByGreeting(greeting: String?) = loadAvatar(greeting)

/**
 * Resolves the same JVM signature clash with ImageView.loadAvatarByGreeting.
 */
@JvmName("loadAvatarByGreetingInto")
fun loadAvatarByGreeting(imageView: ImageView, greeting: String?) = imageView.loadAvatar(greeting)

/** Community avatar by its id. */
fun LifecycleOwner.loadCommunityAvatar(imageView: ImageView, communityId: Int?) =
    loadAvatar(imageView, communityId, isCommunity = true)

/** Community avatar by its greeting. */
fun LifecycleOwner.loadCommunityAvatar(imageView: ImageView, greeting: String?) =
    imageView.loadAvatar(greeting, isCircle = true)

/** Community avatar by its link. */
fun ImageView.loadCommunityAvatarByLink(link: String?, cornerRadius: Int = 0) =
    loadContactLinkAvatar(this, link, cornerRadius)

fun Bitmap.toWebpBytes(): ByteArray = compressToWebp()

/** The image file at [path], at most [size]; a null path leaves the view as it is. */
fun ImageView.loadImage(path: String?, size: Size?) {
    // A null path starts no request and leaves the view's drawable untouched.
    if (path != null) loadPathImage(this, path, size)
}

/** Avatar by [greeting]; [circle] loads it as a community avatar. */
fun ImageView.loadImage(greeting: String?, circle: Boolean = true) = loadAvatar(greeting, isCircle = circle)

fun ImageView.loadImage(resId: Int) = loadResourceImage(this, resId)

suspend fun String.loadImageBytes(): ByteArray = loadBitmapBytes()

/**
 * Both this function and String.loadImageBytes compile to (String, Continuation), so a distinct
 * Java name is needed. A null path returns null without loading anything.
 */
@JvmName("loadImageBytesOf")
suspend fun loadImageBytes(path: String?): ByteArray? = path?.loadBitmapBytes()

fun ImageView.loadImageFile(file: File, size: Size?) = loadFileImage(this, file, size)

fun loadSelfAvatar(imageView: ImageView) = loadAvatar(imageView)

fun ImageView.loadAvatarCircle(peerId: Int?) = loadContactAvatarCircle(this, peerId)

fun ImageView.loadAvatarByUid(uid: String) = loadContactAvatarByUid(this, uid)

fun ImageView.loadAvatarByPeerId(peerId: Int?) = loadAvatar(peerId)

fun ImageView.loadImageFromFile(file: File, size: Size?) = loadFileImage(this, file, size)

fun ImageView.loadImageFromPath(path: String, size: Size?) = loadPathImage(this, path, size)

fun ImageView.loadImageResource(resId: Int) = loadResourceImage(this, resId)

/** A file-name key of these bytes: the Base64 (URL-safe, one line) of their SHA-1 digest. */
fun ByteArray.encodeBase64Text(): String = android.util.Base64.encodeToString(
    java.security.MessageDigest.getInstance("SHA-1").digest(this),
    android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING
)

fun ImageView.setCategoryIcon(category: BeepayCategory) = loadBeepayIcon(this, category)

fun saveBackgroundPath(path: String?, peerId: Int) = storeWallpaper(path, peerId)

/** The QR style of the current theme. */
fun qrCodeOptions(): QrOptions = getQrStyle()

/**
 * Renamed for Java because it would otherwise share a signature with the four-argument
 * loadMessageImage.
 */
@JvmName("loadMessageImageInto")
fun ImageView.loadMessageImage(hash: String, placeholder: Drawable? = null, size: Size? = null) =
    loadMessageImage(this, hash, placeholder, size)

/** The default avatar of a group. */
fun getDefaultAvatarRes(): Int = DrawableIds.ic_groups

/** Group avatar by its id, [defaultRes] while loading and when it has none. */
fun ImageView.loadUniverseAvatar(peerId: Int?, defaultRes: Int) {
    // Checks the receiver's own context. defaultRes is shown both while loading and on error, and
    // a null peerId becomes -1.
    if (!context.isContextAlive()) return
    Glide.with(context)
        .load(ContactIdAvatar(peerId ?: -1))
        .placeholder(defaultRes)
        .error(defaultRes)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

/** PNG bytes of the QR code of the account's own link (the one id that has a link here); null when there is none. */
suspend fun fetchQrCode(peerId: Int): ByteArray? = kotlinx.coroutines.withContext(Dispatchers.IO) {
    // Only the account's own id produces a code. Any other peerId returns null without reading the
    // profile.
    if (peerId != AppConstants.selfPeerId) return@withContext null
    val link = ProfileRepository.fetchSelfLink(0)
    // The QR bitmap's side length is the dp260 dimension resource, converted to pixels.
    val size = WmApp.appContext.resources.getDimensionPixelSize(app.res2.DimenRes.dp260)
    val bitmap = com.jalberio.im.library.qrcode.zxing.common.BitmapUtils.createQRCode(link, size, Color.BLACK)
        ?: return@withContext null
    ByteArrayOutputStream().use {
        // PNG is lossless, so the quality argument has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        it.toByteArray()
    }
}
