/*
 * Throws an AssertionError whose text is the message immediately followed by the value.
 */
package androidx.camera.video;

public final class AssertionFailure {
    public static void fail(String message, Object value) {
        throw new AssertionError(new StringBuilder(message).append(value).toString());
    }
}
