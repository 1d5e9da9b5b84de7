// Stand-in for MapLibre's marker annotations (org.maplibre.android.annotations): a marked point on the map.
package org.maplibre.android.annotations

import org.maplibre.android.geometry.LatLng

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }
}

class Marker internal constructor(val position: LatLng)
