/*
 * A function object that emits one debug log describing how a photo about to be sent was
 * classified. The log gives its uri, path and readable file size, plus the format verdicts from
 * the deso descriptor and from the APNG, animated WebP and GIF parsers. Every flag is fixed at
 * construction, but the file size is read from disk on each invocation.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import java.io.File

internal class PhotoFormatLogger(
    private val photoData: PhotoData,
    private val desoDesc: ContentFileDesoDescData?,
    private val isApng: Boolean,
    private val isAwebp: Boolean,
    private val isGifFromParser: Boolean,
) : () -> Unit {
    /**
     * Assembled in one StringBuilder so the whole block reaches Logger.d as a single entry between
     * two banner lines. A null desoDesc prints as "null".
     */
    override fun invoke() {
        val log =
            StringBuilder("-----------send photo format----------------\n")
                .append("uri:${photoData.uri}")
                .append('\n')
                .append("path:${photoData.path}")
                .append('\n')
                .append("size:${FileCacheManager.formatBinarySize(
                    FileCacheManager.getFileAvailableBytes(File(photoData.path))
                )}")
                .append('\n')
                .append("format deso: ${desoDesc?.format}")
                .append('\n')
                .append("format apng parser: $isApng")
                .append('\n')
                .append("format awebp parser: $isAwebp")
                .append('\n')
                .append("format gif parser: $isGifFromParser")
                .append("\n-----------send photo format----------------\n")
                .toString()

        Logger.d(log)
    }
}
