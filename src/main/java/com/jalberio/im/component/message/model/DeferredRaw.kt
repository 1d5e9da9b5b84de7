/*
 * For animated images, reads the whole file into rawBytes, which deferredPrev then reuses as the
 * preview. Static images leave rawBytes untouched.
 */
package com.jalberio.im.component.message.model

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 *
 * 处理raw (动图)
 *
 */
internal suspend fun CoroutineScope.deferredRaw(
    isAnimate: Boolean,
    rawBytes: Ref.ObjectRef<ByteArray>,
    file: Ref.ObjectRef<File>,
) {
    if (isAnimate) {
        rawBytes.element = file.element.readBytes()
    }

}
