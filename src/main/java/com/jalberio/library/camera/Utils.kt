/*
 * Camera helpers: a click listener that sends clicks through an ActionDebouncer, and a function
 * that redraws a bitmap to apply an EXIF orientation.
 */
package com.jalberio.library.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View

fun View.setOnDebouncedClickListener(
    debounceTime: Long = 300,
    action: () -> Unit,
) {
    // One debouncer is created per call, so all clicks on this view share its timing.
    val debouncer = ActionDebouncer(action, debounceTime)
    setOnClickListener {
        debouncer.notifyAction()
    }
}

fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap? {
    val matrix = Matrix()
    // For unknown or normal orientations the input is returned unchanged. The mirrored cases
    // rotate first and then flip x with a -1 scale.
    when (orientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1F, 1F)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180F)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            matrix.setRotate(180F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_TRANSPOSE -> {
            matrix.setRotate(90F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90F)
        ExifInterface.ORIENTATION_TRANSVERSE -> {
            matrix.setRotate(-90F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90F)
        else -> return bitmap
    }
    try {
        val bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // On success the input is recycled, so callers must use only the returned bitmap. On
        // OutOfMemoryError the input is kept and null is returned.
        bitmap.recycle()
        return bmRotated
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
    }
    return null
}
