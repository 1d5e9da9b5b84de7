/*
 * Turns touch input on a video page into a click, a long press, a double-tap zoom about the touch
 * point, or a drag-to-close gesture. Each touch event goes first to a DragGesture, which may start
 * a drag only while the view is not zoomed. Events the drag does not claim go to a
 * GestureDetector. The drag's progress, restore and release go to every listener from addListener
 * and then to the one drag listener. The zoomed flag is the state the parts share: a double tap
 * flips it, and the drag reads it to decide whether it may begin.
 */
package com.jalberio.im.library.imageviewer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalberio.im.library.imageviewer.widgets.DragGesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Video page view: a tap clicks, a double tap zooms in and out (when enabled), and at normal size a
 * vertical drag closes the page. Listeners added with addListener and the one drag listener all
 * hear the drag.
 */
public class ExoVideoView2 extends ExoVideoView {

    public interface Listener {
        void onDrag(ExoVideoView2 view, float fraction);

        void onRestore(ExoVideoView2 view, float fraction);

        void onRelease(ExoVideoView2 view);
    }

    public interface DragListener extends Listener {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private DragListener dragListener;
    private final DragGesture drag;
    private final GestureDetector gestures;
    private boolean enableDoubleTap = true;
    private boolean zoomed;

    public ExoVideoView2(Context context) {
        this(context, null);
    }

    public ExoVideoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drag = new DragGesture(this, new DragGesture.Callback() {
            @Override
            public void onDrag(float fraction) {
                // Each callback walks a fresh copy of the listeners, so a listener added or
                // swapped during the loop takes effect only from the next callback.
                for (Listener l : all()) l.onDrag(ExoVideoView2.this, fraction);
            }

            @Override
            public void onRestore(float fraction) {
                for (Listener l : all()) l.onRestore(ExoVideoView2.this, fraction);
            }

            @Override
            public void onRelease() {
                for (Listener l : all()) l.onRelease(ExoVideoView2.this);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a second tap is ruled out, so a double tap never also counts as
                // a click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!enableDoubleTap) {
                    return false;
                }
                // Each double tap toggles between scale 1 and 2 about the tap point. For example,
                // a double tap at (100, 300) doubles the view around that point, and the next
                // double tap brings it back to scale 1.
                zoomed = !zoomed;
                setPivotX(e.getX());
                setPivotY(e.getY());
                setScaleX(zoomed ? 2f : 1f);
                setScaleY(zoomed ? 2f : 1f);
                return true;
            }
        });
    }

    /**
     * Holds the addListener listeners in the order they were added, with the drag listener last
     * when one is set. An object that is both added and set as the drag listener is called twice.
     */
    private List<Listener> all() {
        List<Listener> result = new ArrayList<>(listeners);
        if (dragListener != null) result.add(dragListener);
        return result;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    /**
     * Replaces rather than adds, since only one drag listener is held; null removes it.
     */
    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    /**
     * Only governs whether a new drag may start; a drag already under way carries on.
     */
    public void setDragAllowed(boolean allowed) {
        drag.setAllowed(allowed);
    }

    /**
     * Turning this off while zoomed leaves the view at scale 2 with zoomed still true, so drags
     * cannot start until a double tap is allowed again and used.
     */
    public void setEnableDoubleTap(boolean enable) {
        enableDoubleTap = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passing !zoomed lets a drag start only at normal size. Once the drag claims an event,
        // the gesture detector sees nothing more of that gesture.
        if (drag.onTouch(event, !zoomed)) {
            return true;
        }
        gestures.onTouchEvent(event);
        // Returns true for every event, so this view keeps receiving the rest of each gesture
        // after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
