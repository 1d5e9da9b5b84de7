/*
 * Builds and drives the "me" tab shown inside MainActivity, covering the profile header, the QR
 * and invite entries, the settings bars, logout and the beginner task shortcuts. onCreateView runs
 * initView, initBadge, initViewModel, initListener and initEvent in that order, because the later
 * steps use the views and the `main` reference that initView assigns. Each onResume asks both
 * activity-scoped view models to reload the self contact and profile. The results come back
 * through the LiveData observers to showSelfUid and updateProfile, which fill in the uid, name,
 * location and task entries. Coroutines check AppStatusManager.isProcessKilled before doing work
 * and catch and log every exception instead of rethrowing.
 */
package com.jalberio.im.component.personal

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.beepay.detail.BpTaskDetail
import com.jalberio.im.component.beepay.main.BeepayActivity
import com.jalberio.im.component.beepay.pin.BpPinResetActivity
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.commonui.badge.Badge
import com.jalberio.im.component.commonui.badge.WmBadgeView
import com.jalberio.im.component.commonui.textview.UidView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.WmFilesActivity
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.personal.mission.TaskSpaceEnableActivity
import com.jalberio.im.component.personal.model.PersonalViewModel
import com.jalberio.im.component.profile.EditProfileActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.qr.InviteActivity
import com.jalberio.im.component.setting.AboutActivity
import com.jalberio.im.component.setting.MnemonicBackupActivity
import com.jalberio.im.component.setting.NotificationActivity
import com.jalberio.im.component.setting.PrivacyActivity
import com.jalberio.im.component.setting.SettingActivity
import com.jalberio.im.component.setting.UnderTheHoodActivity
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.universe.UniverseListActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.fetchQrCode
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.isCommunityType
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.loadSelfAvatar
import com.jalberio.im.component.utils.extension.setSelfNameGender
import com.jalberio.im.component.utils.extension.requirePinThen
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.core.BaseFragment
import app.binding.PersonalFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import wallpaper.FeedWallpaperItem
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.AppConstants
import Peers.CommunityTypeIds
import Peers.NativeClassHolder
import unnamed.LoginRepository
import app.imageviewer.ImageViewerBuilder

class PersonalFragment : BaseFragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance any other
     * component of that MainActivity gets for this class.
     */
    lateinit var model: PersonalViewModel
    lateinit var profileViewModel: ProfileViewModel
    lateinit var binding: PersonalFragmentBinding
    /**
     * Assigned in initView by casting the host activity. resetTitle, onLogoutClick and openInvite
     * read it, so calling them before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /**
     * These views are looked up by id from binding.root in initView rather than read from binding
     * properties. They stay unset until onCreateView has run.
     */
    lateinit var nameAndGender: NameGenderNewView
    lateinit var avatar: ImageView
    lateinit var qrPers: ImageView
    lateinit var card: UidView
    lateinit var location: TextView
    lateinit var locationGroup: Group
    private lateinit var privacy: CommonBarView
    private lateinit var files: CommonBarView
    private lateinit var underHood: CommonBarView
    private lateinit var help: CommonBarView
    private lateinit var switch: CommonBarView
    private lateinit var logout: CommonBarView
    private lateinit var invite: View
    private lateinit var invitePrompt: TextView
    /**
     * Set in initBadge and cast back to WmBadgeView wherever its visibility changes. It is shown
     * by the version events and starts hidden.
     */
    private lateinit var aboutBadge: Badge

    /**
     * Holds the last non-null ProfileData passed to updateProfile and is forwarded to
     * EditProfileActivity. It is null until the first profile arrives, so an early tap sends a
     * null extra.
     */
    private var profile: ProfileData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.debug("Personal Fragment onCreateView")
        // Both view models are scoped to the activity, so their data outlives this fragment's view
        // and is observed again after the view is recreated.
        model = ViewModelProvider(requireActivity()).get(PersonalViewModel::class.java)
        profileViewModel = ViewModelProvider(requireActivity()).get(ProfileViewModel::class.java)
        binding = PersonalFragmentBinding.inflate(inflater, container, false)
        // initView must come first: initBadge binds to `help`, and initListener and the observers
        // touch views and `main` that only initView assigns.
        initView()
        initBadge()
        initViewModel()
        initListener()
        initEvent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onAvatarClick stores the avatar ImageView in this cache under the self id. Removing it
        // here drops the reference to a view that is being destroyed. The following clear()
        // empties every entry of the "key_single" cache, not just the self entry.
        ViewerCache.getCache("key_single").remove(AppConstants.selfUserId.toLong())
        ViewerCache.getCache("key_single").clear()
    }

    /**
     * Tab switches show and hide this fragment instead of recreating it. Each time it becomes
     * visible, resetTitle sets MainActivity's shared title bar back to this tab's state.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super<BaseFragment>.onHiddenChanged(hidden)
        if (!isHidden) {
            // 切换到我{Tab}
            resetTitle()
        }
    }

    override fun onResume() {
        super<BaseFragment>.onResume()
        Logger.debug("Personal Fragment onResume")
        val uid = AppConstants.selfUserId

        // Both fetches only trigger loading. Their results reach showSelfUid and updateProfile
        // through the observers registered in initViewModel, so the header refreshes on every
        // resume.
        model.fetchContactUser(uid)
        profileViewModel.getProfile(uid)

        this.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The contact list is loaded on the IO dispatcher. Only entries whose gender
                // passes isCommunityType count as spaces. A null list yields a null `personals`,
                // which isNullOrEmpty treats as empty, so the spaces bar and divider are hidden.
                val characters = ConnectionRepository.fetchContactList(CommunityTypeIds.CONTACTS)
                val personals = characters?.toMutableList()?.filter { isCommunityType(it.gender) }
                withContext(Dispatchers.Main) {
                    // The check is repeated after switching back to Main because the process state
                    // can change while the IO call runs.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        val isShow = !(personals.isNullOrEmpty())
                        binding.mySpacesBar.setVisibleIf(isShow)
                        binding.spacesDivider.setVisibleIf(isShow)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Reconfigures MainActivity's shared top area for this tab. The status holder and title are
     * shown, only the personal title is VISIBLE, and the other tabs' titles are INVISIBLE (keeping
     * their space) while the cross icon and multi-device container are GONE. The backgrounds are
     * repainted with the setting item theme colour.
     */
    override fun resetTitle() {
        // This local shadows the fragment's `binding` field, so inside this method `binding` means
        // MainActivity's binding.
        val binding = main.binding
        binding.statusHolder.setVisibleIf(true)
        binding.title.setVisibleIf(true)
        main.cusTopIconCross.visibility = View.GONE
        main.cusTopChatTitle.visibility = View.INVISIBLE
        main.cusTopChatPb.visibility = View.INVISIBLE
        main.cusTopConnTitle.visibility = View.INVISIBLE
        main.cusTopUnivTitle.visibility = View.INVISIBLE
        main.cusTopPersTitle.visibility = View.VISIBLE
        main.loadingDialog?.dismissWithCheck()
        main.multiDeviceContainer.visibility = View.GONE
        main.spaceTabNotiContainer.setVisibleIf(false)

        binding.statusHolder.background = ThemeUtils.getThemeDrawable(ColorIds.setting_item_bg_color)
        main.titleBar.background = ThemeUtils.getThemeDrawable(ColorIds.setting_item_bg_color)
    }

    /**
     * region UI update
     */

    // 展示本人边接口返回的 UID
    private fun showSelfUid(contact: Contact?) {
        // Nothing changes when the contact or its uid is null. The `return` inside `let` exits
        // showSelfUid itself when the uid is empty. Otherwise the uid is cached in
        // LoginRepository.uid, shown on the card, and the avatar is reloaded.
        contact?.apply {
            uid?.let { uid ->
                if (TextUtils.isEmpty(uid)) {
                    return
                }
                Logger.debug("self uid[$uid]")
                LoginRepository.uid = uid
                card.text = uid
                loadSelfAvatar(avatar)
            }
        }
    }

    // 版本更新
    private fun showMajorVersionDot(remoteAppVersion: RemoteAppVersion?) {
        // Any non-null major version shows the About badge unconditionally. Unlike the minor
        // update, it ignores whether the dot was already clicked.
        remoteAppVersion ?: return
        (aboutBadge as WmBadgeView).setVisibleIf(true)
    }

    private fun updateMinorVersionDot(remoteAppVersion: RemoteAppVersion?) {
        remoteAppVersion ?: return
        // The key is per version, so each new version gets its own dot. For example,
        // lastestVersion "3.2" gives "version_red_dot3.2". A missing key reads as false, so the
        // dot shows until a true flag is stored under that key.
        val key = "version_red_dot${remoteAppVersion.lastestVersion}"
        when (KvType.DEFAULT) {
            KvType.DEFAULT -> {
                val isClicked = defaultKv.getBoolean(key, false)
                Logger.verbose("kv cache getKV[$key, $isClicked] type[${KvType.DEFAULT}]")
                (aboutBadge as WmBadgeView).setVisibleIf(!isClicked)
            }
            KvType.OPEN_GRAPH -> {
                val isClicked = openGraphKv.getBoolean(key, false)
                Logger.verbose("kv cache getKV[$key, $isClicked] type[${KvType.OPEN_GRAPH}]")
                (aboutBadge as WmBadgeView).setVisibleIf(!isClicked)
            }
        }

    }

    /**
     * 头像变更后重新加载我{Tab}的头像
     */
    private fun onAvatarChanged(isChanged: Boolean?) {
        // Any non-null value, true or false, reloads the avatar. A null event payload is ignored.
        isChanged?.let {
            loadSelfAvatar(avatar)
        }
    }

    /**
     * endregion
     */

    /**
     * region click listener
     */
    /**
     * 打开个人资料设置
     */
    private fun openEditProfile(v: View) {
        // The intent uses the fragment's context and carries the cached profile under
        // "intent_object" so the editor can prefill its fields.
        val intent = Intent(context, EditProfileActivity::class.java)
        intent.putExtra("intent_object", profile)
        startActivity(intent)
    }

    private fun openAbout(v: CommonBarView) {
        // The bar view's own activity is used as the intent context. The same pattern is used in
        // openSettings, openUnderTheHood, openNotification and openFiles.
        val intent = Intent(v.getActivityOfView(), AboutActivity::class.java)
        startActivity(intent)
    }

    private fun openInviteActivity() {
        InviteActivity.start(requireActivity())
    }

    private fun openSettings(v: CommonBarView) {
        val intent = Intent(v.getActivityOfView(), SettingActivity::class.java)
        startActivity(intent)
    }

    private fun openUnderTheHood(v: CommonBarView) {
        val intent = Intent(v.getActivityOfView(), UnderTheHoodActivity::class.java)
        startActivity(intent)
    }

    private fun openSwitchUsers() {
        LoginNewActivity.startSwitchUsers(requireActivity())
    }

    private fun openNotification(v: CommonBarView) {
        val intent = Intent(v.getActivityOfView(), NotificationActivity::class.java)
        startActivity(intent)
    }

    private fun openPrivacy() {
        val intent = Intent(activity, PrivacyActivity::class.java)
        startActivity(intent)
    }

    private fun openFiles(v: CommonBarView) {
        val intent = Intent(v.getActivityOfView(), WmFilesActivity::class.java)
        startActivity(intent)
    }

    private fun openUniverseList() {
        UniverseListActivity.startFromMyTab(this.requireActivity(), 0, true)
    }

    fun initBadge() {
        // Builds a dot-style badge anchored to the `help` bar, which opens AboutActivity. It
        // starts GONE and only the version events in initEvent make it visible.
        val badgeView = WmBadgeView(requireContext())
            .setBadgeNumber(-1)
            .setBadgeBackgroundColor(ThemeUtils.resolveThemeColor(ColorIds.red_dot_color))
            .setExactMode(false)
            .setBadgeTextColor(requireContext().getColor(ColorIds.white))
            .setTextBold(true)
            .setShowShadow(false)
            .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setBadgePadding(5f, true)
            .setGravityOffset(45f, 0f, true)
            .bindTarget(help)
        aboutBadge = badgeView
        (aboutBadge as WmBadgeView).visibility = View.GONE
    }

    /**
     * Each event name is paired with its payload class: the two update events carry
     * RemoteAppVersion, and the avatar event carries a Boolean.
     */
    private fun initEvent() {
        observeLiveEvent("event_major_update", RemoteAppVersion::class.java) { showMajorVersionDot(it) }
        observeLiveEvent("event_my_avatar_changed", Boolean::class.java) { onAvatarChanged(it) }
        observeLiveEvent("event_minor_update", RemoteAppVersion::class.java) { updateMinorVersionDot(it) }
    }

    private fun initListener() {
        // Inside this apply, `binding` and its views resolve to this fragment's binding.
        // setThrottledClick limits rapid repeated taps. walletRow is hidden up front when
        // LoginRepository.hideWallet is set.
        this.binding.apply {
            contPersLogout.setThrottledClick { openMnemonicBackup() }
            taskSocial.setThrottledClick { openTaskSpace() }
            taskWallet.setThrottledClick { openTaskDetail() }
            qrPers.setThrottledClick { openInvite() }
            walletRow.setVisibleIf(!LoginRepository.hideWallet)
            walletRow.setThrottledClick { openBeepayPin() }
            settingsBar.apply {
                setText(getString(StringResourceIds.PC_SETTINGS))
                setIconRes(DrawableIds.ic_setting_gear)
                setOnBarClickListener { openSettings(this) }
            }
            invite.setThrottledClick { openInviteActivity() }
            privacy.apply {
                setText(getString(StringResourceIds.PRIVACY_AND_SECURITY))
                setIconRes(DrawableIds.ic_pers_privacy)
                setOnBarClickListener { openNotification(this) }
            }
            privacy.setThrottledClick { openPrivacy() }
            files.apply {
                setText(getString(StringResourceIds.FILES))
                setIconRes(DrawableIds.ic_pers_folder)
                setOnBarClickListener { openFiles(this) }
            }
            // The spaces bar and its divider start hidden. Only the contact-list check in onResume
            // can show them.
            mySpacesBar.apply {
                setVisibleIf(false)
                spacesDivider.setVisibleIf(false)
                setText(getString(StringResourceIds.SPACES))
                setIconRes(DrawableIds.ic_space_my_tab)
                setOnBarClickListener { openUniverseList() }
            }
            underHood.apply {
                setText(getString(StringResourceIds.SETTINGS_ENTRANCE))
                setIconRes(DrawableIds.ic_pers_more)
                setOnBarClickListener { openUnderTheHood(this) }
            }
            help.apply {
                setText(getString(StringResourceIds.HELP_ENTRANCE))
                setIconRes(DrawableIds.ic_question)
                setOnBarClickListener { openAbout(this) }
            }
            // Tapping the header container opens the profile editor with the cached `profile`.
            binding.profile.container.setOnClickListener { openEditProfile(it) }
            switch.apply {
                setText(getString(StringResourceIds.SWITCH_USERS_ENTRANCE))
                setIconRes(DrawableIds.ic_pers_switch)
                setOnBarClickListener { openSwitchUsers() }
            }
            logout.apply {
                setText(getString(StringResourceIds.LOGOUT_ENTRANCE))
                setIconRes(DrawableIds.ic_pers_logout)
                hideArrow()
                setOnBarClickListener { onLogoutClick(this) }
            }
            avatar.setThrottledClick { onAvatarClick() }
        }
    }

    // 退出登录点击事件
    private fun onLogoutClick(v: CommonBarView) {
        // The coroutine runs on MainActivity's lifecycleScope, so it is tied to the activity
        // rather than to this fragment's lifecycle. That matters because the success path finishes
        // that activity.
        if (AppStatusManager.isAppInvalid()) return
        main.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The one-element array lets the IO block hand its result back to the Main code.
                // It stays false when the process-killed check returns early or osnUserLogout
                // throws, and either case leads to the failed toast.
                val target = arrayOf<Boolean>(false)
                main.showLoading()
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        val logoutResult = NativeClassHolder.instance.osnUserLogout()
                        target[0] = logoutResult
                        Logger.debug("logout result[$logoutResult]")
                        // Runs only after a call that did not throw and keeps the loading
                        // indicator up for at least one extra second before hideLoading.
                        delay(1000L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                main.hideLoading()
                if (!target[0]) {
                    showFailedToast()
                } else {
                    // On success the login screen is started from this bar's activity, the stored
                    // login state is cleared, and MainActivity is finished. The logged time
                    // includes the one-second delay: a 300 ms logout call logs about 1300ms.
                    LoginNewActivity.startFromLogout(v.getActivityOfView() as MainActivity)
                    LoginRepository.clearLoginState()
                    main.finish()
                    val end = System.currentTimeMillis()
                    Logger.debug("logout time consuming:[${end - start}ms]")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun openInvite() {
        // Reached from the QR icon. Like logout, it does nothing while AppStatusManager reports
        // the app as invalid.
        if (AppStatusManager.isAppInvalid()) return
        val intent = Intent(main, InviteActivity::class.java)
        startActivity(intent)
    }

    // 点击头像时以大图查看本人二维码
    private fun onAvatarClick() {
        this.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // A null QR result ends the coroutine silently, with no viewer and no cache
                // change.
                val qrCodeByte = fetchQrCode(AppConstants.selfUserId) ?: return@launch

                // The avatar view is re-registered under the self id, replacing any older entry
                // for the same key, before the viewer opens. onDestroyView removes this entry
                // again.
                ViewerCache.getCache("key_single").remove(AppConstants.selfUserId.toLong())
                ViewerCache.getCache("key_single").put(AppConstants.selfUserId.toLong(), avatar)

                // The QR bytes are Base64-encoded into a FeedWallpaperItem owned by the self id,
                // which the profile viewer then displays.
                val item = FeedWallpaperItem(ownerId = AppConstants.selfUserId.toLong(), imageBase64 = qrCodeByte.base64EncodeDefault())
                ImageViewerBuilder.createProfileViewer(requireActivity(), item).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     *　Beginner新功能的引导点击后开启的函数 start
     */
    private fun openMnemonicBackup() {
        // The screen opens at once, and the "mne_backup" task key is recorded afterwards on IO. If
        // recording fails, it is only logged and the activity still opens. openTaskSpace and
        // openTaskDetail follow the same steps with their own keys.
        val intent = Intent(requireContext(), MnemonicBackupActivity::class.java)
        startActivity(intent)
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                ProfileRepository.updateTaskBeginnerConfig("mne_backup")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun openTaskSpace() {
        val intent = Intent(requireContext(), TaskSpaceEnableActivity::class.java)
        startActivity(intent)
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                ProfileRepository.updateTaskBeginnerConfig("space_enable")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun openTaskDetail() {
        val intent = Intent(requireContext(), BpTaskDetail::class.java)
        startActivity(intent)
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                ProfileRepository.updateTaskBeginnerConfig("wallet")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun openBeepayPin() {
        // BeepayActivity is opened only through the onSuccess callback, so the wallet screen is
        // reachable from this tab only after requirePinThen reports success. MY_TAB marks this tab
        // as the origin.
        requirePinThen(requireContext(),
            from = BpPinResetActivity.Companion.From.MY_TAB,
            onSuccess = ::openBeepay)
    }

    private fun openBeepay() {
        startActivity(Intent(requireActivity(), BeepayActivity::class.java))
    }
    /**
     *　Beginner新功能的引导点击后开启的函数 end
     */


    /**
     * endregion
     */

    private fun initView() {
        // The `!!` and the cast throw unless the fragment is attached to a MainActivity, so this
        // fragment can only live inside MainActivity.
        main = activity!! as MainActivity
        binding.scrollView.isNestedScrollingEnabled = false

        binding.root.apply {
            avatar = findViewById(ResourceIds.iv_pers_prof_avatar)
            nameAndGender = findViewById(ResourceIds.view_pers_prof_name_container)
            qrPers = findViewById(ResourceIds.iv_pers_qr)
            qrPers.setVisibleIf(true)
            card = findViewById(ResourceIds.tv_pers_prof_card)
            location = findViewById(ResourceIds.tv_pers_prof_location)
            locationGroup = findViewById(ResourceIds.group_location)
            invite = findViewById(ResourceIds.iv_pers_invite_banner)
            invitePrompt = findViewById(ResourceIds.tv_pers_invite_banner_prompt)
            // Colours a prefix of the invite text whose length equals the length of the highlight
            // string. For example, a 6-character highlight colours characters 0 to 5. The full
            // text must begin with the highlight, and the highlight must not be longer than the
            // full text, or setSpan throws.
            val text = getString(StringResourceIds.INVITE_FRIENDS_TO_JALBERIO)
            val textWithColor = SpannableString(text).apply {
                setSpan(ForegroundColorSpan(getColorRes(ColorIds.green_00ffA0)),
                    0,
                    getString(StringResourceIds.INVITE_FRIENDS_TO_JALBERIO_HIGHLIGHT).length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            invitePrompt.text = textWithColor
            privacy = findViewById(ResourceIds.view_pers_privacy_bar)
            files = findViewById(ResourceIds.view_pers_files_bar)
            underHood = findViewById(ResourceIds.view_pers_under_the_hood_bar)
            help = findViewById(ResourceIds.view_pers_help_bar)
            switch = findViewById(ResourceIds.view_pers_switch_account)

            // 已有帐号时显示切换帐号区域
            if (!AppStatusManager.isAppInvalid() && NativeClassHolder.instance.osnUserCount() >= 1) {
                binding.switchAccountGroup.setVisibleIf(true)
            }

            logout = findViewById(ResourceIds.cont_pers_logout)
        }
    }

    private fun initViewModel() {
        // Observing with viewLifecycleOwner detaches both observers when the view is destroyed. A
        // recreated view receives the current values again.
        model.contactUser.observe(viewLifecycleOwner) { contact -> showSelfUid(contact) }
        profileViewModel.profile.observe(viewLifecycleOwner) { profile -> updateProfile(profile) }
    }

    private fun updateProfile(data: ProfileData?) {
        // A null profile is ignored, and the previously shown data and the cached `profile` stay
        // as they were.
        data ?: return
        profile = data

        location.text = if (data.locationLocal.isNullOrEmpty()) "" else data.locationLocal

        // When no local name is stored, the city is looked up by location id and written back into
        // data.locationLocal. Later calls with the same object then take the else branch and skip
        // the lookup.
        if (data.locationLocal.isNullOrEmpty()) {
            val cityName = ProfileRepository.getLocationById(data.location)
            location.text = cityName.ifEmpty { "" }
            data.locationLocal = cityName
        } else {
            location.text = if (data.locationLocal.isNullOrEmpty()) "" else data.locationLocal
        }

        // With a non-empty name, the view shows that name and gender, and the text actually
        // displayed is copied to LoginRepository.currentUserName. Otherwise setSelfNameGender
        // fills the view.
        if (!data.name.isNullOrEmpty()) {
            nameAndGender.apply {
                setGender(data.gender)
                setName(data.name ?: "")
                LoginRepository.currentUserName = getName().text?.toString() ?: ""
            }
        } else {
            setSelfNameGender(nameAndGender)
        }
        // The location row is hidden whenever the resolved text is empty, including when the
        // lookup returns an empty string.
        locationGroup.setVisibleIf(location.text.isNotEmpty())

        // Task entry visibility is recomputed on every profile emission, so keys recorded by the
        // open-task methods take effect after the next profile reload.
        updateBeginnerTasks(data)
    }

    // 清空Profile缓存信息
    fun clearProfile() {
        // The avatar and uid card are blanked and the profile view model's data is cleared. The
        // name and location views are left unchanged here.
        avatar.setImageDrawable(BitmapDrawable())
        card.text = ""
        profileViewModel.clearAll()
    }

    // 根据新手任务的完成情况控制各入口的可见性
    fun updateBeginnerTasks(data: ProfileData) {
        this.binding.apply {
            // When the Present Tasks debug switch is on, all three entries show whatever the task
            // list holds.
            if (LoginRepository.taskPresentDebug) {
                // In debug mode, hideWallet is not consulted, so taskWallet shows even when the
                // wallet is otherwise hidden.
                contPersLogout.setVisibleIf(true)
                taskSocial.setVisibleIf(true)
                taskWallet.setVisibleIf(true)
            } else {
                val keyList = data.task?.beginner
                // Each task entry hides once its key is in data.task.beginner; a null task or list
                // shows both. The keys must match the ones sent by openTaskSpace and openTaskDetail.
                // contPersLogout is also the logout bar, so it stays shown.
                taskSocial.setVisibleIf(!(keyList?.contains("space_enable") ?: false))
                taskWallet.setVisibleIf(!(keyList?.contains("wallet") ?: false))
                // hideWallet overrides the key check and hides the wallet task whatever the task
                // list holds, matching the walletRow hiding in initListener.
                if (LoginRepository.hideWallet) {
                    taskWallet.setVisibleIf(false)
                }
            }
        }
    }
}
