/*
 * Wraps a vector map view in a host container and drives it from a lifecycle: the annotated
 * lifecycle methods forward events to the map, while the host calls onCreate, onSaveInstanceState
 * and onLowMemory itself. onCreate attaches the map, configures its options and style, and opens
 * it at the position saved by the previous onDestroy. The public positioning methods move the
 * scene, usually to zoom 15, and hide buildings, transit and landmarks each time. Location fixes
 * flow from one shared provider into lastLocation, which targetToSelf reads. The firstSight flag
 * makes the first-position callback fire once.
 */
package com.jalberio.im.component.map

import android.graphics.Bitmap
import android.graphics.PointF
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.microsoft.maps.GPSMapLocationProvider
import com.microsoft.maps.Geopoint
import com.microsoft.maps.MapAnimationKind
import com.microsoft.maps.MapElementLayer
import com.microsoft.maps.MapIcon
import com.microsoft.maps.MapImage
import com.microsoft.maps.MapRenderMode
import com.microsoft.maps.MapScene
import com.microsoft.maps.MapStyleSheets
import com.microsoft.maps.MapUserLocationTrackingMode
import com.microsoft.maps.MapView
import app.res2.DrawableIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.isDarkThemeOn
import com.jalberio.im.component.utils.extension.toast
import timber.log.Timber
import unnamed.LoginRepository
import java.util.concurrent.TimeUnit

/**
 * Encapsulation of map view initialization
 */
class MapViewHelper(val mapViewContainer: ViewGroup, lifecycle: Lifecycle) : LifecycleObserver {

    /**
     * Receives onMapReady at most once, when startTrackingUserLocation first settles on a
     * position.
     */
    var listener: MapFirstSightListener? = null

    /**
     * Created at construction, but only attached to the container in onCreate.
     */
    var map = MapView(mapViewContainer.context, MapRenderMode.VECTOR)
    /**
     * Latest fix from the location provider, written by every registered listener; null until the
     * first fix arrives.
     */
    private var lastLocation: Location? = null
    /**
     * Never reset. A location fix or map-load completion, whichever comes first, makes the one pin
     * reveal, recenter and onMapReady call.
     */
    private var firstSight = true

    private var lastSelfLocation: Location? = null
    /**
     * Read once at construction from the position onDestroy saved, so a new helper opens where the
     * previous one closed.
     */
    private val LOCATION_MYSELF = Geopoint(LoginRepository.latitude, LoginRepository.longitude)

    /**
     * Built on first access, which is the listener registration in init. A minimum time of 0 ms
     * requests updates with no interval floor, and the last known location is delivered on launch.
     */
    private val locationProvider: GPSMapLocationProvider by lazy {
        GPSMapLocationProvider.Builder(WmApp.appContext)
            .setDesiredProviders(
                arrayListOf(
                    LocationManager.NETWORK_PROVIDER,
                    LocationManager.GPS_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER
                )
            )
            .setMinTime(TimeUnit.SECONDS.toMillis(0))
            .useLastKnownLocationOnLaunch()
            .build()
    }

    /**
     * Rendered once in init and wrapped in a new MapImage by each pin method.
     */
    lateinit var circle: Bitmap
    lateinit var pin: Bitmap

    init {
        lifecycle.addObserver(this)

        // Sizes are in dp, converted to pixels by getDp. The circle is 24×24 and the pin 24 wide
        // by 38 tall.
        val size = 24
        circle = ContextCompat.getDrawable(
            mapViewContainer.context,
            DrawableIds.ic_map_lication_pin_circle
        )?.toBitmap(size.getDp(), size.getDp())!!

        pin = ContextCompat.getDrawable(mapViewContainer.context, DrawableIds.ic_map_location_pin)
            ?.toBitmap(size.getDp(), 38.getDp())!!

        // Keeps lastLocation current from construction onward, even if no tracking method is ever
        // called.
        locationProvider.addLocationChangedListener {
            Timber.d("Map last location lati:" + it.latitude + ", longti:" + it.longitude)
            lastLocation = it
        }
    }

    /**
     * Centers at zoom 15 without animation, then replaces every map layer with a single pin at the
     * point.
     */
    fun setLocation(latitude: Double, longitude: Double) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude

        map.setScene(
            MapScene.createFromLocationAndZoomLevel(
                Geopoint(location),
                15.0
            ), MapAnimationKind.NONE
        )

        // These three flags are set again after each scene change in this class.
        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
        // the single pin
        setLocationSinglePin(location)
    }

    /**
     * Like setLocation but animated, and existing layers are left untouched.
     */
    fun setLocationWithoutPin(latitude: Double, longitude: Double) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude

        map.setScene(
            MapScene.createFromLocationAndZoomLevel(
                Geopoint(location),
                15.0
            ), MapAnimationKind.DEFAULT
        )

        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
    }

    /**
     * Keeps the current zoom and only moves the center; at zoom 17 the map stays at 17.
     */
    fun updateMapSearchLocation(latitude: Double, longitude: Double) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude

        map.setScene(
            MapScene.createFromLocationAndZoomLevel(
                Geopoint(location),
                map.zoomLevel
            ), MapAnimationKind.NONE
        )

        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
    }

    /**
     * Shows the user position and keeps the map centered on it.
     */
    fun startTrackingSelf() {
        map.userLocation.startTracking(locationProvider)
        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
        map.userLocation.trackingMode = MapUserLocationTrackingMode.CENTERED_ON_USER
    }

    /**
     * The given view becomes visible only once a first position is known, from a fix or from map
     * loading.
     */
    fun startTrackingUserLocation(pin: ImageView) {
        map.userLocation.startTracking(locationProvider)
        // Each call registers another listener on the shared provider.
        locationProvider.addLocationChangedListener { location ->
            lastLocation = location
            if (firstSight) {
                firstSight = false
                pin.visibility = View.VISIBLE
                map.setScene(
                    MapScene.createFromLocationAndZoomLevel(
                        Geopoint(location), 15.0
                    ), MapAnimationKind.NONE
                )
                listener?.onMapReady(location.latitude, location.longitude)
            }
        }

        // without a known location, fall back to the map center once loading completes
        if (locationProvider.lastLocation == null) {
            // Registered only when the provider had no location at this point.
            map.addOnMapLoadingStatusChangedListener { status ->
                Timber.d("Map search loading status: ${status.name}")
                // Matches the status by its enum name.
                if ("COMPLETE" == status.name) {
                    if (firstSight) {
                        firstSight = false
                        // Reports the current center first, which after onCreate is the saved
                        // position, then re-applies it at zoom 15.
                        listener?.onMapReady(map.center.position.latitude, map.center.position.longitude)
                        map.setScene(
                            MapScene.createFromLocationAndZoomLevel(
                                Geopoint(map.center.position), 15.0
                            ), MapAnimationKind.NONE
                        )
                        pin.visibility = View.VISIBLE
                    }
                }
                false
            }
        }

        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
    }

    /**
     * Centers on the given point at zoom 15, then shows the user position without setting a
     * tracking mode.
     */
    fun startMapDetail(latitude: Double, longitude: Double, altitude: Double) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        location.altitude = altitude

        map.setScene(
            MapScene.createFromLocationAndZoomLevel(
                Geopoint(location),
                15.0
            ), MapAnimationKind.NONE
        )

        map.userLocation.startTracking(locationProvider)
        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
    }

    /**
     * Shows a toast while no fix exists; otherwise jumps to the last fix at zoom 15 with no
     * animation.
     */
    fun targetToSelf() {
        if (lastLocation == null)
            "Tracking...".toast()

        if (lastLocation != null)
            map.setScene(
                MapScene.createFromLocationAndZoomLevel(
                    Geopoint(lastLocation!!),
                    15.0
                ), MapAnimationKind.NONE
            )
    }

    fun getCurrentCenter(): Geopoint {
        return map.center
    }

    /**
     * Clears all layers first, so at most one pin remains. The anchor (0.5, 1) places the bitmap's
     * bottom-center on the point, so the pin tip marks it.
     */
    private fun setLocationSinglePin(point: Geopoint?) {
        if (point == null)
            return

        map.layers.clear()
        val pin = MapIcon()
        pin.location = point
        pin.isFlat = false
        pin.normalizedAnchorPoint = PointF(0.5f, 1f)
        pin.image = MapImage(this@MapViewHelper.pin)

        val layer = MapElementLayer()
        layer.elements.add(pin)

        map.layers.add(layer)
    }

    /**
     * Same as the Geopoint overload, converting the Location to a Geopoint.
     */
    private fun setLocationSinglePin(loc: Location?) {
        if (loc == null)
            return

        map.layers.clear()
        val pin = MapIcon()
        pin.location = Geopoint(loc)
        pin.isFlat = false
        pin.normalizedAnchorPoint = PointF(0.5f, 1f)
        pin.image = MapImage(this@MapViewHelper.pin)

        val layer = MapElementLayer()
        layer.elements.add(pin)

        map.layers.add(layer)
    }

    /**
     * Clears all layers, then adds a flat circle layer before the upright pin layer at the same
     * point.
     */
    private fun setLocationTwoPins(loc: Location?) {
        if (loc == null) {
            return
        }

        map.layers.clear()

        val layerCircle = MapElementLayer()
        val layerPin = MapElementLayer()

        val pin = MapIcon()
        pin.location = Geopoint(loc)
        pin.isFlat = false
        pin.normalizedAnchorPoint = PointF(0.5f, 1f)
        pin.image = MapImage(this@MapViewHelper.pin)

        val circle = MapIcon()
        circle.location = Geopoint(loc)
        circle.isFlat = true
        circle.image = MapImage(this@MapViewHelper.circle)

        layerCircle.elements.add(circle)
        layerPin.elements.add(pin)

        map.layers.add(layerCircle)
        map.layers.add(layerPin)
    }

    /**
     * Not lifecycle-annotated; the host must forward this from its own callback.
     */
    fun onLowMemory() {
        map.onLowMemory()
    }

    /**
     * Not lifecycle-annotated; the host must forward this so the map can restore its state.
     */
    fun onSaveInstanceState(outState: Bundle) {
        map.onSaveInstanceState(outState)
    }

    /**
     * Called by the host before the map is used. map.onCreate runs before any configuration, and
     * the view is added to the container afterward.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        map.onCreate(savedInstanceState)

        map.setCredentialsKey("YOUR_MAP_CREDENTIALS_KEY")
        // Forces right-to-left layout and text direction on the map view.
        map.layoutDirection = View.LAYOUT_DIRECTION_RTL
        map.textDirection = View.TEXT_DIRECTION_RTL
        map.isBuildingsVisible = false
        map.isTransitFeaturesVisible = false
        map.isBusinessLandmarksVisible = false
        map.userInterfaceOptions.isZoomButtonsVisible = false
        map.userInterfaceOptions.isTiltButtonVisible = false
        map.userInterfaceOptions.isTiltGestureEnabled = false
        map.userInterfaceOptions.isCompassButtonVisible = false
        // Opens at the position captured at construction, zoom 15.
        map.setScene(
            MapScene.createFromLocationAndZoomLevel(
                LOCATION_MYSELF,
                15.0
            ), MapAnimationKind.NONE
        )
        mapViewContainer.addView(map)

        initStyle()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        map.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Timber.d("Map onStart")
        map.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        map.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Timber.d("Map onStart")
        // Saves the center before map.onDestroy, so the next helper starts at this position.
        LoginRepository.latitude = map.center.position.latitude
        LoginRepository.longitude = map.center.position.longitude
        map.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        map.onStop()
    }

    /**
     * Chooses the dark or light style from the theme at onCreate time; a later theme change is not
     * applied here.
     */
    private fun initStyle() {
        map.mapStyleSheet =
            if (isDarkThemeOn()) MapStyleSheets.vibrantDark()
            else MapStyleSheets.vibrantLight()
    }

    /**
     * Implemented by the host to get the first resolved position from startTrackingUserLocation.
     */
    interface MapFirstSightListener {
        fun onMapReady(latitude: Double, longitude: Double)
    }
}
