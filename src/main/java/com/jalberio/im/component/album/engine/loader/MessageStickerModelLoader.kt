/*
 * Lets Glide load a StickerIdImage as an InputStream: it accepts every model and pairs each one
 * with a MessageStickerFetcher.
 */
package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.bumptech.glide.signature.ObjectKey
import com.jalberio.im.component.album.engine.fetcher.MessageStickerFetcher
import com.jalberio.im.component.album.engine.model.StickerIdImage

class MessageStickerModelLoader : ModelLoader<StickerIdImage, InputStream> {
    override fun handles(model: StickerIdImage): Boolean {
        return true
    }

    override fun buildLoadData(
        model: StickerIdImage,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // ObjectKey keys on the model object itself, so the data-class equality on id decides
        // which loads share a cache entry.
        return ModelLoader.LoadData(ObjectKey(model), MessageStickerFetcher(model))
    }

}
