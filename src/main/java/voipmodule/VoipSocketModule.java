package voipmodule;

import com.jalberio.im.component.voip.socket.DesoSocketService;
import com.jalberio.im.component.voip.socket.VoipSocket;

/**
 * Binds the call socket to the native-core socket service.
 */
public final class VoipSocketModule {
    private VoipSocketModule() {}

    public static VoipSocket provideVoipSocket(DesoSocketService service) {
        return service;
    }
}
