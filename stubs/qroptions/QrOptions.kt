// Stand-in for the QR generator library's options and their builder (custom-qr-generator, not served by Maven Central).
package qroptions

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import qrshapes.BallShape
import qrshapes.FrameShape
import qrshapes.LogoPadding
import qrshapes.LogoShape
import qrshapes.PixelShape
import qrshapes.QrColor

class QrLogo(val drawable: Drawable?, val size: Float, val padding: LogoPadding, val shape: LogoShape?)

class QrOptions(
    /** Quiet zone around the code, as a share of its side. */
    val padding: Float,
    val errorCorrectionLevel: QrErrorCorrectionLevel,
    val logo: QrLogo?,
    val dark: QrColor,
    val light: QrColor?,
    val darkPixel: PixelShape,
    val frame: FrameShape,
    val ball: BallShape
)

class QrOptionsBuilder {
    var padding = 0.125f

    /** A fourth finder pattern is not drawn; the flag is kept for callers that turn it off. */
    var fourthEyeEnabled = false
    var errorCorrectionLevel = QrErrorCorrectionLevel.Low
    private var logo: QrLogo? = null
    private val colors = QrColorsBuilder()
    private val shapes = QrShapesBuilder()

    fun logo(block: QrLogoBuilder.() -> Unit) {
        logo = QrLogoBuilder().apply(block).build()
    }

    fun colors(block: QrColorsBuilder.() -> Unit) {
        colors.block()
    }

    fun shapes(block: QrShapesBuilder.() -> Unit) {
        shapes.block()
    }

    fun build() = QrOptions(padding, errorCorrectionLevel, logo, colors.dark, colors.light,
        shapes.darkPixel, shapes.frame, shapes.ball)
}

class QrLogoBuilder {
    var drawable: Drawable? = null

    /** Side of the logo as a share of the code's side. */
    var size = 0.2f
    var padding: LogoPadding = LogoPadding.Fixed(0f)
    var shape: LogoShape? = null

    fun build() = QrLogo(drawable, size, padding, shape)
}

class QrColorsBuilder {
    var dark: QrColor = QrColor.Solid(Color.BLACK)

    /** Null leaves the light modules transparent. */
    var light: QrColor? = null
}

class QrShapesBuilder {
    var darkPixel: PixelShape = PixelShape.Rounded(0f)
    var frame: FrameShape = FrameShape.Rounded(0f)
    var ball: BallShape = BallShape.Rounded(0f)
}

fun createQrOptions(block: QrOptionsBuilder.() -> Unit): QrOptions = QrOptionsBuilder().apply(block).build()
