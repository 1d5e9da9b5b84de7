/*
 * Builds RequestSession objects around a SessionRepository from a provider. get() fetches the
 * repository again on every call and passes it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RequestSession_Factory implements Factory<RequestSession> {
  private final Provider<SessionRepository> repositoryProvider;

  public RequestSession_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RequestSession get() {
    // Every call constructs a separate RequestSession, even when the provider returns the same
    // repository.
    return newInstance(repositoryProvider.get());
  }

  public static RequestSession_Factory create(Provider<SessionRepository> repositoryProvider) {
    return new RequestSession_Factory(repositoryProvider);
  }

  public static RequestSession newInstance(SessionRepository repository) {
    return new RequestSession(repository);
  }
}
