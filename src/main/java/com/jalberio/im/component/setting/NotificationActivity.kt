/*
 * Notification settings screen: two toggles store a push fast/slow flag and a sound/silent flag in
 * LoginRepository, and a prompt opens this app's page in the system notification settings.
 * onResume rereads the user entity, both flags and whether the system allows notifications each
 * time the screen becomes visible, so coming back from system settings refreshes the toggles.
 * While system notifications are off the prompt is shown and both toggles are disabled. A theme
 * switch recolours the prompt.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.app.NotificationManagerCompat
import app.binding.NotificationBinding
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.checkNotificationPermission
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.db.entity.UserEntity
import app.res2.ColorIds
import app.res2.StringResourceIds
import unnamed.LoginRepository

class NotificationActivity : BaseActivity() {
    private val binding by lazy { inflateBinding() }

    private var userEntity: UserEntity? = null

    private fun inflateBinding(): NotificationBinding =
        NotificationBinding.inflate(layoutInflater)

    private fun initEvent() {
        observeEvent(this, "event_theme_switched", Boolean::class.java) { onThemeSwitched(it) }
    }

    private fun initView() {
        WindowInsetsUtils.setupWindowInsets(binding.statusHolder, true, false)
        renderPromptText()
        // May be null; then a push toggle updates only the LoginRepository flag and skips the
        // database.
        userEntity = SettingRepository.currentUserEntityInDb
    }

    private fun renderPromptText() {
        val prompt = getString(StringResourceIds.TURN_ON_NOTIFICATION_IN_SETTINGS)
        // The span covers the whole string, from 0 to its length, in the theme colour resolved at
        // call time.
        val spannable = SpannableString(prompt).apply {
            setSpan(
                ForegroundColorSpan(ThemeUtils.getThemeColor(ColorIds.notification_setting_system_enable_prompt_text_color)),
                0,
                prompt.length,
                0
            )
        }
        binding.turnOn.text = spannable
    }

    private fun onThemeSwitched(isThemeSwitched: Boolean?) {
        if (isThemeSwitched != null) {
            renderPromptText()
        }
    }

    private fun setupListeners() {
        binding.back.setThrottledClick { onBackClicked() }
        binding.fastMode.setOnCheckedChangeListener { button, isChecked -> onPushToggled(button, isChecked) }
        binding.sounds.setOnCheckedChangeListener { button, isChecked -> onAlertToggled(button, isChecked) }
        binding.turnOn.setThrottledClick { openSystemNotificationSettings() }
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    private fun onPushToggled(button: ToggleButton, isChecked: Boolean) {
        // Without permission the handler returns before storing anything.
        if (!checkNotificationPermission()) return
        // Stored as the inverse: checked means fast mode, so checked true saves slow mode false.
        val isSlowMode = !isChecked
        LoginRepository.pushModeSettingSlowMode = isSlowMode
        // The push config and database update run only when a user entity was loaded.
        userEntity?.let {
            SettingRepository.setPushConfig(isChecked)
            SettingRepository.updateUserEntityToDb(it)
        }
    }

    private fun onAlertToggled(button: ToggleButton, isChecked: Boolean) {
        // Checked means sounds on, so silent is saved as its inverse.
        val isSilent = !isChecked
        LoginRepository.pushModeSettingSilent = isSilent
    }

    private fun openSystemNotificationSettings() {
        // The package name and uid extras point the settings screen at this app.
        val intent = Intent().also {
            it.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            it.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            it.putExtra("app_uid", applicationInfo.uid)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        setupListeners()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        userEntity = SettingRepository.currentUserEntityInDb
        // Undoes the inversion from onPushToggled: slow mode false shows the push toggle checked.
        val isOpenNotification = LoginRepository.pushModeSettingSlowMode.not()
        val isEnableNotify =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        binding.turnOnContainer.setVisibleIf(isEnableNotify.not())
        //是否开启通知
        binding.fastMode.isChecked = isOpenNotification
        // Disabled toggles still show the stored values, but cannot be changed until the system
        // allows notifications.
        binding.fastMode.isEnabled = isEnableNotify
        //是否开启声音
        binding.sounds.isChecked = LoginRepository.pushModeSettingSilent.not()
        binding.sounds.isEnabled = isEnableNotify
    }
}
