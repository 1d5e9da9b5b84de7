// Stand-in for the scanner's decode settings (package decode): hints handed on to ZXing.
package decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DecodeHints {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean tryRotate;
    private boolean tryInverted;

    public DecodeHints setFormats(List<BarcodeFormat> formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return this;
    }

    public DecodeHints setTryHarder(boolean tryHarder) {
        if (tryHarder) hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        else hints.remove(DecodeHintType.TRY_HARDER);
        return this;
    }

    public DecodeHints setTryRotate(boolean tryRotate) {
        this.tryRotate = tryRotate;
        return this;
    }

    public DecodeHints setTryInverted(boolean tryInverted) {
        this.tryInverted = tryInverted;
        if (tryInverted) hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        else hints.remove(DecodeHintType.ALSO_INVERTED);
        return this;
    }

    public boolean isTryRotate() {
        return tryRotate;
    }

    public boolean isTryInverted() {
        return tryInverted;
    }

    public Map<DecodeHintType, Object> toMap() {
        return hints;
    }
}
