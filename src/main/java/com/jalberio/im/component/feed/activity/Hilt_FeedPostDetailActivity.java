package com.jalberio.im.component.feed.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import com.jalberio.im.core.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_FeedPostDetailActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock;
    public boolean injected;

    /**
     * The injected flag makes this run once, even if the context-available callback fires again.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((FeedPostDetailInjector) generatedComponent()).injectActivity((FeedPostDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    public final void _initHiltInternal() {
        // Registered in the constructor, so injection happens when the context becomes available,
        // before the rest of onCreate runs.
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

    /**
     * Double-checked locking: the volatile field plus the lock ensure only one manager is ever
     * created, even across threads.
     */
    public final ActivityComponentManager componentManager() {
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
        // The component manager is touched only after super.onCreate has returned.
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolders();
    }

    private void initSavedStateHandleHolders() {
        componentManager().getSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        // The manager is called only after super.onDestroy has finished.
        super.onDestroy();
        componentManager().getSavedStateHandleHolder().clear();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** The extras Hilt's view-model factory reads; androidx.activity 1.2 hands none. */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        MutableCreationExtras extras = new MutableCreationExtras(super.getDefaultViewModelCreationExtras());
        extras.set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, getApplication());
        extras.set(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, this);
        extras.set(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            extras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, getIntent().getExtras());
        }
        return extras;
    }

    public Hilt_FeedPostDetailActivity() {
        // The lock must exist before anything can call componentManager().
        componentLock = new Object();
        injected = false;
        _initHiltInternal();
    }
}
