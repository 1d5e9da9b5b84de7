// Stand-in for the QR generator library's QrErrorCorrectionLevel (custom-qr-generator, not served by Maven Central).
package com.jalberio.im.library.qrcode.zxing.generate

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** How much of the code may be lost (or covered by a logo) and still be read. */
enum class QrErrorCorrectionLevel(val level: ErrorCorrectionLevel) {
    Low(ErrorCorrectionLevel.L),
    Medium(ErrorCorrectionLevel.M),
    MediumHigh(ErrorCorrectionLevel.Q),
    High(ErrorCorrectionLevel.H)
}
