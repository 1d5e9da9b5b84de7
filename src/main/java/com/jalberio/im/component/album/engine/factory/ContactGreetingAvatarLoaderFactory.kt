/*
 * Glide model loader factory that turns ContactGreetingAvatar models into InputStream data. Each
 * build call returns a new ContactGreetingAvatarModelLoader and ignores the
 * MultiModelLoaderFactory it is given, so no other loader is delegated to.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactGreetingAvatarModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.ContactGreetingAvatar
import java.io.InputStream

class ContactGreetingAvatarLoaderFactory : ModelLoaderFactory<ContactGreetingAvatar, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ContactGreetingAvatar, InputStream> {
        return ContactGreetingAvatarModelLoader()
    }

    /**
     * The factory holds no resources, so teardown has nothing to release.
     */
    override fun teardown() {}
}
