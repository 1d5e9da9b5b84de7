/*
 * Gives the MessageRepository singleton a sticker repository, then returns that same object to the
 * caller.
 */
package com.jalberio.im.component.message.model

import app.sticker.StickerRepository

object MessageRepositoryModule {

    fun provideMessageRepository(stickerRepo: StickerRepository): MessageRepository {
        MessageRepository.setStickerRepo(stickerRepo)
        return MessageRepository
    }
}
