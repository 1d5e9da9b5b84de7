package com.jalberio.im.component.feed.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.jalberio.im.core.BaseActivity;

import df.a_2;

import ff.c_2;
import ff.e;

public abstract class Hilt_FeedPostDetailActivity extends BaseActivity implements c_2 {
    public volatile a_2 componentManager;
    public final Object componentLock;
    public boolean injected;

    /**
     * The injected flag makes this run once, even if the context-available callback fires again.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((FeedPostDetailInjector) generatedComponent()).injectActivity((FeedPostDetailActivity) e.a(this));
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

    public a_2 createComponentManager() {
        return new a_2(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Double-checked locking: the volatile field plus the lock ensure only one manager is ever
     * created, even across threads.
     */
    public final a_2 componentManager() {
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
        componentManager().c();
    }

    @Override
    public void onDestroy() {
        // The manager is called only after super.onDestroy has finished.
        super.onDestroy();
        componentManager().a();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return cf.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    public Hilt_FeedPostDetailActivity() {
        // The lock must exist before anything can call componentManager().
        componentLock = new Object();
        injected = false;
        _initHiltInternal();
    }
}
