/*
 * Glide model loader factory that maps StickerIdImage models to InputStream data. Each build call
 * returns a fresh MessageStickerModelLoader and ignores the MultiModelLoaderFactory argument.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.MessageStickerModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.StickerIdImage
import java.io.InputStream

class MessageStickerModelLoaderFactory : ModelLoaderFactory<StickerIdImage, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<StickerIdImage, InputStream> {
        return MessageStickerModelLoader()
    }

    /**
     * No resources are held here, so teardown is left empty.
     */
    override fun teardown() {}
}
