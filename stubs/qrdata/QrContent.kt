// Stand-in for the QR code generator library's content source (custom-qr-generator style, not on Maven Central).
package qrdata

/** The text a code holds, read when the code is drawn. */
fun interface QrContent {
    fun content(): String
}
