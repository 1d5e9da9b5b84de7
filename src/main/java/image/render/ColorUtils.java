/*
 * Packs four 0..255 channels into one ARGB int.
 */
package image.render;

import kotlin.ranges.RangesKt;

public abstract class ColorUtils {
    public static final int argb(int alpha, int red, int green, int blue) {
        // Each channel is clamped before shifting, so argb(300, -5, 0, 0) packs alpha 255 and red
        // 0.
        return (RangesKt.coerceIn(alpha, 0, 255) << 24) | (RangesKt.coerceIn(red, 0, 255) << 16)
                | (RangesKt.coerceIn(green, 0, 255) << 8) | (RangesKt.coerceIn(blue, 0, 255));
    }

    public static final int toArgb(long value) {
        return longToArgb(value);
    }

    public static final int longToArgb(long value) {
        // Each channel is one low byte of value, so 0x80FF0000L gives alpha 128 and red 255; bits
        // above the low 32 are dropped.
        return argb((int) ((value >> 24) & 255), (int) ((value >> 16) & 255), (int) ((value >> 8) & 255), (int) (value & 255));
    }
}
