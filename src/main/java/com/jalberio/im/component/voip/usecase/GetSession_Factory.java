/*
 * Builds GetSession objects around a SessionRepository from a provider. get() fetches the
 * repository again on every call and hands it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSession_Factory implements Factory<GetSession> {
  private final Provider<SessionRepository> repositoryProvider;

  public GetSession_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetSession get() {
    // Every call constructs a separate GetSession, even when the provider returns the same
    // repository.
    return newInstance(repositoryProvider.get());
  }

  public static GetSession_Factory create(Provider<SessionRepository> repositoryProvider) {
    return new GetSession_Factory(repositoryProvider);
  }

  public static GetSession newInstance(SessionRepository repository) {
    return new GetSession(repository);
  }
}
