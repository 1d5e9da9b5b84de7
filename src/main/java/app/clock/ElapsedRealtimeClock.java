package app.clock;

import android.os.SystemClock;

/**
 * Clock that uses {@link SystemClock#elapsedRealtime}.
 */
public class ElapsedRealtimeClock implements Clock {

  @Override
  public long now() {
    // Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes.
    return SystemClock.elapsedRealtime();
  }
}
