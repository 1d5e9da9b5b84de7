/*
 * Wraps a MapLibre MapView so that it follows a host Lifecycle. The constructor registers the
 * controller as an observer, and onStateChanged forwards start, resume, pause, stop and destroy to
 * the view, then removes itself on destroy. The host must still call onCreate, onSaveInstanceState
 * and onLowMemory itself. A target set before the map is ready is held in target and drawn once
 * getMapAsync delivers the map; after that, setTargetLocation draws it at once. Each camera idle
 * event passes the resting centre to the listener.
 */
package com.jalberio.im.component.map

import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import unnamed.LoginRepository

/**
 * Drives the MapLibre map of the location detail screen: follows the host's lifecycle, shows the
 * target place with a marker, recentres on it and reports where the camera comes to rest.
 */
class MapController(
    val mapContainer: FrameLayout,
    val mapView: MapView,
    lifecycle: Lifecycle
) : LifecycleEventObserver {

    private var map: MapLibreMap? = null
    private var idleListener: MapIdleListener? = null
    private var target: LatLng? = null

    init {
        lifecycle.addObserver(this)
    }

    fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        // The map arrives asynchronously, so map stays null until then. In that window
        // setTargetLocation only records the point, and moveCameraTo does nothing.
        mapView.getMapAsync { map ->
            this.map = map
            // Only on a fresh start is the camera placed on LoginRepository's coordinates at zoom
            // 15. After a restore, the camera saved by the MapView is kept.
            if (savedInstanceState == null) {
                map.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(LoginRepository.latitude, LoginRepository.longitude))
                    .zoom(DEFAULT_ZOOM)
                    .build()
            }
            map.addOnCameraIdleListener {
                val target = map.cameraPosition.target ?: return@addOnCameraIdleListener
                idleListener?.onMapIdle(target.latitude, target.longitude)
            }
            // Draws a target that was set before the map became ready.
            target?.let { showTarget(map, it) }
        }
    }

    fun setIdleListener(listener: MapIdleListener?) {
        idleListener = listener
    }

    /** Marks the place and centres the camera on it. */
    fun setTargetLocation(latitude: Double, longitude: Double, altitude: Double) {
        val point = LatLng(latitude, longitude)
        target = point
        map?.let { showTarget(it, point) }
    }

    private fun showTarget(map: MapLibreMap, point: LatLng) {
        // Clearing first removes any earlier marker, so only one marker shows at a time.
        map.clear()
        map.addMarker(MarkerOptions().position(point))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, DEFAULT_ZOOM))
    }

    fun moveCameraTo(latitude: Double, longitude: Double) {
        // Unlike showTarget, this animates the move and keeps the current zoom.
        map?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
    }

    fun onLowMemory() {
        mapView.onLowMemory()
    }

    fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> mapView.onStart()
            Lifecycle.Event.ON_RESUME -> mapView.onResume()
            Lifecycle.Event.ON_PAUSE -> mapView.onPause()
            Lifecycle.Event.ON_STOP -> mapView.onStop()
            Lifecycle.Event.ON_DESTROY -> {
                mapView.onDestroy()
                source.lifecycle.removeObserver(this)
            }
            else -> {}
        }
    }

    /** Told the coordinates the camera settles on after each move. */
    interface MapIdleListener {
        fun onMapIdle(latitude: Double, longitude: Double)
    }

    companion object {
        private const val DEFAULT_ZOOM = 15.0
    }
}
