/*
 * Glide model loader factory that maps ContactLinkAvatar models to InputStream data. Every build
 * call creates a separate ContactLinkAvatarModelLoader and leaves the passed
 * MultiModelLoaderFactory unused.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactLinkAvatarModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar
import java.io.InputStream

class ContactLinkAvatarLoaderFactory : ModelLoaderFactory<ContactLinkAvatar, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ContactLinkAvatar, InputStream> {
        return ContactLinkAvatarModelLoader()
    }

    /**
     * Nothing is allocated by this factory, so teardown does no work.
     */
    override fun teardown() {}
}
