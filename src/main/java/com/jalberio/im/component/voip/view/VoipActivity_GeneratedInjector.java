package com.jalberio.im.component.voip.view;

/**
 * Hook through which VoipActivity receives its injected members.
 */
public interface VoipActivity_GeneratedInjector {
  /** Inject dependencies into {@link VoipActivity}. */
  void injectVoipActivity(VoipActivity voipActivity);
}
