/*
 * Retained component type between the application and activity levels.
 * AppComponent.ActivityRetainedComponentImpl extends it to build activity components and expose
 * the retained lifecycle.
 */
package com.jalberio.im.component.application;

public abstract class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        dagger.hilt.internal.GeneratedComponent { }
