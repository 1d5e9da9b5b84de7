// Stand-in for the QR generator library's drawable (custom-qr-generator, not served by Maven Central): ZXing encodes, this draws.
package qrcode

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import qrcontent.LinkSupplier
import qroptions.QrOptions
import qrshapes.LogoShape

object QrCodeGenerator {
    @JvmStatic
    fun generate(data: LinkSupplier, options: QrOptions): Drawable = QrCodeDrawable(data, options)

    @JvmStatic
    fun createDrawable(data: LinkSupplier, options: QrOptions): Drawable = generate(data, options)
}

/** Draws the code into its bounds: modules, the three finder patterns and the optional logo. */
class QrCodeDrawable(private val data: LinkSupplier, private val options: QrOptions) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val path = Path()
    private var matrix: ByteMatrix? = null
    private var encoded: String? = null

    /** Encodes again only when the supplied text has changed. */
    private fun matrix(): ByteMatrix {
        val text = data.getLink()
        val cached = matrix
        if (cached != null && text == encoded) return cached
        return Encoder.encode(text, options.errorCorrectionLevel.level, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            .matrix.also {
                matrix = it
                encoded = text
            }
    }

    override fun draw(canvas: Canvas) {
        val modules = matrix()
        val n = modules.width
        val side = minOf(bounds.width(), bounds.height()).toFloat()
        val quiet = side * options.padding
        val cell = (side - 2 * quiet) / n
        val left = bounds.left + quiet
        val top = bounds.top + quiet
        options.light?.let {
            paint.color = it.color
            canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.left + side, bounds.top + side, paint)
        }
        paint.color = options.dark.color
        val logo = options.logo
        val logoSide = if (logo != null) side * logo.size else 0f
        val clear = logoSide / 2 + side * (logo?.padding?.value ?: 0f)
        val centre = side / 2
        for (y in 0 until n) {
            for (x in 0 until n) {
                if (modules.get(x, y).toInt() != 1 || inFinder(x, y, n)) continue
                val cx = quiet + (x + 0.5f) * cell - centre
                val cy = quiet + (y + 0.5f) * cell - centre
                if (logo != null && inLogo(cx, cy, clear, logo.shape)) continue
                rect.set(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell)
                val r = cell * options.darkPixel.corner
                canvas.drawRoundRect(rect, r, r, paint)
            }
        }
        for ((fx, fy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) {
            val x0 = left + fx * cell
            val y0 = top + fy * cell
            path.reset()
            path.fillType = Path.FillType.EVEN_ODD
            rect.set(x0, y0, x0 + 7 * cell, y0 + 7 * cell)
            path.addRoundRect(rect, 7 * cell * options.frame.corner, 7 * cell * options.frame.corner, Path.Direction.CW)
            rect.set(x0 + cell, y0 + cell, x0 + 6 * cell, y0 + 6 * cell)
            path.addRoundRect(rect, 5 * cell * options.frame.corner, 5 * cell * options.frame.corner, Path.Direction.CW)
            canvas.drawPath(path, paint)
            rect.set(x0 + 2 * cell, y0 + 2 * cell, x0 + 5 * cell, y0 + 5 * cell)
            canvas.drawRoundRect(rect, 3 * cell * options.ball.corner, 3 * cell * options.ball.corner, paint)
        }
        val drawable = logo?.drawable ?: return
        val l = (bounds.left + centre - logoSide / 2).toInt()
        val t = (bounds.top + centre - logoSide / 2).toInt()
        drawable.setBounds(l, t, l + logoSide.toInt(), t + logoSide.toInt())
        canvas.save()
        if (logo.shape == LogoShape.Circle) {
            path.reset()
            path.addCircle(bounds.left + centre, bounds.top + centre, logoSide / 2, Path.Direction.CW)
            canvas.clipPath(path)
        }
        drawable.draw(canvas)
        canvas.restore()
    }

    private fun inFinder(x: Int, y: Int, n: Int) = (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7)

    private fun inLogo(dx: Float, dy: Float, clear: Float, shape: LogoShape?) =
        if (shape == LogoShape.Circle) dx * dx + dy * dy <= clear * clear
        else kotlin.math.abs(dx) <= clear && kotlin.math.abs(dy) <= clear

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
