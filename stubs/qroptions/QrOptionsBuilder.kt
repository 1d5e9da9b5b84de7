// Stand-in for the QR code generator library's option builders (custom-qr-generator style, not on Maven Central).
package qroptions

import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import qrcode.QrOptions
import qrstyle.BallShape
import qrstyle.FrameShape
import qrstyle.PixelShape
import qrstyle.QrColor

class QrColorsBuilder {
    var foreground: QrColor = QrColor.Solid(0xFF000000.toInt())
    var background: QrColor = QrColor.Solid(0x00000000)

    fun foreground(color: QrColor) = apply { foreground = color }

    fun background(color: QrColor) = apply { background = color }
}

class QrShapesBuilder {
    var pixel: PixelShape = PixelShape.Square
    var ball: BallShape = BallShape.Square
    var frame: FrameShape = FrameShape.Square

    fun pixel(shape: PixelShape) = apply { pixel = shape }

    fun ball(shape: BallShape) = apply { ball = shape }

    fun frame(shape: FrameShape) = apply { frame = shape }
}

class QrOptionsBuilder {
    private var padding = 0.1f
    private var border = true
    private var level = QrErrorCorrectionLevel.Medium
    private val colors = QrColorsBuilder()
    private val shapes = QrShapesBuilder()

    /** Quiet zone around the code, as a share of its size. */
    fun padding(share: Float) = apply { padding = share }

    fun showBorder(show: Boolean) = apply { border = show }

    fun errorCorrectionLevel(level: QrErrorCorrectionLevel) = apply { this.level = level }

    fun colors(block: (QrColorsBuilder) -> Unit) = apply { block(colors) }

    fun shapes(block: (QrShapesBuilder) -> Unit) = apply { block(shapes) }

    fun build(): QrOptions = QrOptions(
        padding = if (border) padding else 0f,
        errorCorrectionLevel = level,
        foreground = colors.foreground.color,
        background = colors.background.color,
        pixel = shapes.pixel,
        ball = shapes.ball,
        frame = shapes.frame
    )
}
