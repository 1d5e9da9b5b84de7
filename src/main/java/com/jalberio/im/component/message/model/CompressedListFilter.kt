/*
 * Luban compression predicate built from fixed constructor state, so the path it receives plays no
 * part in the decision.
 */
package com.jalberio.im.component.message.model

import android.text.TextUtils
import top.zibin.luban.CompressionPredicate
import com.jalberio.im.component.message.data.ContentFileDesoDescData

internal class CompressedListFilter(private val desoDesc: ContentFileDesoDescData?, private val isGif: Boolean) :
    CompressionPredicate {
    /**
     * True only when desoDesc is non-null with a non-empty format and the image is not a GIF; a
     * null desoDesc gives false.
     */
    override fun apply(s: String): Boolean =
        !TextUtils.isEmpty(desoDesc?.format) && !isGif
}
