// Stand-in for the QR generator library's data source (custom-qr-generator's QrData, not served by Maven Central).
package qrcontent

/** The text the QR code encodes, read each time the code is drawn. */
fun interface LinkSupplier {
    fun getLink(): String
}
