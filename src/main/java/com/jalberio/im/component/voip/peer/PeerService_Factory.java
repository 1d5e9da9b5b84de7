/*
 * Builds PeerService objects from a Context and a SocketApi that come from providers. get()
 * fetches both again on every call and passes them to newInstance. Callers that already hold the
 * arguments can call newInstance directly, while create only stores the providers and builds
 * nothing yet.
 */
package com.jalberio.im.component.voip.peer;

import android.content.Context;

import com.jalberio.im.component.voip.socket.SocketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PeerService_Factory implements Factory<PeerService> {
  private final Provider<Context> contextProvider;

  private final Provider<SocketApi> socketProvider;

  public PeerService_Factory(Provider<Context> contextProvider,
      Provider<SocketApi> socketProvider) {
    this.contextProvider = contextProvider;
    this.socketProvider = socketProvider;
  }

  @Override
  public PeerService get() {
    // Each call yields a new PeerService, even when the providers hand back the same Context and
    // socket.
    return newInstance(contextProvider.get(), socketProvider.get());
  }

  public static PeerService_Factory create(Provider<Context> contextProvider,
      Provider<SocketApi> socketProvider) {
    return new PeerService_Factory(contextProvider, socketProvider);
  }

  public static PeerService newInstance(Context context, SocketApi socket) {
    return new PeerService(context, socket);
  }
}
