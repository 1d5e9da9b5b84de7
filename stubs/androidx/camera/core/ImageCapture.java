// Stand-in for CameraX core (androidx.camera.core, not served): taking a picture. There is no camera here: the stand-in
// camera makes the picture itself (a colour gradient with the time written on it) and saves it as a JPEG.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private int flashMode = FLASH_MODE_OFF;
    private Size resolution = new Size(1080, 1440);
    int lensFacing = CameraSelector.LENS_FACING_BACK;

    private ImageCapture() {
    }

    public int getFlashMode() {
        return flashMode;
    }

    /**
     * The flash mode is only stored, and it has no effect on the picture.
     */
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class Metadata {
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        final File file;
        final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata = new Metadata();

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /** Makes the picture on [executor] and reports the saved file, or an error. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (!bound) {
            executor.execute(() -> callback.onError(new ImageCaptureException(
                    ImageCaptureException.ERROR_CAPTURE_FAILED, "Not bound to a valid Camera", null)));
            return;
        }
        // Unlike CameraX, nothing is captured: the picture is drawn by makePicture and written as
        // a JPEG at quality 90. Any exception becomes an ERROR_FILE_IO error.
        executor.execute(() -> {
            try {
                File file = options.file;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                Bitmap picture = makePicture(options.metadata.isReversedHorizontal());
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                callback.onImageSaved(new OutputFileResults(Uri.fromFile(file)));
            } catch (Exception e) {
                callback.onError(new ImageCaptureException(ImageCaptureException.ERROR_FILE_IO, e.getMessage(), e));
            }
        });
    }

    private Bitmap makePicture(boolean mirrored) {
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient starts from a different top colour for the front lens than for the back
        // lens.
        int top = lensFacing == CameraSelector.LENS_FACING_FRONT ? Color.rgb(0xF4, 0x8F, 0xB1) : Color.rgb(0x4F, 0xC3, 0xF7);
        paint.setShader(new LinearGradient(0, 0, 0, height, top, Color.rgb(0x33, 0x69, 0x1E), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTextSize(width / 12f);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The mirror is applied after the background is drawn, so only the time stamp is flipped.
        // CameraX flips the whole saved image.
        if (mirrored) {
            canvas.scale(-1f, 1f, width / 2f, height / 2f);
        }
        canvas.drawText(stamp, width / 16f, height / 2f, paint);
        return bitmap;
    }

    public static final class Builder {
        private int rotation;
        private Size resolution = new Size(1080, 1440);

        /**
         * The capture mode is ignored, whereas CameraX uses it to trade latency against quality.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        /**
         * The picture is made at exactly this size; CameraX treats the target resolution as a hint
         * and picks a size the camera supports.
         */
        public Builder setTargetResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ImageCapture build() {
            ImageCapture capture = new ImageCapture();
            capture.targetRotation = rotation;
            capture.resolution = resolution;
            return capture;
        }
    }
}
