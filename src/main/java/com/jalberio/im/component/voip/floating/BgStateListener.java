/*
 * Single-method callback that receives a VoipBgStateService instance.
 */
package com.jalberio.im.component.voip.floating;

public interface BgStateListener {
    void attachBgStateService(VoipBgStateService voipBgStateService);
}
