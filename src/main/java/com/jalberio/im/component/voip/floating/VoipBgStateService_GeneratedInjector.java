/*
 * Declares one method that takes a VoipBgStateService, so an implementer can inject into that
 * instance.
 */
package com.jalberio.im.component.voip.floating;

public interface VoipBgStateService_GeneratedInjector {
  void injectVoipBgStateService(VoipBgStateService unsafeCastedService);
}
