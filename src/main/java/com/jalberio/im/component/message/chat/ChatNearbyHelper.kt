/*
 * Runs a nearby-chat onboarding flow that checks permissions, Bluetooth and location services
 * before starting the mesh service, and records each step as an OnboardingState in MainViewModel.
 * After construction, initialize() must run before any other method, because it builds the
 * lateinit managers and wires their callbacks back into the handler methods here. A check runs
 * checkBluetoothAndProceed, then checkLocationAndProceed, then handleOnboardingComplete and
 * finally initializeApp. A first launch is sent to the permission flow in
 * proceedWithPermissionCheck, and a disabled service is sent to a settings dialog. Status-manager
 * callbacks, a Bluetooth broadcast receiver and a collector of the state flow re-enter this chain
 * when the user changes settings, and the lifecycle observer unregisters the receiver on destroy.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.res2.StringResourceIds
import com.alritix.android.MainViewModel
import com.alritix.android.mesh.BluetoothMeshService
import com.alritix.android.onboarding.BatteryOptimizationStatus
import com.alritix.android.onboarding.BluetoothStatus
import com.alritix.android.onboarding.BluetoothStatusManager
import com.alritix.android.onboarding.LocationStatus
import com.alritix.android.onboarding.LocationStatusManager
import com.alritix.android.onboarding.OnboardingCoordinator
import com.alritix.android.onboarding.OnboardingState
import com.alritix.android.onboarding.ThemeUtils
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every coroutine here is launched in the activity's lifecycleScope, so pending delays and
 * initialization are cancelled when that activity is destroyed.
 */
class ChatNearbyHelper(val activity: BaseActivity, val mainViewModel: MainViewModel) :
    LifecycleEventObserver {
    /**
     * Checks permission grants and first-launch state. Like the other lateinit fields, it is
     * assigned only in initialize(), and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionManager: ThemeUtils
    private lateinit var meshService: BluetoothMeshService
    private lateinit var onboardingCoordinator: OnboardingCoordinator
    private lateinit var bluetoothStatusManager: BluetoothStatusManager
    private lateinit var locationStatusManager: LocationStatusManager

    /**
     * Invoked at the end of the successful path of initializeApp, after loading is hidden. The
     * failure paths that go through handleOnboardingFailed do not call it.
     */
    var boardingCompleteCallback: (() -> Unit)? = null

    /**
     * First step of a check: stores the refreshed Bluetooth status in the view model, then
     * branches on bluetoothStatusFlow. NOT_SUPPORTED and DISABLED both park the flow in
     * BLUETOOTH_CHECK with the dialog, and ENABLED continues to the location step.
     */
    private fun checkBluetoothAndProceed() {

        // Skip Bluetooth and Location checks on first launch - let permission flow handle it
        if (permissionManager.isFirstLaunch()) {
            Logger.d("alritix-corvid preparing First-time launch, skipping Bluetooth check - will check after permissions")
            // On first launch, permissions come before service checks, so control jumps to the
            // permission flow. Bluetooth and location are checked later, when the coordinator's
            // success callback reaches handleOnboardingComplete.
            proceedWithPermissionCheck()
            return
        }

        // Refresh current Bluetooth status before evaluating onboarding flow
        bluetoothStatusManager.refresh()
        mainViewModel.setBluetoothStatus(bluetoothStatusManager.currentStatus())
        // Check Bluetooth status and handle accordingly
        when (mainViewModel.bluetoothStatusFlow.value) {
            BluetoothStatus.NOT_SUPPORTED -> {
                // Device doesn't support Bluetooth - show enable dialog
                Log.e("MainActivity", "Bluetooth not supported")
                // BLUETOOTH_CHECK is the state the receiver registered in initialize() waits for.
                // If Bluetooth turns on while in this state, the check restarts from this method.
                mainViewModel.setOnboardingState(OnboardingState.BLUETOOTH_CHECK)
                mainViewModel.setBluetoothChecked(false)
                showEnableBluetoothDialog()
            }
            BluetoothStatus.DISABLED -> {
                // Bluetooth is disabled - show enable dialog
                Logger.d("alritix-corvid preparing Bluetooth disabled, showing enable screen")
                mainViewModel.setOnboardingState(OnboardingState.BLUETOOTH_CHECK)
                mainViewModel.setBluetoothChecked(false)
                showEnableBluetoothDialog()
            }
            BluetoothStatus.ENABLED -> {
                // Bluetooth is enabled, now check location services
                checkLocationAndProceed()
            }
        }
    }

    /**
     * Check location services status and proceed accordingly
     */
    private fun checkLocationAndProceed() {
        // Reached from an ENABLED Bluetooth result or from handleBluetoothEnabled. The
        // first-launch guard is repeated so that direct callers also defer to the permission flow.
        Logger.d("alritix-corvid preparing Checking location services status")


        // Skip location checks on first launch - let permission flow handle it first
        if (permissionManager.isFirstLaunch()) {
            Logger.d("alritix-corvid preparing First-time launch, skipping location check - will check after permissions")
            proceedWithPermissionCheck()
            return
        }

        // Refresh current Location Services status before evaluating onboarding flow
        locationStatusManager.refresh()
        mainViewModel.setLocationStatus(locationStatusManager.currentStatus())

        // Only a Bluetooth receiver is registered here, so leaving LOCATION_CHECK depends on
        // LocationStatusManager calling handleLocationEnabled or on a new check.
        when (mainViewModel.locationStatusFlow.value) {
            LocationStatus.NOT_AVAILABLE -> {
                // Location services not available - show dialog (same as disabled)
                Logger.d("alritix-corvid preparing Location services not available")
                mainViewModel.setOnboardingState(OnboardingState.LOCATION_CHECK)
                mainViewModel.setLocationChecked(false)
                showEnableLocationDialog()
            }

            LocationStatus.DISABLED -> {
                // Location services are disabled - show enable dialog
                Logger.d("alritix-corvid preparing Location services disabled, showing enable screen")
                mainViewModel.setOnboardingState(OnboardingState.LOCATION_CHECK)
                mainViewModel.setLocationChecked(false)
                showEnableLocationDialog()
            }

            // Bluetooth was found enabled on the way in, yet handleOnboardingComplete reads both
            // statuses again before initializing.
            LocationStatus.ENABLED -> {
                // Location services enabled, complete onboarding
                handleOnboardingComplete()
            }
        }
    }

    /**
     * Waits 500 ms and then starts the Bluetooth step. The returned Job is the only handle for
     * cancelling that delayed check.
     */
    private fun checkOnboardingStatus(): Job {
        Logger.d("alritix-corvid preparing Checking onboarding status")
        return activity.lifecycleScope.launch {
            delay(500)
            checkBluetoothAndProceed()
        }
    }

    /**
     * 仅提供在外部需要强制检查引导状态时使用
     */
    fun checkingOnboard(forceCheck: Boolean = false) {
        // With the default false this does nothing, so a caller must pass true to start a check.
        if (forceCheck) {
            checkOnboardingStatus()
        }
    }

    /**
     * Proceed with the actual permission checking logic
     */
    private fun proceedWithPermissionCheck(): Job {
        Logger.d("alritix-corvid preparing Proceeding with permission check")
        return activity.lifecycleScope.launch {
        // Small delay for smooth transition
        delay(200)


            // Check if this is the very first launch
            val isFirstTimeLaunch = permissionManager.isFirstLaunch()

            // First-launch state is read again after the 200 ms delay instead of being passed in
            // by the caller.
            if (isFirstTimeLaunch) {
                // Always show permission explanation on first launch
                Logger.d("alritix-corvid preparing First time launch, showing permission explanation")
                // PERMISSION_EXPLANATION is set and then at once replaced by PERMISSION_REQUESTING
                // before the coordinator starts. The coordinator's callbacks lead to
                // handleOnboardingComplete on success or handleOnboardingFailed on failure.
                mainViewModel.setOnboardingState(OnboardingState.PERMISSION_EXPLANATION)
                mainViewModel.setOnboardingState(OnboardingState.PERMISSION_REQUESTING)
                onboardingCoordinator.start()
            } else {
                // Existing user - check if they have all permissions
                val allGranted = permissionManager.hasAllPermissions()
                if (allGranted) {
                    // User has all permissions, proceed to app directly
                    Logger.d("alritix-corvid preparing Existing user with permissions, initializing app")
                    // An existing user who has every permission skips the coordinator and goes to
                    // initialization without Bluetooth and location being checked again in this
                    // method.
                    mainViewModel.setOnboardingState(OnboardingState.INITIALIZING)
                    initializeApp()
                } else {
                    // Existing user missing permissions (e.g., revoked or partial grant), show explanation
                    Logger.d("alritix-corvid preparing Existing user missing permissions, showing explanation")
                    mainViewModel.setOnboardingState(OnboardingState.PERMISSION_EXPLANATION)
                    mainViewModel.setOnboardingState(OnboardingState.PERMISSION_REQUESTING)
                    onboardingCoordinator.start()
                }
        }
        }
    }

    /**
     * Handle battery optimization disabled by user
     */
    private fun handleBatteryOptimizationDisabled(): Job {
        // Clears the checked flag, records DISABLED and runs the permission check again, returning
        // that check's Job.
        Logger.d("alritix-corvid preparing Battery optimization disabled by user")
        mainViewModel.setBatteryOptimizationChecked(false)
        mainViewModel.setBatteryOptimizationStatus(BatteryOptimizationStatus.DISABLED)
        return proceedWithPermissionCheck()
    }

    /**
     * Handle Bluetooth enabled by user
     */
    private fun handleBluetoothEnabled() {
        // Called through the onBluetoothEnabled callback wired in initialize(). It stores ENABLED
        // from the callback instead of refreshing the manager.
        Logger.d("alritix-corvid preparing Bluetooth enabled by user")
        mainViewModel.setBluetoothChecked(false) // Reset the checked flag
        mainViewModel.setBluetoothStatus(BluetoothStatus.ENABLED)
        // Now proceed to check location services
        checkLocationAndProceed()
    }

    /**
     * Handle Bluetooth disabled or failed to enable
     */
    private fun handleBluetoothDisabled(message: String): Any {
        // Returns Any because the first-launch permission branch returns the Job from
        // proceedWithPermissionCheck, while every other branch returns Unit.
        Log.w("MainActivity", "Bluetooth disabled or failed: $message")
        mainViewModel.setBluetoothChecked(false) // Reset the checked flag
        // The status is read again from the manager rather than inferred from the message, so an
        // unsupported adapter is detected whatever the message says.
        mainViewModel.setBluetoothStatus(bluetoothStatusManager.currentStatus())

        if (mainViewModel.bluetoothStatusFlow.value == BluetoothStatus.NOT_SUPPORTED) {
            mainViewModel.setErrorMessage(message)
            // While the state collector runs, ERROR is transient: handleOnboardingStateChange
            // turns it straight back into CHECKING.
            mainViewModel.setOnboardingState(OnboardingState.ERROR)
            return Unit
        }

        // The match on "Permission" is case-sensitive. For example, "Permission denied" on first
        // launch goes to the permission flow. The same message on a later launch only sets
        // PERMISSION_EXPLANATION, without starting the coordinator. A message such as "Bluetooth
        // off" falls through to BLUETOOTH_CHECK.
        if (message.contains("Permission")) {
            if (permissionManager.isFirstLaunch()) {
                Logger.d("alritix-corvid preparing Bluetooth enable requires permissions, proceeding to permission explanation")
                return proceedWithPermissionCheck()
            }
        }

        if (message.contains("Permission")) {
            // This is a permission issue, go to permission explanation
            Logger.d("alritix-corvid preparing Bluetooth enable requires permissions, showing permission explanation")
            mainViewModel.setOnboardingState(OnboardingState.PERMISSION_EXPLANATION)
        } else {
            mainViewModel.setOnboardingState(OnboardingState.BLUETOOTH_CHECK)
        }
        return Unit
    }

    /**
     * Handle Location services enabled by user
     */
    private fun handleLocationEnabled() {
        // Records the new status, then continues onboarding through handleOnboardingComplete.
        Logger.d("alritix-corvid preparing Location services enabled by user")
        mainViewModel.setLocationChecked(false)
        mainViewModel.setLocationStatus(LocationStatus.ENABLED)
        handleOnboardingComplete()
    }

    /**
     * Handle Location Service disabled or failed to enable
     */
    private fun handleLocationDisabled(message: String) {
        Log.w("MainActivity", "Location services disabled or failed: $message")
        mainViewModel.setLocationChecked(false) // Reset the checked flag
        // As with Bluetooth, a NOT_AVAILABLE status from the manager ends in ERROR with the
        // message. Any other status leaves the flow waiting in LOCATION_CHECK, and this method
        // shows no dialog.
        mainViewModel.setLocationStatus(locationStatusManager.currentStatus())

        if (mainViewModel.locationStatusFlow.value == LocationStatus.NOT_AVAILABLE) {
            mainViewModel.setErrorMessage(message)
            mainViewModel.setOnboardingState(OnboardingState.ERROR)
            return
        }

        mainViewModel.setOnboardingState(OnboardingState.LOCATION_CHECK)
    }
    /**
     * Handle when all permissions are granted
     */
    private fun handleOnboardingComplete(): Any {
        // Reached from the coordinator's success callback, handleLocationEnabled and the location
        // step. Reads both managers' current status without calling refresh(), and Bluetooth is
        // tested first. With both off, only the Bluetooth dialog appears, and location is handled
        // on a later pass. Returns the initializeApp Job when both are enabled, otherwise Unit.
        Logger.d("alritix-corvid preparing Onboarding completed, checking Bluetooth and Location before initializing app")

        val bluetoothState = bluetoothStatusManager.currentStatus()
        val locationState = locationStatusManager.currentStatus()

        if (bluetoothState != BluetoothStatus.ENABLED) {
            Logger.d("alritix-corvid preparing Permissions granted, but Bluetooth still disabled. Showing Bluetooth enable screen.")
            mainViewModel.setBluetoothStatus(bluetoothState)
            mainViewModel.setOnboardingState(OnboardingState.BLUETOOTH_CHECK)
            mainViewModel.setBluetoothChecked(false)
            showEnableBluetoothDialog()
        } else if (locationState != LocationStatus.ENABLED) {
            Logger.d("alritix-corvid preparing Permissions granted, but Location services still disabled. Showing Location enable screen.")
            mainViewModel.setLocationStatus(locationState)
            mainViewModel.setOnboardingState(OnboardingState.LOCATION_CHECK)
            mainViewModel.setLocationChecked(false)
            showEnableLocationDialog()
        } else {
            Logger.d("alritix-corvid preparing Both Bluetooth and Location services are enabled, proceeding to initialization")
            mainViewModel.setOnboardingState(OnboardingState.INITIALIZING)
            return initializeApp()
        }
        return Unit
    }

    /**
     * Handle when permissions are denied
     */
    private fun handleOnboardingFailed(message: String) {
        // Loading is hidden first, because initializeApp may have shown it before failing.
        activity.hideLoading()
        Logger.d("alritix-corvid preparing Onboarding failed: $message")
        mainViewModel.setErrorMessage(message)
        mainViewModel.setOnboardingState(OnboardingState.ERROR)
    }

    /**
     * Handle onboarding state changes
     */
    private fun handleOnboardingStateChange(state: OnboardingState) {
        // Runs for each state collected in initialize() while the activity is at least STARTED.
        when (state) {
            OnboardingState.COMPLETE -> {
                Logger.d("alritix-corvid preparing Onboarding completed - app ready")
            }

            // The error message set beforehand is not cleared here, so it stays in the view model
            // after the state returns to CHECKING.
            OnboardingState.ERROR -> {
                Logger.d("alritix-corvid preparing Onboarding error state reached")
                // Allow retry
                mainViewModel.setOnboardingState(OnboardingState.CHECKING)
            }

            else -> {}
        }
    }


    /**
     * If permissions are missing, shows loading, waits 1 s and checks again. A grant that lands
     * within that second still lets initialization continue.
     */
    private fun initializeApp(): Job {
        Logger.d("alritix-corvid preparing Starting app initialization")
        return activity.lifecycleScope.launch {
        try {
            // Verify permissions are still granted before proceeding
            if (!permissionManager.hasAllPermissions()) {
                // withContext(Dispatchers.Main) keeps the loading call on the main thread, and a
                // failure to show loading is only logged.
                withContext(Dispatchers.Main) {
                    //避免后台再弹出弹窗
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            activity.showLoading()
                        } catch (e: Exception) {
                            e.printStackTrace();
                            Logger.f(e.message ?: "");
                        }
                    }
                }
                delay(1000)
            }
            Logger.d("alritix-corvid preparing Permissions verified, initializing chat system")
            // Final check of permissions before mesh service operations
            if (!permissionManager.hasAllPermissions()) {
                // Only the first missing permission picks the dialog: a name containing
                // "bluetooth" in any case gets the Bluetooth permission dialog, and anything else
                // gets the location one. An empty list shows no dialog before the failure is
                // recorded.
                val missingPermissions = permissionManager.getMissingPermissions()
                Log.w("MainActivity", "Permissions revoked during initialization: $missingPermissions")
                missingPermissions.firstOrNull()?.let { permission ->
                    if (permission.contains("bluetooth", true)) {
                        showEnableBluetoothPermissionDialog()
                    } else {
                        showEnableLocationPermissionDialog()
                    }
                }
                handleOnboardingFailed("Some permissions were revoked $missingPermissions. Please grant all permissions to continue.")
                return@launch
            }

            // Initialize Mesh service first
            (activity as?MainActivity)?.let {
                // The mesh service starts only when the helper's activity is a MainActivity, which
                // supplies the chat view model. For any other activity this block is skipped and
                // COMPLETE is not set, but loading is still hidden and the completion callback
                // still runs.
                meshService.setChatViewModel(it.chatViewModel)
                meshService.startServices()
                Logger.d("alritix-corvid preparing Mesh service started successfully")
                // Small delay after starting the mesh service
                delay(500)
                Logger.d("alritix-corvid preparing App initialization complete")
                // COMPLETE is set only after a 500 ms pause following startServices().
                mainViewModel.setOnboardingState(OnboardingState.COMPLETE)
            }

            activity.hideLoading()
            // Notify completion
            boardingCompleteCallback?.invoke()
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so an activity destroyed during initialization stops the
            // coroutine instead of being reported through handleOnboardingFailed.
            throw e
        } catch (e: Exception) {
            Logger.d("alritix-corvid preparing Failed to initialize app", e)
            handleOnboardingFailed("Failed to initialize the app: ${e.message}")
        }
        }
    }

    /**
     * Check if all permissions are currently granted
     */
    /** The mesh service once initialize() made it. */
    fun getMeshService(): BluetoothMeshService? = if (::meshService.isInitialized) meshService else null

    /**
     * Delegates to the permission manager, so it requires initialize() to have run.
     */
    fun allPermissionsOk(): Boolean {
        return permissionManager.hasAllPermissions()
    }

    /**
     * True only when both managers report enabled. Location is not queried when Bluetooth is off,
     * because && short-circuits.
     */
    fun bluetoothAndLocationEnable(): Boolean {
        return bluetoothStatusManager.isEnabled() && locationStatusManager.isEnabled()
    }


    /**
     * Initialize all binding components
     */
    fun initialize() {
        // Builds the collaborators in dependency order: the coordinator needs permissionManager,
        // and the status managers' callbacks route back into this class's handlers.
        permissionManager = ThemeUtils(activity)
        meshService = BluetoothMeshService(activity)

        // Initialize managers
        bluetoothStatusManager = BluetoothStatusManager(
            activity = activity,
            context = activity,
            onBluetoothEnabled = { handleBluetoothEnabled() },
            onBluetoothDisabled = { error -> handleBluetoothDisabled(error) }
        )

        // Initialize managers
        locationStatusManager = LocationStatusManager(
            activity = activity,
            context = activity,
            onLocationEnabled = { handleLocationEnabled() },
            onLocationDisabled = { error -> handleLocationDisabled(error) }
        )

        // The success callback goes to handleOnboardingComplete, so after permissions are granted
        // the Bluetooth and location checks still run before initialization.
        onboardingCoordinator = OnboardingCoordinator(
            activity = activity,
            permissionManager = permissionManager,
            onAllPermissionsGranted = { handleOnboardingComplete() },
            onPermissionsFailed = { error -> handleOnboardingFailed(error) }
        )

        // repeatOnLifecycle restarts collection each time the activity reaches STARTED and cancels
        // it when the activity falls below STARTED. State changes made while stopped are not
        // handled by handleOnboardingStateChange at that time.
        activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.onboardingStateFlow.collect { state ->
                    handleOnboardingStateChange(state)
                }
            }
        }

        // The callback acts only when Bluetooth turns on while the flow waits in BLUETOOTH_CHECK.
        // It then runs the whole Bluetooth step again, which refreshes the status and moves on to
        // location.
        receiver = bluetoothStatusManager.registerReceiver(activity, bluetoothStatusManager) { status ->
            if (status == BluetoothStatus.ENABLED && mainViewModel.onboardingStateFlow.value == OnboardingState.BLUETOOTH_CHECK) {
                checkBluetoothAndProceed()
            }
        }
    }

    /**
     * Assigned in initialize() and unregistered from the activity on ON_DESTROY.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * Receives events because init registers this helper on the activity's lifecycle.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // Resetting to CHECKING leaves the shared view model ready for the next check.
                mainViewModel.setOnboardingState(OnboardingState.CHECKING)
                activity.unregisterReceiver(receiver)
            }

            else -> {}
        }
    }


    /**
     * Called whenever Bluetooth is not enabled. A missing permission takes precedence over the
     * Bluetooth notice.
     */
    fun showEnableBluetoothDialog() {
        activity.hideLoading()
        if (!permissionManager.hasAllPermissions()) {
            val missingPermissions = permissionManager.getMissingPermissions()
            Log.w("MainActivity", "Permissions revoked during initialization: $missingPermissions")

            // The return inside forEach exits the whole function on the first element, so only the
            // first missing permission decides which dialog appears. An empty list shows nothing.
            missingPermissions.forEach { permission ->
                if (permission.contains("bluetooth", true)) {
                    showEnableBluetoothPermissionDialog()
                    return
                } else {
                    showEnableLocationPermissionDialog()
                    return
                }
            }
        } else {
            // The dialog is attached to the top activity's fragment manager, not the helper's own
            // activity. Nothing is shown when the top activity is neither ChatActivity nor
            // MainActivity.
            if (AppStatusManager.getTopActivity() is ChatActivity || AppStatusManager.getTopActivity() is MainActivity) {
                val mActivity = AppStatusManager.getTopActivity() as BaseActivity
                // Confirming opens Bluetooth settings through the status manager and dismisses the
                // dialog. Turning Bluetooth on there is picked up by the receiver while the state
                // is BLUETOOTH_CHECK.
                TextConfirmedDialog.showOnce(
                    mActivity.supportFragmentManager,
                    getStringOrEmpty(StringResourceIds.BLUETOOTH_ENABLE_NOTICE),
                    getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
                    confirmListener = { v ->
                        this@ChatNearbyHelper.bluetoothStatusManager.openSettings()
                        dismissTextConfirmedDialog(mActivity)
                    })
            }
        }
    }

    /**
     * Show dialog to ask user to enable permission manually in settings
     */
    fun showEnableBluetoothPermissionDialog() {
        // Sends the user to this app's details page in system settings, built from a package URI
        // with the top activity's package name.
        if (AppStatusManager.getTopActivity() is ChatActivity || AppStatusManager.getTopActivity() is MainActivity) {
            val mActivity = AppStatusManager.getTopActivity() as BaseActivity
            TextConfirmedDialog.showOnce(
                mActivity.supportFragmentManager,
                getStringOrEmpty(StringResourceIds.BLUETOOTH_ACCESS_NOTICE_ANDROID),
                getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
                confirmListener = { v ->
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)  //设置的动作为应用详情
                    intent.data = Uri.parse("package:" + mActivity.packageName)
                    mActivity.startActivity(intent)
                    dismissTextConfirmedDialog(mActivity)
                })
        }
    }

    /**
     * Mirrors showEnableBluetoothDialog, with the same first-missing-permission rule. Its notice
     * is the location access text, and confirming opens location settings through
     * locationStatusManager.
     */
    fun showEnableLocationDialog() {
        activity.hideLoading()
        if (!permissionManager.hasAllPermissions()) {
            val missingPermissions = permissionManager.getMissingPermissions()
            Log.w("MainActivity", "Permissions revoked during initialization: $missingPermissions")

            missingPermissions.forEach { permission ->
                if (permission.contains("bluetooth", true)) {
                    showEnableBluetoothPermissionDialog()
                    return
                } else {
                    showEnableLocationPermissionDialog()
                    return
                }
            }
        } else {
            if (AppStatusManager.getTopActivity() is ChatActivity || AppStatusManager.getTopActivity() is MainActivity) {
                val mActivity = AppStatusManager.getTopActivity() as BaseActivity
                TextConfirmedDialog.showOnce(
                    mActivity.supportFragmentManager,
                    getStringOrEmpty(StringResourceIds.LOCATION_ACCESS_NOTICE_ANDROID),
                    getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
                    confirmListener = { v ->
                        this@ChatNearbyHelper.locationStatusManager.openSettings()
                        dismissTextConfirmedDialog(mActivity)
                    })
            }
        }
    }

    /**
     * Show dialog to ask user to enable permission manually in settings
     */
    fun showEnableLocationPermissionDialog() {
        // Same settings-page flow as the Bluetooth permission dialog, using the same location
        // access notice text as showEnableLocationDialog.
        if (AppStatusManager.getTopActivity() is ChatActivity || AppStatusManager.getTopActivity() is MainActivity) {
            val mActivity = AppStatusManager.getTopActivity() as BaseActivity
            TextConfirmedDialog.showOnce(
                mActivity.supportFragmentManager,
                getStringOrEmpty(StringResourceIds.LOCATION_ACCESS_NOTICE_ANDROID),
                getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
                confirmListener = { v ->
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)  //设置的动作为应用详情
                    intent.data = Uri.parse("package:" + mActivity.packageName)
                    mActivity.startActivity(intent)
                    dismissTextConfirmedDialog(mActivity)
                })
        }
    }
    /**
     * Registers at construction, so ON_DESTROY reaches onStateChanged for the activity passed in.
     */
    init {
        activity.lifecycle.addObserver(this)
    }
}
