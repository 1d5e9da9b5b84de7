package com.jalberio.im.component.message.model;

import app.sticker.StickerRepository;

import gf.d;
import gf.e;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageRepositoryModule_ProvideMessageRepositoryFactory implements e {
  private final e stickerRepoProvider;

  // Private; instances come only from create().
  private MessageRepositoryModule_ProvideMessageRepositoryFactory(
      e stickerRepoProvider) {
    this.stickerRepoProvider = stickerRepoProvider;
  }

  @Override
  public MessageRepository get() {
    // Each get() resolves the sticker repository again and calls the module anew; nothing is
    // cached here.
    return provideMessageRepository((StickerRepository) stickerRepoProvider.get());
  }

  public static MessageRepositoryModule_ProvideMessageRepositoryFactory create(
      e stickerRepoProvider) {
    return new MessageRepositoryModule_ProvideMessageRepositoryFactory(stickerRepoProvider);
  }

  public static MessageRepository provideMessageRepository(StickerRepository stickerRepo) {
    // The module's result passes through d.c before it is cast.
    return (MessageRepository) d.c(MessageRepositoryModule.INSTANCE.provideMessageRepository(stickerRepo));
  }
}
