/*
 * Builds DesoSocketService objects that need no dependencies, so create hands out one shared
 * factory while get() still builds a new service on every call.
 */
package com.jalberio.im.component.voip.socket;

import dagger.internal.Factory;

public final class DesoSocketService_Factory implements Factory<DesoSocketService> {
  @Override
  public DesoSocketService get() {
    return newInstance();
  }

  public static DesoSocketService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DesoSocketService newInstance() {
    return new DesoSocketService();
  }

  /**
   * The holder class defers creating the shared factory until create first reads INSTANCE, and the
   * JVM initializes that field once.
   */
  private static final class InstanceHolder {
    private static final DesoSocketService_Factory INSTANCE = new DesoSocketService_Factory();
  }
}
