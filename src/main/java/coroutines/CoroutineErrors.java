package coroutines;

/**
 * Raises a failure the code reports with a message: an IllegalStateException, as Kotlin's error()
 * does. Callers catch it or let it end the task.
 */
public final class CoroutineErrors {

    private CoroutineErrors() {
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
