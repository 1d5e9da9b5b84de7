// Stand-in for the file log tree library the app plants into Timber (nb.d): appends each log line to a file
// in the "log" folder beside the app's external cache directory (where the app's log sharing reads), starting a new file when the size limit is reached.
package nb;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class d extends Timber.Tree {
    /** The Kotlin companion the callers reach the factory through. */
    public static final a_2 f = new a_2();

    private static final long DEFAULT_MAX_BYTES = 2L * 1024 * 1024;
    private static final long DEFAULT_MAX_AGE_MS = 7L * 24 * 3600 * 1000;

    private final File file;
    private final long maxBytes;
    private FileWriter writer;

    public d(File file, long maxBytes) {
        this.file = file;
        this.maxBytes = maxBytes;
    }

    public static final class a_2 {
        /** create(context, maxBytes, maxAgeMs) with Kotlin default-argument mask: bit 1 = maxBytes, bit 2 = maxAgeMs. */
        public static d d(a_2 companion, Context context, long maxBytes, long maxAgeMs, int mask, Object marker) {
            if ((mask & 2) != 0) maxBytes = DEFAULT_MAX_BYTES;
            if ((mask & 4) != 0) maxAgeMs = DEFAULT_MAX_AGE_MS;
            File ext = context.getExternalCacheDir();
            File dir = new File(ext != null ? ext.getParentFile() : context.getFilesDir(), "log");
            dir.mkdirs();
            File[] old = dir.listFiles();
            long now = System.currentTimeMillis();
            if (old != null) {
                for (File f : old) {
                    if (now - f.lastModified() > maxAgeMs) f.delete();
                }
            }
            return new d(new File(dir, "app.log"), maxBytes);
        }
    }

    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        try {
            if (file.length() > maxBytes) {
                x();
                file.renameTo(new File(file.getParentFile(), "app.1.log"));
            }
            if (writer == null) writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
            writer.write(time + " " + priority + "/" + (tag == null ? "" : tag) + ": " + message + "\n");
            if (t != null) writer.write(Log.getStackTraceString(t) + "\n");
            writer.flush();
        } catch (IOException ignored) {
            // a log line that can't be written is dropped
        }
    }

    /** Closes the file; a later line opens it again. */
    public synchronized void x() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
