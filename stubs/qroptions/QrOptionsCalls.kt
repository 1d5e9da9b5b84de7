// Stand-in for the QR generator library (custom-qr-generator, not served by Maven Central): the builder calls in their function form (padding(..), showBorder(..), foreground(..), pixel(..)) next to the property form.
package qroptions

import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel

fun QrOptionsBuilder.padding(share: Float) {
    padding = share
}

/** Without a border the code has no quiet zone around it. */
fun QrOptionsBuilder.showBorder(show: Boolean) {
    if (!show) padding = 0f
}

fun QrOptionsBuilder.errorCorrectionLevel(level: QrErrorCorrectionLevel) {
    errorCorrectionLevel = level
}

fun QrColorsBuilder.foreground(color: qrstyle.QrColor) {
    dark = qrshapes.QrColor.Solid(color.color)
}

fun QrShapesBuilder.pixel(shape: qrstyle.PixelShape) {
    darkPixel = qrshapes.PixelShape.Rounded(shape.corner)
}

fun QrShapesBuilder.ball(shape: qrstyle.BallShape) {
    ball = qrshapes.BallShape.Rounded(shape.corner)
}

fun QrShapesBuilder.frame(shape: qrstyle.FrameShape) {
    frame = qrshapes.FrameShape.Rounded(shape.corner)
}
