// Stand-in for the QR generator library's shapes and colours (custom-qr-generator, not served by Maven Central).
package qrshapes

/** A dark module; [corner] is the rounding, 0 square to 0.5 round, as a share of the module's side. */
sealed class PixelShape(val corner: Float) {
    class Rounded(corner: Float) : PixelShape(corner)
}

/** The 7x7 ring of each finder pattern. */
sealed class FrameShape(val corner: Float) {
    class Rounded(corner: Float) : FrameShape(corner)
}

/** The 3x3 centre of each finder pattern. */
sealed class BallShape(val corner: Float) {
    class Rounded(corner: Float) : BallShape(corner)
}

/** Free space around the logo, as a share of the code's side. */
sealed class LogoPadding(val value: Float) {
    class Fixed(value: Float) : LogoPadding(value)
}

sealed class LogoShape {
    /** The logo as it is, over a square cleared area. */
    object Default : LogoShape()

    object Circle : LogoShape()
}

sealed class QrColor(val color: Int) {
    class Solid(color: Int) : QrColor(color)
}
