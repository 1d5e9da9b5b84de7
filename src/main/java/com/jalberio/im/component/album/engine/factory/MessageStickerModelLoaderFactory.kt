package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.MessageStickerModelLoader
import loading.CompositeLoaderFactory
import loading.SourceLoader
import loading.SourceLoaderFactory

class MessageStickerModelLoaderFactory : SourceLoaderFactory {
    /**
     * Builds a new sticker loader on every call; multiFactory is not used.
     */
    override fun build(multiFactory: CompositeLoaderFactory): SourceLoader {
        return MessageStickerModelLoader()
    }

    /**
     * No state is kept, so there is nothing to release.
     */
    fun teardown() {}
}
