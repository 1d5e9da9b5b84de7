/*
 * Builds RtcService objects from a SocketApi, a SignalingApi and a PeerApi, each supplied by its
 * own provider. get() fetches all three again on every call and forwards them to newInstance,
 * which calls the constructor. create stores the providers so that later get() calls can draw from
 * them.
 */
package com.jalberio.im.component.voip.rtc;

import com.jalberio.im.component.voip.peer.PeerApi;
import com.jalberio.im.component.voip.signaling.SignalingApi;
import com.jalberio.im.component.voip.socket.SocketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcService_Factory implements Factory<RtcService> {
  private final Provider<SocketApi> socketProvider;

  private final Provider<SignalingApi> signalingProvider;

  private final Provider<PeerApi> peerProvider;

  public RtcService_Factory(Provider<SocketApi> socketProvider,
      Provider<SignalingApi> signalingProvider, Provider<PeerApi> peerProvider) {
    this.socketProvider = socketProvider;
    this.signalingProvider = signalingProvider;
    this.peerProvider = peerProvider;
  }

  @Override
  public RtcService get() {
    // Arguments are fetched and passed in socket, signaling, peer order, matching the order of the
    // RtcService constructor's parameters.
    return newInstance(socketProvider.get(), signalingProvider.get(), peerProvider.get());
  }

  public static RtcService_Factory create(Provider<SocketApi> socketProvider,
      Provider<SignalingApi> signalingProvider, Provider<PeerApi> peerProvider) {
    return new RtcService_Factory(socketProvider, signalingProvider, peerProvider);
  }

  /**
   * Lets callers that already hold all three dependencies build an RtcService without any
   * providers.
   */
  public static RtcService newInstance(SocketApi socket, SignalingApi signaling, PeerApi peer) {
    return new RtcService(socket, signaling, peer);
  }
}
