// Stand-in for ML Kit's Translation entry point (ML Kit is not served on Maven Central): hands out stand-in translators.
package com.google.mlkit.nl.translate;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
