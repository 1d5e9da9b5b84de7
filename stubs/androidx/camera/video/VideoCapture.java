// Stand-in for CameraX video (androidx.camera.video, not served): the video use case.
package androidx.camera.video;

import androidx.camera.core.UseCase;

public final class VideoCapture<T> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }
}
