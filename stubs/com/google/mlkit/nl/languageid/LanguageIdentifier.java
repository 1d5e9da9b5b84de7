// Stand-in for ML Kit's LanguageIdentifier (ML Kit is not served on Maven Central): hands the work to the optimaize language-detector n-gram profiles.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Finds the most likely language of a text; "und" when none reaches the threshold. */
public class LanguageIdentifier implements Closeable {

    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "language-id");
        t.setDaemon(true);
        return t;
    });

    private static volatile LanguageDetector detector;

    private final LanguageIdentificationOptions options;

    LanguageIdentifier(LanguageIdentificationOptions options) {
        this.options = options;
    }

    private static LanguageDetector detector() throws IOException {
        if (detector == null) {
            synchronized (LanguageIdentifier.class) {
                if (detector == null) {
                    detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                            .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                            .build();
                }
            }
        }
        return detector;
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(WORKER, () -> {
            List<DetectedLanguage> found = detector().getProbabilities(
                    CommonTextObjectFactories.forDetectingShortCleanText().forText(text == null ? "" : text));
            if (found.isEmpty() || found.get(0).getProbability() < options.getConfidenceThreshold()) {
                return UNDETERMINED_LANGUAGE_TAG;
            }
            // Only the language part of the detected locale comes back here, while ML Kit can also
            // answer with a script, as in tags ending in -Latn for romanized text.
            return found.get(0).getLocale().getLanguage();
        });
    }

    /**
     * An empty body, so the shared detector and worker thread stay, whereas ML Kit's close frees
     * the identifier's resources.
     */
    @Override
    public void close() {
    }
}
