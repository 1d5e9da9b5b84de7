package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.ContactLinkAvatarFetcher
import com.jalberio.im.component.album.engine.key.ContactLinkAvatarSignature
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar

class ContactLinkAvatarModelLoader : ModelLoader<ContactLinkAvatar, InputStream> {
    override fun handles(model: ContactLinkAvatar): Boolean {
        return true
    }

    override fun buildLoadData(
        model: ContactLinkAvatar,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ContactLinkAvatarSignature(model.longLink), ContactLinkAvatarFetcher(model))
    }
}
