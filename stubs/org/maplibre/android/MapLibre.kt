// Stand-in for MapLibre Native's Android SDK (org.maplibre.android): its map renderer is native code that can't load
// on the JVM and is not rebuilt; this entry point only keeps the application context.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val context: Context) {
    companion object {
        private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }
    }
}
