// Stand-in for WebRTC's Camera1Enumerator (org.webrtc): lists the cameras android.hardware.Camera reports; its
// capturers open no camera and hand on no frames.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator() {
        this(true);
    }

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        int count = android.hardware.Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, info);
            String facing = info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // The events handler is dropped, so no camera opening, first-frame, error or closing
        // events are ever sent; WebRTC's capturer reports these to it.
        return new Capturer(this, deviceName);
    }

    /** A camera capturer without a camera: it reports starting and stopping, and switches between the listed names. */
    static final class Capturer implements CameraVideoCapturer {
        private final Camera1Enumerator enumerator;
        private String deviceName;
        private CapturerObserver observer;
        private boolean capturing;

        Capturer(Camera1Enumerator enumerator, String deviceName) {
            this.enumerator = enumerator;
            this.deviceName = deviceName;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capturing) return;
            capturing = true;
            // This reports success at once without opening a camera, and no frames follow; WebRTC
            // opens the camera first and reports false when that fails.
            if (observer != null) observer.onCapturerStarted(true);
        }

        @Override
        public synchronized void stopCapture() {
            if (!capturing) return;
            capturing = false;
            if (observer != null) observer.onCapturerStopped();
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
        }

        @Override
        public void dispose() {
            stopCapture();
            observer = null;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            String[] names = enumerator.getDeviceNames();
            String next = null;
            for (String n : names) if (!n.equals(deviceName)) { next = n; break; }
            switchCamera(handler, next);
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler, String cameraName) {
            if (cameraName == null) {
                if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
                return;
            }
            deviceName = cameraName;
            if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
