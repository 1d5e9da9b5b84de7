// Stand-in for CameraX video (androidx.camera.video, not served): a recording being set up.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {
    final FileOutputOptions options;
    private boolean audio;

    PendingRecording(FileOutputOptions options) {
        this.options = options;
    }

    public PendingRecording withAudioEnabled() {
        audio = true;
        return this;
    }

    public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        return new Recording(executor, listener);
    }
}
