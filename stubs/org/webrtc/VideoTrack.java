// Stand-in for WebRTC's VideoTrack (org.webrtc): frames handed to it go to its sinks and, once a call is connected,
// to the matching track of the other party.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    /** Hands a frame to every sink while the track is enabled. */
    void deliver(VideoFrame frame) {
        if (!enabled()) return;
        for (VideoSink s : sinks) s.onFrame(frame);
    }
}
