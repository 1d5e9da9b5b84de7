/*
 * Single-method contract for injecting the application object. AppComponentImpl implements it.
 */
package com.jalberio.im.component.application;

public interface WmAppMembersInjector {
    void injectWmApp(WmApp wmApp);
}
