/*
 * Implements the assisted factory by passing the runtime peerId to VoipViewModel_Factory, which
 * fills in every other dependency. The static create wraps a single instance in a Provider that
 * returns that same instance each time.
 */
package com.jalberio.im.component.voip.viewmodel;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VoipViewModel_AssistedFactory_Impl implements VoipViewModel.AssistedFactory {
  private final VoipViewModel_Factory delegateFactory;

  // The constructor is package-private, so code outside this package obtains the factory only
  // through the static create.
  VoipViewModel_AssistedFactory_Impl(VoipViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public VoipViewModel create(int peerId) {
    return delegateFactory.get(peerId);
  }

  public static Provider<VoipViewModel.AssistedFactory> create(
      VoipViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new VoipViewModel_AssistedFactory_Impl(delegateFactory));
  }
}
