// Stand-in for ML Kit's DownloadConditions (ML Kit is not served on Maven Central): called members only.
package com.google.mlkit.common.model;

/** Conditions a model download waits for; the stand-in has none to wait for. */
public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
