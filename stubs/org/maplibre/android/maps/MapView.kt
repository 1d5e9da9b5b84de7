// Stand-in for MapLibre's MapView (org.maplibre.android.maps): the native map renderer is not rebuilt; this view keeps
// the camera and the markers, draws the markers around the camera's target on a plain ground and prints the target.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import java.util.Locale
import kotlin.math.pow

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapLibreMap internal constructor(private val view: MapView) {
    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    private val idleListeners = mutableListOf<OnCameraIdleListener>()
    internal val markers = mutableListOf<Marker>()

    var cameraPosition: CameraPosition = CameraPosition(LatLng(), 0.0)
        set(value) {
            field = value
            view.invalidate()
            idleListeners.toList().forEach { it.onCameraIdle() }
        }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners.add(listener)
    }

    fun removeOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners.remove(listener)
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.getCameraPosition(cameraPosition)
    }

    /** No frames are drawn in between here: the camera lands at once. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position ?: LatLng())
        markers.add(marker)
        view.invalidate()
        return marker
    }

    fun clear() {
        markers.clear()
        view.invalidate()
    }
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = MapLibreMap(this)
    private var created = false
    private var destroyed = false
    private val pending = mutableListOf<OnMapReadyCallback>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(STATE_LAT)) {
                map.cameraPosition = CameraPosition(
                    LatLng(it.getDouble(STATE_LAT), it.getDouble(STATE_LON)), it.getDouble(STATE_ZOOM)
                )
            }
        }
        created = true
        pending.toList().forEach { it.onMapReady(map) }
        pending.clear()
    }

    /** The map is handed over once onCreate has run, as the real view does once its style loads. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (destroyed) return
        if (created) callback.onMapReady(map) else pending.add(callback)
    }

    /**
     * These do nothing here, while MapLibre's MapView starts, resumes, pauses and stops its map
     * rendering in them.
     */
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}

    /**
     * This only stops handing the map to callbacks; MapLibre's MapView also tears down its native
     * map and renderer here.
     */
    fun onDestroy() {
        destroyed = true
        pending.clear()
    }

    fun onSaveInstanceState(outState: Bundle) {
        val target = map.cameraPosition.target ?: return
        outState.putDouble(STATE_LAT, target.latitude)
        outState.putDouble(STATE_LON, target.longitude)
        outState.putDouble(STATE_ZOOM, map.cameraPosition.zoom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val target = map.cameraPosition.target ?: return
        // Plain equirectangular placement: 256 px for the whole world at zoom 0.
        val pxPerDegree = 256.0 * 2.0.pow(map.cameraPosition.zoom) / 360.0
        paint.color = Color.rgb(0xE5, 0x39, 0x35)
        for (marker in map.markers) {
            val x = width / 2f + ((marker.position.longitude - target.longitude) * pxPerDegree).toFloat()
            val y = height / 2f - ((marker.position.latitude - target.latitude) * pxPerDegree).toFloat()
            canvas.drawCircle(x, y, 12f, paint)
        }
        paint.color = Color.DKGRAY
        paint.textSize = 28f
        canvas.drawText(
            String.format(Locale.US, "%.6f, %.6f", target.latitude, target.longitude), 16f, height - 16f, paint
        )
    }

    private companion object {
        const val STATE_LAT = "maplibre_camera_lat"
        const val STATE_LON = "maplibre_camera_lon"
        const val STATE_ZOOM = "maplibre_camera_zoom"
    }
}
