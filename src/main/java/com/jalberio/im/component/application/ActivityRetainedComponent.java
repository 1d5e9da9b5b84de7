package com.jalberio.im.component.application;

/**
 * Implemented by AppComponent.ActivityRetainedComponentImpl, which creates the
 * ActivityComponentBuilders.
 */
public abstract class ActivityRetainedComponent implements ye.b_2,
        df.a_2.a_3,
        df.b_2.d,
        ff.a_2 { }
