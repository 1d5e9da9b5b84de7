/*
 * Builds GetConnectionState objects around a SessionRepository taken from a provider. get()
 * fetches the repository again on every call and passes it to newInstance.
 */
package com.jalberio.im.component.voip.usecase;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetConnectionState_Factory implements Factory<GetConnectionState> {
  private final Provider<SessionRepository> repositoryProvider;

  public GetConnectionState_Factory(Provider<SessionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetConnectionState get() {
    // Each call yields a new GetConnectionState; whether instances share one repository depends on
    // the provider.
    return newInstance(repositoryProvider.get());
  }

  public static GetConnectionState_Factory create(
      Provider<SessionRepository> repositoryProvider) {
    return new GetConnectionState_Factory(repositoryProvider);
  }

  public static GetConnectionState newInstance(SessionRepository repository) {
    return new GetConnectionState(repository);
  }
}
