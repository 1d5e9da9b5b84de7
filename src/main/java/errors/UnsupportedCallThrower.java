package errors;

/**
 * Thrown by the default-argument helpers when they are reached through a super call, which they
 * cannot serve.
 */
public final class UnsupportedCallThrower {
    private UnsupportedCallThrower() {}

    public static void raise(String message) {
        throw new UnsupportedOperationException(message);
    }
}
