package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Reads image sizes, decodes images scaled to a longest side and encodes bitmaps to bytes for the
 * renditions (raw, HD, preview, thumbnail) a post or message sends.
 */
object BitmapCompressor {

    /** Width and height of the image file, read from its header without decoding the pixels; 0x0 when unreadable. */
    @JvmStatic
    fun getImageSize(path: String): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(max(options.outWidth, 0), max(options.outHeight, 0))
    }

    @JvmStatic
    fun decodeBitmap(path: String): Bitmap =
        BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("cannot decode $path")

    /** Decodes [path] (of [width] x [height]) so that its longer side is at most [maxSide]. */
    @JvmStatic
    fun decodeScaledBitmap(width: Int, height: Int, maxSide: Int, path: String): Bitmap {
        var sample = 1
        while (max(width, height) / (sample * 2) >= maxSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IllegalArgumentException("cannot decode $path")
        val longer = max(bitmap.width, bitmap.height)
        if (longer <= maxSide) return bitmap
        val scale = maxSide.toFloat() / longer
        return Bitmap.createScaledBitmap(
            bitmap,
            max((bitmap.width * scale).roundToInt(), 1),
            max((bitmap.height * scale).roundToInt(), 1),
            true
        )
    }

    @JvmStatic
    fun decodeThumbnailBitmap(width: Int, height: Int, maxSide: Int, path: String): Bitmap =
        decodeScaledBitmap(width, height, maxSide, path)

    /** Encodes [bitmap] with [format] at [quality] (0-100). */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        return out.toByteArray()
    }

    @JvmStatic
    fun compress(bitmap: Bitmap, quality: Int): ByteArray = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality)

    @JvmStatic
    fun toByteArray(bitmap: Bitmap): ByteArray = compress(bitmap, 100)

    /** A tiny JPEG of an already small bitmap, the placeholder shown before the real image arrives. */
    @JvmStatic
    fun compressThumb(bitmap: Bitmap): ByteArray = compress(bitmap, 30)

    /** Draws [drawable] into a bitmap of its intrinsic size (1x1 when it has none). */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val width = max(drawable?.intrinsicWidth ?: 1, 1)
        val height = max(drawable?.intrinsicHeight ?: 1, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (drawable != null) {
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        }
        return bitmap
    }
}
