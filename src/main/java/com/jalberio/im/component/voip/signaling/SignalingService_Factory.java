/*
 * Builds SignalingService objects around one SocketApi from a provider. get() fetches the socket
 * again on every call and passes it to newInstance.
 */
package com.jalberio.im.component.voip.signaling;

import com.jalberio.im.component.voip.socket.SocketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalingService_Factory implements Factory<SignalingService> {
  private final Provider<SocketApi> socketProvider;

  public SignalingService_Factory(Provider<SocketApi> socketProvider) {
    this.socketProvider = socketProvider;
  }

  @Override
  public SignalingService get() {
    // Each call returns a new SignalingService wrapping whatever socket the provider returns.
    return newInstance(socketProvider.get());
  }

  public static SignalingService_Factory create(Provider<SocketApi> socketProvider) {
    return new SignalingService_Factory(socketProvider);
  }

  public static SignalingService newInstance(SocketApi socket) {
    return new SignalingService(socket);
  }
}
