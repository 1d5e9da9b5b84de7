// Stand-in for CameraX core (androidx.camera.core, not served): frame analysis; the stand-in camera delivers no frames.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Analyzer analyzer;
    private Executor executor;

    private ImageAnalysis() {
    }

    /**
     * Only stores the executor and analyzer; CameraX calls the analyzer on that executor for each
     * frame, but this stub never calls it.
     */
    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public static final class Builder {
        private int rotation;

        /**
         * The aspect ratio is ignored here.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ImageAnalysis build() {
            ImageAnalysis analysis = new ImageAnalysis();
            analysis.targetRotation = rotation;
            return analysis;
        }
    }
}
