/*
 * Sizes the activity's background image view and fills it with a chosen image. The view gets the
 * full screen width and the screen height minus a header strip, which is dropped when the group or
 * community is dismissed. Images larger than 120 px on both sides are set directly from the URI.
 * Smaller ones are decoded on the IO dispatcher, tiled into a screen-wide bitmap, and applied on
 * the main thread.
 */
package com.jalberio.im.component.message.bg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.library.qrcode.zxing.common.BitmapUtils
import com.jalberio.im.library.qrcode.zxing.common.UriUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MessageBgHelper(val activity: MessageActivity) {

    /**
     * Returns the height it applies. For example, a 2000 px screen with a 294 px header (98.dp at
     * density 3) gives 1706.
     */
    fun initBackgroundHeight(): Int {
        val backgroundLp = activity.background.layoutParams
        val headerVisibleHeight =
            if (activity.isCommunityDismissed || activity.isGroupDismissed) 0 else 98.dp
        val backgroundVisibleHeight = ScreenHelper.getScreenHeight() - headerVisibleHeight

        backgroundLp.height = backgroundVisibleHeight
        backgroundLp.width = ScreenHelper.getScreenWidth()
        activity.background.layoutParams = backgroundLp

        return backgroundVisibleHeight
    }

    fun handleBackgroundUri(uri: Uri?) {
        // A null URI only clears the image; the stored backgroundPath keeps its previous value.
        if (uri == null) {
            activity.background.setImageDrawable(null)
            return
        }

        initBackgroundHeight()

        // The resolved path is stored on the activity because the tiling coroutine reads it back
        // from there rather than from a local.
        activity.backgroundPath = UriUtils.parseOwnUri(activity, uri)

        activity.backgroundPath?.let {
            if (it.isNotEmpty()) {
                if (File(it).exists()) {
                    val wh = BitmapUtils.getImageWidthHeight(it)
                    Timber.d("Message background width: ${wh[0]} , height: ${wh[1]}")
                    // Both sides must exceed 120, so a 200x100 image goes to the tiling branch.
                    if (wh[0] > 120 && wh[1] > 120) {
                        activity.background.setImageURI(uri)
                    } else {
                        // small images are tiled to fill the background
                        var repeatedCreatedBitmap: Bitmap? = null
                        // lifecycleScope cancels this work when the activity is destroyed, so the
                        // result is never applied to a dead view.
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            withContext(Dispatchers.IO) {
                                val bitmap = BitmapFactory.decodeFile(activity.backgroundPath)
                                // Tiles to activity.backgroundHeight, which is a separate value
                                // from the height that initBackgroundHeight returns.
                                repeatedCreatedBitmap = BitmapUtils.createRepeater(
                                    ScreenHelper.getScreenWidth(),
                                    activity.backgroundHeight,
                                    bitmap
                                )
                            }

                            withContext(Dispatchers.Main) {
                                // A null result leaves the current image unchanged.
                                repeatedCreatedBitmap?.let { bg ->
                                    activity.background.setImageBitmap(bg)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
