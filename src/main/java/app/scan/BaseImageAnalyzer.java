/*
 * Converts camera frames to NV21 and runs a subclass-supplied recognizer on them, reusing one byte
 * buffer across frames. The buffer sits in queue while idle and is held by the in-flight
 * recognition otherwise, so frames arriving meanwhile are dropped. Empty results and failures
 * return the buffer; a hit hands it to the result and clears joinQueue so a new buffer is
 * allocated.
 */
package app.scan;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.common.InputImage;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;
import com.king.camera.scan.analyze.Analyzer;
import com.king.camera.scan.util.ImageUtils;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import tasks.PendingTask;

public abstract class BaseImageAnalyzer implements Analyzer {

    private final Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean joinQueue = new AtomicBoolean(false);

    @Override
    public void analyze(ImageProxy image, OnAnalyzeListener listener) {
        // The buffer is sized from the frame seen at allocation time and reused for later frames
        // until a recognition succeeds.
        if (!joinQueue.get()) {
            // NV21 buffer: full-size Y plane followed by interleaved quarter-size V and U planes
            int width = image.getWidth();
            int height = image.getHeight();
            int ySize = width * height;
            int uvSize = width * height / 4;
            // For 640x480 this is 307200 + 2 * 76800 = 460800 bytes, 1.5 bytes per pixel.
            int bufferSize = ySize + uvSize * 2;
            queue.add(new byte[bufferSize]);
            joinQueue.set(true);
        }
        byte[] bytes = queue.poll();
        // Null means the buffer is still held by an earlier frame's pending recognition, so this
        // frame is skipped.
        if (bytes == null) {
            return;
        }

        try {

            ImageUtils.yuv_420_888toNv21(image, bytes);

            InputImage inputImage = InputImage.fromByteArray(
                    bytes,
                    image.getWidth(),
                    image.getHeight(),
                    image.getImageInfo().getRotationDegrees(),
                    InputImage.IMAGE_FORMAT_NV21
            );

            createRecognizer(inputImage)
                    .addOnSuccessListener(result -> {
                        if (isEmptyResult(result)) {
                            queue.add(bytes);
                            // A null error tells the listener that nothing was recognized rather
                            // than that recognition failed.
                            listener.onFailure(null);
                        } else {
                            FrameMetadata metadata = new FrameMetadata(image.getWidth(), image.getHeight(), image.getImageInfo().getRotationDegrees());
                            AnalyzeResult<Object> analyzeResult = new AnalyzeResult<>(bytes, InputImage.IMAGE_FORMAT_NV21, metadata, result);
                            // The buffer now belongs to the result, so clearing the flag makes the
                            // next frame allocate a fresh one instead of overwriting it.
                            joinQueue.set(false);
                            listener.onSuccess(analyzeResult);
                        }
                    })
                    .addOnFailureListener(e -> {
                        queue.add(bytes);
                        listener.onFailure(e);
                    });
        } catch (Exception e) {
            // Returning the buffer here keeps the pool from emptying when conversion or recognizer
            // setup throws.
            queue.add(bytes);
            listener.onFailure(e);
        }
    }

    public abstract PendingTask createRecognizer(InputImage inputImage);

    public final boolean isEmptyResult(Object result) {
        // Any non-null value that is not a Collection counts as a hit.
        return result == null ||
                (result instanceof Collection && ((Collection<?>) result).isEmpty());
    }
}
