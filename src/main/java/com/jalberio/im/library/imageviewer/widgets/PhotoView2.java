/*
 * Adds zoom, pan and drag-to-close to an image view. At normal size it uses a fit scale type; when
 * zoomed it switches to MATRIX with its own matrix. The zoom field is the shared state: zoomTo
 * raises it starting from a fit matrix built for the current drawable, and any non-MATRIX
 * setScaleType drops it back to 1 and clears the matrix. Each touch event goes first to the scale
 * detector, then to the drag, and last to the gesture detector for taps, double taps and panning.
 * The drag may start only at zoom 1 with no pinch in progress. A single listener hears drag
 * progress, restore and release.
 */
package com.jalberio.im.library.imageviewer.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import viewer.anim.ViewerSettings;

/**
 * Image page view: pinch or double tap zooms (through the image matrix), a drag pans the zoomed
 * image, and at normal size a vertical drag closes the page.
 */
public class PhotoView2 extends AppCompatImageView {

    public interface Listener {
        void onDrag(PhotoView2 view, float fraction);

        void onRestore(PhotoView2 view, float fraction);

        void onRelease(PhotoView2 view);
    }

    /**
     * At most one listener is held; null leaves drag events unreported.
     */
    private Listener listener;
    private final DragGesture drag;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    /**
     * This is the image matrix in use while zoom is above 1; it has meaning only then.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Magnification relative to the fit; 1 means fitType is showing.
     */
    private float zoom = 1f;
    /**
     * The scale type to return to when zoom ends; it is never MATRIX, because only non-MATRIX
     * values are ever assigned to it.
     */
    private ScaleType fitType = ScaleType.FIT_CENTER;

    public PhotoView2(Context context) {
        this(context, null);
    }

    public PhotoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A MATRIX scale type from XML is not kept as the fit, so FIT_CENTER remains the fallback.
        ScaleType declared = getScaleType();
        if (declared != ScaleType.MATRIX) {
            fitType = declared;
        }
        drag = new DragGesture(this, new DragGesture.Callback() {
            @Override
            public void onDrag(float fraction) {
                if (listener != null) listener.onDrag(PhotoView2.this, fraction);
            }

            @Override
            public void onRestore(float fraction) {
                if (listener != null) listener.onRestore(PhotoView2.this, fraction);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.onRelease(PhotoView2.this);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between the fit and 2x around the tap, capped by the
                // maximum zoom in zoomTo.
                zoomTo(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning applies only while zoomed. The distances are the change since the last
                // scroll event, so the matrix moves by their negation to follow the finger, with
                // no bounds.
                if (zoom <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply. For example, zoom 2 pinched by 1.1 targets 2.2, clamped
                // to the maximum, and pinching below 1 returns to the fit.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDragAllowed(boolean allowed) {
        drag.setAllowed(allowed);
    }

    /**
     * A scale type other than MATRIX also ends any zoom.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor sets the scale type before this class's fields exist.
        if (scaleType != ScaleType.MATRIX && zoomMatrix != null) {
            // Only a fit type resets the zoom; zoomTo switches to MATRIX through super so that
            // this reset does not clear its matrix.
            fitType = scaleType;
            zoom = 1f;
            zoomMatrix.reset();
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new drawable while zoomed goes back to the fit first, since the old matrix was built
        // for the old image's size.
        if (zoom > 1f) {
            setScaleType(fitType);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        // A drag can begin only when unzoomed and with no pinch running, so a two-finger zoom is
        // not read as a close.
        boolean canDrag = zoom <= 1f && !scaler.isInProgress();
        if (drag.onTouch(event, canDrag)) {
            // When the drag claims an event, the gesture detector gets a cancelled copy so any
            // pending tap, long press or double tap is dropped. The copy comes from MotionEvent's
            // pool, so it is recycled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestures.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        gestures.onTouchEvent(event);
        // Always true, so the rest of each gesture keeps coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Entering zoom from 1 starts from fitMatrix so the image does not jump. Scaling by target
     * over current zoom keeps zoom equal to the matrix's scale over the fit; for example, going
     * from 2 to 3 posts a factor of 1.5 about the focus point.
     */
    private void zoomTo(float target, float focusX, float focusY) {
        float z = Math.min(target, ViewerSettings.instance.getMaxZoom());
        if (z <= 1f) {
            setScaleType(fitType);
            return;
        }
        if (zoom <= 1f) {
            zoomMatrix.set(fitMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        float factor = z / zoom;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        zoom = z;
        setImageMatrix(zoomMatrix);
    }

    /**
     * The matrix that shows the whole image centred, as FIT_CENTER does.
     */
    private Matrix fitMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        // Without a drawable, or without a positive intrinsic size, there is nothing to fit, and
        // the identity matrix is returned.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return matrix;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // Fits the image into the view's full width and height, without subtracting padding.
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
