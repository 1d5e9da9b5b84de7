/*
 * Adds dependency injection to the main screen through Hilt. A component manager is built lazily
 * on first use, and its component injects the MainActivity subclass once. The constructor
 * registers a context-available callback, so injection runs when the activity receives its
 * context. onCreate sets up the saved-state handle holder and onDestroy clears it, tying it to the
 * activity's lifetime. The default ViewModel factory is wrapped so ViewModels can also come from
 * the injection graph.
 */
package com.jalberio.im.component.main;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalberio.im.core.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so the double-checked lock in componentManager() hands other threads a fully built
     * manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    /**
     * Guards inject(), so repeated context callbacks inject only once.
     */
    public boolean injected = false;

    public Hilt_MainActivity() {
        _initHiltInternal();
    }

    /**
     * 初始化Hilt内部
     */
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                Hilt_MainActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        componentManager().getSavedStateHandleHolder();
    }

    public final ActivityComponentManager componentManager() {
        // A caller that finds null takes the lock and checks again, so two racing threads still
        // build a single manager; later calls skip the lock.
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
     * 创建Component管理器
     *
     * @return {@link ActivityComponentManager}
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * 获取默认的ViewModel提供程序工厂
     *
     * @return {@link ViewModelProvider.Factory }
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory delegate = super.getDefaultViewModelProviderFactory();
        // The base factory is passed in as the fallback for ViewModels that the injection graph
        // does not supply.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, delegate);
    }

    public void inject() {
        // The flag is set before the injector runs, so a re-entrant call during injection returns
        // at once.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the holder once the base class has finished creating, matching the clear in
        // onDestroy.
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holder's saved state after the base teardown, so it does not outlive the
        // activity.
        componentManager().getSavedStateHandleHolder().clear();
    }
}
