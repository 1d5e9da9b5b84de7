package com.jalberio.im.library.qrcode.zxing.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter

/** Bitmaps for QR codes: drawing a code, reading one from a picture, and the scaling around it. */
object BitmapUtils {

    /** A square QR code of [content], [size] px wide, dark modules in [color] on white; null when it cannot be encoded. */
    fun createQRCode(content: String, size: Int, color: Int): Bitmap? {
        if (content.isEmpty() || size <= 0) return null
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (matrix.get(x, y)) color else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }

    /** The text of the QR code in [bitmap], or null when none is found. */
    fun parseQRCode(bitmap: Bitmap?): String? {
        bitmap ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8",
        )
        val reader = MultiFormatReader().apply { setHints(hints) }
        for (binary in listOf(BinaryBitmap(HybridBinarizer(source)), BinaryBitmap(GlobalHistogramBinarizer(source)))) {
            try {
                return reader.decodeWithState(binary).text
            } catch (e: Exception) {
                reader.reset()
            }
        }
        return null
    }

    /** The picture at [path] decoded at about [reqWidth] x [reqHeight] or larger; null when it cannot be read. */
    fun compressBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** [bitmap] scaled up by half again. */
    fun big(bitmap: Bitmap?): Bitmap? = scale(bitmap, 1.5f)

    /** [bitmap] scaled down to three quarters. */
    fun small(bitmap: Bitmap?): Bitmap? = scale(bitmap, 0.75f)

    private fun scale(bitmap: Bitmap?, factor: Float): Bitmap? {
        bitmap ?: return null
        val width = (bitmap.width * factor).toInt()
        val height = (bitmap.height * factor).toInt()
        if (width <= 0 || height <= 0) return bitmap
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** What [view] shows now, or null while it has no size. */
    fun getBitmapFromView(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Width and height of the picture at [path], read without decoding it; zeros when unreadable. */
    fun getImageWidthHeight(path: String): IntArray {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return intArrayOf(maxOf(bounds.outWidth, 0), maxOf(bounds.outHeight, 0))
    }

    /** A [width] x [height] bitmap tiled with [src]; null when there is nothing to tile. */
    fun createRepeater(width: Int, height: Int, src: Bitmap?): Bitmap? {
        if (src == null || width <= 0 || height <= 0 || src.width <= 0 || src.height <= 0) return null
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var y = 0
        while (y < height) {
            var x = 0
            while (x < width) {
                canvas.drawBitmap(src, x.toFloat(), y.toFloat(), null)
                x += src.width
            }
            y += src.height
        }
        return result
    }

    /** The clockwise rotation the picture at [path] asks for in its orientation tag. */
    fun getBitmapDegree(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    /** [bitmap] turned clockwise by [degree]. */
    fun rotateBitmapByDegree(bitmap: Bitmap, degree: Int): Bitmap {
        if (degree % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
