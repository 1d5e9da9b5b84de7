/*
 * Loads a link preview image into the binding's icon view when run, asking for a fixed 248 by 110
 * dp box converted with dpToPx. When LoginRepository.thumbImageDebug is set, it passes an empty
 * url in place of imageUrl and keeps the same placeholder and size.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.drawable.Drawable
import android.util.Size
import app.binding.MessageLinkPreviewBinding
import unnamed.LoginRepository

class ImageSetRunnable(
    private val binding: MessageLinkPreviewBinding,
    private val placeholder: Drawable,
    private val imageUrl: String,
) : Runnable {
    override fun run() {
// Both branches use this same box; only the url they pass differs.
val iconWidthDp = 248
                            val iconHeightDp = 110
                            // With the debug flag set the image is loaded from an empty url
                            if(LoginRepository.thumbImageDebug){
                                binding.icon.loadMessageImage(
                                    "",
                                    placeholder = placeholder,
                                    size = Size(iconWidthDp.dpToPx(), iconHeightDp.dpToPx()),
                                )
                            }else {
                                // imageUrl is passed as given, with no check for a blank value.
                                binding.icon.loadMessageImage(
                                    imageUrl,
                                    placeholder = placeholder,
                                    size = Size(iconWidthDp.dpToPx(), iconHeightDp.dpToPx()),
                                )
                            }
    }
}
