// Stand-in for CameraX core (androidx.camera.core, not served): marks a use case bound or not, for the stand-in provider.
package androidx.camera.core;

public final class UseCaseBinder {
    private UseCaseBinder() {
    }

    public static void bind(UseCase useCase, int lensFacing, boolean bound) {
        useCase.bound = bound;
        if (useCase instanceof ImageCapture) {
            ((ImageCapture) useCase).lensFacing = lensFacing;
        }
        if (useCase instanceof BoundAware) {
            ((BoundAware) useCase).onBound(bound);
        }
    }

    /** A use case outside this package that follows its binding. */
    public interface BoundAware {
        void onBound(boolean bound);
    }
}
