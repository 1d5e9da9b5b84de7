/*
 * Takes the avatar bytes migrated to the new device during mnemonic login, stores them once in a
 * cache file and shows that file in avatarView. The file write and the passcode assignment run on
 * the caller's dispatcher, and only the Glide load switches to Dispatchers.Main. Any exception is
 * logged and swallowed, so login continues without an avatar.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.bumptech.glide.Glide
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getMigrateAvatarBytes
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.md5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 助记词登录时，取得新设备迁移的头像，缓存到文件并显示
 */
internal suspend fun MnemonicLoginActivity.fetchNewDeviceMigrateAvatarIo(){
    if (AppStatusManager.isProcessKilled()) return;
    try {

        val addr: ByteArray? = getMigrateAvatarBytes()
        if (addr.hasNonNullBytes()) {

            val cache = FileCacheManager
                .getPeerFileInDir(addr!!.bytesToString(), "avatar_" + addr.bytesToString().md5() + ".webp")

            val exists = cache.exists()
            Logger.info("job is null outSide path:[${cache.absolutePath}] exists:[${exists}]")
            // An existing file is reused unchanged, so a repeated call with the same bytes writes
            // nothing.
            if (!exists) {
                cache.writeBytes(addr)
            }
            passcode = cache.absolutePath

            withContext(Dispatchers.Main) {
                // Checked again because the process may have been killed while the call waited for
                // the main thread.
                if (AppStatusManager.isProcessKilled()) return@withContext null;
                try {
                    Glide.with(avatarView).load(cache).into(avatarView)

                }catch (e:Exception){
                    e.printStackTrace()
                    Logger.error(e?.message ?: "")
                    null
                }
            }

        }

    }catch (e:Exception){
        e.printStackTrace()
        Logger.error(e?.message ?: "")
    }
}
