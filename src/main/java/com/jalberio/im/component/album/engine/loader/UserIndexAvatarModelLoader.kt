/*
 * Lets Glide load a UserIndexAvatar as an InputStream: it accepts every model and pairs a
 * UserIndexAvatarSignature key with a UserIndexAvatarFetcher.
 */
package com.jalberio.im.component.album.engine.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.jalberio.im.component.album.engine.fetcher.UserIndexAvatarFetcher
import com.jalberio.im.component.album.engine.key.UserIndexAvatarSignature
import com.jalberio.im.component.album.engine.model.UserIndexAvatar

class UserIndexAvatarModelLoader : ModelLoader<UserIndexAvatar, InputStream> {
    override fun handles(model: UserIndexAvatar): Boolean {
        return true
    }

    override fun buildLoadData(
        model: UserIndexAvatar,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The key is built from index alone, so width, height and options never change it, and
        // avatars with the same index share one cache entry.
        return ModelLoader.LoadData(UserIndexAvatarSignature(model.index), UserIndexAvatarFetcher(model))
    }

}
