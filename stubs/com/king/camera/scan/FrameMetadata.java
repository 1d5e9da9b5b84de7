// Stand-in for the camera-scan library (com.king.camera.scan): size and rotation of an analysed frame.
package com.king.camera.scan;

public class FrameMetadata {
    public final int width;
    public final int height;
    public final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
