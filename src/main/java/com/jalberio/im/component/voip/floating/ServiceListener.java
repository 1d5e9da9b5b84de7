/*
 * Single-method callback that receives a VoipService to bind.
 */
package com.jalberio.im.component.voip.floating;

public interface ServiceListener {
    void bindVoipService(VoipService voipService);
}
