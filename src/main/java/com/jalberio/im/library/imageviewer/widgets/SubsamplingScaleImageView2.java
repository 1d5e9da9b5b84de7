/*
 * Lets a subsampling image view close by drag, but only while the image is at its smallest scale
 * or not yet ready. Each event goes to the DragGesture first, and until the drag claims one,
 * events pass to the library view's own zoom and pan handling. A single listener hears drag
 * progress, restore and release.
 */
package com.jalberio.im.library.imageviewer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Large-image page view: zoom and pan as the subsampling view does them; at its smallest scale a
 * vertical drag closes the page.
 */
public class SubsamplingScaleImageView2 extends SubsamplingScaleImageView {

    public interface Listener {
        void onDrag(SubsamplingScaleImageView2 view, float fraction);

        void onRestore(SubsamplingScaleImageView2 view, float fraction);

        void onRelease(SubsamplingScaleImageView2 view);
    }

    private Listener listener;
    private final DragGesture drag;

    public SubsamplingScaleImageView2(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        drag = new DragGesture(this, new DragGesture.Callback() {
            @Override
            public void onDrag(float fraction) {
                if (listener != null) listener.onDrag(SubsamplingScaleImageView2.this, fraction);
            }

            @Override
            public void onRestore(float fraction) {
                if (listener != null) listener.onRestore(SubsamplingScaleImageView2.this, fraction);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.onRelease(SubsamplingScaleImageView2.this);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDragAllowed(boolean allowed) {
        drag.setAllowed(allowed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = drag.isDragging();
        // The 1% tolerance lets a scale just above the minimum count as the minimum; for example,
        // a minimum of 0.5 lets scales up to 0.505 start a drag. Before the image is ready, a drag
        // may start straight away.
        boolean atMinScale = !isReady() || getScale() <= getMinScale() * 1.01f;
        if (drag.onTouch(event, atMinScale)) {
            if (!wasDragging) {
                // The drag takes over: the zoom handling gets a cancel for the gesture it saw begin.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Events of an ongoing drag never reach the superclass, so it cannot pan while the
            // view is being moved.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
