/*
 * Creates the two clock kinds: a DefaultClock, or an ElapsedRealtimeClock.
 */
package app.clock;

public abstract class ClockFactory {
    public static Clock createClock() {
        return new DefaultClock();
    }

    public static Clock createSystemClock() {
        return new ElapsedRealtimeClock();
    }
}
