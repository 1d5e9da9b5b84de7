// Stand-in for CameraX lifecycle (androidx.camera.lifecycle, not served): the process's camera provider. The stand-in
// device has one back and one front lens that make their pictures themselves (see ImageCapture).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseBinder;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one process-wide set of bound use cases, marking each bound or unbound through
 * UseCaseBinder.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final Set<UseCase> bound = new HashSet<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * Any non-null selector counts as present here; CameraX checks the device's cameras.
     */
    public boolean hasCamera(CameraSelector selector) {
        return selector != null;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                UseCaseBinder.bind(useCase, selector.getLensFacing(), true);
                bound.add(useCase);
            }
        }
        return new Camera() {
        };
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                UseCaseBinder.bind(useCase, CameraSelector.LENS_FACING_BACK, false);
                bound.remove(useCase);
            }
        }
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            UseCaseBinder.bind(useCase, CameraSelector.LENS_FACING_BACK, false);
        }
        bound.clear();
    }
}
