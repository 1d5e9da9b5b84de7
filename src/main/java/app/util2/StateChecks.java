/*
 * Helper that always throws IllegalStateException, with the prefix followed by both values
 * concatenated as the message.
 */
package app.util2;

public final class StateChecks {

    public static void throwIllegalState(String prefix, Object value1, Object value2) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value1).append(value2).toString());
    }
}
