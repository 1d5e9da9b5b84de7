/*
 * Calls a click listener, passing the RecyclerView itself, whenever a single tap ends on it.
 */
package com.jalberio.im.component.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerClickUtils {
    public static void bindClickListener(final RecyclerView recyclerView, View.OnClickListener listener) {
        GestureDetector gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.OnGestureListener() {
            // Every callback returns false, so the detector only observes gestures and claims none
            // of them.
            public boolean onDown(MotionEvent e) {
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick(recyclerView);
                return false;
            }
        });
        // The touch listener returns the detector's result, which these callbacks keep false, so
        // the RecyclerView still handles each event itself; setting it replaces any earlier touch
        // listener on that view.
        recyclerView.setOnTouchListener((View.OnTouchListener) (v, event) -> gestureDetector.onTouchEvent(event));
    }
}
