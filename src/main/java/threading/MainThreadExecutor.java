/*
 * Executor that runs each task on the thread of the given Looper, by posting it to a Handler so
 * that tasks run in posting order.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    public final Handler handler;

    public MainThreadExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public final void execute(final Runnable runnable) {
        handler.post(runnable);
    }
}
