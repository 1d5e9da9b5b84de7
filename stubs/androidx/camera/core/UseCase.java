// Stand-in for CameraX core (androidx.camera.core, not served): the base of what can be bound to a camera.
package androidx.camera.core;

public abstract class UseCase {
    int targetRotation;
    /** Set by the provider while this use case is bound. */
    volatile boolean bound;
}
