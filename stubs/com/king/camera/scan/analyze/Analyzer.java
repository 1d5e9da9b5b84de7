// Stand-in for the camera-scan library (com.king.camera.scan): recognises codes in camera frames.
package com.king.camera.scan.analyze;

import androidx.camera.core.ImageProxy;

import com.king.camera.scan.AnalyzeResult;

public interface Analyzer<T> {
    void analyze(ImageProxy image, OnAnalyzeListener<T> listener);

    interface OnAnalyzeListener<T> {
        void onSuccess(AnalyzeResult<T> result);

        void onFailure(Exception e);
    }
}
