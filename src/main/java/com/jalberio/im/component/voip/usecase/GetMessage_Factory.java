/*
 * Builds GetMessage objects around a SessionRepository from a provider. get() fetches the
 * repository again on every call and hands it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetMessage_Factory implements Factory<GetMessage> {
  private final Provider<SessionRepository> repositoryProvider;

  public GetMessage_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetMessage get() {
    // Every call constructs a separate GetMessage, even when the provider returns the same
    // repository.
    return newInstance(repositoryProvider.get());
  }

  public static GetMessage_Factory create(Provider<SessionRepository> repositoryProvider) {
    return new GetMessage_Factory(repositoryProvider);
  }

  public static GetMessage newInstance(SessionRepository repository) {
    return new GetMessage(repository);
  }
}
