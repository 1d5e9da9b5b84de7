// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode): one recognised code.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String displayValue;
    private final int format;

    public Barcode(String displayValue, int format) {
        this.displayValue = displayValue;
        this.format = format;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getRawValue() {
        // The display value here; ML Kit gives the encoded text.
        return displayValue;
    }

    public int getFormat() {
        return format;
    }
}
