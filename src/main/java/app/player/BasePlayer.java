/*
 * Abstract player base that adopts the CacheManager contract and adds nothing.
 */
package app.player;

import cachemanager.CacheManager;

public abstract class BasePlayer implements CacheManager {
}
