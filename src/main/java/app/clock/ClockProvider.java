/*
 * Supplies a DefaultClock through the Provider interface. One shared provider instance is kept in
 * a nested holder class, and each get call builds a new clock through ClockFactory.createClock.
 */
package app.clock;

import inject.Checks;
import inject.Provider;

public final class ClockProvider implements Provider {
  public abstract static class InstanceHolder {
    public static final ClockProvider INSTANCE = new ClockProvider();

    public static ClockProvider instance() {
      return INSTANCE;
    }
  }

  public static ClockProvider create() {
    return InstanceHolder.instance();
  }

  public static Clock provideClock() {
    return (Clock) Checks.checkNotNull(ClockFactory.createClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Clock get() {
    return provideClock();
  }
}
