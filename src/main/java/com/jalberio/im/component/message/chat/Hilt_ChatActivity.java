package com.jalberio.im.component.message.chat;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalberio.im.core.BaseActivity;

import df.a_2;

import ff.b_2;
import ff.c_2;
import ff.e;

public abstract class Hilt_ChatActivity extends BaseActivity implements c_2 {

    private volatile a_2 componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    /**
     * Returns the same lazily built instance as activityComponentManager(), typed as b_2.
     */
    public b_2 componentManager() {
        return activityComponentManager();
    }

    public Hilt_ChatActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Registered in the constructor, so injected fields are set before the body of a subclass
        // onCreate runs after super.onCreate.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                Hilt_ChatActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        activityComponentManager().c();
    }

    public final a_2 activityComponentManager() {
        // Double-checked locking. The volatile field makes a fully built manager visible to other
        // threads, and only one is ever created.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public a_2 createComponentManager() {
        return new a_2(this);
    }

    @Override
    public final Object generatedComponent() {
        return activityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory delegate = super.getDefaultViewModelProviderFactory();
        return cf.a_2.a(this, delegate);
    }

    public void inject() {
        // Injection runs at most once, even if the context callback fires again.
        if (!injected) {
            injected = true;
            ((ChatActivity_GeneratedInjector) generatedComponent()).injectChatActivity((ChatActivity) e.a(this));
        }
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called only after super.onDestroy has finished.
        activityComponentManager().a();
    }

}
