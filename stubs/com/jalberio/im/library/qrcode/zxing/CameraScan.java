// Stand-in for the QR library's scanning camera (com.jalberio.im.library.qrcode.zxing): the camera-scan stand-in, handing on ZXing results.
package com.jalberio.im.library.qrcode.zxing;

import androidx.activity.ComponentActivity;
import androidx.camera.view.PreviewView;

import com.google.zxing.Result;
import com.king.camera.scan.BaseCameraScan;

/** A scanning camera whose analyzer yields ZXing results; a result goes to the callback while scanning goes on. */
public abstract class CameraScan extends BaseCameraScan<Result> {
    /** Intent extra under which a scanner hands its result back. */
    public static final String SCAN_RESULT = com.king.camera.scan.CameraScan.SCAN_RESULT;

    public interface OnScanResultCallback {
        /** Returns true when the result was taken. */
        boolean onScanResultCallback(Result result);
    }

    private boolean vibrate;
    private boolean needAutoZoom;

    protected CameraScan(ComponentActivity activity, PreviewView previewView) {
        super(activity, previewView);
    }

    /** Turns analysis of the next frames on or off. */
    public CameraScan continueScan(boolean scan) {
        setAnalyzeImage(scan);
        return this;
    }

    @Override
    public CameraScan setPlayBeep(boolean playBeep) {
        super.setPlayBeep(playBeep);
        return this;
    }

    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CameraScan setNeedAutoZoom(boolean needAutoZoom) {
        this.needAutoZoom = needAutoZoom;
        return this;
    }

    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        super.setOnScanResultCallback(result -> callback.onScanResultCallback(result.getResult()));
        return this;
    }
}
