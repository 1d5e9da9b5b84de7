package com.jalberio.im.component.application;

import cf.e;

import com.jalberio.im.component.feed.activity.FeedPostDetailInjector;
import com.jalberio.im.component.main.MainActivityInjector;
import com.jalberio.im.component.message.chat.ChatActivity_GeneratedInjector;
import com.jalberio.im.component.voip.view.VoipActivityInjector;

/**
 * Implemented by AppComponent.ActivityComponentImpl. Of the four activity injectors, only
 * VoipActivity's sets a value.
 */
public abstract class ActivityComponent implements FeedPostDetailInjector,
        MainActivityInjector,
        ChatActivity_GeneratedInjector,
        VoipActivityInjector,
        ye.a_2,
        cf.a_2.a_3,
        e,
        df.f.a_2,
        ff.a_2 {}
