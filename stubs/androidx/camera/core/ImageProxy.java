// Stand-in for CameraX core (androidx.camera.core, not served): one camera frame, called members only.
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    PlaneProxy[] getPlanes();

    interface PlaneProxy {
        java.nio.ByteBuffer getBuffer();

        int getRowStride();
    }

    @Override
    void close();
}
