// Stand-in for GSYVideoPlayer's cache manager interface (ICacheManager): prepares an engine to play a url through a cache.
package cachemanager;

import android.content.Context;

import java.io.File;
import java.util.Map;

import media.PlayerBase;

public interface CacheManager {

    void prepareCache(Context context, PlayerBase player, String url, Map<String, String> headers, File cachePath);
}
