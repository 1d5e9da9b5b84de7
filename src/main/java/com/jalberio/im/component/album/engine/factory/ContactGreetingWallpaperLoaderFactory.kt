package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactGreetingWallpaperModelLoader
import loading.CompositeLoaderFactory
import loading.SourceLoader
import loading.SourceLoaderFactory

class ContactGreetingWallpaperLoaderFactory : SourceLoaderFactory {
    /**
     * Builds a new wallpaper loader on every call; multiFactory is not used.
     */
    override fun build(multiFactory: CompositeLoaderFactory): SourceLoader {
        return ContactGreetingWallpaperModelLoader()
    }

    /**
     * No state is kept between builds, so there is nothing to release.
     */
    fun teardown() {}
}
