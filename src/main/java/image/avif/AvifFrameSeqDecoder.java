/*
 * Adapts the AVIF decoder to a frame-sequence animation framework. The source is wrapped in an
 * AvifReader, and initDecoder loads its whole byte buffer into an AvifDecoder and reports the
 * canvas bounds. Frame objects are then made per index and rendered into bitmaps. The decoder
 * field is shared by the methods: it is null before initialization and after K releases it, and M,
 * v, w and x return early or return zero in that case.
 */
package image.avif;

import android.graphics.Bitmap;
import android.graphics.Rect;

import avifio.AvifReader;
import avifio.AvifWriter;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.decode.a_2;
import com.github.penfeizhou.animation.io.Reader;
import com.github.penfeizhou.animation.io.e;

import java.io.IOException;
import java.nio.Buffer;

import org.aomedia.avif.android.AvifDecoder;

import source.ImageSource;

/**
 * Frame sequence decoder that decodes AVIF frames through {@link AvifDecoder}.
 */

public class AvifFrameSeqDecoder extends FrameSeqDecoder {

    public AvifDecoder decoder = null;

    public AvifFrameSeqDecoder(ImageSource source, j_2 callback) {
        super(source, callback);
    }

    @Override
    public AvifReader A(Reader reader) {
        return new AvifReader(reader);
    }

    @Override
    public int B() {
        // A value of 1 means v creates bitmaps at the full source size.
        return 1;
    }

    @Override
    public e C() {
        createNullTrack();
        return null;
    }

    @Override
    public Rect I(Reader reader) throws IOException {
        return initDecoder((AvifReader) reader);
    }

    @Override
    public void K() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public void M(a_2 frame) {
        if (decoder == null) {
            return;
        }
        Bitmap bitmap = H(decoder.getWidth(), decoder.getHeight());
        // When the frame's index differs from e, the decoder seeks with nthFrame. Otherwise index
        // 0 restarts at the first frame, and any other index steps ahead with nextFrame.
        if (e != ((AvifFrame) frame).frameIndex) {
            decoder.nthFrame(((AvifFrame) frame).frameIndex, bitmap);
        } else {
            if (e == 0) {
                decoder.nthFrame(0, bitmap);
            } else {
                decoder.nextFrame(bitmap);
            }
        }

        ((Buffer) o).rewind();
        // The copy target is rewound just above so copyPixelsToBuffer writes from its start. A
        // copy failure is printed, and the bitmap is still passed on to J.
        try {
            bitmap.copyPixelsToBuffer(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        J(bitmap);

    }

    public AvifWriter createNullTrack() {
        return null;
    }

    public Rect initDecoder(AvifReader reader) throws IOException {
        decoder = AvifDecoder.create(reader.toByteBuffer());
        return new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
    }

    @Override
    public a_2 u(int index) {
        // Needs a decoder that is already initialized and an index below the frame count.
        AvifFrame frame = new AvifFrame(null);
        frame.frameIndex = index;
        // Durations are scaled by 1000 and truncated, so 0.0415 becomes 41.
        frame.frameDuration = (int) (decoder.getFrameDurations()[index] * 1000);
        return frame;
    }

    @Override
    public Bitmap v(int index) {
        if (decoder == null)
            return null;

        // Dimensions come from the bounds reported by initDecoder, divided by B.
        Bitmap bitmap = Bitmap.createBitmap(s().width() / B(), s().height() / B(), Bitmap.Config.ARGB_8888);
        decoder.nthFrame(index, bitmap);
        return bitmap;
    }

    @Override
    public int w() {
        if (decoder == null)
            return 0;

        return decoder.getFrameCount();
    }

    @Override
    public int x() {
        if (decoder == null)
            return 0;

        // A single still image reports one loop, whatever repetition count is stored.
        if (decoder.getFrameCount() == 1) {
            return 1;
        }

        return decoder.getRepetitionCount();
    }

}
