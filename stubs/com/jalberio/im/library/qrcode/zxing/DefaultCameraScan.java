// Stand-in for the QR library's default scanning camera (com.jalberio.im.library.qrcode.zxing): no device behind it.
package com.jalberio.im.library.qrcode.zxing;

import androidx.activity.ComponentActivity;
import androidx.camera.view.PreviewView;

public class DefaultCameraScan extends CameraScan {
    public DefaultCameraScan(ComponentActivity activity, PreviewView previewView) {
        super(activity, previewView);
    }
}
