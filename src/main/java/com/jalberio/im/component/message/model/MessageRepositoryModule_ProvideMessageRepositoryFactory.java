/*
 * Supplies a MessageRepository to the injector. get() pulls a StickerRepository from its provider
 * and hands it to the module's single instance, then rejects a null result. create wraps a
 * provider, while provideMessageRepository takes the sticker repository directly and skips the
 * provider.
 */
package com.jalberio.im.component.message.model;

import app.sticker.StickerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageRepositoryModule_ProvideMessageRepositoryFactory implements Factory<MessageRepository> {
  // Queried on every get(), so each repository receives whatever instance the provider yields at
  // that moment.
  private final Provider<StickerRepository> stickerRepoProvider;

  private MessageRepositoryModule_ProvideMessageRepositoryFactory(
      Provider<StickerRepository> stickerRepoProvider) {
    this.stickerRepoProvider = stickerRepoProvider;
  }

  @Override
  public MessageRepository get() {
    return provideMessageRepository(stickerRepoProvider.get());
  }

  public static MessageRepositoryModule_ProvideMessageRepositoryFactory create(
      Provider<StickerRepository> stickerRepoProvider) {
    return new MessageRepositoryModule_ProvideMessageRepositoryFactory(stickerRepoProvider);
  }

  public static MessageRepository provideMessageRepository(StickerRepository stickerRepo) {
    // The module's result passes through the not-null check of provided values.
    return Preconditions.checkNotNullFromProvides(MessageRepositoryModule.INSTANCE.provideMessageRepository(stickerRepo));
  }
}
