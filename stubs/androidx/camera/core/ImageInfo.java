// Stand-in for CameraX core (androidx.camera.core, not served): what is known of a frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
