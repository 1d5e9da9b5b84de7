package androidx.camera.video;

public final class b_2 {
    /**
     * Always throws, wrapping cause, so this method never returns normally.
     */
    public static void a(Throwable cause) {
        throw new IllegalStateException(cause);
    }
}
