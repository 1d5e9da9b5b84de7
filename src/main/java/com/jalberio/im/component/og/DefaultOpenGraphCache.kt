package com.jalberio.im.component.og

import android.util.LruCache

/**
 * Keeps the pages read in this process (the last 100), by the link they were asked under.
 */
class DefaultOpenGraphCache : OpenGraphRepository {

    override suspend fun fetchPreview(openGraphData: OpenGraphData, str: String): Any? {
        if (!openGraphData.isNetworkError()) cache.put(str, openGraphData.copy())
        return Unit
    }

    override suspend fun fetchTitle(str: String): OpenGraphData? = cache.get(str)?.copy()

    companion object {
        private val cache = LruCache<String, OpenGraphData>(100)
    }
}
