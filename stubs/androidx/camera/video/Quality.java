// Stand-in for CameraX video (androidx.camera.video, not served): a recording quality.
package androidx.camera.video;

public class Quality {
    public static final Quality SD = new Quality("SD");
    public static final Quality HD = new Quality("HD");
    private final String name;

    private Quality(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
