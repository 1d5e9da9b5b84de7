/*
 * Drives drag-to-close for one view. onTouch is fed each event of a gesture and decides, while no
 * drag is under way, whether a mostly vertical one begins. From then on it moves and shrinks the
 * view to follow the finger. Progress goes to the Callback as a fraction, from 0 to 1, of the
 * view's height. On lift or cancel that fraction is compared with ViewerSettings' drag threshold
 * to choose between a release and an animated spring back followed by a restore. The start point
 * and dragging flag persist across calls, so each gesture's events must come in order, starting
 * with ACTION_DOWN.
 */
package com.jalberio.im.library.imageviewer.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import viewer.anim.ViewerSettings;

/**
 * Drag-to-close for a viewer page's view: a mostly vertical drag moves and shrinks the view. Let go
 * past the drag threshold it reports a release; otherwise the view springs back and reports a
 * restore.
 */
public final class DragGesture {

    public interface Callback {
        void onDrag(float fraction);

        void onRestore(float fraction);

        void onRelease();
    }

    private final View view;
    private final Callback callback;
    /**
     * This is the distance in pixels the finger must move vertically before a drag can begin,
     * taken from the platform's scaled touch slop.
     */
    private final int touchSlop;
    private boolean allowed = true;
    private boolean dragging;
    private float startX;
    private float startY;
    private float fraction;

    public DragGesture(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Feeds one touch event; canStart tells whether a drag may begin now (the view is not zoomed).
     * Returns true while the event belongs to a drag.
     */
    public boolean onTouch(MotionEvent event, boolean canStart) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself is translated while
                // dragging, and view-local coordinates would shift under the finger.
                startX = event.getRawX();
                startY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - startX;
                float dy = event.getRawY() - startY;
                if (!dragging) {
                    // A drag starts only when it is allowed, the caller permits it, one finger is
                    // down, and the vertical move passes the slop and is at least as large as the
                    // horizontal one. For example, dx 40 and dy 30 stays a sideways move whatever
                    // the slop.
                    if (!allowed || !canStart || event.getPointerCount() > 1
                            || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(dx)) {
                        return false;
                    }
                    dragging = true;
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        // Keeps parent views from intercepting the rest of the gesture once the
                        // drag has begun.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Height is at least 1, so an unmeasured view cannot divide by zero, and fraction
                // is capped at 1. For example, dy -300 on a 1200 px view gives fraction 0.25 and
                // scale 0.875; the smallest scale is 0.5.
                int height = Math.max(view.getHeight(), 1);
                fraction = Math.min(1f, Math.abs(dy) / height);
                float scale = 1f - fraction / 2f;
                view.setTranslationX(dx);
                view.setTranslationY(dy);
                view.setScaleX(scale);
                view.setScaleY(scale);
                callback.onDrag(fraction);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // A fraction equal to the threshold counts as a restore. On release the view is
                // left where it is, moved and shrunk.
                if (fraction > ViewerSettings.instance.getDragThreshold()) {
                    callback.onRelease();
                } else {
                    view.animate()
                            .translationX(0f)
                            .translationY(0f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(ViewerSettings.instance.getAnimationDuration())
                            .start();
                    callback.onRestore(fraction);
                }
                return true;
            default:
                // Other actions, such as a second pointer going down, are claimed only while a
                // drag is under way.
                return dragging;
        }
    }
}
