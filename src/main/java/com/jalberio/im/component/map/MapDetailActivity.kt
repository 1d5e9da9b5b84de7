/*
 * Shows a shared location on a MapLibre map. The user can re-center on it or open it in an
 * external maps app. The screen closes itself when its message is recalled or its
 * disappearing-message time runs out. launch packs the location, message crc and timer into intent
 * extras, and onCreate reads them before the layout is inflated. It then binds views, builds the
 * MapController lazily from those views and forwards lifecycle callbacks to it. The pin is placed
 * only once fine-location permission is held, either at once or in the permission result callback.
 */
package com.jalberio.im.component.map

import android.Manifest
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.map.model.LocationViewModel
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showToastOnMain
import com.jalberio.im.component.utils.extension.tickerFlow
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapView
import pub.devrel.easypermissions.EasyPermissions
import unnamed.LoginRepository
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class MapDetailActivity : BaseActivity(), MapController.MapIdleListener {

    lateinit var back: View

    lateinit var mapContainer: FrameLayout

    lateinit var mapView: MapView


    lateinit var searchPin: ImageView

    lateinit var navigation: View

    lateinit var target: View

    /**
     * Identifies the message being shown; recall events are matched against it.
     */
    private var messageCrc = 0L
    /**
     * The same fallback coordinates are used when the intent carries no latitude or longitude
     * extra.
     */
    private var latitude: Double = 47.609466
    private var longitude: Double = -122.265185

    /**
     * timestamp is in the units of SettingRepository.systemCurrentTime, and coutdown is in seconds
     * because it is multiplied by 1000 before being added. If either is 0, no countdown runs.
     */
    private var timestamp = 0L
    private var coutdown = 0
    lateinit var titleTextView: TextView
    lateinit var contentTextView: TextView

    private val locationViewModel: LocationViewModel by viewModels()
    /**
     * Lazy, so it is built only after initView has assigned mapContainer and mapView. Touching it
     * earlier would throw for an uninitialized lateinit.
     */
    private val presenter: MapController by lazy { MapController(mapContainer, mapView, lifecycle) }

    private var countdownJob: Job? = null
    /**
     * MapLibre is initialized before the layout with the MapView is inflated, and the extras are
     * read before initView fills the text views. The presenter is first used only after initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 启用全面屏模式
        enableEdgeToEdge()
        initMapLibre()
        readIntentExtras()
        setContentView(LayoutRes2.activity_map_detail)

        initView()
        presenter.onCreate(savedInstanceState)
        presenter.setIdleListener(this)
        setClickListeners()
        observeLocation()
        requestLocationPermission()
        initEvent()
        startCountdown()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        presenter.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    /**
     * Re-checks the permission instead of reading grantResults, so the pin is placed only if fine
     * location is now held. A denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE &&
            EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            presenter.setTargetLocation(latitude, longitude, altitude)
        }
    }

    /**
     * Camera idle positions are ignored.
     */
    override fun onMapIdle(latitude: Double, longitude: Double) {

    }


    /**
     * Status bar icons are always dark. Navigation bar icons are dark only on a light theme.
     */
    override fun setStatusBar() {
        val sizeConfig = ImmersionBar.with(this@MapDetailActivity, false)
        sizeConfig.navigationBarColorInt(ThemeUtils.getColor(ColorIds.tab_bottom_bg_color))

        val controller = WindowInsetsControllerCompat(window, window.decorView)

        // 根据当前主题设置底部导航栏图标颜色
        controller.isAppearanceLightNavigationBars = !ThemeUtils.isDarkTheme()

        controller.isAppearanceLightStatusBars = true

        sizeConfig.init()
    }


    fun initMapLibre() {
        // 初始化 MapLibre SDK
        MapLibre.getInstance(this)
    }

    /**
     * Missing extras fall back to 0, to the default coordinates or to empty strings, and a null
     * title or content becomes empty.
     */
    private fun readIntentExtras() {
        messageCrc = intent.getLongExtra("intent_crc", 0L)
        timestamp = intent.getLongExtra("intent_timestamp", 0L)
        coutdown = intent.getIntExtra("intent_countdown", 0)
        latitude = intent.getDoubleExtra("intent_latitude", 47.609466)
        longitude = intent.getDoubleExtra("intent_longitude", -122.265185)
        altitude = intent.getDoubleExtra("intent_altitude", 0.0)
        locationTitle = intent.getStringExtra("intent_location_title") ?: ""
        locationContent = intent.getStringExtra("intent_location_content") ?: ""
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)

        mapContainer = findViewById(ResourceIds.view_map_container)
        mapView = findViewById(ResourceIds.view_map)
        searchPin = findViewById(ResourceIds.iv_activity_map_search_pin)
        titleTextView = findViewById(ResourceIds.tv_activity_map_location_desc_title)
        contentTextView = findViewById(ResourceIds.tv_activity_map_location_desc_content)
        navigation = findViewById(ResourceIds.view_activity_map_location_navi)
        target = findViewById(ResourceIds.view_activity_map_detail_target)
        titleTextView.text = locationTitle
        contentTextView.text = locationContent

        // Keeps the description panel above the navigation bar in edge-to-edge mode. The margin is
        // rebuilt from the value captured here, so repeated inset dispatches do not add up: a 16px
        // margin and a 48px bar give 64px every time.
        val v = findViewById<View>(ResourceIds.view_activity_map_location_desc)
        val originalBottomMargin = (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        ViewCompat.setOnApplyWindowInsetsListener(v) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = originalBottomMargin + navBars.bottom
                view.layoutParams = this
            }
            insets // 必须返回原始的 insets
        }
    }

    /**
     * Only a recall of this screen's messageCrc closes it, after a toast and a 1.5-second delay.
     * Null, unrelated or unrecalled messages are ignored.
     */
    private fun initEvent() {
        observeEvent(this@MapDetailActivity, "event_recall_message_received", Message::class.java) { message ->
            if(null == message || message.msgCrc != messageCrc) return@observeEvent

            if (message.recalled) {
                showToastOnMain(
                    getString(StringResourceIds.MESSAGE_UNSENT)
                )
                runDelayed(1500) {onBackPressed()}
            }
        }
    }

    private fun setClickListeners() {
        back.setOnClickListener { onBackPressed() }
        navigation.setOnClickListener { v ->
            onNavigateClick(v)
        }

        target.setOnClickListener { v ->
            onLocateClick(v)
        }
    }

    fun onLocateClick(v: View?) {
        presenter.moveCameraTo(latitude, longitude)
    }

    /**
     * Hands the coordinates to any app that handles geo URIs. When none resolves, a toast is shown
     * instead, because starting an unresolved intent would throw ActivityNotFoundException.
     */
    fun onNavigateClick(v: View?) {
        val uri = Uri.parse("geo:$latitude,$longitude")
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)
        if (mapIntent.resolveActivity(packageManager) == null) {
            showToastOnMain(
                "No maps app found."
            )
        } else {
            startActivity(mapIntent)
        }
    }

    private fun observeLocation() {
        // The observer ignores the values and only keeps the view model's location observed while
        // this activity's lifecycle is active.
        locationViewModel.location.observe(this) { _: Location? -> }
    }

    private var locationTitle = ""
    private var locationContent = ""

    private var altitude: Double = 0.0

    /**
     * Runs in lifecycleScope on the main dispatcher and checks expiry on each tick. With timestamp
     * 1000000 and coutdown 30, the first tick after system time passes 1030000 shows the toast,
     * schedules closing after 1 second and cancels the job so it fires once.
     */
    private fun startCountdown() {
        if (0L == timestamp || 0 == coutdown) return

        countdownJob = tickerFlow(Long.MAX_VALUE)
            .onEach {
                if (timestamp + coutdown * 1000L < SettingRepository.systemCurrentTime) {
                    showToastOnMain(
                        getString(StringResourceIds.DISAPPEARING_MESSAGES_HINT)
                    )
                    runDelayed(1000) {onBackPressed()}
                    countdownJob?.cancel()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(lifecycleScope)
        countdownJob?.start()
    }

    /**
     * If the permission is already held, the pin is placed at once. Otherwise the answer arrives
     * in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
     */
    fun requestLocationPermission() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            presenter.setTargetLocation(latitude, longitude, altitude)
        } else {
            EasyPermissions.requestPermissions(
                this, getString(StringResourceIds.PERMISSIONS_REQUIRED), PERMISSIONS_REQUEST_CODE,
                *perms
            )
        }
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 8

        /**
         * 查看地理地址
         *
         * @param activity
         * @param crc       消息ID
         * @param latitude  纬度
         * @param longitude 经度
         * @param altitude  高度
         * @param title     地址标题
         * @param content   地址描述
         */
        fun launch(
            activity: BaseActivity,
            crc: Long? = 0L,
            latitude: Double? = LoginRepository.latitude,
            longitude: Double? = LoginRepository.longitude,
            altitude: Double? = 0.0,
            title: String? = "", content: String? = "",
            timestamp : Long = 0L,
            coutdown : Int = 0 ) {
            // Each key must match the one read in readIntentExtras. crc, timestamp and coutdown
            // decide whether this screen later closes itself.
            val intent = Intent(activity, MapDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("intent_crc", crc)
            intent.putExtra("intent_latitude", latitude)
            intent.putExtra("intent_longitude", longitude)
            intent.putExtra("intent_altitude", altitude)
            intent.putExtra("intent_location_title", title)
            intent.putExtra("intent_location_content", content)
            intent.putExtra("intent_timestamp", timestamp)
            intent.putExtra("intent_countdown", coutdown)
            activity.needAnim = true
            activity.startActivity(intent)
        }

    }
}
