// Stand-in for the scanner's scan options (package scanoptions): the code formats a scan looks for.
package scanoptions;

public enum ScanFormat {
    QR_CODE
}
