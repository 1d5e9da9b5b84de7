/*
 * Compares File objects by modification time; each argument is cast, so anything else throws
 * ClassCastException.
 */
package app.logs;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders files by last-modified time, newest first. */
public final class LastModifiedComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // Passing b's time first reverses the natural order, so later times sort earlier.
        return ComparisonsKt.compareValues(((File) b).lastModified(), ((File) a).lastModified());
    }
}
