// Stand-in for the scanner library's result reader (package qrcode): the text a scanner screen handed back.
package qrcode;

import android.content.Intent;

import com.king.camera.scan.CameraScan;

public final class QrResultParser {
    private QrResultParser() {
    }

    public static String parse(Intent data) {
        return data == null ? null : data.getStringExtra(CameraScan.SCAN_RESULT);
    }
}
