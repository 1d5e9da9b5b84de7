/*
 * Wraps any throwable in an IllegalStateException and throws it.
 */
package androidx.camera.video;

public final class CauseRethrower {
    public static void rethrow(Throwable cause) {
        throw new IllegalStateException(cause);
    }
}
