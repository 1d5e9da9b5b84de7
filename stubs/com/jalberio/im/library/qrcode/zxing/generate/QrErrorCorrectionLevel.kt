// Stand-in for the QR code generator library's error correction setting (custom-qr-generator style, not on Maven Central); ZXing does the encoding.
package com.jalberio.im.library.qrcode.zxing.generate

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

enum class QrErrorCorrectionLevel(val zxing: ErrorCorrectionLevel) {
    Low(ErrorCorrectionLevel.L),
    Medium(ErrorCorrectionLevel.M),
    MediumHigh(ErrorCorrectionLevel.Q),
    High(ErrorCorrectionLevel.H)
}
