/*
 * Sets the rtcMediaService and rtcService fields on a VoipService that already exists, taking each
 * value from its Provider. injectMembers fetches both values again on every call, media first and
 * then rtc. The static inject methods let a caller assign a value it already holds, without going
 * through a provider.
 */
package com.jalberio.im.component.voip.floating;

import com.jalberio.im.component.voip.rtc.RtcMediaService;
import com.jalberio.im.component.voip.rtc.RtcService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoipService_MembersInjector implements MembersInjector<VoipService> {
  private final Provider<RtcMediaService> rtcMediaServiceProvider;

  private final Provider<RtcService> rtcServiceProvider;

  public VoipService_MembersInjector(Provider<RtcMediaService> rtcMediaServiceProvider,
      Provider<RtcService> rtcServiceProvider) {
    this.rtcMediaServiceProvider = rtcMediaServiceProvider;
    this.rtcServiceProvider = rtcServiceProvider;
  }

  public static MembersInjector<VoipService> create(
      Provider<RtcMediaService> rtcMediaServiceProvider,
      Provider<RtcService> rtcServiceProvider) {
    return new VoipService_MembersInjector(rtcMediaServiceProvider, rtcServiceProvider);
  }

  @Override
  public void injectMembers(VoipService instance) {
    // Values are fetched when injection runs, not when the injector is built, so each provider's
    // own scope decides whether instances are shared.
    injectRtcMediaService(instance, rtcMediaServiceProvider.get());
    injectRtcService(instance, rtcServiceProvider.get());
  }

  public static void injectRtcMediaService(VoipService instance, RtcMediaService rtcMediaService) {
    // Assigns the field directly from this class, which the language allows only if the field is
    // not private in VoipService.
    instance.rtcMediaService = rtcMediaService;
  }

  public static void injectRtcService(VoipService instance, RtcService rtcService) {
    instance.rtcService = rtcService;
  }
}
