package com.jalberio.im.component.utils.extension

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.CryptoUtils
import imageoptions.PreviewImageOptions
import imaging.BitmapCompressor
import logging.Logger
import options.ImageOptions
import app.res2.ColorIds
import transform.CircleCropTransformation
import transform.RoundedCornersTransformation
import viewscope.ViewScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun LifecycleOwner.setContactAvatar(
    avatar: ImageView,
    peerId: Int?,
    isGroup: Boolean = false,
    radius: Int = dpToPx(10)
) {
    if (peerId == null) return
    var imageData: ByteArray? = null
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            if (AppStatusManager.isAppInvalid()) return@launch
            imageData = fetchContactAvatar(peerId)
            // With no usable bytes the view is left showing whatever it had before.
            if (!imageData.hasNonNullBytes()) return@launch
            imageData?.let {
                // The file name comes from a hash of the avatar bytes, so identical bytes always
                // map to the same file and changed bytes get a new one.
                val fileName = "avatar_" + it.hashBytes().toHex() + ".webp"
                val file = CryptoUtils.userDataFile(peerId, fileName)
                val exists = file.exists()
                Logger.debug("job is null outSide path:[${file.absolutePath}] exists:[${exists}]")
                // An existing file already holds these exact bytes, so it is reused rather than
                // rewritten.
                if (!exists) file.writeBytes(it)
                // Single contacts are cropped to a circle, groups get rounded corners
                val options = if (!isGroup) {
                    ImageOptions.ofTransformation(CircleCropTransformation())
                } else {
                    ImageOptions.ofTransformation(RoundedCornersTransformation(radius))
                }
                val bitmap = BitmapCompressor.createSolidBitmap(colorInt(ColorIds.white))
                // Glide's into() has to run on the main thread, so only the load moves off IO.
                withContext(Dispatchers.Main) {
                    Glide.with(avatar).load(file).apply(options).into(avatar)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}

fun getOffloadedUrl(message: Message): String {
    // Branch order sets priority: complex data first, then a file, then an animated photo's raw
    // image, then the HD photo.
    return when {
        message.content?.dataComplexRaw != null -> {
            getOffloadUrl(message)
        }
        message.content?.dataFile != null -> {
            message.content?.dataFileMlt?.raw?.offloaded ?: ""
        }
        message.content?.dataFileMlt != null -> {
            message.content?.dataFileMlt?.preview?.offloaded
            ""
        }
        message.isAnimatedMessage() -> {
            message.content?.dataPhoto?.raw?.offloaded ?: ""
        }
        else -> {
            message.content?.dataPhoto?.hd?.offloaded ?: ""
        }
    }
}

fun Message.getImageOffloadUrl(): String {
    val file = content?.dataFileMlt ?: content?.dataFile
    // A feed-post image takes priority over any attached file.
    if (content?.dataComplexRaw?.dataFeedPost?.image != null) {
        val image = content?.dataComplexRaw?.dataFeedPost?.image ?: return ""
        val offloads = content?.offloads ?: return ""
        val index = image.pre?.index ?: return ""
        // The index comes from message data. Negative or out-of-range values give an empty URL
        // instead of throwing.
        if (index > -1 && index < offloads.size) {
            return offloads[index].offloaded ?: ""
        }
        return ""
    } else if (file != null) {
        return file.preview?.offloaded ?: ""
    }
    return ""
}

fun setLinkPreviewImage(itemView: View, message: Message, preview: MessageLinkPreview) {
    val dataComplexRaw = message.content?.dataComplexRaw
    var imageData = dataComplexRaw?.complexData?.image
    val msg = dataComplexRaw?.complexData?.text ?: ""
    val link = msg.findMentions().firstOrNull() ?: ""
    preview.tag = link
    preview.binding.title.text = dataComplexRaw?.complexData?.linkPreviewData?.title
    preview.binding.domain.text = link.toDomain()

    val binding = preview.binding
    val byteArray = dataComplexRaw?.blob?.base64DecodeBytes()
    var offloaded = ""
    val offloads = message.content?.offloads
    // Without offloads the title and domain are already set, but the icon and delayed open are
    // never set up.
    if (offloads.isNullOrEmpty()) return
    var index = imageData?.pre?.index
    if (index != null && index > -1 && index < offloads.size) {
        offloaded = offloads[index].offloaded ?: ""
    }
    preview.runAfterDelay {
        openLinkPreview(preview, itemView, message)
    }
    ViewScopes.of(itemView).launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            // get() blocks until decoding ends, which is why this runs on IO. runCatching turns a
            // failed decode into null so the fallback colour is used.
            val result = runCatching {
                Glide.with(itemView.context).asDrawable().load(byteArray).apply(PreviewImageOptions())
                    .submit().get()
            }.getOrNull()
            // Fall back to a plain background colour when the preview image can't be decoded
            val drawable = result ?: ColorDrawable(ColorResolver.resolve(ColorIds.primary_bg_color))
            binding.icon.post {
                binding.icon.setImageDrawable(drawable)
                // The tag holds the offloaded URL. It stays empty when the image index is missing
                // or out of range.
                binding.icon.tag = offloaded
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}
