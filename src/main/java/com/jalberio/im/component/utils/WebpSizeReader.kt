package com.jalberio.im.component.utils

import com.jalberio.im.component.application.WmApp
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads canvas width and height from the WebP header without decoding pixels.
 */
object WebpSizeReader {

    fun getStickerSize(name: String): Pair<Int?, Int?>? {
        val path = File(WmApp.appContext.filesDir, "temp/sticker/$name")
        if (!path.exists()) {
            return null
        }
        return path.absolutePath.let { readWebpSizeFromPath(it) }
    }

    fun readWebpSize(stream: InputStream): Pair<Int?, Int?>? {
        // Read the first 12 bytes to check RIFF and WEBP headers
        val header = ByteArray(12)
        // A short read is treated the same as a non-WebP stream.
        if (stream.read(header) != 12) return null
        // RIFF layout: bytes 0-3 "RIFF", 4-7 little-endian size, 8-11 "WEBP".
        if (header.copyOfRange(0, 4).decodeToString() != "RIFF" ||
            header.copyOfRange(8, 12).decodeToString() != "WEBP") {
            return null // Not a valid WEBP file
        }

        // Read the next 8 bytes to determine the chunk type and its size
        val subHeader = ByteArray(8)
        if (stream.read(subHeader) != 8) return null
        // Chunk tags are four bytes, so the lossy tag is "VP8 " with a trailing space, which the
        // trim in the when removes.
        val chunkType = subHeader.copyOfRange(0, 4).decodeToString()
        val chunkSize = ByteBuffer.wrap(subHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()

        // Based on chunk type, read width and height
        return when (chunkType.trim()) {
            "VP8" -> readVp8Size(stream)
            "VP8L" -> readVp8lSize(stream)
            "VP8X" -> readVp8xSize(stream)
            else -> null // Unknown or unsupported chunk type
        }
    }

    fun readWebpSizeFromPath(path: String): Pair<Int?, Int?>? {
        val webpFile = File(path)
        if (!webpFile.exists() || !webpFile.isFile) {
            return null
        }
        return webpFile.inputStream().use { readWebpSize(it) }
    }

    /**
     * After a 3-byte frame tag and 3-byte start code come 16-bit little-endian width and height;
     * the top 2 bits are scale bits and are masked off. E.g. bytes 0x40, 0x01 give 320.
     */
    private fun readVp8Size(stream: InputStream): Pair<Int?, Int?>? {
        // For VP8 chunks, we need to read the frame header
        // The dimensions are at bytes 6-9 of the frame header
        val frameHeader = ByteArray(10)
        if (stream.read(frameHeader) != 10) return null

        // Extract dimensions (14 bits each)
        val width = (frameHeader[6].toInt() and 0xFF) or ((frameHeader[7].toInt() and 0x3F) shl 8)
        val height = (frameHeader[8].toInt() and 0xFF) or ((frameHeader[9].toInt() and 0x3F) shl 8)
        return Pair(width, height)
    }

    /**
     * Byte 0 is the signature; then width-1 and height-1 are packed as two 14-bit fields. A width
     * of 100 is stored as 99, i.e. byte1 0x63 and zero in the low 6 bits of byte2.
     */
    private fun readVp8lSize(stream: InputStream): Pair<Int?, Int?>? {
        // For VP8L (lossless), the dimensions are in the first 5 bytes
        val frameHeader = ByteArray(5)
        if (stream.read(frameHeader) != 5) return null

        // Dimensions are stored in 14 bits each
        val width = ((frameHeader[1].toInt() and 0xFF) or
                ((frameHeader[2].toInt() and 0x3F) shl 8)) + 1
        val height = (((frameHeader[4].toInt() and 0x0F) shl 10) or
                ((frameHeader[3].toInt() and 0xFF) shl 2) or
                ((frameHeader[2].toInt() and 0xC0) shr 6)) + 1
        return Pair(width, height)
    }

    /**
     * Bytes 0-3 hold flags; then 24-bit little-endian width-1 and height-1, padded with a zero
     * byte to read as an int. E.g. 0xFF, 0x01, 0x00 gives 512.
     */
    private fun readVp8xSize(stream: InputStream): Pair<Int?, Int?>? {
        // Read the first 10 bytes after subHeader
        val frameHeader = ByteArray(10)
        if (stream.read(frameHeader) != 10) return null
        // Extract the width and height from frameHeader
        val width = ByteBuffer.wrap(frameHeader.copyOfRange(4, 7) + ByteArray(1))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int + 1
        val height = ByteBuffer.wrap(frameHeader.copyOfRange(7, 10) + ByteArray(1))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int + 1

        return Pair(width, height)
    }

}
