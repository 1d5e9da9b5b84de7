// Stand-in for CameraX video (androidx.camera.video, not served): the video output.
package androidx.camera.video;

import android.content.Context;

/**
 * Stores the quality selector without using it; recordings never see it.
 */
public final class Recorder {
    private final QualitySelector qualitySelector;

    private Recorder(QualitySelector qualitySelector) {
        this.qualitySelector = qualitySelector;
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(options);
    }

    public static final class Builder {
        private QualitySelector qualitySelector;

        public Builder setQualitySelector(QualitySelector qualitySelector) {
            this.qualitySelector = qualitySelector;
            return this;
        }

        public Recorder build() {
            return new Recorder(qualitySelector);
        }
    }
}
