// Stand-in for the microphone behind android.media.MediaRecorder (this machine has none): a Robolectric shadow whose recording is a tone it makes, written to the output file (16-bit mono PCM in a WAV container) when the recording stops.
package com.jalberio.stub.media;

import android.media.MediaRecorder;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaRecorder.class)
public class ShadowMicrophone {
    private static final int RATE = 8000;
    private static final double PITCH = 440.0;

    private String path;
    private boolean prepared;
    private long startedAt;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setOutputFile(String path) {
        this.path = path;
    }

    @Implementation
    protected void setAudioSource(int source) {
    }

    @Implementation
    protected void setOutputFormat(int format) {
    }

    @Implementation
    protected void setAudioEncoder(int encoder) {
    }

    @Implementation
    protected void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
    }

    @Implementation
    protected void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
    }

    @Implementation
    protected void setPreviewDisplay(android.view.Surface surface) {
    }

    @Implementation
    protected void prepare() throws IOException {
        if (path == null) throw new IllegalStateException("no output file");
        prepared = true;
    }

    @Implementation
    protected void start() {
        if (!prepared) throw new IllegalStateException("not prepared");
        startedAt = System.currentTimeMillis();
    }

    /** The loudest sample since the last call: the tone's peak while recording. */
    @Implementation
    protected int getMaxAmplitude() {
        // Fixed at half of full scale for as long as recording runs; Android returns 0 on the
        // first call and after that the peak since the previous call.
        return startedAt > 0 ? Short.MAX_VALUE / 2 : 0;
    }

    @Implementation
    protected void stop() {
        if (startedAt == 0) throw new IllegalStateException("not recording");
        // The file is always WAV, whatever format and encoder were set, and a stop right after
        // start still writes one, where Android throws.
        int samples = (int) ((System.currentTimeMillis() - startedAt) * RATE / 1000);
        startedAt = 0;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(wav(samples));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void reset() {
        startedAt = 0;
        prepared = false;
    }

    @Implementation
    protected void release() {
        reset();
    }

    private static byte[] wav(int samples) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (Math.sin(2 * Math.PI * PITCH * i / RATE) * Short.MAX_VALUE / 2));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        head.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        head.put("data".getBytes()).putInt(samples * 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array(), 0, 44);
        out.write(pcm.array(), 0, samples * 2);
        return out.toByteArray();
    }
}
