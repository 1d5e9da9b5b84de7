/*
 * Declares the activity-level component type. It combines injectors for the feed detail, main,
 * chat and VoIP activities with Hilt's activity component, view-model factory and fragment-builder
 * entry points. AppComponent.ActivityComponentImpl extends it and supplies the concrete methods.
 */
package com.jalberio.im.component.application;

import com.jalberio.im.component.feed.activity.FeedPostDetailInjector;
import com.jalberio.im.component.main.MainActivityInjector;
import com.jalberio.im.component.message.chat.ChatActivity_GeneratedInjector;
import com.jalberio.im.component.voip.view.VoipActivity_GeneratedInjector;

public abstract class ActivityComponent implements FeedPostDetailInjector,
        MainActivityInjector,
        ChatActivity_GeneratedInjector,
        VoipActivity_GeneratedInjector,
        dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent {}
