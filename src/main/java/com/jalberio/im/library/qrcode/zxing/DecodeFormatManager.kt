/*
 * Both hint maps are built once. Each asks ZXing to try harder and to read text as UTF-8; they
 * differ only in the formats allowed.
 */
package com.jalberio.im.library.qrcode.zxing

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType

/** Ready-made ZXing hint sets. */
object DecodeFormatManager {
    /** QR codes only. */
    @JvmField
    val QR_CODE_HINTS: Map<DecodeHintType, Any> = hints(listOf(BarcodeFormat.QR_CODE))

    /** Every format ZXing reads. */
    @JvmField
    val DEFAULT_HINTS: Map<DecodeHintType, Any> = hints(BarcodeFormat.values().toList())

    private fun hints(formats: List<BarcodeFormat>): Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to formats,
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.CHARACTER_SET to "UTF-8",
    )
}
