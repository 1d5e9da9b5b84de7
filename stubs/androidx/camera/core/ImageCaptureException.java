// Stand-in for CameraX core (androidx.camera.core, not served): a failed picture.
package androidx.camera.core;

/**
 * Holds an error code beside the message and cause.
 */
public class ImageCaptureException extends Exception {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
