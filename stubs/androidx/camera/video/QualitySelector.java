// Stand-in for CameraX video (androidx.camera.video, not served): the chosen recording quality.
package androidx.camera.video;

public final class QualitySelector {
    final Quality quality;

    private QualitySelector(Quality quality) {
        this.quality = quality;
    }

    public static QualitySelector from(Quality quality, FallbackStrategy fallbackStrategy) {
        return new QualitySelector(quality);
    }
}
