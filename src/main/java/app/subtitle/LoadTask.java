/*
 * Background job run on a SubtitleLoader's executor: it reads the cue through
 * SubtitleLoader.loadCueText, then posts to the loader's handler either the same cue with no error
 * or an ErrorReporter carrying the exception.
 */
package app.subtitle;

import android.content.Context;

public class LoadTask implements Runnable {

    public final SubtitleLoader loader;
    public final Context context;
    public final SubtitleLoader.LoadCallback callback;
    private final ClipboardHelper cue;

    public LoadTask(SubtitleLoader loader, Context context, ClipboardHelper cue, SubtitleLoader.LoadCallback callback) {
        this.loader = loader;
        this.context = context;
        this.callback = callback;
        this.cue = cue;
    }

    @Override
    public void run() {
        try {
            SubtitleLoader.loadCueText(loader, context, cue);
            SubtitleLoader.getHandler(loader).post(() -> callback.onLoadResult(cue, null));
        } catch (Exception error) {
            // A load cancelled with Future.cancel(true) is interrupted; when the interrupt flag is
            // set, nothing is logged or posted, so the callback never runs.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            logging.AppLog.print("GSY subtitle load failed: " + error.getMessage());

            SubtitleLoader.getHandler(loader).post(new ErrorReporter(this, error));
        }
    }

}
