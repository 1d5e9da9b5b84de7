// Stand-in for the QR code generator library (custom-qr-generator style, not on Maven Central): the options and a drawable of a code; ZXing encodes, the modules are painted here.
package qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import qrdata.QrContent
import qroptions.QrOptionsBuilder
import qrstyle.BallShape
import qrstyle.FrameShape
import qrstyle.PixelShape

class QrOptions(
    val padding: Float = 0.1f,
    val errorCorrectionLevel: QrErrorCorrectionLevel = QrErrorCorrectionLevel.Medium,
    val foreground: Int = 0xFF000000.toInt(),
    val background: Int = 0x00000000,
    val pixel: PixelShape = PixelShape.Square,
    val ball: BallShape = BallShape.Square,
    val frame: FrameShape = FrameShape.Square,
    val size: Int = 512
)

fun qrOptions(block: (QrOptionsBuilder) -> Unit): QrOptions {
    val built = QrOptionsBuilder().apply(block).build()
    return QrOptions(
        padding = built.padding,
        errorCorrectionLevel = built.errorCorrectionLevel,
        foreground = built.dark.color,
        background = built.light?.color ?: 0x00000000,
        pixel = PixelShape.Rounded(built.darkPixel.corner),
        ball = BallShape.Rounded(built.ball.corner),
        frame = FrameShape.Rounded(built.frame.corner)
    )
}

/**
 * Draws the code of the content; onReady runs once the picture is there. Empty content draws an
 * empty (background only) picture.
 */
fun createQrDrawable(content: QrContent, options: QrOptions, onReady: () -> Unit = {}): Drawable {
    val size = options.size
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(options.background)
    val text = content.content()
    if (text.isNotEmpty()) {
        val matrix = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, 0, 0,
            mapOf(EncodeHintType.ERROR_CORRECTION to options.errorCorrectionLevel.level, EncodeHintType.MARGIN to 0)
        )
        val modules = matrix.width
        val inset = size * options.padding
        val cell = (size - 2 * inset) / modules
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = options.foreground }
        for (y in 0 until modules) {
            for (x in 0 until modules) {
                if (!matrix.get(x, y)) continue
                val corner = cornerOf(x, y, modules, options) * cell
                val left = inset + x * cell
                val top = inset + y * cell
                canvas.drawRoundRect(RectF(left, top, left + cell, top + cell), corner, corner, paint)
            }
        }
    }
    onReady()
    return BitmapDrawable(null, bitmap)
}

/** Finder patterns are the 7x7 corners; their 3x3 centre is the ball, the rest the frame. */
private fun cornerOf(x: Int, y: Int, modules: Int, options: QrOptions): Float {
    val fx = if (x < 7) x else if (x >= modules - 7) x - (modules - 7) else -1
    val fy = if (y < 7) y else if (y >= modules - 7) y - (modules - 7) else -1
    val inFinder = fx >= 0 && fy >= 0 && !(x >= modules - 7 && y >= modules - 7)
    if (!inFinder) return options.pixel.corner
    return if (fx in 2..4 && fy in 2..4) options.ball.corner else options.frame.corner
}
