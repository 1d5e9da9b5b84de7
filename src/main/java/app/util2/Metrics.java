/*
 * Contract that reports a readiness flag and an elapsed time in milliseconds.
 */
package app.util2;

public interface Metrics {

    boolean isReady();

    long getElapsedMillis();
}
