package voipmodule;

import com.jalberio.im.component.voip.peer.PeerSessionController;
import com.jalberio.im.component.voip.rtc.RtcController;
import com.jalberio.im.component.voip.rtc.RtcService;
import com.jalberio.im.component.voip.socket.VoipSocket;

import voip.signal.CallSignaler;

/**
 * The call engine is an RtcService over the socket, the signaller and the peer connection.
 */
public final class RtcEngineModule {
    private RtcEngineModule() {}

    public static RtcController provideRtcEngine(VoipSocket socket, CallSignaler signaler, PeerSessionController peer) {
        return new RtcService(socket, signaler, peer);
    }
}
