// Stand-in for WebRTC's DataChannel (org.webrtc): once the call is connected, what one side sends reaches the
// channel of the same label on the other side.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    private final int id;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    volatile DataChannel remote;

    DataChannel(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        // Always 0 in this stub; WebRTC reports the bytes queued but not yet sent.
        return 0L;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Copies the bytes to the other side; false unless the channel is open. */
    public boolean send(Buffer buffer) {
        DataChannel other = remote;
        if (state != State.OPEN || other == null) return false;
        ByteBuffer src = buffer.data.duplicate();
        byte[] bytes = new byte[src.remaining()];
        src.get(bytes);
        Buffer copy = new Buffer(ByteBuffer.wrap(bytes), buffer.binary);
        Signaling.post(() -> {
            Observer o = other.observer;
            if (o != null && other.state == State.OPEN) o.onMessage(copy);
        });
        return true;
    }

    public void close() {
        if (state == State.CLOSED) return;
        DataChannel other = remote;
        remote = null;
        // Goes straight to CLOSED here, without the CLOSING state WebRTC passes through.
        setState(State.CLOSED);
        if (other != null) {
            other.remote = null;
            other.setState(State.CLOSED);
        }
    }

    public void dispose() {
        // Later calls still work here; WebRTC throws IllegalStateException once disposed.
        close();
        observer = null;
    }

    void setState(State newState) {
        state = newState;
        Signaling.post(() -> {
            Observer o = observer;
            if (o != null) o.onStateChange();
        });
    }
}
