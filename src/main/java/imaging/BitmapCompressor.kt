package imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.exifinterface.media.ExifInterface
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.ByteArrayOutputStream
import java.util.EnumMap
import kotlin.math.max
import kotlin.math.min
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

    /** JPEG bytes of [bitmap] at [quality]; empty when there is no bitmap. */
    @JvmStatic
    fun compress(bitmap: Bitmap?, quality: Int): ByteArray =
        if (bitmap == null) ByteArray(0) else compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality)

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

    /** Longest side of a picture kept as a chat background, a cover or a blurred backdrop. */
    private const val MAX_SIDE = 1280

    /** Longest side a bitmap is brought to before a QR code is read from it. */
    private const val QR_SIDE = 1024

    @JvmStatic
    fun readSize(path: String): IntArray = getImageSize(path)

    @JvmStatic
    fun readImageSize(path: String): IntArray = getImageSize(path)

    @JvmStatic
    fun getImageDimensions(path: String): IntArray = getImageSize(path)

    @JvmStatic
    fun compress(bitmap: Bitmap): ByteArray = compress(bitmap, 100)

    @JvmStatic
    fun toBytes(bitmap: Bitmap): ByteArray = compress(bitmap, 100)

    /** JPEG bytes of [bitmap] at [quality]; empty when there is no bitmap. */
    @JvmStatic
    fun compressToBytes(bitmap: Bitmap?, quality: Int): ByteArray =
        if (bitmap == null || bitmap.isRecycled) ByteArray(0) else compress(bitmap, quality)

    /** [bitmap] resized by [scale] (1 keeps it as it is). */
    @JvmStatic
    fun compress(bitmap: Bitmap, scale: Float): Bitmap {
        if (scale >= 1f || scale <= 0f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap,
            max((bitmap.width * scale).roundToInt(), 1),
            max((bitmap.height * scale).roundToInt(), 1),
            true
        )
    }

    /** The factor that brings the image at [path] to a longest side of at most [MAX_SIDE]. */
    @JvmStatic
    fun computeScale(path: String?): Float {
        if (path == null) return 1f
        val size = getImageSize(path)
        val longer = max(size[0], size[1])
        return if (longer <= MAX_SIDE) 1f else MAX_SIDE.toFloat() / longer
    }

    /** [bitmap] brought to a longest side of at most [MAX_SIDE]. */
    @JvmStatic
    fun scale(bitmap: Bitmap): Bitmap {
        val longer = max(bitmap.width, bitmap.height)
        return if (longer <= MAX_SIDE) bitmap else compress(bitmap, MAX_SIDE.toFloat() / longer)
    }

    /** A software ARGB_8888 copy of [bitmap] (hardware bitmaps can't be read or encoded), at most [MAX_SIDE] long. */
    @JvmStatic
    fun normalize(bitmap: Bitmap): Bitmap {
        val soft = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return scale(soft)
    }

    /** [bitmap] scaled so that it covers [width] x [height], cut to that size around its centre. */
    @JvmStatic
    fun scaleTo(width: Int, height: Int, bitmap: Bitmap): Bitmap {
        val w = max(width, 1)
        val h = max(height, 1)
        val factor = max(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            max((bitmap.width * factor).roundToInt(), w),
            max((bitmap.height * factor).roundToInt(), h),
            true
        )
        return Bitmap.createBitmap(scaled, (scaled.width - w) / 2, (scaled.height - h) / 2, w, h)
    }

    /** A small copy of [bitmap] for a blurred backdrop; null when there is nothing to draw. */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
        val longer = max(bitmap.width, bitmap.height)
        return if (longer <= BLUR_SIDE) bitmap else compress(bitmap, BLUR_SIDE.toFloat() / longer)
    }

    /** The bitmap of [drawable], as [drawableToBitmap]. */
    @JvmStatic
    fun compressBitmap(drawable: Drawable?): Bitmap = drawableToBitmap(drawable)

    @JvmStatic
    fun toBitmap(drawable: Drawable?): Bitmap = drawableToBitmap(drawable)

    /** A 1x1 bitmap of [color], stretched by whoever shows it. */
    @JvmStatic
    fun createSolidBitmap(color: Int): Bitmap =
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private const val BLUR_SIDE = 200

    @JvmStatic
    fun blurBitmap(context: Context, bitmap: Bitmap?, radius: Int): Bitmap? = bitmap?.let { blur(context, it, radius) }

    /** [bitmap] blurred with [radius] (box blur, three passes each way); the input is left as it is. */
    @JvmStatic
    fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val r = radius.coerceIn(1, 25)
        val tmp = IntArray(w * h)
        repeat(3) {
            boxBlur(pixels, tmp, w, h, r, true)
            boxBlur(tmp, pixels, w, h, r, false)
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /** Sliding-window mean of each channel along rows ([horizontal]) or columns. */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        for (line in 0 until lines) {
            val at = { i: Int -> if (horizontal) line * w + i else i * w + line }
            var a = 0; var rr = 0; var g = 0; var b = 0
            for (i in -r..r) {
                val c = src[at(i.coerceIn(0, len - 1))]
                a += c ushr 24; rr += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
            }
            val n = 2 * r + 1
            for (i in 0 until len) {
                dst[at(i)] = ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
                val out = src[at((i - r).coerceIn(0, len - 1))]
                val inn = src[at((i + r + 1).coerceIn(0, len - 1))]
                a += (inn ushr 24) - (out ushr 24)
                rr += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inn and 0xff) - (out and 0xff)
            }
        }
    }

    /** A thumbnail-sized copy of [bitmap] blurred with [radius], for a placeholder. */
    @JvmStatic
    fun compress(context: Context, bitmap: Bitmap, radius: Int): Bitmap =
        blur(context, compressBitmap(bitmap) ?: bitmap, radius)

    /** How a picture file must be turned to stand upright: its EXIF rotation and mirroring, and the longest side kept. */
    class ProcessParams(val rotation: Int, val mirrored: Boolean, val maxSide: Int)

    @JvmStatic
    fun getProcessParams(path: String): ProcessParams {
        val orientation = runCatching {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val rotation = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
        val mirrored = orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
            orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
            orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
            orientation == ExifInterface.ORIENTATION_TRANSVERSE
        return ProcessParams(rotation, mirrored, MAX_SIDE)
    }

    /** [bitmap] turned upright as [params] say and brought to at most their longest side. */
    @JvmStatic
    fun processBitmap(bitmap: Bitmap, params: ProcessParams): Bitmap {
        val longer = max(bitmap.width, bitmap.height)
        val factor = if (longer > params.maxSide) params.maxSide.toFloat() / longer else 1f
        if (params.rotation == 0 && !params.mirrored && factor == 1f) return bitmap
        val matrix = Matrix().apply {
            if (params.rotation != 0) postRotate(params.rotation.toFloat())
            if (params.mirrored) postScale(-1f, 1f)
            if (factor != 1f) postScale(factor, factor)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** [bitmap] brought to a longest side of [QR_SIDE], up or down, so the reader sees modules of a usable size. */
    @JvmStatic
    fun scaleForQr(bitmap: Bitmap): Bitmap {
        val longer = max(bitmap.width, bitmap.height)
        if (longer == QR_SIDE || longer <= 0) return bitmap
        val factor = QR_SIDE.toFloat() / longer
        return Bitmap.createScaledBitmap(
            bitmap,
            max((bitmap.width * factor).roundToInt(), 1),
            max((bitmap.height * factor).roundToInt(), 1),
            true
        )
    }

    /** [bitmap] half again as large, for another read of a QR code too small to find; null past a size no read needs. */
    @JvmStatic
    fun enlarge(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        val w = (bitmap.width * 1.5f).roundToInt()
        val h = (bitmap.height * 1.5f).roundToInt()
        if (max(w, h) > QR_SIDE * 4) return null
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    /** [bitmap] at two thirds of its size, for another read of a QR code too large to find; null below a readable size. */
    @JvmStatic
    fun shrink(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        val w = (bitmap.width * 2 / 3f).roundToInt()
        val h = (bitmap.height * 2 / 3f).roundToInt()
        if (min(w, h) < 64) return null
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    @JvmStatic
    fun decode(bitmap: Bitmap?): String? = decodeQrCode(bitmap)

    /** The text of the QR code in the picture, or null when there is none. */
    @JvmStatic
    fun decodeQrCode(bitmap: Bitmap?): String? {
        if (bitmap == null || bitmap.isRecycled) return null
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java).apply {
            put(DecodeHintType.POSSIBLE_FORMATS, listOf(BarcodeFormat.QR_CODE))
            put(DecodeHintType.TRY_HARDER, true)
            put(DecodeHintType.ALSO_INVERTED, true)
        }
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels))), hints).text
        } catch (e: NotFoundException) {
            null
        }
    }
}
