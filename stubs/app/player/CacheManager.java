// Stand-in for GSYVideoPlayer's ExoPlayer source manager (ExoSourceManager): builds the MediaSource for a url, over HTTP with the player's headers, optionally through a disk cache and looping.
package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    private static final long CACHE_BYTES = 512L * 1024L * 1024L;
    /** One SimpleCache per folder for the whole process, as SimpleCache requires. */
    private static final Map<String, SimpleCache> caches = new HashMap<>();

    private final Context context;
    /** The player's header map, read at build time (it may change in place). */
    private final Map<String, String> headers;

    private CacheManager(Context context, Map<String, String> headers) {
        this.context = context.getApplicationContext();
        this.headers = headers;
    }

    public static CacheManager newInstance(Context context, Map<String, String> headers) {
        return new CacheManager(context, headers);
    }

    /**
     * A progressive source for url. isDrm is accepted for the caller's sake; protected streams are
     * not served here. With cached, data is kept in cacheFile (or the app cache) under cacheKey.
     */
    public MediaSource buildMediaSource(String url, boolean isDrm, boolean cached, boolean looping, File cacheFile, String cacheKey) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(new HashMap<>(headers));
        DataSource.Factory upstream = new DefaultDataSource.Factory(context, http);
        DataSource.Factory factory = upstream;
        if (cached) {
            factory = new CacheDataSource.Factory()
                    .setCache(cacheFor(cacheFile))
                    .setUpstreamDataSourceFactory(upstream)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(Uri.parse(url));
        if (cacheKey != null && !cacheKey.isEmpty()) {
            item.setCustomCacheKey(cacheKey);
        }
        MediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(item.build());
        return looping ? new LoopingMediaSource(source) : source;
    }

    private SimpleCache cacheFor(File cacheFile) {
        File dir = cacheFile != null ? cacheFile : new File(context.getCacheDir(), "exo");
        synchronized (caches) {
            SimpleCache cache = caches.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_BYTES), new StandaloneDatabaseProvider(context));
                caches.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Nothing is held per player: the shared caches stay open for the process.
     */
    public void release() {
    }
}
