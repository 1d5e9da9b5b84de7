/*
 * Abstract player base giving empty info and event hooks for subclasses to override.
 */
package player;

import app.cache.CacheEntry;

public abstract class BasePlayer implements PlayerControl {

    /**
     * 播放信息
     */
    public void onInfo(PlayerInfo info) {
    }

    /**
     * 播放其他事件
     */
    public void onEvent(CacheEntry cacheEntry) {
    }

}
