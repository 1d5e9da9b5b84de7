// Stand-in for WebRTC's VideoCodecInfo (org.webrtc).
package org.webrtc;

import java.util.Collections;
import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }

    /**
     * Not in WebRTC's class: VP8, VP9 and H264, plus a second H264 entry when h264High is set.
     */
    static VideoCodecInfo[] defaults(boolean h264High) {
        VideoCodecInfo[] list = new VideoCodecInfo[h264High ? 4 : 3];
        list[0] = new VideoCodecInfo("VP8", Collections.emptyMap());
        list[1] = new VideoCodecInfo("VP9", Collections.emptyMap());
        list[2] = new VideoCodecInfo("H264", Collections.singletonMap("profile-level-id", "42e01f"));
        if (h264High) list[3] = new VideoCodecInfo("H264", Collections.singletonMap("profile-level-id", "640c1f"));
        return list;
    }
}
