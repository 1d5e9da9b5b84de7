package com.jalberio.im.library.qrcode.zxing

import com.google.zxing.DecodeHintType

/** How a camera frame is decoded: ZXing hints, inverted codes, and the part of the frame that is read. */
class DecodeConfig {
    var hints: Map<DecodeHintType, Any> = DecodeFormatManager.DEFAULT_HINTS
        private set
    var isSupportLuminanceInvert = false
        private set
    var isSupportLuminanceInvertMultiDecode = false
        private set
    var isFullAreaScan = true
        private set
    var areaRectRatio = 0.8f
        private set
    var areaRectVerticalOffset = 0
        private set
    var areaRectHorizontalOffset = 0
        private set

    fun setHints(hints: Map<DecodeHintType, Any>) = apply { this.hints = hints }

    /** Whether a frame that gives nothing is tried again inverted (light code on dark). */
    fun setSupportLuminanceInvert(support: Boolean) = apply { isSupportLuminanceInvert = support }

    /** Whether the inverted try is also made for the whole frame after the scan area gave nothing. */
    fun setSupportLuminanceInvertMultiDecode(support: Boolean) = apply { isSupportLuminanceInvertMultiDecode = support }

    fun setFullAreaScan(fullAreaScan: Boolean) = apply { isFullAreaScan = fullAreaScan }

    /** Side of the centred square scan area, as a part of the frame's shorter side. */
    fun setAreaRectRatio(ratio: Float) = apply { areaRectRatio = ratio }

    fun setAreaRectVerticalOffset(offset: Int) = apply { areaRectVerticalOffset = offset }

    fun setAreaRectHorizontalOffset(offset: Int) = apply { areaRectHorizontalOffset = offset }
}
