/*
 * Adds dependency injection to the chat screen through Hilt. A lazily built activity component
 * manager supplies the component that injects the ChatActivity subclass. The constructor registers
 * a context-available callback that runs inject(), and a flag limits injection to one pass.
 * componentManager() and activityComponentManager() return one shared manager instance. onCreate
 * sets up the saved-state handle holder after the base class runs, onDestroy clears it, and the
 * default ViewModel factory is wrapped so ViewModels can come from the injection graph.
 */
package com.jalberio.im.component.message.chat;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalberio.im.core.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ChatActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    /**
     * Volatile, so a manager written under the lock is seen whole by threads that skip the lock.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    /**
     * Returns the same lazily built instance as activityComponentManager(), typed as GeneratedComponentManager.
     */
    public GeneratedComponentManager<Object> componentManager() {
        return activityComponentManager();
    }

    public Hilt_ChatActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                Hilt_ChatActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        activityComponentManager().getSavedStateHandleHolder();
    }

    public final ActivityComponentManager activityComponentManager() {
        // Checked outside and again inside the lock, so threads that pass the first test together
        // still create only one manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Overridable; each call builds a new manager owned by this activity, so only the locked path
     * above should call it.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return activityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory delegate = super.getDefaultViewModelProviderFactory();
        // The base factory serves as the fallback for ViewModels that the injection graph does not
        // cover.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, delegate);
    }

    public void inject() {
        if (!injected) {
            // Set before the injector runs, so a second context callback or a nested call finds it
            // true and returns.
            injected = true;
            ((ChatActivity_GeneratedInjector) generatedComponent()).injectChatActivity((ChatActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the holder only after the base onCreate has run.
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the holder's saved state after the base teardown ends.
        activityComponentManager().getSavedStateHandleHolder().clear();
    }

}
