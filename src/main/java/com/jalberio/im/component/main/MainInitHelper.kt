/*
 * Sets up the main screen on behalf of MainActivity. One initialize call runs the setup steps in a
 * fixed order and stores views, popups, dialogs and helpers back into fields of the activity,
 * where the other methods here read them. Tab choice starts from an intent extra that is read
 * first. Tab fragments are then added, all hidden except chat, and a posted switch selects the
 * visible tab. Most runtime updates arrive as named bus events observed with the activity as
 * lifecycle owner, and they become badge, dot or view changes on the bottom bar and title bar.
 * Background counts run on the IO dispatcher and hop back to Main before touching views.
 */
package com.jalberio.im.component.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.ChatFragment
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.pop.FloatMenu
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.ConnectionsFragment
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedCreateActivity
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.activity.FeedNotificationsActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.activity.UniverseCreateEntranceActivity
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.chat.ChatNearbyHelper
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.personal.PersonalFragment
import com.jalberio.im.component.profile.AddContactNewActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.qr.InviteActivity
import com.jalberio.im.component.register.ui.RegisterActivity
import com.jalberio.im.component.setting.MyDevicesActivity
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.debug.DebugActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.universe.UniverseExploreActivity
import com.jalberio.im.component.universe.fragment.UniverseFragment
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FeatureConfig
import com.jalberio.im.component.utils.PasswordVerifyHelper
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.currentTimestamp
import com.jalberio.im.component.utils.extension.runIfDebug
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dp2Px
import com.jalberio.im.component.utils.extension.dispatchIntent
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.hasAdminFlag
import com.jalberio.im.component.utils.extension.isAlritixEnabled
import com.jalberio.im.component.utils.extension.isAlritixPeer
import com.jalberio.im.component.utils.extension.getPasswordVerifyTimestamp
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.onSingleClick
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.visibleOrGone
import com.jalberio.im.core.BaseActivity
import Peers.CommunityTypeIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.MenuRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.library.qrcode.zxing.CameraScan
import com.jalberio.im.component.utils.MediaSaver
import android.os.Environment
import java.io.File
import unnamed.LoginRepository

/**
 * Keeps no state of its own beyond the activity: every view, popup and helper it builds is written
 * into MainActivity fields, and later methods and event handlers read those fields.
 */
class MainInitHelper(private val activity: MainActivity) {

    /**
     * Order matters: readTargetTab must precede initBottomNavigation, which hands pendingTab to
     * selectTabIfPossible. fetchDeviceInfo sets the content view that every later findViewById
     * needs. The popups must exist before the title icon can be tapped, and initBottomNavigation
     * assigns bottomNavigationView before the observers that badge it are registered.
     */
    fun initialize() {
        readTargetTab()
        fetchDeviceInfo()
        handleAlritix()
        setupActionBarMenu()
        initPopupMenu()
        initPopupMenuUniverse()
        initBottomNavigation()
        handleViewModel()
        launchViewModelObserver()
        setupChatSdk()
        markMainStarted()
        checkingInviteLink()
        handleActivityBefore()
    }

    fun readTargetTab() {
        // Only stored here, because the bottom navigation does not exist yet at this point in
        // initialize; initBottomNavigation acts on it later.
        activity.pendingTab = activity.intent.getIntExtra("intent_target_main_tab", 0)
    }

    fun fetchDeviceInfo() {
        // The content view is set here, so each findViewById in later steps depends on this method
        // running first.
        activity.setContentView(activity.binding.root)
        SettingRepository.fetchCurrentDevice()
    }

    /**
     * Initializes the chat SDK before connecting it; the application object is cast to WmApp, so a
     * different Application class would throw a ClassCastException here.
     */
    fun setupChatSdk() {
        (activity.application as WmApp).chatSdk.initialize()
        (activity.application as WmApp).chatSdk.connect()
    }

    fun markMainStarted() {
        MainActivity.markStarted(true)
    }

    /**
     * Handles a link routed in from outside the app
     */
    fun checkingInviteLink() {
        // The check and the dispatch run inside runDelayed rather than immediately, after the
        // remaining initialize steps have been called.
        activity.runDelayed {
            // A URL stashed by RouteActivity replaces the launching intent's data; an empty string
            // means nothing is pending.
            if (RouteActivity.pendingShareUrl.length > 0) {
                activity.intent.data = Uri.parse(RouteActivity.pendingShareUrl)
                // Cleared right after use, so a later pass through here does not apply the same
                // link again.
                RouteActivity.pendingShareUrl = ""
                activity.intent.putExtra("intent_from_route", true)
            }
            // Dispatch happens whether or not a route URL was applied, so the original launch
            // intent is processed here too; afterwards the activity's intent reference is dropped.
            activity.dispatchIntent(activity.intent)
            activity.intent = null
        }
    }

    /**
     * Closes login and register pages left behind the main page
     */
    fun handleActivityBefore() {
        // Waits until the activity is resumed and then defers again, so earlier login and register
        // screens finish only once the main screen is up.
        activity.lifecycleScope.launchWhenResumed {
            activity.runDelayed {
                // Scans every activity tracked by AppStatusManager and finishes just the login and
                // register ones; the cast relies on both extending BaseActivity.
                AppStatusManager.activities.filter {
                    it is LoginNewActivity || it is RegisterActivity
                }.forEach {
                    (it as BaseActivity).finish()
                }
            }
        }
    }

    /**
     * 检测密码是否失效
     */
    fun checkPasswordExpired() {
        // With auto login, an existing verify timestamp is kept, and one is seeded with the
        // current time only when none is stored (0L). Without auto login, the timestamp is reset
        // to 0L.
        if (LoginRepository.isAutoLogin) {
            Logger.d("password verify is auto login")
            if (getPasswordVerifyTimestamp() == 0L) { // 不存在，初始化记录
                Logger.d("password verify is auto login latestAutoLoginTime is 0L, ready to initialize")
                PasswordVerifyHelper.INSTANCE.resetAutoLoginTime(currentTimestamp())
            }
        } else {
            PasswordVerifyHelper.INSTANCE.resetAutoLoginTime(0L)
        }
        val ts = getPasswordVerifyTimestamp()
        Logger.d("password verify isAutoLogin[${LoginRepository.isAutoLogin}] latestAutoLoginTimestamp[$ts] -> [${DateFormatter.format(ts, DateFormatter.Template.STRING_WHOLE)}]")

        // The dialog needs both auto login and a nonzero timestamp. With auto login off, the
        // isAutoLogin test alone stops it, whatever ts holds.
        if (LoginRepository.isAutoLogin && ts != 0L) {
            PasswordVerifyHelper.INSTANCE.showVerifyDialog(activity)
        }
    }

    fun setupActionBarMenu() {
        activity.loadingDialog = FullScreenLoadingDialog(activity)
        // The click listener is attached in every build; whether DebugActivity actually starts is
        // left to runIfDebug.
        activity.binding.debugEntrance.onSingleClick {
            runIfDebug {
                activity.startActivity(Intent(activity, DebugActivity::class.java))
            }
        }
        // These lookups need the content view set in fetchDeviceInfo. The fields are read later by
        // handleViewModel, the event observers and the popup click below.
        activity.titleBar = activity.findViewById(ResourceIds.title)
        activity.cusTopChatTitle = activity.findViewById(ResourceIds.tv_actionbar_chat_tab_title)
        activity.cusTopChatPb = activity.findViewById(ResourceIds.pb_actionbar_chat_tab_title)
        activity.cusTopConnTitle = activity.findViewById(ResourceIds.tv_actionbar_conn_tab_title)
        activity.cusTopUnivTitle = activity.findViewById(ResourceIds.tv_actionbar_space_tab_title)
        activity.cusTopPersTitle = activity.findViewById(ResourceIds.tv_actionbar_pers_tab_title)
        activity.cusTopIconCross = activity.findViewById(ResourceIds.iv_main_title_icon_cross_container)
        activity.masterLine = activity.findViewById(ResourceIds.view_master_mode_line)

        activity.cusTopIconCross.onSingleClick {
            // A -16 dp vertical offset pulls the popup up over the bottom edge of the icon.
            val yOff = (-16).dp2Px()
            Logger.d("Popup Window is ready to show ? ${!activity.enabled}, pop.width=${activity.popOptions.contentView.measuredWidth}, height=${activity.popOptions.contentView.measuredHeight}")
            // The universe tab gets its own popup; every other tab uses the common one.
            if (activity.currentFragment == activity.universeFragment) {
                // Right-aligns the popup with the icon: it shifts left by the popup width, then
                // back right by the icon width plus 5 dp. For a 200 px popup and a 40 px icon at
                // density 2, xOff = -200 + 40 + 10 = -150.
                val xOff = -activity.popOptionsUniverse.contentView.measuredWidth + activity.cusTopIconCross.measuredWidth + 5.dp2Px()
                activity.popOptionsUniverse.showAsDropDown(
                    activity.cusTopIconCross,
                    xOff, yOff
                )
            } else {
                val xOff = -activity.popOptions.contentView.measuredWidth + activity.cusTopIconCross.measuredWidth + 5.dp2Px()
                activity.popOptions.showAsDropDown(
                    activity.cusTopIconCross,
                    xOff, yOff
                )
            }
        }

        // Tapping the space notification area opens the feed notifications list; its unread dot is
        // toggled by showSpaceTabUnreadDot and initFeedRedDotStatus.
        activity.spaceTabNotiContainer = activity.findViewById(ResourceIds.view_space_tab_space_noti_container)
        activity.spaceTabUnreadDot = activity.findViewById(ResourceIds.tv_space_tab_noti_unread_dot)
        activity.spaceTabNotiContainer.setOnClickListener {
            FeedNotificationsActivity.start(activity)
        }
        // Visibility and bubble text for the multi-device area are set by the deviceCount observer
        // in handleViewModel.
        activity.multiDeviceContainer = activity.findViewById(ResourceIds.view_chat_tab_multi_devices_container)
        activity.multiDeviceBubble = activity.findViewById(ResourceIds.tv_chat_tab_multi_devices_bubble)
        activity.multiDeviceContainer.setOnClickListener {
            activity.startActivity(Intent(activity, MyDevicesActivity::class.java))
        }

        // The float menu is inflated from the chat menu resource and set to close on outside
        // touches.
        activity.floatMenu = FloatMenu(activity)
        activity.floatMenu.inflate(MenuRes2.chat_pop_float_menu)
        activity.floatMenu.isOutsideTouchable = true

        WindowInsetsUtils.setupWindowInsets(activity.binding.statusHolder, true, false)
    }

    fun getActivity(): MainActivity {
        return activity
    }

    fun initPopupMenu() {
        val popOptionsView = View.inflate(activity, LayoutRes2.pop_title_cross_new, null)
        // measure(0, 0) passes unspecified specs, so the view reports its natural size. That size
        // becomes the popup's fixed width and height, and the title icon click reads it to compute
        // xOff.
        popOptionsView.measure(0, 0)
        activity.popOptions = PopupWindow(
            popOptionsView,
            popOptionsView.measuredWidth,
            popOptionsView.measuredHeight
        )
        // A background drawable together with the focusable and outside-touchable flags lets a tap
        // outside the popup dismiss it.
        activity.popOptions.setBackgroundDrawable(BitmapDrawable())
        activity.popOptions.isFocusable = true
        activity.popOptions.isOutsideTouchable = true
        popOptionsView.findViewById<View>(ResourceIds.pop_scan).setOnClickListener {
            // Each option here starts its action first and then dismisses the popup if it is still
            // showing.
            activity.checkCameraPermissions()
            if (activity.popOptions.isShowing) activity.popOptions.dismiss()
        }
        popOptionsView.findViewById<View>(ResourceIds.pop_add).setOnClickListener {
            AddContactNewActivity.start(activity)
            if (activity.popOptions.isShowing) activity.popOptions.dismiss()
        }
        popOptionsView.findViewById<View>(ResourceIds.pop_invite).setOnClickListener {
            activity.startActivity(Intent(activity, InviteActivity::class.java))
            if (activity.popOptions.isShowing) activity.popOptions.dismiss()
        }

        popOptionsView.findViewById<View>(ResourceIds.pop_new_group).setOnClickListener {
            ChooseContactUserActivity.startNewGroup(activity)
            if (activity.popOptions.isShowing) activity.popOptions.dismiss()
        }
    }

    /**
     * 蓝牙权限组相应处理
     */
    fun handleAlritix(): Job {
        // The helper is created once per activity. A repeat call skips creation and the first
        // onboarding check, but it still launches the coroutine below.
        if (activity.nearbyHelper == null) {
            activity.nearbyHelper = ChatNearbyHelper(activity, activity.alritixViewModel)
            activity.nearbyHelper?.initialize()
            //权限都打开才初始化蓝牙等操作
            if (isAlritixEnabled()) {
                if (activity.nearbyHelper!!.allPermissionsOk() && activity.nearbyHelper!!.bluetoothAndLocationEnable()) {
                    activity.nearbyHelper?.checkingOnboard(true)
                }
            }
        }

        // Runs on IO inside the activity's lifecycle scope, so it is cancelled when the activity
        // is destroyed. It onboards again when the user is logged in and a mesh service exists,
        // and the Job is returned to the caller.
        return activity.lifecycleScope.launch(Dispatchers.IO) {
            if (LoginRepository.isLogin && activity.nearbyHelper?.getMeshService() != null) {
                activity.nearbyHelper?.checkingOnboard(true)
            }
        }
    }

    fun initBottomNavigation() {
        activity.bottomNavigationView = activity.findViewById(ResourceIds.bottom_nav)
        val ex = activity.bottomNavigationView
        // A null outline provider removes the bar's elevation shadow outline.
        ex.outlineProvider = null
        ex.enableAnimation(false)
        activity.bottomNavigationView.itemRippleColor = null
        activity.bottomNavigationView.itemBackground = activity.getDrawable(ColorIds.transparent)
        ex.labelVisibilityMode = 2
        ex.setTextVisibility(false)
        ex.setItemHeight(49.dp2Px())
        ex.setIconSize(40.0F)
        ex.setIconsMarginTop(5.dp2Px())
        // The bar's first child is its menu view, where each tab's item view is found by its menu
        // item id.
        val menuView = activity.bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        // Long presses on the tabs are consumed without action
        menuView.findViewById<View>(ResourceIds.nav_chat_host)?.setOnLongClickListener { true }
        menuView.findViewById<View>(ResourceIds.nav_conn_host)?.setOnLongClickListener { true }
        menuView.findViewById<View>(ResourceIds.nav_univ_host)?.setOnLongClickListener { true }
        menuView.findViewById<View>(ResourceIds.nav_pers_host)?.setOnLongClickListener { true }
        // Each selection first switches which menu group is checkable, enabling the space group
        // only when the tapped item belongs to it. The item then goes to a new
        // BottomNavigationListener, and its boolean result decides whether the item shows as
        // selected.
        activity.bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            setupIssuePriorityMode(item.groupId == ResourceIds.group_space)
            BottomNavigationListener(activity, this).onNavigationItemSelected(item)
        }
        // All tab fragments share one container. Personal, connections and universe start hidden,
        // while chat is added last and left visible. commitAllowingStateLoss does not throw if the
        // activity state has already been saved.
        activity.fm.beginTransaction()
            .add(ResourceIds.nav_host_container, activity.personalFragment, PersonalFragment::class.java.simpleName)
            .hide(activity.personalFragment).commitAllowingStateLoss()
        activity.fm.beginTransaction()
            .add(ResourceIds.nav_host_container, activity.connectionsFragment, ConnectionsFragment::class.java.simpleName)
            .hide(activity.connectionsFragment).commitAllowingStateLoss()
        // The universe fragment is added only when the feature flag is on; with the flag off, no
        // universe fragment is added to the container at all.
        if (FeatureConfig.isUniverseEnabled()) {
            activity.fm.beginTransaction()
                .add(ResourceIds.nav_host_container, activity.universeFragment, UniverseFragment::class.java.simpleName)
                .hide(activity.universeFragment).commitAllowingStateLoss()
        }
        activity.fm.beginTransaction()
            .add(ResourceIds.nav_host_container, activity.chatFragment, ChatFragment::class.java.simpleName)
            .commitAllowingStateLoss()
        selectTabIfPossible(activity.pendingTab)
        // Launched on Main rather than run inline, so the space group visibility is applied in a
        // later dispatch after this method returns.
        handleSpaceTab()
    }

    fun handleViewModel() {
        // Observers are bound to the activity's lifecycle, so they stop delivering once it is
        // destroyed.
        activity.mainViewModel.downloadResult.observe(activity) {
            if (it) {
                toastSucceed()
            }
        }
        // The count is cached on the activity on every update, but the views change here only
        // while ChatFragment is the current tab.
        activity.mainViewModel.deviceCount.observe(activity) { count ->
            activity.deviceCount = count
            Logger.d("Device count:" + activity.deviceCount)
            if (activity.currentFragment is ChatFragment) {
                // The container shows at 2 or more devices and the number bubble at 3 or more: 1
                // hides both, 2 shows the container without a bubble, and 3 shows both with the
                // text 3.
                activity.multiDeviceContainer.visibleOrGone(activity.deviceCount >= 2)
                activity.multiDeviceBubble.text = activity.deviceCount.toString()
                activity.multiDeviceBubble.visibleOrGone(activity.deviceCount >= 3)
            }
        }
        // The image viewer reports an action as a pair whose first value names it. For a download,
        // the second value must be a String path; anything else is ignored by the safe cast.
        activity.imageViewerModel.liveData.observe(activity) { pair ->
            val first = pair?.first
            if (first == "download_clicked") {
                // Saving runs on IO, and the file's own name is reused for the gallery entry under
                // the Pictures directory.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    (pair?.second as? String)?.let { path ->
                        MediaSaver.saveFileToGallery(activity, path, File(path).name, Environment.DIRECTORY_PICTURES, true, true, "")
                    }
                }
            } else if (first == "edit_clicked") {
                pickImageForEdit()
            }
        }
    }

    fun pickImageForEdit() {
        // Opens the gallery for images with cropping and single direct return; the result goes to
        // AvatarEditCallback.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(1)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(AvatarEditCallback())
    }

    /**
     * Logs how many items came back, with 0 when the list is null; cancelling does nothing.
     */
    class AvatarEditCallback : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>?) {
            Logger.d("Avatar edit result [${result?.size ?: 0}]")
        }

        override fun onCancel() {}
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // requestCode 1 is the QR scan
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // A successful scan that returns no data intent is reported to the user as an
            // unrecognized code.
            if (intent == null) {
                showToast(activity.getString(StringResourceIds.QR_CODE_NOT_RECOGNIZED))
                return
            }
            val link = intent.getStringExtra(CameraScan.SCAN_RESULT)
            Logger.d("qr scan link: $link")
            // Only links starting with [[wire.greeting are handled; empty results and other links
            // are logged and dropped.
            if (!TextUtils.isEmpty(link)) {
                if (link!!.startsWith("[[wire.greeting")) {
                    val start = System.currentTimeMillis()
                    // The profile lookup is called directly rather than in a coroutine, and the
                    // time it takes is logged.
                    val data = ProfileRepository.fetchProfileByLink(link)
                    Logger.d("qr detect profile time[${System.currentTimeMillis() - start}ms]")
                    if (data != null) {
                        // A missing expiry counts as 0, so it is treated as already expired and
                        // nothing opens. For example, expired = 1000 against any current time
                        // returns early here.
                        if ((data.expired ?: 0L) < System.currentTimeMillis()) {
                            return
                        }
                        // A live profile opens ProfileActivity with the raw link and an
                        // intent_from value of 2.
                        val profileIntent = Intent(activity, ProfileActivity::class.java)
                        profileIntent.putExtra("intent_string_link", link)
                        profileIntent.putExtra("intent_from", 2)
                        activity.startActivity(profileIntent)
                    }
                }
            }
        }
    }

    /* Initial: Space Tab */
    fun handleSpaceTab(): Job = activity.lifecycleScope.launch(Dispatchers.Main) {
        // The universe feature flag is passed as isBusiness, so the space tab group is visible
        // exactly when that flag is on.
        setupSpaceAdvancedTab(FeatureConfig.isUniverseEnabled())
    }

    /* Universe popup menu */
    fun initPopupMenuUniverse() {
        // Built like the common popup: measured with unspecified specs, sized to that measurement,
        // and dismissed on outside touch.
        val popOptionsView = View.inflate(activity, LayoutRes2.pop_title_universe_cross_new, null)
        popOptionsView.measure(0, 0)
        activity.popOptionsUniverse = PopupWindow(popOptionsView, popOptionsView.measuredWidth, popOptionsView.measuredHeight)
        activity.popOptionsUniverse.setBackgroundDrawable(BitmapDrawable())
        activity.popOptionsUniverse.isFocusable = true
        activity.popOptionsUniverse.isOutsideTouchable = true
        popOptionsView.findViewById<View>(ResourceIds.pop_new_post).setOnClickListener {
            // Here each option dismisses the popup before acting, the reverse of the common
            // popup's order.
            if (activity.popOptionsUniverse.isShowing) activity.popOptionsUniverse.dismiss()
            launchSpaceCreationRoute()
        }
        popOptionsView.findViewById<View>(ResourceIds.pop_explore).setOnClickListener {
            if (activity.popOptionsUniverse.isShowing) activity.popOptionsUniverse.dismiss()
            UniverseExploreActivity.start(activity)
        }
        popOptionsView.findViewById<View>(ResourceIds.pop_create).setOnClickListener {
            if (activity.popOptionsUniverse.isShowing) activity.popOptionsUniverse.dismiss()
            launchUniCreation()
        }
    }

    fun launchSpaceCreationRoute() {
        // Keeps only spaces whose relationship carries the admin flag; a null list is treated the
        // same as an empty one.
        val spaceList = ConnectionRepository.fetchContactList(
            CommunityTypeIds.Space)?.filter {
            it.relationship.hasAdminFlag()
        }
        // With no administered space, a one-time dialog offers creation and hides the keyboard
        // before opening FeedCreateActivity; otherwise the new post screen opens directly.
        if (spaceList.isNullOrEmpty()) {
            TextConfirmedDialog.showOnce(
                activity.supportFragmentManager,
                activity.getString(StringResourceIds.HAVENOT_CREATE_SPACE),
                activity.getString(StringResourceIds.CREATE_BUTTON),
                ColorIds.dialog_bottom_delete_text_color,
                {
                    KeyboardUtils.hideKeyboard(activity)
                    launchSpaceCreation()
                }
            )
        } else {
            FeedNewPostActivity.launch(activity)
        }
    }

    fun launchSpaceCreation() {
        FeedCreateActivity.start(activity)
    }

    fun launchUniCreation() {
        UniverseCreateEntranceActivity.start(activity)
    }

    fun initFeedRedDotStatus() {
        // Returns early while AppStatusManager reports the app as invalid. Otherwise the unread
        // check runs on IO and the dot is toggled back on Main, where views may be touched.
        if (AppStatusManager.isAppInvalid()) return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val hasUnread = activity.mainViewModel.hasUnreadFeedNotification()
            withContext(Dispatchers.Main) {
                activity.spaceTabUnreadDot.visibleOrGone(hasUnread)
            }
        }
    }

    /**
     * Keeps just one group checkable. Enabling makes the space group checkable and turns off group
     * 0, the default group for items with no group. Disabling does the reverse, always clearing
     * the old group before enabling the new one.
     */
    fun setupIssuePriorityMode(enable: Boolean): Menu {
        return activity.bottomNavigationView.menu.apply {
            if (enable) {
                setGroupCheckable(0, false, true)
                setGroupCheckable(ResourceIds.group_space, true, true)
            } else {
                setGroupCheckable(ResourceIds.group_space, false, true)
                setGroupCheckable(0, true, true)
            }
        }
    }

    fun showSpaceTabUnreadDot(show: Boolean) {
        activity.spaceTabUnreadDot.visibleOrGone(show)
    }

    /**
     * UI Entrance for business issue
     */
    fun setupSpaceAdvancedTab(isBusiness: Boolean): Menu {
        val bottomMenu = activity.bottomNavigationView.menu
        if (isBusiness) {
            // When enabled, the space group is shown and a spaces load event is posted with no
            // delay. The default group is made checkable again unless universe is the current tab.
            bottomMenu.setGroupVisible(ResourceIds.group_space, true)
            LiveEventBus.get("event_load_spaces", Boolean::class.javaObjectType).postDelay(true, 0L)
            if (!activity.isCurrentFragment(activity.universeFragment)) {
                setupIssuePriorityMode(false)
            }
        } else {
            // When disabled and universe is showing, selection moves to chat before the group is
            // hidden, so a hidden tab is not left selected.
            if (activity.currentFragment == activity.universeFragment) {
                activity.bottomNavigationView.selectedItemId = ResourceIds.nav_chat_host
            }
            bottomMenu.setGroupVisible(ResourceIds.group_space, false)
        }
        val view = activity.bottomNavigationView
        view.itemRippleColor = null
        return bottomMenu
    }

    /* Event observers */
    fun launchViewModelObserver() {
        // Every observer below is tied to the activity's lifecycle, and each event name has to
        // match the name its poster uses.
        observeEvent(
            activity,
            "event_tab_switch",
            Int::class.java,
            Observer {
                // A posted tab index goes through selectTabIfPossible, so it uses the same 1, 3, 4
                // and other mapping as the launch extra.
                if (it != null)
                    selectTabIfPossible(it)
            }
        )

        observeEvent(
            activity,
            "event_theme_switched",
            Boolean::class.java,
            Observer {
                if (it != null)
                    activity.resetCurrentTitle()
            }
        )

        observeEvent(
            activity,
            "event_feed_post_succeed",
            Int::class.java,
            Observer {
                if (it != null) {
                    FeedProfileActivity.start(activity, it)
                }
            }
        )

        observeEvent(
            activity,
            "osne_event_network_changed",
            WmDesoEvent::class.java,
            Observer {
                // The event payload is ignored; any network change triggers a refetch of the
                // network state.
                Logger.d("MainActivity observe net changed, fetchNetworkState")
                activity.mainViewModel.fetchNetworkState()
            }
        )

        observeEvent(
            activity,
            "event_new_greeting_message",
            Message::class.java,
            Observer {
                if (it != null) {
                    Logger.d("MainActivity observe new greeting, fetchUnreadGreetingsCount")
                    // Only messages that carry a greeting value trigger a recount of unread
                    // greetings.
                    if (!it.greeting.isNullOrEmpty()) {
                        activity.mainViewModel.fetchUnreadGreetingsCount()
                    }
                }
            }
        )

        observeEvent(
            activity,
            "event_toggle_master_mode",
            Boolean::class.java,
            Observer {
                if (it == null) return@Observer
                Logger.d("MainActivity observe master mode, update UI")
                if (it) {
                    activity.masterLine.visibleOrGone(true)
                } else {
                    activity.masterLine.visibleOrGone(false)
                }
            }
        )

        observeEvent(
            activity,
            "event_unread_greeting_message",
            Int::class.java,
            Observer {
                if (it != null) {
                    Logger.d("MainActivity observe unread greetings [$it], update connection tab badge")

                    // The count is stored on the activity and shown on the connections tab, and 0
                    // hides the badge. maxCharacterCount 3 caps the text, so 150 displays as 99+.
                    activity.unreadGreetingsCount = it

                    activity.bottomNavigationView.apply {
                        getOrCreateBadge(ResourceIds.nav_conn_host).apply {
                            isVisible = it > 0
                            number = it
                            maxCharacterCount = 3
                            verticalOffset = 8.dp2Px()
                            badgeTextColor = ThemeUtils.getColor(ColorIds.white)
                            backgroundColor = ThemeUtils.getColor(ColorIds.red_dot_color)
                        }
                    }
                }
            }
        )

        observeEvent(
            activity,
            "event_unread_message",
            Long::class.java,
            Observer {
                if (it != null) {
                    Logger.d("MainActivity observe unread messages, update chat tab badge : $it")
                    // The count is stored before setBubbleChatWeb reads it. Only after that is the
                    // updated event posted for other listeners.
                    activity.unreadMessageCount = it
                    setBubbleChatWeb()
                    LiveEventBus.get("event_unread_message_updated", Boolean::class.javaObjectType).postDelay(true, 0L)
                }
            }
        )

        observeEvent(
            activity,
            "event_unread_space_and_noti_message",
            Long::class.java,
            Observer {
                // The payload is ignored; the unread space count is fetched again.
                updateBottomSpaceTabReddot()
            }
        )

        observeEvent(
            activity,
            "event_my_device_state_changed",
            Boolean::class.java,
            Observer {
                // Only true triggers a device refetch; false and null do nothing.
                if (it == true) activity.mainViewModel.fetchMyDevices()
            }
        )

        observeEvent(
            activity,
            "event_major_update",
            RemoteAppVersion::class.java,
            Observer {
                // For any non-null payload the personal tab badge is made visible with no number,
                // so it shows as a plain dot.
                it ?: return@Observer
                activity.bottomNavigationView.apply {
                    getOrCreateBadge(ResourceIds.nav_pers_host).apply {
                        isVisible = true
                        maxCharacterCount = 3
                        verticalOffset = 8.dp2Px()
                        horizontalOffset = 5.dp2Px()
                        badgeTextColor = ThemeUtils.getColor(ColorIds.white)
                        backgroundColor = ThemeUtils.getColor(ColorIds.red_dot_color)
                    }
                }
            }
        )

        observeEvent(
            activity,
            "event_minor_update",
            RemoteAppVersion::class.java,
            Observer {
                it ?: return@Observer
                // The key joins a prefix with the latest version, so each version keeps its own
                // flag, and the badge shows until that flag is true. Version 2.1, for example,
                // reads version_red_dot2.1.
                val versionSpKey = "version_red_dot" + it.lastestVersion
                // type is fixed to DEFAULT, so the when below picks defaultKv.
                val type = KvType.DEFAULT
                val kv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                val spShow = kv.getBoolean(versionSpKey, false)
                Logger.v("kv cache getKV[$versionSpKey, $spShow] type[$type]")
                activity.bottomNavigationView.apply {
                    getOrCreateBadge(ResourceIds.nav_pers_host).apply {
                        isVisible = spShow.not()
                        maxCharacterCount = 3
                        verticalOffset = 8.dp2Px()
                        horizontalOffset = 5.dp2Px()
                        badgeTextColor = ThemeUtils.getColor(ColorIds.white)
                        backgroundColor = ThemeUtils.getColor(ColorIds.red_dot_color)
                    }
                }
            }
        )

        observeEvent(
            activity,
            "event_create_tiny_group_result",
            Int::class.java,
            Observer { gid ->
                gid ?: return@Observer
                // The main page is brought forward first so the new group's chat opens on top of
                // it as a group chat.
                MainActivity.start(activity)
                ChatActivity.startMessage(
                    activity,
                    peer = gid,
                    isGroupConversation = true
                )
            }
        )

        // Login and logout both lead to refreshTabs whenever the payload is non-null.
        observeEvent(
            activity,
            "osne_event_user_login",
            Boolean::class.java,
            Observer { loggedIn ->
                if (loggedIn != null) {
                    Logger.d("main : EVENT_USER_LOGIN received, ready to release content before")
                    activity.refreshTabs()
                }
            }
        )

        observeEvent(
            activity,
            "osne_event_user_logout",
            Boolean::class.java,
            Observer {
                if (it != null) {
                    Logger.d("main : EVENT_USER_LOGOUT received, ready to release content before")
                    activity.refreshTabs()
                }
            }
        )

        observeEvent(
            activity,
            "event_new_feed_notification",
            Boolean::class.java,
            Observer {
                // Only true shows the dot; this event never hides it.
                if (it == true) {
                    showSpaceTabUnreadDot(true)
                }
            }
        )

        observeEvent(
            activity,
            "event_clear_chat_history",
            Int::class.java,
            Observer {
                // History is cleared only when the peer passes isAlritixPeer and a chat view model
                // exists; the leave event below is gated the same way.
                if (isAlritixPeer(it)) {
                    activity.chatViewModel?.clearChatHistory()
                }
            }
        )

        observeEvent(
            activity,
            "event_leave_alritix",
            Int::class.java,
            Observer {
                if (isAlritixPeer(it)) {
                    activity.chatViewModel?.leave()
                }
            }
        )

        observeEvent(
            activity,
            "event_alritix_wm_send_msg",
            String::class.java,
            Observer {
                // Any string posted on this event goes straight to the chat view model, if one
                // exists.
                activity.chatViewModel?.sendMessage(it)
            }
        )
    }

    /* Chat tab unread badge */
    fun setBubbleChatWeb() {
        // Skipped while the app is invalid or the user is logged out, so the badge keeps its
        // previous state in those cases.
        if (!AppStatusManager.isAppInvalid() && LoginRepository.isLogin) {
            val count = activity.unreadMessageCount
            activity.bottomNavigationView.apply {
                // The old badge is removed first, so a count of 0 leaves no badge and a positive
                // count builds a fresh one. For example, 5 shows 5 and 250 shows 99+ under the
                // three-character cap.
                removeBadge(ResourceIds.nav_chat_host)
                if (count > 0L) {
                    getOrCreateBadge(ResourceIds.nav_chat_host).apply {
                        isVisible = true
                        maxCharacterCount = 3
                        verticalOffset = 8.dp2Px()
                        badgeTextColor = ThemeUtils.getColor(ColorIds.white)
                        backgroundColor = ThemeUtils.getColor(ColorIds.red_dot_color)
                        number = count.toInt()
                    }
                }
            }
        }
    }

    /* Bubble of Space Status */
    fun updateBottomSpaceTabReddot() {
        // Skipped while the app is invalid or logged out. The count is fetched on IO and only
        // visibility is set on Main, so the universe badge appears as a dot.
        if (!AppStatusManager.isAppInvalid() && LoginRepository.isLogin) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val unread = activity.mainViewModel.fetchUnreadSpaceCount()
                withContext(Dispatchers.Main) {
                    activity.bottomNavigationView.getOrCreateBadge(ResourceIds.nav_univ_host).isVisible = unread > 0
                }
            }
        }
    }

    /**
     * The tab comes from itemId. 1 selects connections, 3 selects universe, 4 selects
     * personal, and any other value selects chat, including the default 0 from readTargetTab.
     * Posting defers the switch to a later main-thread turn, after the fragment transactions
     * queued in initBottomNavigation. The return value only says whether the runnable was queued.
     */
    fun selectTabIfPossible(itemId: Int): Boolean {
        // Setting selectedItemId goes through the listener installed in initBottomNavigation, so
        // the group checkability switch and the fragment change follow from it.
        return activity.bottomNavigationView.post {
            when (itemId) {
                1 -> activity.bottomNavigationView.selectedItemId = ResourceIds.nav_conn_host
                3 -> activity.bottomNavigationView.selectedItemId = ResourceIds.nav_univ_host
                4 -> activity.bottomNavigationView.selectedItemId = ResourceIds.nav_pers_host
                else -> activity.bottomNavigationView.selectedItemId = ResourceIds.nav_chat_host
            }
        }
    }
}
