/*
 * Builds a PeerApi from a Context and a SocketApi. get pulls one value from each provider and
 * passes both to AppModule.INSTANCE.providePeerService, failing if that returns null.
 */
package com.jalberio.im.component.voip.di;

import android.content.Context;

import com.jalberio.im.component.voip.peer.PeerApi;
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
public final class AppModule_ProvidePeerServiceFactory implements Factory<PeerApi> {
  private final Provider<Context> contextProvider;

  private final Provider<SocketApi> socketProvider;

  public AppModule_ProvidePeerServiceFactory(Provider<Context> contextProvider,
      Provider<SocketApi> socketProvider) {
    this.contextProvider = contextProvider;
    this.socketProvider = socketProvider;
  }

  @Override
  public PeerApi get() {
    // Each call asks both providers again and calls the module again; nothing is cached here, so
    // whether callers share one PeerApi depends on the providers and the module.
    return providePeerService(contextProvider.get(), socketProvider.get());
  }

  public static AppModule_ProvidePeerServiceFactory create(Provider<Context> contextProvider,
      Provider<SocketApi> socketProvider) {
    return new AppModule_ProvidePeerServiceFactory(contextProvider, socketProvider);
  }

  public static PeerApi providePeerService(Context context, SocketApi socket) {
    // A null from the module raises NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePeerService(context, socket));
  }
}
