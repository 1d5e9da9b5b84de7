/*
 * Lets the user pick a place from a list that the view model fills, then delivers the chosen place
 * in one of two ways. The list comes either from a lookup of places at a point or from a text
 * search tied to that point. On create, the activity reads its extras and swaps the default point
 * for the newest last-known device fix. It then builds the views and asks for the places at that
 * point. Each result replaces the list and clears the selection, and tapping a row moves the map
 * and enables sending. In feed mode the place is posted on the LiveEventBus event and the screen
 * closes. Otherwise a location message with a drawn preview is sent, and the screen closes once
 * the view model reports success.
 */
package com.jalberio.im.component.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import address.AddressFormatter
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.R
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.map.data.LocationPoint
import com.jalberio.im.component.map.data.NominFeatures
import com.jalberio.im.component.map.model.LocationViewModel
import com.jalberio.im.component.message.data.ContentLocationDataDescription
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.core.BaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.ByteArrayOutputStream
import org.maplibre.android.MapLibre

/**
 * Pick a place: the places near where the device is, or found by a search, then send it to the
 * conversation (chat) or hand it to the new feed post.
 */
class MapSearchActivity : BaseActivity() {

    /**
     * Supplies searchResultNew and sendResult, and runs both lookups and the send.
     */
    private val viewModel: LocationViewModel by viewModels()
    private val adapter = MapSearchAdapter()
    /**
     * Read from the intent; it stays -1 when the extra is absent, which is the case in feed mode,
     * where pick returns before it is used.
     */
    private var peerId = -1
    /**
     * Chooses the delivery path in pick and whether the remove button may show.
     */
    private var forFeed = false
    /**
     * The point every search is tied to. Picking a row only moves the map and never changes
     * latitude or longitude, so later searches stay centred on the starting point.
     */
    private var latitude = DEFAULT_LATITUDE
    private var longitude = DEFAULT_LONGITUDE
    /**
     * The checked row's feature. It is reset to null on every new result, so the send button
     * cannot act on a row from an earlier list.
     */
    private var selected: NominFeatures? = null
    private lateinit var sendButton: Button
    private lateinit var map: MapController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapLibre must be initialised before the layout inflates the MapView.
        MapLibre.getInstance(this)
        setContentView(LayoutRes2.activity_map_search)
        // An intent without the extra leaves -1.
        peerId = intent.getIntExtra(EXTRA_PEER_ID, -1)
        forFeed = intent.getBooleanExtra(EXTRA_FOR_FEED, false)
        // Null when no enabled provider has a fix or the location permission is missing; the
        // defaults then stay.
        lastKnownLocation()?.let {
            latitude = it.latitude
            longitude = it.longitude
        }
        // Must run before the observers below are registered, because they write to sendButton,
        // which initViews assigns.
        initViews(intent.getBooleanExtra(EXTRA_HAS_LOCATION, false), savedInstanceState)
        // A null response or null features leaves the list empty; in either case sending is
        // disabled until a row is checked again.
        viewModel.searchResultNew.observe(this) { response ->
            adapter.items.clear()
            selected = null
            response?.features?.let { adapter.items.addAll(it) }
            adapter.notifyDataSetChanged()
            sendButton.isEnabled = false
        }
        // Only true closes the screen; false or null keeps it open so the user can try again.
        viewModel.sendResult.observe(this) { sent ->
            if (sent == true) finish()
        }
        // The first list shown is the places at the starting point.
        viewModel.fetchLocationByPoint(latitude, longitude)
    }

    private fun initViews(hasLocation: Boolean, savedInstanceState: Bundle?) {
        val search = findViewById<EditText>(ResourceIds.et_activity_map_search_edit)
        // A blank query, for example "   " after trim, falls back to the nearby lookup instead of
        // a text search.
        val doSearch = {
            val query = search.text.toString().trim()
            if (query.isEmpty()) {
                viewModel.fetchLocationByPoint(latitude, longitude)
            } else {
                viewModel.fetchMapSearchList(query, latitude, longitude)
            }
        }
        findViewById<View>(R.id.bt_activity_map_search_go).setOnClickListener { doSearch() }
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) doSearch()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // The controller gets the activity lifecycle; its onCreate call below hands it the saved
        // state.
        map = MapController(findViewById(ResourceIds.view_map_container), findViewById(ResourceIds.view_map), lifecycle)
        map.onCreate(savedInstanceState)
        map.setTargetLocation(latitude, longitude, 0.0)
        val list = findViewById<RecyclerView>(ResourceIds.rv_activity_map_search_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The adapter sets each row's checked flag itself; this listener only reads the flags
        // back.
        adapter.setListener(object : MapSearchAdapter.OnLocationSelectListener {
            override fun onLocationSelected(point: LocationPoint) {
                // The selection comes from the checked flag, not from the tapped point; if no row
                // is checked, selected becomes null and send is disabled.
                selected = adapter.items.firstOrNull { it.checked }
                sendButton.isEnabled = selected != null
                // GeoJSON points are (longitude, latitude).
                point.coordinates?.takeIf { it.size >= 2 }?.let { map.setTargetLocation(it[1], it[0], 0.0) }
            }
        })
        sendButton = findViewById(ResourceIds.tv_activity_map_search_send)
        // A tap does nothing while no row is selected.
        sendButton.setOnClickListener { selected?.let { pick(it) } }
        // The remove option exists only for a feed post that already has a place.
        if (forFeed && hasLocation) {
            // Clears the post's place: an empty name hides the feed's location row.
            val clear = findViewById<View>(ResourceIds.tv_activity_map_search_remove)
            clear.visibility = View.VISIBLE
            clear.setOnClickListener {
                // Finishes without a send; the posted object carries only ComplexLocationData's
                // default values.
                LiveEventBus.get(EVENT_FEED_MAP_SEARCH_RESULT, ComplexLocationData::class.java)
                    .post(ComplexLocationData())
                finish()
            }
        }
    }

    private fun pick(feature: NominFeatures) {
        // A feature without at least two coordinates is ignored, and the screen stays as it is.
        val coordinates = feature.geometry?.coordinates ?: return
        if (coordinates.size < 2) return
        // GeoJSON points are (longitude, latitude).
        val lon = coordinates[0]
        val lat = coordinates[1]
        val geocoding = feature.properties?.geocoding
        // Name falls back from name to label to an empty string.
        val name = geocoding?.name ?: geocoding?.label ?: ""
        // The feed path hands back the coordinates as text, for example 47.6 becomes "47.6", and
        // returns before any message is built.
        if (forFeed) {
            LiveEventBus.get(EVENT_FEED_MAP_SEARCH_RESULT, ComplexLocationData::class.java).post(
                ComplexLocationData(
                    city = geocoding?.city ?: "",
                    geo = "WGS84",
                    latitude = lat.toString(),
                    longitude = lon.toString(),
                    name = name
                )
            )
            finish()
            return
        }
        // Chat path: an address text, a JSON description and a PNG preview all go into the
        // message.
        val address = geocoding?.let { AddressFormatter.format(it) } ?: ""
        // The description is serialised with the repository's shared Moshi instance.
        val desc = MessageRepository.moshi.adapter(ContentLocationDataDescription::class.java)
            .toJson(ContentLocationDataDescription(name, address, "WGS84"))
        val preview = drawPreview(name)
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
        val bytes = ByteArrayOutputStream().also { preview.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The screen stays open until sendResult reports true.
        viewModel.sendLocation(peerId, lat, lon, 0.0, bytes, preview.width, preview.height, desc)
    }

    /** The message's picture of the place: a pin and the name (no map tiles can be had here). */
    private fun drawPreview(name: String): Bitmap {
        // A 320 by 180 ARGB bitmap.
        val bitmap = Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.rgb(0xE5, 0x39, 0x35)
        // Pin of radius 14, centred 12 px above the middle, which puts it at (160, 78).
        canvas.drawCircle(PREVIEW_WIDTH / 2f, PREVIEW_HEIGHT / 2f - 12f, 14f, paint)
        paint.color = Color.DKGRAY
        paint.textSize = 16f
        paint.textAlign = Paint.Align.CENTER
        // At most the first 32 characters, centred horizontally because of Align.CENTER, with the
        // baseline 16 px above the bottom at y = 164.
        canvas.drawText(name.take(32), PREVIEW_WIDTH / 2f, PREVIEW_HEIGHT - 16f, paint)
        return bitmap
    }

    /**
     * Among the enabled providers, takes the fix with the newest time. A missing location
     * permission raises SecurityException, which gives null.
     */
    private fun lastKnownLocation(): Location? = try {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers without a fix are dropped; if none is left, maxByOrNull gives null.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    /**
     * The extra keys here are shared between the start functions and onCreate.
     */
    companion object {
        /**
         * The feed result is posted under this name with the ComplexLocationData type; a listener
         * must use both to receive it.
         */
        const val EVENT_FEED_MAP_SEARCH_RESULT = "event_feed_map_search_result"
        private const val EXTRA_PEER_ID = "intent_peer_id"
        private const val EXTRA_FOR_FEED = "map_search_for_feed"
        private const val EXTRA_HAS_LOCATION = "map_search_has_location"
        private const val DEFAULT_LATITUDE = 47.609466
        private const val DEFAULT_LONGITUDE = -122.265185
        private const val PREVIEW_WIDTH = 320
        private const val PREVIEW_HEIGHT = 180

        /** From a conversation: the place picked is sent to the conversation the activity shows. */
        fun start(activity: Activity) {
            // Forwards the peer id from the calling activity's own intent under the same key, or
            // -1 when it has none.
            activity.startActivity(
                Intent(activity, MapSearchActivity::class.java)
                    .putExtra(EXTRA_PEER_ID, activity.intent.getIntExtra(EXTRA_PEER_ID, -1))
            )
        }

        /**
         * Same as start(activity).
         */
        fun startMapFromMessageActivity(activity: Activity) = start(activity)

        /** From a new feed post: the place picked goes back to the post. */
        fun start(activity: Activity, hasLocation: Boolean) {
            // No peer id is put in, so this launch always takes the feed path.
            activity.startActivity(
                Intent(activity, MapSearchActivity::class.java)
                    .putExtra(EXTRA_FOR_FEED, true)
                    .putExtra(EXTRA_HAS_LOCATION, hasLocation)
            )
        }

        /**
         * The remove option is offered only when both flags are true.
         */
        fun startSearch(activity: Activity, locationShown: Boolean, hasLocation: Boolean) =
            start(activity, hasLocation && locationShown)
    }
}
