/*
 * Application-level component type combining WmApp injection with Hilt entry points for the
 * fragment context flag, retained builders and service builders. AppComponent.AppComponentImpl
 * extends it.
 */
package com.jalberio.im.component.application;

public abstract class StickerViewModelComponent implements WmAppMembersInjector,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent { }
