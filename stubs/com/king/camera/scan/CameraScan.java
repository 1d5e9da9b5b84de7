// Stand-in for the camera-scan library (com.king.camera.scan): the scanning camera's contract, called members only.
package com.king.camera.scan;

import android.view.View;

import com.king.camera.scan.analyze.Analyzer;

public abstract class CameraScan<T> {
    /** Intent extra under which a scanner hands its result back. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);

        default void onScanResultFailure(AnalyzeResult<T> result) {
        }
    }

    public abstract CameraScan<T> setPlayBeep(boolean playBeep);

    public abstract void startCamera();

    public abstract void stopCamera();

    public abstract CameraScan<T> setAnalyzeImage(boolean analyze);

    public abstract CameraScan<T> setAnalyzer(Analyzer<T> analyzer);

    public abstract CameraScan<T> bindFlashlightView(View flashlightView);

    public abstract CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback);

    public abstract void release();

    public abstract boolean isTorchEnabled();

    public abstract void enableTorch(boolean torch);
}
