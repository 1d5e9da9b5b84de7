// Stand-in for the Bing Maps SDK for Android (com.microsoft.maps, not served on Maven Central): its map renderer is
// native code and is not rebuilt; the view keeps the scene, the layers and the user's location from Android's
// LocationManager, and draws the icons around the scene's centre on a plain ground.
package com.microsoft.maps

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import kotlin.math.pow

class Geoposition(val latitude: Double, val longitude: Double, val altitude: Double = 0.0)

class Geopoint(val position: Geoposition) {
    constructor(latitude: Double, longitude: Double) : this(Geoposition(latitude, longitude))
    constructor(location: Location) : this(Geoposition(location.latitude, location.longitude, location.altitude))
}

class MapScene private constructor(val location: Geopoint, val zoomLevel: Double) {
    companion object {
        @JvmStatic
        fun createFromLocationAndZoomLevel(location: Geopoint, zoomLevel: Double) = MapScene(location, zoomLevel)
    }
}

enum class MapAnimationKind { NONE, DEFAULT, LINEAR, BOW }

enum class MapRenderMode { VECTOR, RASTER }

enum class MapUserLocationTrackingMode { NONE, CENTERED_ON_USER }

enum class MapLoadingStatus { STARTED, COMPLETE }

class MapStyleSheet internal constructor(val dark: Boolean)

object MapStyleSheets {
    @JvmStatic
    fun vibrantDark() = MapStyleSheet(true)

    @JvmStatic
    fun vibrantLight() = MapStyleSheet(false)
}

class MapImage(val bitmap: Bitmap)

open class MapElement

class MapIcon : MapElement() {
    var location: Geopoint? = null
    var isFlat = false
    var normalizedAnchorPoint = PointF(0.5f, 0.5f)
    var image: MapImage? = null
}

open class MapLayer

class MapElementLayer : MapLayer() {
    val elements: MutableList<MapElement> = mutableListOf()
}

class MapUserInterfaceOptions {
    var isZoomButtonsVisible = true
    var isTiltButtonVisible = true
    var isTiltGestureEnabled = true
    var isCompassButtonVisible = true
}

fun interface OnMapLoadingStatusChangedListener {
    fun onMapLoadingStatusChanged(status: MapLoadingStatus): Boolean
}

fun interface OnLocationChangedListener {
    fun onLocationChanged(location: Location)
}

/** Location fixes from Android's LocationManager, on the providers asked for. */
class GPSMapLocationProvider private constructor(
    private val context: Context,
    private val providers: List<String>,
    private val minTime: Long,
    useLastKnown: Boolean
) {
    var lastLocation: Location? = null
        private set
    private val listeners = mutableListOf<OnLocationChangedListener>()
    private var started = false
    private val manager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val androidListener = LocationListener { location ->
        lastLocation = location
        listeners.toList().forEach { it.onLocationChanged(location) }
    }

    init {
        if (useLastKnown) {
            lastLocation = try {
                providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun addLocationChangedListener(listener: OnLocationChangedListener) {
        listeners.add(listener)
        if (started) return
        started = true
        for (provider in providers) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, minTime, 0f, androidListener, Looper.getMainLooper())
                }
            } catch (e: SecurityException) {
                // no location permission: no fixes
            } catch (e: IllegalArgumentException) {
                // provider unknown on this device
            }
        }
    }

    fun removeLocationChangedListener(listener: OnLocationChangedListener) {
        listeners.remove(listener)
    }

    class Builder(private val context: Context) {
        private var providers: List<String> = listOf(LocationManager.GPS_PROVIDER)
        private var minTime = 0L
        private var useLastKnown = false

        fun setDesiredProviders(providers: List<String>) = apply { this.providers = providers }
        fun setMinTime(minTime: Long) = apply { this.minTime = minTime }
        fun useLastKnownLocationOnLaunch() = apply { useLastKnown = true }
        fun build() = GPSMapLocationProvider(context.applicationContext, providers, minTime, useLastKnown)
    }
}

/** The user's place on the map; while tracking centred on the user, each fix moves the scene. */
class MapUserLocation internal constructor(private val view: MapView) {
    var trackingMode = MapUserLocationTrackingMode.NONE
    private var provider: GPSMapLocationProvider? = null

    fun startTracking(provider: GPSMapLocationProvider) {
        if (this.provider === provider) return
        this.provider = provider
        provider.addLocationChangedListener { location ->
            if (trackingMode == MapUserLocationTrackingMode.CENTERED_ON_USER) {
                view.setScene(MapScene.createFromLocationAndZoomLevel(Geopoint(location), view.zoomLevel), MapAnimationKind.NONE)
            }
        }
    }

    fun stopTracking() {
        // This only forgets the provider and leaves its listener registered, so fixes still move
        // the scene while tracking is centred on the user, unlike the Bing Maps SDK, where
        // stopping tracking ends the updates.
        provider = null
    }
}

class MapView(context: Context, val renderMode: MapRenderMode) : FrameLayout(context) {
    /**
     * These flags change nothing that is drawn here, unlike the Bing Maps SDK, which shows or
     * hides these map features.
     */
    var isBuildingsVisible = true
    var isTransitFeaturesVisible = true
    var isBusinessLandmarksVisible = true
    var mapStyleSheet: MapStyleSheet = MapStyleSheets.vibrantLight()
        set(value) {
            field = value
            setBackgroundColor(if (value.dark) Color.rgb(0x26, 0x2B, 0x33) else Color.rgb(0xE8, 0xF0, 0xE0))
        }
    val userInterfaceOptions = MapUserInterfaceOptions()
    val userLocation = MapUserLocation(this)
    val layers: MutableList<MapLayer> = object : ArrayList<MapLayer>() {
        override fun add(element: MapLayer): Boolean = super.add(element).also { invalidate() }
        override fun clear() = super.clear().also { invalidate() }
    }
    var center: Geopoint = Geopoint(0.0, 0.0)
        private set
    var zoomLevel = 10.0
        private set
    private var credentialsKey: String? = null
    private val loadingListeners = mutableListOf<OnMapLoadingStatusChangedListener>()
    private var loaded = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        mapStyleSheet = mapStyleSheet
    }

    /**
     * The key is only stored, since nothing here loads map data, while the Bing Maps SDK needs a
     * valid key before it shows its map.
     */
    fun setCredentialsKey(key: String) {
        credentialsKey = key
    }

    /**
     * The animation kind is ignored and the scene changes at once, while the Bing Maps SDK
     * animates the move as the kind asks.
     */
    fun setScene(scene: MapScene, animation: MapAnimationKind) {
        center = scene.location
        zoomLevel = scene.zoomLevel
        invalidate()
    }

    fun addOnMapLoadingStatusChangedListener(listener: OnMapLoadingStatusChangedListener) {
        loadingListeners.add(listener)
        if (loaded) post { listener.onMapLoadingStatusChanged(MapLoadingStatus.COMPLETE) }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(STATE_LAT)) {
                center = Geopoint(it.getDouble(STATE_LAT), it.getDouble(STATE_LON))
                zoomLevel = it.getDouble(STATE_ZOOM)
            }
        }
    }

    /** Nothing to fetch here: the map counts as loaded once it is started. */
    fun onStart() {
        if (loaded) return
        loaded = true
        post { loadingListeners.toList().forEach { it.onMapLoadingStatusChanged(MapLoadingStatus.COMPLETE) } }
    }

    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}

    fun onDestroy() {
        userLocation.stopTracking()
        loadingListeners.clear()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putDouble(STATE_LAT, center.position.latitude)
        outState.putDouble(STATE_LON, center.position.longitude)
        outState.putDouble(STATE_ZOOM, zoomLevel)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Plain equirectangular placement: 256 px for the whole world at zoom 0.
        val pxPerDegree = 256.0 * 2.0.pow(zoomLevel) / 360.0
        for (layer in layers) {
            if (layer !is MapElementLayer) continue
            for (element in layer.elements) {
                val icon = element as? MapIcon ?: continue
                val position = icon.location?.position ?: continue
                val bitmap = icon.image?.bitmap ?: continue
                val x = width / 2f + ((position.longitude - center.position.longitude) * pxPerDegree).toFloat()
                val y = height / 2f - ((position.latitude - center.position.latitude) * pxPerDegree).toFloat()
                canvas.drawBitmap(
                    bitmap,
                    x - bitmap.width * icon.normalizedAnchorPoint.x,
                    y - bitmap.height * icon.normalizedAnchorPoint.y,
                    paint
                )
            }
        }
    }

    private companion object {
        const val STATE_LAT = "bing_scene_lat"
        const val STATE_LON = "bing_scene_lon"
        const val STATE_ZOOM = "bing_scene_zoom"
    }
}
