// Stand-in for WebRTC's RtpParameters (org.webrtc).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference { DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED }

    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Integer numTemporalLayers;
        public Double scaleResolutionDownBy;
    }

    public final String transactionId;
    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings = new ArrayList<>();

    /**
     * Starts with one default encoding; real parameters are filled in natively from the sender.
     */
    RtpParameters(String transactionId) {
        this.transactionId = transactionId;
        encodings.add(new Encoding());
    }

    public List<Encoding> getEncodings() {
        return encodings;
    }

    public DegradationPreference getDegradationPreference() {
        return degradationPreference;
    }
}
