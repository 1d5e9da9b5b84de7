/*
 * Adapts SessionData into a SessionRepository through
 * DataModule.INSTANCE.provideSessionRepository. get pulls the data object from its provider on
 * each call and rejects a null result.
 */
package com.jalberio.im.component.voip.di;

import com.jalberio.im.component.voip.domain.repository.SessionRepository;
import com.jalberio.im.component.voip.session.SessionData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DataModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final Provider<SessionData> repositoryProvider;

  public DataModule_ProvideSessionRepositoryFactory(Provider<SessionData> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SessionRepository get() {
    // Nothing is cached, so each call queries the provider and calls the module again.
    return provideSessionRepository(repositoryProvider.get());
  }

  public static DataModule_ProvideSessionRepositoryFactory create(
      Provider<SessionData> repositoryProvider) {
    return new DataModule_ProvideSessionRepositoryFactory(repositoryProvider);
  }

  public static SessionRepository provideSessionRepository(SessionData repository) {
    // Throws NullPointerException if the module returns null, so callers never get a null
    // repository.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideSessionRepository(repository));
  }
}
