/*
 * Supplies the EglBase by calling AppModule.INSTANCE's provider and rejecting a null result. The
 * factory holds no state and is shared as one instance through a holder class.
 */
package com.jalberio.im.component.voip.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.webrtc.EglBase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideEglBaseFactory implements Factory<EglBase> {
  @Override
  public EglBase get() {
    return provideEglBase();
  }

  public static AppModule_ProvideEglBaseFactory create() {
    // The holder class is initialized on its first access, so the shared instance is created only
    // when create is first called.
    return InstanceHolder.INSTANCE;
  }

  public static EglBase provideEglBase() {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEglBase());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideEglBaseFactory INSTANCE = new AppModule_ProvideEglBaseFactory();
  }
}
