package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.ContactGreetingWallpaperFetcher
import com.jalberio.im.component.album.engine.key.ContactGreetingWallpaperSignature
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper

class ContactGreetingWallpaperModelLoader : ModelLoader<ContactGreetingWallpaper, InputStream> {
    override fun handles(model: ContactGreetingWallpaper): Boolean {
        return true
    }

    override fun buildLoadData(
        model: ContactGreetingWallpaper,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ContactGreetingWallpaperSignature(model.greeting), ContactGreetingWallpaperFetcher(model))
    }
}
