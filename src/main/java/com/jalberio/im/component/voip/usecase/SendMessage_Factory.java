/*
 * Builds SendMessage objects around a SessionRepository from a provider. get() fetches the
 * repository again on every call and passes it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendMessage_Factory implements Factory<SendMessage> {
  private final Provider<SessionRepository> repositoryProvider;

  public SendMessage_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SendMessage get() {
    // Every call constructs a separate SendMessage, even when the provider returns the same
    // repository.
    return newInstance(repositoryProvider.get());
  }

  public static SendMessage_Factory create(Provider<SessionRepository> repositoryProvider) {
    return new SendMessage_Factory(repositoryProvider);
  }

  public static SendMessage newInstance(SessionRepository repository) {
    return new SendMessage(repository);
  }
}
