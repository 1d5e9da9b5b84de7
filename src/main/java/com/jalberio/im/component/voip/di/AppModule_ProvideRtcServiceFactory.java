/*
 * Assembles an RtcApi from SocketApi, SignalingApi and PeerApi values. get resolves the three
 * providers and passes the results to AppModule.INSTANCE.provideRtcService, which must not return
 * null. The same SocketApi provider also feeds the signaling factory, so the object graph depends
 * on how those providers scope their instances.
 */
package com.jalberio.im.component.voip.di;

import com.jalberio.im.component.voip.peer.PeerApi;
import com.jalberio.im.component.voip.rtc.RtcApi;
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
public final class AppModule_ProvideRtcServiceFactory implements Factory<RtcApi> {
  private final Provider<SocketApi> socketProvider;

  private final Provider<SignalingApi> signalingProvider;

  private final Provider<PeerApi> peerProvider;

  public AppModule_ProvideRtcServiceFactory(Provider<SocketApi> socketProvider,
      Provider<SignalingApi> signalingProvider, Provider<PeerApi> peerProvider) {
    this.socketProvider = socketProvider;
    this.signalingProvider = signalingProvider;
    this.peerProvider = peerProvider;
  }

  @Override
  public RtcApi get() {
    // Providers are queried left to right, socket then signaling then peer, each time get runs;
    // any exception from a provider stops the call before the module is reached.
    return provideRtcService(socketProvider.get(), signalingProvider.get(), peerProvider.get());
  }

  public static AppModule_ProvideRtcServiceFactory create(Provider<SocketApi> socketProvider,
      Provider<SignalingApi> signalingProvider, Provider<PeerApi> peerProvider) {
    return new AppModule_ProvideRtcServiceFactory(socketProvider, signalingProvider, peerProvider);
  }

  public static RtcApi provideRtcService(SocketApi socket, SignalingApi signaling, PeerApi peer) {
    // Rejects a null RtcApi from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRtcService(socket, signaling, peer));
  }
}
