/*
 * Carries one playback request: the CacheEntry fields plus a subtitle list, an extra player
 * listener, and user agent and referer strings, which VideoPlayerAdapter.prepare copies onto the
 * player.
 */
package app.player;

import com.google.android.exoplayer2.Player;

import app.cache.CacheEntry;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class PlaybackRequest extends CacheEntry {
    public List subtitles;
    public Player.Listener drmConfig;
    public String userAgent;
    public String referer;

    /**
     * The first seven arguments go to CacheEntry in order; the last four are stored here as given,
     * nulls included, in public mutable fields.
     */
    public PlaybackRequest(String key, Map headers, boolean enabled, float ratio, boolean secure, File file, String label, List subtitles, Player.Listener drmConfig, String userAgent, String referer) {
        super(key, headers, enabled, ratio, secure, file, label);
        this.subtitles = subtitles;
        this.drmConfig = drmConfig;
        this.userAgent = userAgent;
        this.referer = referer;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final String getReferer() {
        return referer;
    }

    public final List getSubtitles() {
        return subtitles;
    }

    public final Player.Listener getDrmConfig() {
        return drmConfig;
    }
}
