// Stand-in for GSYVideoPlayer's base player manager (BasePlayerManager): a PlayerControl whose prepare takes a cache manager, and which hands its engine's events to the video manager.
package manager;

import android.content.Context;
import android.os.Message;

import java.util.List;

import app.cache.CacheEntry;
import cachemanager.CacheManager;
import media.MediaEngine;
import player.BasePlayer;
import source.MetaData;

public abstract class PlayerManager extends BasePlayer {

    @Override
    public void prepare(Context context, Message message, List source, MetaData metaData) {
        prepare(context, message, source, (CacheManager) null);
    }

    public abstract void prepare(Context context, Message message, List source, CacheManager cacheManager);

    @Override
    public abstract MediaEngine getMediaInfo();

    /**
     * The engine is set up for request.
     */
    protected void onInitialized(CacheEntry request) {
        onEvent(request);
    }
}
