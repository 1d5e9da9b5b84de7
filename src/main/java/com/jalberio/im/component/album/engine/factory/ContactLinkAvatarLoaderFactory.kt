package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactLinkAvatarModelLoader
import loading.CompositeLoaderFactory
import loading.SourceLoader
import loading.SourceLoaderFactory

class ContactLinkAvatarLoaderFactory : SourceLoaderFactory {
    /**
     * Builds a new loader on every call; multiFactory is not used.
     */
    override fun build(multiFactory: CompositeLoaderFactory): SourceLoader {
        return ContactLinkAvatarModelLoader()
    }

    /**
     * No state is kept, so there is nothing to release.
     */
    fun teardown() {}
}
