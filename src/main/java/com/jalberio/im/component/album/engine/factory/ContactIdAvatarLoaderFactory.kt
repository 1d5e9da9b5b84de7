/*
 * Glide model loader factory that maps ContactIdAvatar models to InputStream data. Each build
 * returns a new ContactIdAvatarModelLoader and never consults the MultiModelLoaderFactory for
 * other loaders.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactIdAvatarModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.ContactIdAvatar
import java.io.InputStream

class ContactIdAvatarLoaderFactory : ModelLoaderFactory<ContactIdAvatar, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ContactIdAvatar, InputStream> {
        return ContactIdAvatarModelLoader()
    }

    /**
     * With no cached state or resources, teardown is left empty.
     */
    override fun teardown() {}
}
