/*
 * Tells whether a reader's bytes form an AVIF image, reusing the reader when it already is an
 * AvifReader. An IOException while reading the bytes yields false.
 */
package image.avif;

import avifio.AvifReader;

import com.github.penfeizhou.animation.io.Reader;

import java.io.IOException;

import org.aomedia.avif.android.AvifDecoder;

public abstract class AvifChecker {

    public static boolean isAvif(Reader reader) {
        AvifReader avifReader = reader instanceof AvifReader ? (AvifReader) reader : new AvifReader(reader);
        boolean isAvif = false;
        try {
            isAvif = AvifDecoder.isAvifImage(avifReader.toByteBuffer());
        } catch (IOException ioe) {
            return isAvif;
        }
        return isAvif;
    }

}
