/*
 * Turns a SocketApi into a SignalingApi. get takes a socket from its provider and passes it to
 * AppModule.INSTANCE.provideSignalingService, rejecting a null result.
 */
package com.jalberio.im.component.voip.di;

import com.jalberio.im.component.voip.signaling.SignalingApi;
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
public final class AppModule_ProvideSignalingServiceFactory implements Factory<SignalingApi> {
  private final Provider<SocketApi> socketProvider;

  public AppModule_ProvideSignalingServiceFactory(Provider<SocketApi> socketProvider) {
    this.socketProvider = socketProvider;
  }

  @Override
  public SignalingApi get() {
    // A fresh provider lookup and module call happen on every get; this class keeps no instance of
    // its own.
    return provideSignalingService(socketProvider.get());
  }

  public static AppModule_ProvideSignalingServiceFactory create(
      Provider<SocketApi> socketProvider) {
    return new AppModule_ProvideSignalingServiceFactory(socketProvider);
  }

  public static SignalingApi provideSignalingService(SocketApi socket) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSignalingService(socket));
  }
}
