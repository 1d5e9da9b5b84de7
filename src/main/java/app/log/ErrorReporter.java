package app.log;

import com.twitter.sdk.android.core.o_2;

import app.errors.CoroutineErrors;

public abstract class ErrorReporter {
    // Sends the message to the SDK logger unless o_2.d() is set, otherwise to CoroutineErrors.
    public static void report(String tag, String t) {
        // Exactly one destination gets each report, and the tag is dropped on the CoroutineErrors
        // path.
        if (!o_2.d()) {
            o_2.c().a(tag, t);
        } else {
            CoroutineErrors.onError(t);
        }
    }
}
