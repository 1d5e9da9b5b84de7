// Stand-in for the ML Kit barcode analyzer of the camera-scan library (package analyzer): the camera here gives no frames, so each frame reports nothing found.
package analyzer;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.camera.scan.analyze.Analyzer;

import java.util.List;

public class BarcodeAnalyzer implements Analyzer<List<Barcode>> {
    private final int format;
    private final int[] moreFormats;

    public BarcodeAnalyzer(int format) {
        this(format, new int[0]);
    }

    public BarcodeAnalyzer(int format, int[] moreFormats) {
        this.format = format;
        this.moreFormats = moreFormats;
    }

    @Override
    public void analyze(ImageProxy image, OnAnalyzeListener<List<Barcode>> listener) {
        image.close();
        listener.onFailure(null);
    }
}
