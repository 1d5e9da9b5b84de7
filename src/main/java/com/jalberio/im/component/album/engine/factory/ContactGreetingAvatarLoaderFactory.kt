package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactGreetingAvatarModelLoader
import loading.CompositeLoaderFactory
import loading.SourceLoader
import loading.SourceLoaderFactory

class ContactGreetingAvatarLoaderFactory : SourceLoaderFactory {
    /**
     * Builds a new loader on every call; multiFactory is not used.
     */
    override fun build(multiFactory: CompositeLoaderFactory): SourceLoader {
        return ContactGreetingAvatarModelLoader()
    }

    /**
     * No state is kept between builds, so there is nothing to release.
     */
    fun teardown() {}
}
