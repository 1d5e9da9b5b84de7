/*
 * Detects the soft keyboard opening and closing by watching the global layout passes of a view's
 * tree and comparing the visible window frame with the root view height. The constructor registers
 * the observer with the view tree observer, so layout callbacks can arrive as soon as it exists.
 * Listeners added through addListener are told of each open, with the hidden height, and of each
 * close, in the order they were added.
 */
package app.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);
		void onSoftKeyboardClosed();
	}

	public View view;
	public boolean keyboardOpen;
	public int keyboardHeight;
	public final List listeners;

	/**
	 * visible is the starting keyboard state, so a keyboard already on screen is not reported as
	 * newly opened on the first layout pass.
	 */
	public SoftKeyboardObserver(View view, boolean visible) {
		// getClass acts as a null check and throws NullPointerException for a null view.
		view.getClass();
		this.view = view;
		keyboardOpen = visible;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		listeners = new LinkedList();
	}

	public final void addListener(SoftKeyboardListener softkeyboardlistener) {
		softkeyboardlistener.getClass();
		listeners.add(softkeyboardlistener);
	}

	public final void notifyKeyboardClosed() {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			SoftKeyboardListener softkeyboardlistener = (SoftKeyboardListener)iterator.next();
			softkeyboardlistener.onSoftKeyboardClosed();
		}
	}

	public final void notifyKeyboardOpened(int KeyboardHeight) {
		// Keeps the latest open height; closing does not clear it.
		keyboardHeight = KeyboardHeight;
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			SoftKeyboardListener softkeyboardlistener = (SoftKeyboardListener)iterator.next();
			softkeyboardlistener.onSoftKeyboardOpened(KeyboardHeight);
		}
	}

	@Override
	public void onGlobalLayout() {
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// Height hidden from the window. For example, a 2000 px root with a visible frame 1100 px
		// tall gives 900, which is above the 500 px quarter, so the keyboard counts as opened.
		int KeyboardHeight = (view.getRootView().getHeight() - (rect.bottom - rect.top));
		// The keyboard counts as open once it hides more than a quarter of the root view.
		if(!keyboardOpen && (double)KeyboardHeight > (double)view.getRootView().getHeight() * 0.25D) {
			keyboardOpen = true;
			notifyKeyboardOpened(KeyboardHeight);
			return;
		} else {
			// A height exactly at a quarter changes nothing either way, and the keyboardOpen flag
			// stops repeat notifications for a state that is already reported.
			if(keyboardOpen && (double)KeyboardHeight < (double)view.getRootView().getHeight() * 0.25D) {
				keyboardOpen = false;
				notifyKeyboardClosed();
			}
			return;
		}
	}
}
