/*
 * Decodes barcodes from camera frames. The frame's first plane is copied row by row into a tightly
 * packed width x height byte array, the frame is closed, and the bytes are searched with one
 * reused ZXing reader. DecodeConfig picks either the whole frame, or a centred square area first
 * with the whole frame as a second try, and says whether inverted luminance is tried as well. The
 * outcome reaches the listener as a success carrying the bytes and frame size, or as a failure.
 */
package com.jalberio.im.library.qrcode.zxing.analyze

import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.jalberio.im.library.qrcode.zxing.DecodeConfig
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.FrameMetadata
import com.king.camera.scan.analyze.Analyzer
import kotlin.math.min

/** Reads codes of the configured formats from the luminance plane of a camera frame with ZXing. */
class MultiFormatAnalyzer(private val config: DecodeConfig = DecodeConfig()) : Analyzer<Result> {
    private val reader = MultiFormatReader().apply { setHints(config.hints) }

    override fun analyze(image: ImageProxy, listener: Analyzer.OnAnalyzeListener<Result>) {
        val width = image.width
        val height = image.height
        val plane = image.planes[0]
        val buffer = plane.buffer
        val data = ByteArray(width * height)
        val start = buffer.position()
        // The row stride can be larger than the width because of padding, so each row is read from
        // its stride offset and only width bytes are kept.
        for (row in 0 until height) {
            buffer.position(start + row * plane.rowStride)
            buffer.get(data, row * width, width)
        }
        val rotation = image.imageInfo?.rotationDegrees ?: 0
        // The frame is closed once its bytes are copied; nothing reads it after this point.
        image.close()
        val result = analyze(data, width, height)
        if (result != null) {
            listener.onSuccess(AnalyzeResult(data, 0, FrameMetadata(width, height, rotation), result))
        } else {
            listener.onFailure(null)
        }
    }

    /** The code in the [width] x [height] luminance bytes [data], or null when none is found. */
    fun analyze(data: ByteArray, width: Int, height: Int): Result? {
        val full = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        if (config.isFullAreaScan) {
            return decode(full, config.isSupportLuminanceInvert)
        }
        // For example, a 640x480 frame with ratio 0.8 gives a 384 px square at left 128 and top
        // 48. Offsets move the square, but coerceIn keeps it inside the frame.
        val size = (min(width, height) * config.areaRectRatio).toInt()
        val left = ((width - size) / 2 + config.areaRectHorizontalOffset).coerceIn(0, width - size)
        val top = ((height - size) / 2 + config.areaRectVerticalOffset).coerceIn(0, height - size)
        val area = PlanarYUVLuminanceSource(data, width, height, left, top, size, size, false)
        return decode(area, config.isSupportLuminanceInvert)
            ?: decode(full, config.isSupportLuminanceInvertMultiDecode)
    }

    private fun decode(source: LuminanceSource, tryInverted: Boolean): Result? {
        // The plain source is tried first, and the inverted one only when the plain one gives
        // nothing.
        for (candidate in if (tryInverted) listOf(source, source.invert()) else listOf(source)) {
            try {
                return reader.decodeWithState(BinaryBitmap(HybridBinarizer(candidate)))
            } catch (e: Exception) {
                // nothing found in this candidate
            } finally {
                // The reader is reset after every try so that state kept by decodeWithState does
                // not carry over into the next candidate or the next frame.
                reader.reset()
            }
        }
        return null
    }
}
