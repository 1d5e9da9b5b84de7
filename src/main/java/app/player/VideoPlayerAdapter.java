/*
 * Adapts a SubtitlePlayer to the PlayerManager interface. prepare builds the player from a
 * PlaybackRequest carried in a Message. It then either hands the player to a cache manager or
 * prepares it directly with headers. Most other overrides forward to the player and return a
 * fallback such as 0, 1 or false when no player exists. The adapter also samples received-byte
 * counters to report a network speed through getBufferedPosition.
 */
package app.player;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import java.util.List;

import cachemanager.CacheManager;
import manager.PlayerManager;
import media.MediaEngine;

public class VideoPlayerAdapter extends PlayerManager {
    public SubtitlePlayer player;
    public Surface surface;
    public Context appContext;
    /**
     * These hold the received kilobytes and the time in milliseconds of the previous speed sample.
     * Both start at zero, and release resets them.
     */
    public long lastRxBytes = 0L;
    public long lastSampleTime = 0L;

    @Override
    public int getVideoWidth() {
        return this.player != null ? this.player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return this.player != null ? this.player.getVideoHeight() : 0;
    }

    @Override
    public void setSpeed(float speed, boolean soundTouchAudioProcessor) {
        if (this.player != null) {
            try {
                // Pitch is fixed at 1.0 and the sound-touch flag is not used. A failure is only
                // logged.
                this.player.setPlaybackSpeed(speed, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void setVolume(float speed, boolean soundTouch) {
    }

    @Override
    public long getBufferedPosition() {
        // Each call takes a new speed sample and moves the baseline, so two callers polling it
        // shorten each other's intervals.
        return this.player != null ? this.calculateNetworkSpeed(appContext) : 0L;
    }

    @Override
    public MediaEngine getMediaInfo() {
        return this.player;
    }

    @Override
    public int getBufferedPercentage() {
        return this.player != null ? this.player.getCurrentIndex() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    @Override
    public int getVideoSarDen() {
        return this.player != null ? this.player.getRendererCount() : 1;
    }

    @Override
    public int getVideoSarNum() {
        return this.player != null ? this.player.getVideoRendererCount() : 1;
    }

    @Override
    public void setMuted(boolean mute) {
        if (this.player != null) {
            // Unmuting restores full volume on both channels, not any earlier level.
            if (mute) {
                this.player.setVolume(0.0f, 0.0f);
            } else {
                this.player.setVolume(1.0f, 1.0f);
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (this.player != null) {
            // message.obj must be a Surface or null, or the cast throws. It is kept so that
            // releaseSurface can drop it, and it is ignored while no player exists.
            this.surface = (Surface) message.obj;
            this.player.setSurface(this.surface);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.player != null ? this.player.isPlaying() : false;
    }

    @Override
    public void prepare(Context context, Message message, List list, CacheManager drmEventListener) {
        this.appContext = context.getApplicationContext();
        this.player = new SubtitlePlayer(context);
        // Stream type 3 is the music stream in AudioManager.
        this.player.setAudioStreamType(3);
        PlaybackRequest config = (PlaybackRequest) message.obj;

        try {
            this.player.setLooping(config.getEnabled());
            if (config.getSubtitles() != null) {
                List subtitles = config.getSubtitles();
                this.player.setSubtitles(subtitles);
            }

            // The DRM flag is true only when the headers map is non-null and non-empty.
            this.player.setDrm(config.getHeaders() != null && config.getHeaders().size() > 0);
            // A secure request with a listener is handed to the cache manager with its key,
            // headers and file. Otherwise the player caches according to the secure flag under the
            // label, and prepares the key as a URI with the headers.
            if (config.getSecure() && drmEventListener != null) {
                drmEventListener.prepareCache(context, this.player, config.getKey(), config.getHeaders(), config.getFile());
            } else {
                this.player.setCached(config.getSecure());
                this.player.setCacheFile(config.getFile());
                this.player.setCacheKey(config.getLabel());
                this.player.prepareWithHeaders(context, Uri.parse(config.getKey()), config.getHeaders());
            }

            // Speed is changed only for a positive ratio other than 1.0. For example, 1.5 plays at
            // 1.5x, while 0 or a negative ratio keeps normal speed.
            if (config.getRatio() != 1.0F && config.getRatio() > 0.0F) {
                this.player.setPlaybackSpeed(config.getRatio(), 1.0F);
            }

            if (config.getDrmConfig() != null) {
                this.player.setDrmConfig(config.getDrmConfig());
            }

            this.player.setDisplayTitle(config.getUserAgent());
            this.player.setVideoReferer(config.getReferer());
        } catch (Exception e) {
            e.printStackTrace();
        }

        onInitialized(config);
    }

    // Received kilobytes per second since the previous sample
    public final long calculateNetworkSpeed(Context context) {
        if (context == null) {
            return 0L;
        } else {
            // If the per-uid count is unsupported and returns -1, the sample is 0. Otherwise the
            // device-wide received total, in KB, is used.
            long currentRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == -1L ? 0L : TrafficStats.getTotalRxBytes() / 1024L;
            long timeNow = System.currentTimeMillis();
            long diff = timeNow - this.lastSampleTime;
            // Two samples in the same millisecond return 0 and keep the old baseline, which avoids
            // dividing by zero.
            if (diff == 0L) {
                return diff;
            }
            // For example, 2048 KB more after 500 ms gives 2048 * 1000 / 500 = 4096 KB/s. The
            // first sample after start or release measures from zero, over the time since the
            // epoch.
            long kbpsSpeed = (currentRxBytes - this.lastRxBytes) * 1000L / diff;
            this.lastSampleTime = timeNow;
            this.lastRxBytes = currentRxBytes;
            return kbpsSpeed;
        }
    }

    @Override
    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }

    }

    @Override
    public void release() {
        if (this.player != null) {
            // The surface is detached before the player is released, and the speed baseline is
            // cleared so the next sample starts from zero.
            this.player.setSurface((Surface) null);
            this.player.releaseIfPrepared();
        }

        this.lastRxBytes = 0L;
        this.lastSampleTime = 0L;
    }

    @Override
    public void releaseSurface() {
        // Only the stored reference is cleared; the player keeps any surface already set on it.
        if (this.surface != null) {
            this.surface = null;
        }

    }

    @Override
    public void seekTo(long l) {
        if (this.player != null) {
            this.player.seekTo(l);
        }

    }

    @Override
    public void start() {
        if (this.player != null) {
            this.player.play();
        }

    }

    @Override
    public void stop() {
        if (this.player != null) {
            this.player.stopPlayer();
        }

    }
}
