/*
 * Builds LeaveSession objects around a SessionRepository from a provider. get() fetches the
 * repository again on every call and passes it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeaveSession_Factory implements Factory<LeaveSession> {
  private final Provider<SessionRepository> repositoryProvider;

  public LeaveSession_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LeaveSession get() {
    // Every call constructs a separate LeaveSession, even when the provider returns the same
    // repository.
    return newInstance(repositoryProvider.get());
  }

  public static LeaveSession_Factory create(Provider<SessionRepository> repositoryProvider) {
    return new LeaveSession_Factory(repositoryProvider);
  }

  public static LeaveSession newInstance(SessionRepository repository) {
    return new LeaveSession(repository);
  }
}
