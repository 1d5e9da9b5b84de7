/*
 * Glide model loader factory that maps MessageImage models to InputStream data. Each build returns
 * a new MessageImageModelLoader and takes nothing from the given MultiModelLoaderFactory.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.MessageImageModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.MessageImage
import java.io.InputStream

class MessageImageLoaderFactory : ModelLoaderFactory<MessageImage, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<MessageImage, InputStream> {
        return MessageImageModelLoader()
    }

    /**
     * Holds no state, so teardown has nothing to free.
     */
    override fun teardown() {}
}
