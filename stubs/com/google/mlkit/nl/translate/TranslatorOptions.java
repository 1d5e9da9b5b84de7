// Stand-in for ML Kit's TranslatorOptions (ML Kit is not served on Maven Central): a source and target language pair.
package com.google.mlkit.nl.translate;

import java.util.Objects;

public class TranslatorOptions {

    private final String sourceLanguage;
    private final String targetLanguage;

    private TranslatorOptions(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TranslatorOptions)) return false;
        TranslatorOptions o = (TranslatorOptions) other;
        return Objects.equals(sourceLanguage, o.sourceLanguage) && Objects.equals(targetLanguage, o.targetLanguage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceLanguage, targetLanguage);
    }

    public static class Builder {
        private String sourceLanguage;
        private String targetLanguage;

        public Builder setSourceLanguage(String language) {
            this.sourceLanguage = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            this.targetLanguage = language;
            return this;
        }

        public TranslatorOptions build() {
            if (sourceLanguage == null || targetLanguage == null) {
                throw new IllegalArgumentException("source and target language are required");
            }
            return new TranslatorOptions(sourceLanguage, targetLanguage);
        }
    }
}
