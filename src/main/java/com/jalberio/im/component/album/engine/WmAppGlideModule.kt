/*
 * Registers the app's own Glide model types (avatars, greeting wallpapers, message images and
 * stickers) with a loader factory each, so Glide can load them by turning each model into an
 * InputStream. Glide then decodes that stream with its usual decoders.
 */
package com.jalberio.im.component.album.engine

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.jalberio.im.component.album.engine.factory.ContactGreetingAvatarLoaderFactory
import com.jalberio.im.component.album.engine.factory.ContactGreetingWallpaperLoaderFactory
import com.jalberio.im.component.album.engine.factory.ContactIdAvatarLoaderFactory
import com.jalberio.im.component.album.engine.factory.ContactLinkAvatarLoaderFactory
import com.jalberio.im.component.album.engine.factory.MessageImageLoaderFactory
import com.jalberio.im.component.album.engine.factory.MessageStickerModelLoaderFactory
import com.jalberio.im.component.album.engine.factory.UserIndexAvatarLoaderFactory
import com.jalberio.im.component.album.engine.model.ContactGreetingAvatar
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.album.engine.model.ContactIdAvatar
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.album.engine.model.StickerIdImage
import com.jalberio.im.component.album.engine.model.UserIndexAvatar
import java.io.InputStream

/**
 * Lets Glide load the app's own models (avatars, greeting wallpapers, message images, stickers)
 * through their loaders.
 */
class WmAppGlideModule : AppGlideModule() {
    /**
     * prepend places each loader ahead of any loader already registered for the same model and
     * data types, so these loaders are tried first.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(ContactIdAvatar::class.java, InputStream::class.java, ContactIdAvatarLoaderFactory())
        registry.prepend(ContactLinkAvatar::class.java, InputStream::class.java, ContactLinkAvatarLoaderFactory())
        registry.prepend(ContactGreetingAvatar::class.java, InputStream::class.java, ContactGreetingAvatarLoaderFactory())
        registry.prepend(ContactGreetingWallpaper::class.java, InputStream::class.java, ContactGreetingWallpaperLoaderFactory())
        registry.prepend(UserIndexAvatar::class.java, InputStream::class.java, UserIndexAvatarLoaderFactory())
        registry.prepend(MessageImage::class.java, InputStream::class.java, MessageImageLoaderFactory())
        // Sticker models are loaded by the message sticker factory.
        registry.prepend(StickerIdImage::class.java, InputStream::class.java, MessageStickerModelLoaderFactory())
    }

    /**
     * Turning manifest parsing off means Glide does not look for modules declared in the manifest
     * and uses only this annotated module.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}
