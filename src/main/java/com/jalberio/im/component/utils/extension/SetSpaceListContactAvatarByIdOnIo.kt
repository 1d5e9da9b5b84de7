package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager

suspend fun setSpaceListContactAvatarByIdOnIo(
    accountId: Int?
) {
    
    if (AppStatusManager.isProcessKilled) {
        return
    }
    val correspondentAvatarData = try {
        // A null accountId throws here and is logged like any fetch failure, ending the call.
        fetchContactAvatar(accountId!!)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.e(
            e.message ?: ""
        )
        return
    }
    try {
        if (!hasNonNullBytes(correspondentAvatarData)) {
            return
        }
        // Empty or default generated avatars are not written to the cache.
        if(isDefaultGeneratedImage(correspondentAvatarData!!)){
            return
        }
        // The cache file name is derived from the avatar content
        val path = FileCacheManager.getUserDataFile(accountId!!,"avatar_" + md5(correspondentAvatarData!!.base64EncodeDefault())+".webp")
        val exists = path.exists()
        Logger.d("job is null outSide path:["+path.absolutePath+"] exists:["+exists+"]")
        // Equal content gives the same file name, so an existing file is never rewritten.
        if (!exists) {
            path.let {
                it.writeBytes(correspondentAvatarData!!)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.e(
            e.message ?: ""
        )
    }
}
