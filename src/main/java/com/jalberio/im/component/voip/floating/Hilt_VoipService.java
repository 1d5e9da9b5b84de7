/*
 * Base class of VoipService that supplies its Hilt component and injects the service when it is
 * created. The component manager is created on first use with double-checked locking. inject()
 * casts the component to ServiceListener and passes this service to bindVoipService, guarded by
 * the injected flag so it happens at most once.
 */
package com.jalberio.im.component.voip.floating;

import androidx.lifecycle.LifecycleService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VoipService extends LifecycleService implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so a thread that reads a non-null manager without the lock sees it fully built.
     */
    public volatile ServiceComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    @Override
    public void onCreate() {
        // Fields are injected before the subclass onCreate body runs.
        inject();
        super.onCreate();
    }

    @Override
    public final ServiceComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // This is checked again under the lock, so concurrent first calls still create a
                // single manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        // The flag is set before binding, so later calls to inject() return without binding again.
        if (!injected) {
            injected = true;
            ((ServiceListener) generatedComponent()).bindVoipService(UnsafeCasts.<VoipService>unsafeCast(this));
        }
    }
}
