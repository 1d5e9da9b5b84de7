// Stand-in for the QR code generator library's colours and module shapes (custom-qr-generator style, not on Maven Central).
package qrstyle

sealed class QrColor {
    abstract val color: Int

    data class Solid(override val color: Int) : QrColor()
}

/** Shape of one dark module; corner is the rounding, 0 (square) to 0.5 (round). */
sealed class PixelShape {
    open val corner: Float = 0f

    object Square : PixelShape()

    data class Rounded(override val corner: Float) : PixelShape()
}

/** Shape of the centre of a finder pattern. */
sealed class BallShape {
    open val corner: Float = 0f

    object Square : BallShape()

    data class Rounded(override val corner: Float) : BallShape()
}

/** Shape of the ring of a finder pattern. */
sealed class FrameShape {
    open val corner: Float = 0f

    object Square : FrameShape()

    data class Rounded(override val corner: Float) : FrameShape()
}
