/*
 * Makes a whole container draggable to close. It watches touches headed for its children through
 * interception and takes over the gesture once a mostly vertical drag begins; canStart is always
 * true here. Drag progress, restore and release go to every listener from addListener and then to
 * the single drag listener, each time over a fresh copy of the list.
 */
package com.jalberio.im.library.imageviewer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Music page container: a vertical drag anywhere on it closes the page. Listeners added with
 * addListener and the one drag listener all hear the drag.
 */
public class RelativeLayout2 extends RelativeLayout {

    public interface Listener {
        void onDrag(RelativeLayout2 view, float fraction);

        void onRestore(RelativeLayout2 view, float fraction);

        void onRelease(RelativeLayout2 view);
    }

    public interface DragListener extends Listener {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private DragListener dragListener;
    private final DragGesture drag;

    public RelativeLayout2(Context context) {
        this(context, null);
    }

    public RelativeLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drag = new DragGesture(this, new DragGesture.Callback() {
            @Override
            public void onDrag(float fraction) {
                for (Listener l : all()) l.onDrag(RelativeLayout2.this, fraction);
            }

            @Override
            public void onRestore(float fraction) {
                for (Listener l : all()) l.onRestore(RelativeLayout2.this, fraction);
            }

            @Override
            public void onRelease() {
                for (Listener l : all()) l.onRelease(RelativeLayout2.this);
            }
        });
    }

    /**
     * The drag listener comes last, and an object registered both ways is called twice.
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

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDragAllowed(boolean allowed) {
        drag.setAllowed(allowed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns false until a drag starts, so children still get taps and sideways moves. Once
        // it returns true, the children get a cancel and later events come to onTouchEvent.
        return drag.onTouch(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached when no child took the down event, or after interception. Returning true keeps
        // the gesture coming here so the drag sees every move.
        drag.onTouch(event, true);
        return true;
    }
}
