/*
 * Implements CallSignaler over one VoipSocket. Offers and answers are wrapped in RtcData and sent
 * under their type label, and a request goes out with no payload. Hang-up and start pass straight
 * to the socket's closeWebrtc and start, and null socket or SDP arguments throw
 * NullPointerException up front.
 */
package voip.signal;

import com.jalberio.im.component.voip.socket.VoipSocket;

import com.jalberio.im.component.voip.domain.entity.RtcData;
import com.jalberio.im.component.voip.type.SessionType;

public final class SocketCallSignaler implements CallSignaler {
    public final VoipSocket socket;

    public SocketCallSignaler(VoipSocket socket) {
        socket.getClass();
        this.socket = socket;
    }
    @Override
    public void sendRequest() {
        this.socket.sendMessage("REQUEST", null);
    }
    @Override
    public void sendAnswer(int callId, String sdp) {
        sdp.getClass();
        this.sendSignal(callId, "ANSWER", sdp);
    }
    @Override
    public void hangUp(int callId) {
        this.socket.closeWebrtc(callId);
    }
    @Override
    public void sendOffer(int callId, String sdp) {
        sdp.getClass();
        this.sendSignal(callId, "OFFER", sdp);
    }
    @Override
    public void start(int callId) {
        this.socket.start(callId);
    }

    public final void sendSignal(int callId, String type, String sdp) {
        // SessionType.NONE and the trailing 0 are fixed, so an offer and an answer for the same
        // call differ only in the type string.
        this.socket.sendMessage(type, new RtcData(SessionType.NONE, callId, sdp, 0));
    }

}
