/*
 * Tells Glide how to load a contact greeting avatar. The cache key is built from the model's
 * greeting, and a ContactGreetingAvatarFetcher built from the whole model reads the stream.
 */
package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.ContactGreetingAvatarFetcher
import com.jalberio.im.component.album.engine.key.ContactGreetingAvatarSignature
import com.jalberio.im.component.album.engine.model.ContactGreetingAvatar

class ContactGreetingAvatarModelLoader : ModelLoader<ContactGreetingAvatar, InputStream> {
    /**
     * Every greeting avatar model is accepted, so Glide never skips to another loader for it.
     */
    override fun handles(model: ContactGreetingAvatar): Boolean {
        return true
    }

    override fun buildLoadData(
        model: ContactGreetingAvatar,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // Because the key depends only on the greeting, two models with the same greeting share
        // one cache entry.
        return ModelLoader.LoadData(ContactGreetingAvatarSignature(model.greeting), ContactGreetingAvatarFetcher(model))
    }
}
