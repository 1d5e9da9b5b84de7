/*
 * Builds an RtcMediaApi from a Context and a PeerApi. get resolves both providers and hands the
 * values to AppModule.INSTANCE.provideRtcMediaService, and a null result is rejected.
 */
package com.jalberio.im.component.voip.di;

import android.content.Context;

import com.jalberio.im.component.voip.peer.PeerApi;
import com.jalberio.im.component.voip.rtc.RtcMediaApi;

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
public final class AppModule_ProvideRtcMediaServiceFactory implements Factory<RtcMediaApi> {
  private final Provider<Context> contextProvider;

  private final Provider<PeerApi> peerProvider;

  public AppModule_ProvideRtcMediaServiceFactory(Provider<Context> contextProvider,
      Provider<PeerApi> peerProvider) {
    this.contextProvider = contextProvider;
    this.peerProvider = peerProvider;
  }

  @Override
  public RtcMediaApi get() {
    // Java evaluates arguments left to right, so the context provider is queried before the peer
    // provider on every call, and nothing is kept between calls.
    return provideRtcMediaService(contextProvider.get(), peerProvider.get());
  }

  public static AppModule_ProvideRtcMediaServiceFactory create(Provider<Context> contextProvider,
      Provider<PeerApi> peerProvider) {
    return new AppModule_ProvideRtcMediaServiceFactory(contextProvider, peerProvider);
  }

  public static RtcMediaApi provideRtcMediaService(Context context, PeerApi peer) {
    // Throws NullPointerException if the module's method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRtcMediaService(context, peer));
  }
}
