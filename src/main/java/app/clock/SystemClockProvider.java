/*
 * Supplies an ElapsedRealtimeClock, whose now() returns SystemClock.elapsedRealtime, through the
 * Provider interface. The single provider lives in a nested holder, and each get call builds a new
 * clock through ClockFactory.createSystemClock.
 */
package app.clock;

import inject.Checks;
import inject.Provider;

public final class SystemClockProvider implements Provider {
  public abstract static class InstanceHolder {
    public static final SystemClockProvider INSTANCE = new SystemClockProvider();

    public static SystemClockProvider instance() {
      return INSTANCE;
    }
  }

  public static SystemClockProvider create() {
    return InstanceHolder.instance();
  }

  public static Clock provideSystemClock() {
    return (Clock) Checks.checkNotNull(ClockFactory.createSystemClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Clock get() {
    return provideSystemClock();
  }
}
