/*
 * Frame of an AVIF animation that records its position in the sequence as frameIndex. draw passes
 * the provider to TypeChecks.check and hands off to renderFrame, which returns null.
 * AvifFrameSeqDecoder does the pixel work.
 */
package image.avif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import avifio.AvifReader;
import avifio.AvifWriter;

import checks.TypeChecks;

import com.github.penfeizhou.animation.decode.a_2;
import com.github.penfeizhou.animation.io.e;

public class AvifFrame extends a_2 {

    public AvifFrame(AvifReader reader) {
        super(reader);
    }

    @Override
    public Bitmap draw(Canvas canvas, Paint paint, int scaleType, Bitmap bitmap, e provider) {
        TypeChecks.check(provider);
        return renderFrame(canvas, paint, scaleType, bitmap, null);
    }

    public Bitmap renderFrame(Canvas canvas, Paint paint, int scaleType, Bitmap bitmap, AvifWriter realFrame) {
        return null;
    }

    /**
     * Set by AvifFrameSeqDecoder.u when the frame is created, and used to choose which frame the
     * native decoder renders.
     */
    public int frameIndex = 0;

}
