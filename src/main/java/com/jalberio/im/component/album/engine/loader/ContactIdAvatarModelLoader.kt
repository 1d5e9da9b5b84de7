package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.ContactIdAvatarFetcher
import com.jalberio.im.component.album.engine.key.ContactIdAvatarSignature
import com.jalberio.im.component.album.engine.model.ContactIdAvatar

class ContactIdAvatarModelLoader : ModelLoader<ContactIdAvatar, InputStream> {
    override fun handles(model: ContactIdAvatar): Boolean {
        return true
    }

    override fun buildLoadData(
        model: ContactIdAvatar,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ContactIdAvatarSignature(model.id), ContactIdAvatarFetcher(model))
    }
}
