/*
 * Builds the main settings menu from a view-binding layout. Four rows open the theme,
 * notification, social preference and media/data screens, and a back control leaves the screen.
 * setupMenu gives each row its text, icon and bar-click handler, which starts the target activity.
 * Debug-only wiring is handed to setupDebugBar through runIfDebug.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import app.binding.SettingBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds

import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.runIfDebug
import com.jalberio.im.core.BaseActivity

@StabilityInferred(parameters = 0)
class SettingActivity : BaseActivity() {

    /**
     * The binding is inflated on first access, which is the setContentView call in onCreate.
     * initView and setupMenu then reuse that same instance, so they work on the views that are on
     * screen.
     */
    val binding: SettingBinding by lazy {
        SettingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        setupMenu()
    }

    private fun initView() {
        WindowInsetsUtils.setupWindowInsets(binding.statusHolder, true, false)
    }

    /**
     * Inside with(binding), names such as back and theme resolve to the binding's views. Inside
     * each apply, setText and setIconRes act on that row, while getString still resolves to the
     * activity.
     */
    private fun setupMenu() = with(binding) {
        // The back control uses a plain click listener, while the menu rows use
        // setOnBarClickListener with handlers that take only the activity.
        back.setOnClickListener { navigateBack(this@SettingActivity, it) }
        theme.apply {
            setText(getString(StringResourceIds.THEME))
            setIconRes(DrawableIds.ic_theme_entrance)
            setOnBarClickListener { openThemeSettings(this@SettingActivity) }
        }
        notifications.apply {
            setText(getString(StringResourceIds.OPTIONS_BUTTON))
            setIconRes(DrawableIds.ic_notification)
            setOnBarClickListener { openNotifications(this@SettingActivity) }
        }
        socialPref.apply {
            setText(getString(StringResourceIds.SOCIAL_PREFERENCE))
            setIconRes(DrawableIds.ic_social_pref)
            setOnBarClickListener { openSocialPreferences(this@SettingActivity) }
        }
        mediaData.apply {
            setText(getString(StringResourceIds.MEDIA_AND_DATA))
            setIconRes(DrawableIds.ic_media_data_setting)
            setOnBarClickListener { openMediaDataSettings(this@SettingActivity) }
        }
        // The Alritix entry points are wired only when runIfDebug runs this block. Otherwise
        // debugAlritix gets no text or listener and the title has no click handler.
        runIfDebug { setupDebugBar(binding, this@SettingActivity) }
    }
}

private fun navigateBack(activity: SettingActivity, view: View) {
    activity.onBackPressed()
}

private fun openThemeSettings(activity: SettingActivity) {
    activity.startActivity(Intent(activity, ThemeSettingActivity::class.java))
}

private fun openNotifications(activity: SettingActivity) {
    activity.startActivity(Intent(activity, NotificationActivity::class.java))
}

private fun openSocialPreferences(activity: SettingActivity) {
    activity.startActivity(Intent(activity, SocialPreferenceActivity::class.java))
}

private fun openMediaDataSettings(activity: SettingActivity) {
    activity.startActivity(Intent(activity, MediaDataSettingActivity::class.java))
}

private fun openAlritix(activity: SettingActivity, view: View) {
    val intent = Intent(activity, com.alritix.android.AlritixActivity::class.java)
    activity.startActivity(intent)
}

/**
 * Runs only when runIfDebug runs its block. It wires two separate entry points, the title and the
 * debugAlritix row, to AlritixActivity.
 */
private fun setupDebugBar(
    binding: SettingBinding,
    activity: SettingActivity
) = with(binding) {
    // Tapping the title opens the same AlritixActivity as the debug bar.
    title.setOnClickListener { openAlritix(activity, it) }
    debugAlritix.apply {
        activity.setVisible(true)
        setText("Alritix Debug")
        setIconRes(DrawableIds.ic_media_data_setting)
        setOnBarClickListener { openAlritixFromBar(activity) }
    }
}

/**
 * Starts the same AlritixActivity as openAlritix. This one is the handler for the debug row, while
 * openAlritix serves the title.
 */
private fun openAlritixFromBar(activity: SettingActivity) {
    val intent = Intent(activity, com.alritix.android.AlritixActivity::class.java)
    activity.startActivity(intent)
}
