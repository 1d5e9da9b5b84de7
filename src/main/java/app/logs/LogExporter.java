/*
 * Packs the app's log files into an AES-encrypted, password-protected zip in the cache directory
 * and offers it through a share chooser. zipRecentLogs picks the non-empty regular files in
 * files/logs, newest first, empties cache/shared_logs, and writes each file under a logs/ folder
 * in a timestamped archive. shareZip then exposes that archive to other apps through a
 * FileProvider content URI.
 */
package app.logs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import net.lingala.zip4j.ZipFile;
import coroutines.CoroutineErrors;
import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public final class LogExporter {

    /**
     * The pattern's hyphen-separated fields keep the generated zip name free of colons and spaces.
     */
    public static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US) {{
                setTimeZone(TimeZone.getDefault());
            }};

    public static final LogExporter instance = new LogExporter();

    public static final int stable = 8;

    public File zipRecentLogs(Context context) throws ZipException {

        // listFiles returns null when the logs directory is missing or unreadable; that case falls
        // through to the empty-list branch below.
        File[] raw = new File(context.getApplicationContext().getFilesDir(), "logs").listFiles();

        // Non-empty regular files, newest first
        List<File> logFiles = raw != null ? CollectionsKt.sortedWith(
                kotlin.collections.ArraysKt.filter(
                        raw, (fl) -> (!fl.isFile() ? 0 : fl.length() > 0 ? 1 : 0) != 0),
                new LastModifiedComparator()
        ) : null;

        if (logFiles == null) logFiles = CollectionsKt.emptyList();

        if (!logFiles.isEmpty()) {
            File sharedDir = new File(context.getApplicationContext().getCacheDir(), "shared_logs");
            if (!sharedDir.exists()) sharedDir.mkdirs();

            // Earlier exports are deleted first so archives do not pile up in the cache between
            // calls.
            File[] files = sharedDir.listFiles();
            if (files != null) {
                for (File f : files) f.delete();
            }

            File zipFile = new File(sharedDir, "app-logs-" + formatTimestamp(timestampFormat, new Date()) + ".zip");

            ZipParameters parms = new ZipParameters();
            parms.setCompressionMethod(CompressionMethod.DEFLATE);
            parms.setCompressionLevel(CompressionLevel.NORMAL);
            parms.setEncryptFiles(true);
            parms.setEncryptionMethod(EncryptionMethod.AES);
            parms.setFileNameInZip("logs/");

            // The archive is created lazily; addFile writes each entry using the parameters'
            // encryption settings and this password.
            ZipFile zip = new ZipFile(zipFile, "ZIP_PASSWORD".toCharArray());
            try {
                for (File file : logFiles) {
                    // The one parameters object is reused for every entry, with only the entry
                    // name changing, so a file app.log lands at logs/app.log.
                    parms.setFileNameInZip("logs/" + file.getName());
                    Unit result = Unit.INSTANCE;
                    zip.addFile(file, parms);
                }
            } catch (Throwable error) {
                // On failure the archive is closed before the original error propagates, so the
                // success-path close below is skipped.
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(zip, error);
                }
            }
            CloseableKt.closeFinally(zip, null);
            Logger.log("Created encrypted log zip: " + zipFile.getAbsolutePath() + ", count=" + logFiles.size());

            return zipFile;
        } else {
            // Returns null rather than throwing when no logs exist, so callers need to check the
            // result before passing it to shareZip.
            CoroutineErrors.report("No local logs found");
            return null;
        }
    }

    public final String formatTimestamp(SimpleDateFormat fmt, Date date) {
        // Locks on the formatter itself because SimpleDateFormat is not thread-safe and the static
        // instance may be shared across threads.
        synchronized (fmt) {
            String result = fmt.format(date);
            return result;
        }
    }

    public void shareZip(Context context, File zipFile) {
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException if the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", zipFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Skylark logs");
        // Without this flag the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share Skylark logs"));
    }
}
