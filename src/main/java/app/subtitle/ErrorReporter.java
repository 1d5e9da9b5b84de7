/*
 * Runnable posted to a loader's main-thread handler that hands a failed load's exception to its
 * task's callback, with a null cue.
 */
package app.subtitle;

public class ErrorReporter implements Runnable {

    public final LoadTask task;
    public final Exception error;

    public ErrorReporter(LoadTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        task.callback.onLoadResult(null, error);
    }
}
