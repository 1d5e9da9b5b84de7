package com.jalberio.im.component.universe.repo

import java.io.File
import kotlin.jvm.internal.Ref

/*
 * Reads the original file bytes when the image is a GIF
 */
internal suspend fun sendComplexImageDeferredRaw(
    isGif: Boolean,
    data: Ref.ObjectRef<ByteArray>,
    file: File
){
    // For non-GIF images data is left unchanged.
    if(isGif){
        data.element = file.readBytes()
    }
}
