// Stand-in for ML Kit's Translator (ML Kit is not served and its translation models can't be had): a plain stand-in that hands the text back unchanged.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;

/**
 * Without a translation model the text comes back as given. A closed translator fails its tasks,
 * as the real one does.
 */
public class Translator implements Closeable {

    private final TranslatorOptions options;
    private volatile boolean closed;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        if (closed) return Tasks.forException(new IllegalStateException("Translator has been closed"));
        return Tasks.forResult(text);
    }

    @Override
    public void close() {
        closed = true;
    }
}
