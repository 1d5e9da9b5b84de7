/*
 * Disposes the held RxJava subscription when the lifecycle it is added to as an observer reaches
 * ON_STOP. It must be registered through a Lifecycle's addObserver for onStop to be called.
 */
package com.jalberio.im.component.image.viewer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.rxjava3.disposables.Disposable;

public final class DisposeOnStopObserver implements LifecycleObserver {

    public final Disposable disposable;

    public DisposeOnStopObserver(Disposable disposable) {
        this.disposable = disposable;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        this.disposable.dispose();
    }
}
