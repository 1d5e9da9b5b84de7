/*
 * Injects dependencies into a MainActivity, called once by its base class.
 */
package com.jalberio.im.component.main;

public interface MainActivityInjector {
    void injectMainActivity(MainActivity mainActivity);
}
