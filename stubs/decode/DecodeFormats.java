// Stand-in for the scanner's decode settings (package decode): sets of code formats, as ZXing formats.
package decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.List;

public final class DecodeFormats {
    public static final List<BarcodeFormat> QR_CODE = Collections.singletonList(BarcodeFormat.QR_CODE);

    private DecodeFormats() {
    }
}
