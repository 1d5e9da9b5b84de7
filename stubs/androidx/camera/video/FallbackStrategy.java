// Stand-in for CameraX video (androidx.camera.video, not served): what to record when a quality is not there.
package androidx.camera.video;

public class FallbackStrategy {
    final Quality quality;

    private FallbackStrategy(Quality quality) {
        this.quality = quality;
    }

    public static FallbackStrategy higherQualityOrLowerThan(Quality quality) {
        return new FallbackStrategy(quality);
    }
}
