/*
 * Exposes a DesoSocketService as a SocketApi. get obtains the service from its provider and passes
 * it to AppModule.INSTANCE.provideSocketService, which must return a non-null value.
 */
package com.jalberio.im.component.voip.di;

import com.jalberio.im.component.voip.socket.DesoSocketService;
import com.jalberio.im.component.voip.socket.SocketApi;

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
public final class AppModule_ProvideSocketServiceFactory implements Factory<SocketApi> {
  private final Provider<DesoSocketService> socketServiceProvider;

  public AppModule_ProvideSocketServiceFactory(
      Provider<DesoSocketService> socketServiceProvider) {
    this.socketServiceProvider = socketServiceProvider;
  }

  @Override
  public SocketApi get() {
    // No caching happens here; repeated calls return whatever the provider and the module produce
    // each time.
    return provideSocketService(socketServiceProvider.get());
  }

  public static AppModule_ProvideSocketServiceFactory create(
      Provider<DesoSocketService> socketServiceProvider) {
    return new AppModule_ProvideSocketServiceFactory(socketServiceProvider);
  }

  public static SocketApi provideSocketService(DesoSocketService socketService) {
    // Throws NullPointerException if the module's method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSocketService(socketService));
  }
}
