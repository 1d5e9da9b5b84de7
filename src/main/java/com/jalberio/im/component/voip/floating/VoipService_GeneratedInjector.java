/*
 * Declares one method that takes a VoipService, so an implementer can inject into that existing
 * instance.
 */
package com.jalberio.im.component.voip.floating;

public interface VoipService_GeneratedInjector {
  void injectVoipService(VoipService unsafeCastedService);
}
