package com.jalberio.im.component.application;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WmApp extends Application implements GeneratedComponentManagerHolder {
    public boolean injected = false;

    /**
     * The component is built on first use, from AppComponent with the application as its context.
     */
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder()
                    .module(new ApplicationContextModule(Hilt_WmApp.this))
                    .build();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before the body of the subclass onCreate.
        hiltInternalInject();
        super.onCreate();
    }

    public void hiltInternalInject() {
        if (!injected) {
            injected = true;
            ((WmAppMembersInjector) generatedComponent()).injectWmApp(UnsafeCasts.<WmApp>unsafeCast(this));
        }
    }
}
