/*
 * Dagger members injector for VoipActivity. It keeps a provider of the view model's assisted
 * factory, and injectMembers takes one factory from it and stores it in the activity's
 * detailViewModelFactory field.
 */
package com.jalberio.im.component.voip.view;

import com.jalberio.im.component.voip.viewmodel.VoipViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VoipActivity_MembersInjector implements MembersInjector<VoipActivity> {
  private final Provider<VoipViewModel.AssistedFactory> detailViewModelFactoryProvider;

  public VoipActivity_MembersInjector(
      Provider<VoipViewModel.AssistedFactory> detailViewModelFactoryProvider) {
    this.detailViewModelFactoryProvider = detailViewModelFactoryProvider;
  }

  public static MembersInjector<VoipActivity> create(
      Provider<VoipViewModel.AssistedFactory> detailViewModelFactoryProvider) {
    return new VoipActivity_MembersInjector(detailViewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VoipActivity instance) {
    // get() is called on every injection, so the provider's scoping decides whether separate
    // activities share one factory.
    injectDetailViewModelFactory(instance, detailViewModelFactoryProvider.get());
  }

  public static void injectDetailViewModelFactory(VoipActivity instance,
      VoipViewModel.AssistedFactory detailViewModelFactory) {
    // The field is assigned directly, so detailViewModelFactory must stay non-private and visible
    // within this package.
    instance.detailViewModelFactory = detailViewModelFactory;
  }
}
