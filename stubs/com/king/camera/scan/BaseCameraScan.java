// Stand-in for the camera-scan library (com.king.camera.scan): a camera with no device behind it; it keeps the scanner's state and hands on results.
package com.king.camera.scan;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.camera.view.PreviewView;

import com.king.camera.scan.analyze.Analyzer;

/**
 * No frames come from this camera (there is no device here). {@link #onResult} hands a result to the
 * callback exactly as a frame the analyzer recognised would, while analysis is on.
 */
public class BaseCameraScan<T> extends CameraScan<T> {
    private final ComponentActivity activity;
    private final PreviewView previewView;
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private View flashlightView;
    private boolean analyze = true;
    private boolean playBeep;
    private boolean started;
    private boolean torch;

    public BaseCameraScan(ComponentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    @Override
    public void startCamera() {
        started = true;
    }

    @Override
    public void stopCamera() {
        started = false;
        enableTorch(false);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public CameraScan<T> setAnalyzeImage(boolean analyze) {
        this.analyze = analyze;
        return this;
    }

    @Override
    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    @Override
    public CameraScan<T> bindFlashlightView(View flashlightView) {
        this.flashlightView = flashlightView;
        return this;
    }

    @Override
    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** A recognised frame: reaches the callback while the camera runs and analysis is on. */
    public void onResult(AnalyzeResult<T> result) {
        if (started && analyze && callback != null) {
            callback.onScanResultCallback(result);
        }
    }

    @Override
    public void release() {
        stopCamera();
        analyzer = null;
        callback = null;
    }

    @Override
    public boolean isTorchEnabled() {
        return torch;
    }

    @Override
    public void enableTorch(boolean torch) {
        this.torch = torch;
        if (flashlightView != null) {
            flashlightView.setSelected(torch);
        }
    }
}
