/*
 * Builds VoipViewModel instances from a peerId supplied by the caller plus eight injected
 * collaborators: six use cases and two RTC services. The constructor only stores the Dagger
 * providers. get(peerId) then draws one value from each provider and passes them, together with
 * the peer id, to newInstance, which invokes the view model constructor. The providers are queried
 * again on every get, so their scoping decides whether different view models share use case or
 * service objects.
 */
package com.jalberio.im.component.voip.viewmodel;

import com.jalberio.im.component.voip.rtc.RtcMediaService;
import com.jalberio.im.component.voip.rtc.RtcService;
import com.jalberio.im.component.voip.usecase.GetConnectionState;
import com.jalberio.im.component.voip.usecase.GetMessage;
import com.jalberio.im.component.voip.usecase.GetSession;
import com.jalberio.im.component.voip.usecase.LeaveSession;
import com.jalberio.im.component.voip.usecase.RequestSession;
import com.jalberio.im.component.voip.usecase.SendMessage;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VoipViewModel_Factory {
  private final Provider<GetConnectionState> getConnectionStateProvider;

  private final Provider<GetSession> getSessionProvider;

  private final Provider<GetMessage> getMessageProvider;

  private final Provider<SendMessage> sendMessageProvider;

  private final Provider<RequestSession> requestSessionProvider;

  private final Provider<LeaveSession> leaveSessionProvider;

  private final Provider<RtcMediaService> rtcMediaServiceProvider;

  private final Provider<RtcService> rtcServiceProvider;

  public VoipViewModel_Factory(Provider<GetConnectionState> getConnectionStateProvider,
      Provider<GetSession> getSessionProvider, Provider<GetMessage> getMessageProvider,
      Provider<SendMessage> sendMessageProvider, Provider<RequestSession> requestSessionProvider,
      Provider<LeaveSession> leaveSessionProvider,
      Provider<RtcMediaService> rtcMediaServiceProvider,
      Provider<RtcService> rtcServiceProvider) {
    this.getConnectionStateProvider = getConnectionStateProvider;
    this.getSessionProvider = getSessionProvider;
    this.getMessageProvider = getMessageProvider;
    this.sendMessageProvider = sendMessageProvider;
    this.requestSessionProvider = requestSessionProvider;
    this.leaveSessionProvider = leaveSessionProvider;
    this.rtcMediaServiceProvider = rtcMediaServiceProvider;
    this.rtcServiceProvider = rtcServiceProvider;
  }

  // Example: get(42) calls each of the eight providers once, left to right in argument order, and
  // returns a view model whose peer id is 42.
  public VoipViewModel get(int peerId) {
    return newInstance(peerId, getConnectionStateProvider.get(), getSessionProvider.get(), getMessageProvider.get(), sendMessageProvider.get(), requestSessionProvider.get(), leaveSessionProvider.get(), rtcMediaServiceProvider.get(), rtcServiceProvider.get());
  }

  // This static method does the same as the constructor. The eight provider types all differ, so
  // passing them in the wrong order fails to compile.
  public static VoipViewModel_Factory create(
      Provider<GetConnectionState> getConnectionStateProvider,
      Provider<GetSession> getSessionProvider, Provider<GetMessage> getMessageProvider,
      Provider<SendMessage> sendMessageProvider, Provider<RequestSession> requestSessionProvider,
      Provider<LeaveSession> leaveSessionProvider,
      Provider<RtcMediaService> rtcMediaServiceProvider,
      Provider<RtcService> rtcServiceProvider) {
    return new VoipViewModel_Factory(getConnectionStateProvider, getSessionProvider, getMessageProvider, sendMessageProvider, requestSessionProvider, leaveSessionProvider, rtcMediaServiceProvider, rtcServiceProvider);
  }

  // The parameter order follows the VoipViewModel constructor, with peerId first. Any change to
  // that constructor has to be made here and in get as well.
  public static VoipViewModel newInstance(int peerId, GetConnectionState getConnectionState,
      GetSession getSession, GetMessage getMessage, SendMessage sendMessage,
      RequestSession requestSession, LeaveSession leaveSession, RtcMediaService rtcMediaService,
      RtcService rtcService) {
    return new VoipViewModel(peerId, getConnectionState, getSession, getMessage, sendMessage, requestSession, leaveSession, rtcMediaService, rtcService);
  }
}
