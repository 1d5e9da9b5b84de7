// Stand-in for CameraX core (androidx.camera.core, not served): a bound camera.
package androidx.camera.core;

public interface Camera {
}
