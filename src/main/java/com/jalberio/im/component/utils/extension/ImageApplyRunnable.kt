/*
 * When run, loads a message image into the view, passing along the placeholder drawable and the
 * size.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.drawable.Drawable
import android.util.Size
import com.jalberio.im.component.message.view.MessageImageView
import unnamed.LoginRepository

class ImageApplyRunnable(
    private val view: MessageImageView,
    private val drawable: Drawable,
    private val size: Size,
    private val link: String
) : Runnable {

    override fun run() {
        // When the thumbnail debug flag is set, an empty link is passed instead of the real one.
        if (LoginRepository.thumbImageDebug) {
            view.loadMessageImage("", drawable, size = size)
        } else {
            view.loadMessageImage(link, drawable, size = size)
        }
    }
}
