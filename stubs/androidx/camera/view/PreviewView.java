// Stand-in for CameraX's camera-view (androidx.camera.view, not served): the preview surface, a plain frame with no camera behind it.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final androidx.camera.core.Preview.SurfaceProvider surfaceProvider = new androidx.camera.core.Preview.SurfaceProvider() {
    };

    public androidx.camera.core.Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
