/*
 * Sits between a capturer and its sink. Each non-null captured frame is first described on the
 * socket service's event flow, then passed on as a new VideoFrame built from the same buffer,
 * rotation and timestamp. The target is whatever setSink last stored; while that is null, frames
 * are only logged.
 */
package com.jalberio.im.component.voip.rtc;

import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.component.voip.socket.DesoSocketService;

import kotlin.Unit;

import kotlinx.coroutines.flow.MutableSharedFlow;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

import logging.Logger;

public final class VoipVideoProcessor implements VideoProcessor {

    /**
     * Read once per frame into a local variable, so a setSink call between the null check and
     * onFrame cannot swap the target.
     */
    public VideoSink sink;

    // 将帧的宽高、旋转角度与时间戳写入日志流
    public static Unit logFrame(VideoFrame frame) {
        MutableSharedFlow<String> logFlow = DesoSocketService.Companion.getEventFlow();
        VideoFrame.Buffer widthBuffer = frame.getBuffer();
        Integer width = widthBuffer != null ? Integer.valueOf(widthBuffer.getWidth()) : null;
        VideoFrame.Buffer heightBuffer = frame.getBuffer();
        Integer height = heightBuffer != null ? Integer.valueOf(heightBuffer.getHeight()) : null;
        int rotation = frame.getRotation();
        long timestampNs = frame.getTimestampNs();
        // tryEmit never suspends; if the shared flow cannot take the value, it returns false and
        // the line is lost. An example line is "w[1280] h[720] rotation[90] timestamp[123]".
        logFlow.tryEmit("w[" + width + "] h[" + height + "] rotation[" + rotation + "] timestamp[" + timestampNs + "]");
        return Unit.INSTANCE;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        Logger.d("voip video processor onCapturerStarted[" + success + "]");
    }

    @Override
    public void onCapturerStopped() {
        Logger.d("voip video processor onCapturerStopped");
    }

    @Override
    public void onFrameCaptured(VideoFrame f) {

        // Null frames are neither logged nor forwarded.
        if (f == null) {
            return;
        }

        ExtensionRunner.runBlock(() -> logFrame(f));

        VideoSink currentSink = sink;
        if (currentSink != null) {
            currentSink.onFrame(new VideoFrame(f.getBuffer(), f.getRotation(), f.getTimestampNs()));
        }
    }

    @Override
    public void setSink(VideoSink videoSink) {
        sink = videoSink;
    }
}
