package com.jalberio.im.component.application;

/**
 * The type returned by AppComponent.Builder.build() and implemented by AppComponentImpl.
 */
public abstract class StickerViewModelComponent implements WmAppMembersInjector,
        ze.a_2.a_3,
        df.b_2.b_3,
        df.h.a_2,
        ff.a_2 { }
