/*
 * Lets Glide load a MessageImage as an InputStream: it accepts every model, and each load pairs a
 * MessageImageSignature cache key with a MessageImageFetcher that supplies the stream.
 */
package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.MessageImageFetcher
import com.jalberio.im.component.album.engine.key.MessageImageSignature
import com.jalberio.im.component.album.engine.model.MessageImage

class MessageImageModelLoader : ModelLoader<MessageImage, InputStream> {
    override fun handles(model: MessageImage): Boolean {
        return true
    }

    override fun buildLoadData(
        model: MessageImage,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // Only offload goes into the key, so isGif and the requested width and height leave the
        // cache key unchanged.
        return ModelLoader.LoadData(MessageImageSignature(model.offload), MessageImageFetcher(model))
    }

}
