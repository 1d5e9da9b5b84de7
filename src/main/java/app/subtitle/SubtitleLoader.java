/*
 * Runs subtitle loads one at a time on a single background thread and delivers results through a
 * handler on the main looper. load cancels the previous Future before submitting a new LoadTask.
 * release also shuts the executor down, after which submit is rejected, so a released loader is
 * not reused.
 */
package app.subtitle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SubtitleLoader {

    public interface LoadCallback {
        void onLoadResult(ClipboardHelper cue, Exception error);
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Future pendingTask;

    public static String loadCueText(SubtitleLoader loader, Context context, ClipboardHelper cue) {
        return loader.readSubtitle(context, cue);
    }

    public static Handler getHandler(SubtitleLoader loader) {
        return loader.handler;
    }

    public void cancel() {
        if (pendingTask != null) {
            // cancel(true) interrupts a running task, and LoadTask checks that flag before
            // reporting an error.
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    public void load(Context context, ClipboardHelper cue, LoadCallback callback) {
        cancel();
        pendingTask = executor.submit(new LoadTask(this, context, cue, callback));
    }

    public final String readSubtitle(Context context, ClipboardHelper cue) {
        throw null;
    }

    public void release() {
        cancel();
        executor.shutdownNow();
    }
}
