/*
 * Each call wraps the given VoipSocket in a new SocketCallSignaler, used as the CallSignaler.
 */
package voipmodule;

import com.jalberio.im.component.voip.socket.VoipSocket;

import voip.signal.CallSignaler;
import voip.signal.SocketCallSignaler;

/**
 * Call signalling goes over the call socket.
 */
public final class CallSignalerModule {
    private CallSignalerModule() {}

    public static CallSignaler provideCallSignaler(VoipSocket socket) {
        return new SocketCallSignaler(socket);
    }
}
