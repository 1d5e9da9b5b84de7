/*
 * Receives the album picker's result and uploads the first picked item's cropped path as the
 * user's own avatar; cancelling only logs.
 */
package com.jalberio.im.component.main

import logging.Logger
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.profile.model.ProfileRepository

class AvatarEditCallback : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        Logger.d("avatar edit onCancel")
    }

    override fun onResult(result: List<LocalMedia>?) {
        Logger.d("avatar edit onResult start")
        // A null or empty result leads to no upload.
        if (result.isNullOrEmpty()) {
            Logger.d("avatar edit onResult is null return")
            return
        }

        // Any items after the first are ignored.
        val avatar = result[0]
        Logger.d("avatar edit onResult cut path[${avatar.cutPath}]")
        ProfileRepository.uploadSelfAvatar(avatar.cutPath)
    }
}
