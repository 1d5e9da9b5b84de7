package voipmodule;

import rtcclient.RtcClient;

import voipbridge.VoipBridge;

/**
 * Each call hands out a new bridge over the one client.
 */
public final class VoipBridgeModule {
    private VoipBridgeModule() {}

    public static VoipBridge provideVoipBridge(RtcClient client) {
        return new VoipBridge(client);
    }
}
