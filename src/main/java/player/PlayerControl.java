/*
 * Declares what a media player offers: preparing from a context, a message, a source list and
 * metadata, then starting, pausing, stopping and seeking. It also covers position, duration and
 * buffering queries, volume, speed and mute settings, video size queries, releasing the player or
 * only its surface, and handling messages sent through a handler.
 */
package player;

import android.content.Context;
import android.os.Message;

import java.util.List;

import media.MediaInfo;
import source.MetaData;

/**
 * 播放器接口
 */
public interface PlayerControl {

    /**
     * @param context
     * @param message
     * @param source
     * @param metaData
     */

    void prepare(Context context, Message message, List source, MetaData metaData);

    boolean isPrepared();

    void start();

    void stop();

    boolean isPlaying();

    void pause();

    void seekTo(long position);

    long getCurrentPosition();


    long getDuration();

    int getBufferedPercentage();

    void setVolume(float volume, boolean both);

    void setSpeed(float speed, boolean reset);

    void release();

    void releaseSurface();

    void setMuted(boolean muted);

    long getBufferedPosition();

    int getVideoSarNum();

    int getVideoSarDen();

    int getVideoHeight();

    int getVideoWidth();

    /**
     * 获取视频信息
     */
    MediaInfo getMediaInfo();

    /**
     * 从handler中发送视频相关信息
     */
    void handleMessage(Message msg);
}
