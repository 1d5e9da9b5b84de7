/*
 * Builds RtcMediaService objects from a Context and a PeerApi that come from providers. get()
 * fetches both again on every call and passes them to newInstance, which callers holding the
 * arguments can use directly. create only wraps the providers.
 */
package com.jalberio.im.component.voip.rtc;

import android.content.Context;

import com.jalberio.im.component.voip.peer.PeerApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcMediaService_Factory implements Factory<RtcMediaService> {
  private final Provider<Context> contextProvider;

  private final Provider<PeerApi> peerProvider;

  public RtcMediaService_Factory(Provider<Context> contextProvider,
      Provider<PeerApi> peerProvider) {
    this.contextProvider = contextProvider;
    this.peerProvider = peerProvider;
  }

  @Override
  public RtcMediaService get() {
    // Each call constructs a separate RtcMediaService; any sharing comes from the providers'
    // scopes, not from this factory.
    return newInstance(contextProvider.get(), peerProvider.get());
  }

  public static RtcMediaService_Factory create(Provider<Context> contextProvider,
      Provider<PeerApi> peerProvider) {
    return new RtcMediaService_Factory(contextProvider, peerProvider);
  }

  public static RtcMediaService newInstance(Context context, PeerApi peer) {
    return new RtcMediaService(context, peer);
  }
}
