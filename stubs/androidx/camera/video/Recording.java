// Stand-in for CameraX video (androidx.camera.video, not served): a running recording. The stand-in camera has no video source, so stopping it finalizes with
// ERROR_NO_VALID_DATA and leaves no file.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class Recording {
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    Recording(Executor executor, Consumer<VideoRecordEvent> listener) {
        this.executor = executor;
        this.listener = listener;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(
                VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA,
                new IllegalStateException("no video source on this device"))));
    }
}
