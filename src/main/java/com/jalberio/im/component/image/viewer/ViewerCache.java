/*
 * Keeps one process-wide map from viewer key to a LongSparseArray of image views by item id,
 * creating a key's array on its first getCache.
 */
package com.jalberio.im.component.image.viewer;

import android.util.LongSparseArray;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewerCache {

    public static final ViewerCache INSTANCE = new ViewerCache();

    // Image views per viewer key, looked up by item id.
    public static final Map<String, LongSparseArray<ImageView>> caches = new LinkedHashMap<>();

    public static LongSparseArray<ImageView> getCache(String key) {
        LongSparseArray<ImageView> result = caches.get(key);
        if (result == null) {
            result = new LongSparseArray<>();
            caches.put(key, result);
        }

        return result;
    }

    /**
     * Stores null rather than removing the key, so the next getCache for it sees null and builds a
     * fresh empty array instead of reusing the old one.
     */
    public static void clearCache(String key) {
        caches.put(key, null);
    }
}
