package com.jalberio.im.component.image.viewer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import task.TaskDisposable;

public final class DisposeOnStopObserver implements LifecycleObserver {

    public final TaskDisposable disposable;

    public DisposeOnStopObserver(TaskDisposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Disposes on ON_STOP, not ON_DESTROY, so the task ends once the owner is no longer visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        this.disposable.dispose();
    }
}
