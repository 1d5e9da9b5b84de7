/*
 * Each call creates a new PeerService from the given context and VoipSocket as the
 * PeerSessionController; no instance is kept or shared.
 */
package voipmodule;

import android.content.Context;

import com.jalberio.im.component.voip.peer.PeerService;
import com.jalberio.im.component.voip.peer.PeerSessionController;
import com.jalberio.im.component.voip.socket.VoipSocket;

/**
 * The peer connection of a call is a PeerService.
 */
public final class PeerSessionModule {
    private PeerSessionModule() {}

    public static PeerSessionController providePeerSessionController(Context context, VoipSocket socket) {
        return new PeerService(context, socket);
    }
}
