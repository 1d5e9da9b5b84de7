/*
 * Throws IllegalArgumentException whose message is the given text with the value appended
 * directly.
 */
package app.errors;

public final class ArgumentErrors {
    public static void throwArgumentError(String message, double value) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }
}
