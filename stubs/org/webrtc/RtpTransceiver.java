// Stand-in for WebRTC's RtpTransceiver (org.webrtc): a sender and a receiver of one media kind.
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    private final String mid;
    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;

    RtpTransceiver(String mid, MediaStreamTrack.MediaType mediaType, RtpSender sender, RtpReceiver receiver) {
        this.mid = mid;
        this.mediaType = mediaType;
        this.sender = sender;
        this.receiver = receiver;
    }

    public String getMid() {
        return mid;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    /**
     * Derived here from whether the sender holds a track; WebRTC reports the transceiver's set
     * direction instead.
     */
    public RtpTransceiverDirection getDirection() {
        return sender.track() != null ? RtpTransceiverDirection.SEND_RECV : RtpTransceiverDirection.RECV_ONLY;
    }
}
