/*
 * Shows the details of one device and lets the user remotely log it out or archive it. onCreate
 * reads the device id from the fragment arguments, initView looks up the views, and
 * DevicesViewModel is asked for that device. Its device LiveData is drawn by bindDevice. The
 * device is reloaded on every onStart, after a true logoutResult, and when the
 * "event_my_device_state_changed" event carries true. A true archiveResult hides the loading
 * indicator on a BaseActivity host and leaves the screen through the activity's back handling.
 */
package com.jalberio.im.component.setting.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.setting.model.DevicesViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.base64DecodeToString
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.utils.extension.setVisibleIf
import java.util.Date
import Peers.DesoConfig
import Peers.DeviceState
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class DeviceDetailFragment : Fragment() {
    /**
     * These view references are assigned only in initView, so reading any of them before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var deviceName: TextView
    lateinit var mainName: TextView
    lateinit var userName: TextView
    lateinit var deviceType: TextView
    lateinit var lastLoginTime: TextView
    lateinit var lastSeenTime: TextView
    lateinit var lastSeenContainer: View
    lateinit var lastLoginContainer: View
    lateinit var deviceLogout: CommonButton
    lateinit var deviceForget: TextView
    lateinit var deviceLocation: TextView
    lateinit var iconDevice: ImageView
    lateinit var state: TextView

    /**
     * Starts as an empty string, but onCreate replaces it with the "device_id" argument, which
     * becomes null if the bundle lacks that key.
     */
    private var deviceId: String? = ""
    private var param2: String? = null

    /**
     * Scoped to this fragment through viewModels(), so every observer and click handler here
     * shares one instance.
     */
    val model: DevicesViewModel by viewModels()

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         */
        fun newInstance(deviceId: String, param2: String) =
            DeviceDetailFragment().apply {
                // These keys must match the ones onCreate reads back.
                arguments = Bundle().apply {
                    putString("device_id", deviceId)
                    putString("param2", param2)
                }
            }
    }

    private fun initEvent() {
        // Only a true payload triggers a reload, and a false payload is ignored.
        observeEvent("event_my_device_state_changed", Boolean::class.java){
            if (it == true){
                model.deviceLoginState(deviceId!!)
            }
        }
    }

    private fun initView(view: View) {
        deviceName = view.findViewById(ResourceIds.tv_device_detail_device_name)
        mainName = view.findViewById(ResourceIds.tv_device_main_name)
        userName = view.findViewById(ResourceIds.tv_device_detail_device_user)
        deviceType = view.findViewById(ResourceIds.tv_device_detail_device_type)
        lastLoginTime = view.findViewById(ResourceIds.tv_device_detail_device_last_login)
        lastLoginContainer = view.findViewById(ResourceIds.view_device_detail_device_last_login_container)
        lastSeenTime = view.findViewById(ResourceIds.tv_device_detail_device_last_seen)
        lastSeenContainer = view.findViewById(ResourceIds.view_device_detail_device_last_seen_container)
        state = view.findViewById(ResourceIds.tv_device_detail_device_state)
        deviceLogout = view.findViewById(ResourceIds.tv_device_detail_remote_logout)
        // This sets the initial label, and bindDevice sets it again for the ONLINE state.
        deviceLogout.text = getString(StringResourceIds.REMOTE_LOGOUT)
        deviceForget = view.findViewById(ResourceIds.tv_device_detail_archive_device)
        // 添加下划线
        val deviceForgetStr = SpannableString(getString(StringResourceIds.FORGET_DEVICE))
        // The span runs from 0 to the full length, so every character is underlined.
        deviceForgetStr.setSpan(UnderlineSpan(), 0, deviceForgetStr.length, 0)
        deviceForget.text = deviceForgetStr
        deviceLocation = view.findViewById(ResourceIds.tv_device_detail_location)

        iconDevice = view.findViewById(ResourceIds.iv_devices_detail_device_icon)

        // Does nothing when deviceId is null. Otherwise the id goes to deviceLoginOut, and a true
        // logoutResult observed in initViewModel then refreshes the screen.
        deviceLogout.setOnClickListener {
            deviceId?.let {
                model.deviceLoginOut(it)
            }
        }

        // Same null guard as logout. A true archiveResult from deviceArchive closes this screen.
        deviceForget.setOnClickListener {
            deviceId?.let {
                model.deviceArchive(it)
            }
        }
    }

    private fun initViewModel() {
        // With no id, no observers are registered and no load is started, so the views keep their
        // layout defaults.
        deviceId ?: return
        // Observing with viewLifecycleOwner ties each observer to the current view, so a recreated
        // view does not stack duplicate observers.
        model.device.observe(viewLifecycleOwner, ::bindDevice)
        // This is the first load; its result reaches bindDevice through model.device.
        model.deviceLoginState(deviceId!!)

        // A false result leaves the screen open.
        model.archiveResult.observe(viewLifecycleOwner) {
            if (it) {
                (requireActivity() as? BaseActivity)?.hideLoading()
                requireActivity().onBackPressed()
            }
        }

        model.logoutResult.observe(viewLifecycleOwner) {
            if (it) {
                // Reloads so the state label and buttons reflect the device after the logout
                // request.
                model.deviceLoginState(deviceId!!)
            }
        }
    }

    fun bindDevice(device: DevicesItemData?) {

        // Updates are dropped while AppStatusManager reports the app invalid, and when the device
        // is null.
        if (AppStatusManager.isAppInvalid() || device == null) return
        // An empty location lookup shows the UNKNOWN string instead of blank text.
        if (ProfileRepository.getLocationById(device.location).isEmpty()) {
            deviceLocation.text = (getString(StringResourceIds.UNKNOWN))
        } else {
            deviceLocation.text = ProfileRepository.getLocationById(device.location)
        }
        // The name is decoded with base64DecodeToString and shown in two views. A null name leaves
        // both views empty.
        deviceName.text = device.name?.base64DecodeToString()
        mainName.text = device.name?.base64DecodeToString()
        userName.text = device.userName?.base64DecodeToString()
        // This local model shadows the fragment's view model property for the rest of this method.
        val model = device.model
        // Compares the model against each DesoConfig constant in turn. For example,
        // DesoConfig.MACBOOK shows the MACBOOK string, and any value not listed falls to else and
        // shows UNKNOWN.
        deviceType.text =
            when {
                model == DesoConfig.ANDROID -> { getString(StringResourceIds.ANDROID) }
                model == DesoConfig.ANDROID_PHONE -> { getString(StringResourceIds.ANDROID_PHONE) }
                model == DesoConfig.ANDROID_TABLET-> { getString(StringResourceIds.ANDROID_TABLET) }
                model == DesoConfig.IOS -> { getString(StringResourceIds.IOS) }
                model == DesoConfig.IPAD -> { getString(StringResourceIds.IPAD) }
                model == DesoConfig.IPHONE -> { getString(StringResourceIds.IPHONE) }
                model == DesoConfig.LINUX_DESKTOP -> { getString(StringResourceIds.LINUX_DESKTOP) }
                model == DesoConfig.LINUX_LAPTOP -> { getString(StringResourceIds.LINUX_LAPTOP) }
                model == DesoConfig.MAC -> { getString(StringResourceIds.MAC) }
                model == DesoConfig.MACBOOK -> { getString(StringResourceIds.MACBOOK) }
                model == DesoConfig.UNKNOWN -> {getString(StringResourceIds.UNKNOWN)}
                model == DesoConfig.WINDOWS_DESKTOP -> {getString(StringResourceIds.WINDOWS_DESKTOP)}
                model == DesoConfig.WINDOWS_LAPTOP -> {getString(StringResourceIds.WINDOWS_LAPTOP)} else -> {getString(StringResourceIds.UNKNOWN)}
            }

        // This when has no else branch. DesoConfig.UNKNOWN or any unlisted model leaves the icon
        // from the layout or the previous bind. IOS and ANDROID use the pc icon here, not the
        // phone icon.
        when (model) {
            DesoConfig.ANDROID_PHONE, DesoConfig.IPHONE -> {
                iconDevice.setImageRes(DrawableIds.ic_device_phone_big)
            }
            DesoConfig.IOS, DesoConfig.ANDROID, DesoConfig.WINDOWS_DESKTOP,DesoConfig.MAC,DesoConfig.LINUX_DESKTOP -> {
                iconDevice.setImageRes(DrawableIds.ic_device_pc_big)
            }
            DesoConfig.ANDROID_TABLET, DesoConfig.IPAD -> {
                iconDevice.setImageRes(DrawableIds.ic_device_tablet_big)
            }
            DesoConfig.LINUX_LAPTOP,DesoConfig.WINDOWS_LAPTOP,DesoConfig.MACBOOK -> {
                iconDevice.setImageRes(DrawableIds.ic_device_laptop_big)
            }
        }

        // 时间为 0 时显示当前时间
        val lastSeen = device.lastSeen.let {
            // Without this, Date(0L) would render the 1970 epoch. For example, lastSeen 0 becomes
            // the time bindDevice ran.
            if (it == 0L) {
                System.currentTimeMillis()
            } else {
                it
            }
        }
        // Same substitution for the last login time.
        val lastLogin = device.lastLogin.let {
            if (it == 0L) {
                System.currentTimeMillis()
            } else {
                it
            }
        }
        // 日期使用通用格式化
        val lastSeenStr = DateFormatter.format(
            Date(lastSeen!!),
            DateFormatter.Template.STRING_WHOLE_2
        )
        lastSeenTime.text = lastSeenStr

        val lastLoginStr = DateFormatter.format(
            Date(lastLogin!!),
            DateFormatter.Template.STRING_WHOLE_2
        )
        lastLoginTime.text = lastLoginStr
        // All four labels are resolved up front, and each is used by one branch below.
        val online = getString(StringResourceIds.ONLINE)
        val offline = getString(StringResourceIds.OFFLINE)
        val logoutRequest = getString(StringResourceIds.LOGOUT_REQUESTED)
        val currentDevice = getString(StringResourceIds.MY_DEVICES_CURRENT_DEVICE)
        // Each branch sets only some views, and views a branch does not touch keep their values
        // from the previous bind. For example, CURRENT_DEVICE hides lastLoginContainer and no
        // branch shows it again.
        when (device.state) {
            DeviceState.ONLINE -> {
                state.text = online
                state.setTextColor(requireActivity().getColor(ColorIds.green_2bcea0))
                lastSeenContainer.visibility = View.GONE
                deviceForget.setVisibleIf(true)
                deviceLogout.text = getString(StringResourceIds.REMOTE_LOGOUT)
                deviceLogout.setVisibleIf(true)
                // ONLINE is the only state that enables the remote logout button.
                deviceLogout.setEnabled(true)
            }
            DeviceState.OFFLINE -> {
                state.text = offline
                state.setTextColor(requireActivity().getColor(ColorIds.orange_ffab1c))
                lastSeenContainer.visibility = View.VISIBLE
                deviceForget.setVisibleIf(true)
                deviceLogout.setVisibleIf(true)
                // OFFLINE keeps the logout button visible but disabled, and shows the last-seen
                // time.
                deviceLogout.setEnabled(false)
            }
            // Like OFFLINE, but with the error color, and logout stays disabled because a request
            // is already pending.
            DeviceState.LOGOUT_REQUESTED -> {
                state.text = logoutRequest
                state.setTextColor(requireActivity().getColor(ColorIds.red_error_f31629))
                deviceForget.setVisibleIf(true)
                deviceLogout.setVisibleIf(true)
                lastSeenContainer.visibility = View.VISIBLE
                deviceLogout.setVisibleIf(true)
                deviceLogout.setEnabled(false)
            }
            // For the device in use, both time rows and both actions are hidden. Any other state
            // leaves the status views unchanged.
            DeviceState.CURRENT_DEVICE -> {
                state.text = currentDevice
                state.setTextColor(getColorRes(ColorIds.secondary_text_color_2))
                lastLoginContainer.visibility = View.GONE
                lastSeenContainer.visibility = View.GONE
                deviceForget.setVisibleIf(false)
                deviceLogout.setVisibleIf(false)
            }else -> {}
        }
    }

    /**
     * This runs before onCreateView, so deviceId is set by the time initViewModel checks it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceId = it.getString("device_id")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(LayoutRes2.fragment_device_detail, container, false)
        // initView must come before initViewModel, so the lateinit views exist before the device
        // observer can call bindDevice.
        initView(view)
        initViewModel()
        initEvent()
        return view
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the fragment starts, such as on returning from another screen, so the
        // shown state stays current.
        model.deviceLoginState(deviceId!!)
    }
}
