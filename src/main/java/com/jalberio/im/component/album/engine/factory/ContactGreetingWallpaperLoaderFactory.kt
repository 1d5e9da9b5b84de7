/*
 * Glide model loader factory that turns ContactGreetingWallpaper models into InputStream data.
 * Every build call creates a fresh ContactGreetingWallpaperModelLoader without using the supplied
 * MultiModelLoaderFactory.
 */
package com.jalberio.im.component.album.engine.factory

import com.jalberio.im.component.album.engine.loader.ContactGreetingWallpaperModelLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import java.io.InputStream

class ContactGreetingWallpaperLoaderFactory : ModelLoaderFactory<ContactGreetingWallpaper, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ContactGreetingWallpaper, InputStream> {
        return ContactGreetingWallpaperModelLoader()
    }

    /**
     * No state is kept between builds, so there is nothing to tear down.
     */
    override fun teardown() {}
}
