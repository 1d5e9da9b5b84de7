// Stand-in for MapLibre's camera (org.maplibre.android.camera): where the map looks and how close.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

class CameraPosition(@JvmField val target: LatLng?, @JvmField val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0
        fun target(target: LatLng?) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

/** A change of the camera: a new target, and a new zoom where one is given. */
class CameraUpdate internal constructor(val target: LatLng?, val zoom: Double?) {
    fun getCameraPosition(current: CameraPosition): CameraPosition =
        CameraPosition(target ?: current.target, zoom ?: current.zoom)
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate(latLng, zoom)

    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position.target, position.zoom)
}
