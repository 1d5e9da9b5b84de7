// Stand-in for WebRTC's VideoSource (org.webrtc): captured frames go through the processor (when set) to the tracks
// made from this source.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoProcessor processor;
    private final VideoSink toTracks = frame -> {
        for (VideoTrack t : tracks) t.deliver(frame);
    };
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            VideoProcessor p = processor;
            if (p != null) p.onCapturerStarted(success);
        }

        @Override
        public void onCapturerStopped() {
            VideoProcessor p = processor;
            if (p != null) p.onCapturerStopped();
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor p = processor;
            if (p != null) p.onFrameCaptured(frame);
            else toTracks.onFrame(frame);
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public boolean isScreencast() {
        return isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * Unlike WebRTC, this only swaps sinks: when capture is running, neither processor hears
     * onCapturerStopped or onCapturerStarted.
     */
    public void setVideoProcessor(VideoProcessor newProcessor) {
        VideoProcessor old = processor;
        if (old != null) old.setSink(null);
        processor = newProcessor;
        if (newProcessor != null) newProcessor.setSink(toTracks);
    }

    /**
     * Does nothing here; WebRTC adapts the frames.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
    }

    void attach(VideoTrack track) {
        tracks.add(track);
    }
}
