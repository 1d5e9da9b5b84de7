// Stand-in for ML Kit's LanguageIdentification entry point (ML Kit is not served on Maven Central): hands out identifiers.
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
        return new LanguageIdentifier(options);
    }
}
