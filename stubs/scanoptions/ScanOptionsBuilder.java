// Stand-in for the scanner's scan options (package scanoptions): what a scan looks for and where, called members only.
package scanoptions;

/**
 * Holds the chosen format, which starts as QR_CODE, and three scan flags that default to false.
 * Each setter returns the builder so calls can be chained.
 */
public class ScanOptionsBuilder {
    private ScanFormat format = ScanFormat.QR_CODE;
    private boolean fullAreaScan;
    private boolean supportVerticalCode;
    private boolean supportLuminanceInvert;

    public ScanOptionsBuilder setFormat(ScanFormat format) {
        this.format = format;
        return this;
    }

    public ScanOptionsBuilder setFullAreaScan(boolean fullAreaScan) {
        this.fullAreaScan = fullAreaScan;
        return this;
    }

    public ScanOptionsBuilder setSupportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    public ScanOptionsBuilder setSupportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public ScanFormat getFormat() {
        return format;
    }

    public boolean isFullAreaScan() {
        return fullAreaScan;
    }

    public boolean isSupportVerticalCode() {
        return supportVerticalCode;
    }

    public boolean isSupportLuminanceInvert() {
        return supportLuminanceInvert;
    }
}
