/*
 * Builds SessionData objects from a NetworkHandler and an RtcApi, both taken from providers. get()
 * fetches the two values again on every call and passes them to newInstance. create only stores
 * the providers.
 */
package com.jalberio.im.component.voip.session;

import com.jalberio.im.component.voip.network.NetworkHandler;
import com.jalberio.im.component.voip.rtc.RtcApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionData_Factory implements Factory<SessionData> {
  private final Provider<NetworkHandler> networkHandlerProvider;

  /**
   * Supplies the RtcApi that becomes SessionData's second constructor argument.
   */
  private final Provider<RtcApi> serviceProvider;

  public SessionData_Factory(Provider<NetworkHandler> networkHandlerProvider,
      Provider<RtcApi> serviceProvider) {
    this.networkHandlerProvider = networkHandlerProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public SessionData get() {
    // The handler is fetched before the RtcApi, and both are passed in that order to newInstance.
    return newInstance(networkHandlerProvider.get(), serviceProvider.get());
  }

  public static SessionData_Factory create(Provider<NetworkHandler> networkHandlerProvider,
      Provider<RtcApi> serviceProvider) {
    return new SessionData_Factory(networkHandlerProvider, serviceProvider);
  }

  public static SessionData newInstance(NetworkHandler networkHandler, RtcApi service) {
    return new SessionData(networkHandler, service);
  }
}
