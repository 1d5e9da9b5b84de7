/*
 * Gives FeedPostDetailActivity its Hilt wiring. The constructor registers a context-available
 * listener that injects the activity once, through the component that the lazily built
 * ActivityComponentManager provides. onCreate makes the saved-state handle holder exist, onDestroy
 * clears it, and the default ViewModel factory is wrapped so that Hilt can supply ViewModels.
 */
package com.jalberio.im.component.feed.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.jalberio.im.core.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_FeedPostDetailActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * volatile so a manager built on one thread is fully visible to others under the
     * double-checked locking in componentManager().
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock;
    /**
     * Guards inject() so that a second context-available callback does not inject twice.
     */
    public boolean injected;

    public void inject() {
        if (!injected) {
            injected = true;
            ((FeedPostDetailInjector) generatedComponent()).injectActivity((FeedPostDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    public final void _initHiltInternal() {
        // ComponentActivity reports its context available at the start of onCreate, so fields are
        // injected before the subclass's own onCreate code runs.
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context it) {
                Hilt_FeedPostDetailActivity.this.inject();
            }
        });
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking. The unlocked check keeps later calls cheap, and the second check
        // under the lock stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once injection has happened, so the holder is created for
        // this activity instance.
        initSavedStateHandleHolders();
    }

    private void initSavedStateHandleHolders() {
        componentManager().getSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the holder in onDestroy releases saved state tied to this activity instance.
        componentManager().getSavedStateHandleHolder().clear();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public Hilt_FeedPostDetailActivity() {
        // The lock must be set before anything can call componentManager(), so it is created first
        // in the constructor.
        componentLock = new Object();
        injected = false;
        _initHiltInternal();
    }
}
