/*
 * Runs a privacy settings screen with a main switch and three visibility switches for ID, group
 * and space. Each time the screen resumes, the main switch is set from WmApp.isFirstRun and the
 * other three are filled from a profile fetched on the IO dispatcher. Any switch change reapplies
 * the visibility rules and uploads all four states through ProfileRepository. A theme-switched bus
 * event also reapplies visibility. The space section is shown only while the main switch is on,
 * and the divider follows the section.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.binding.SocialPreferenceBinding
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.isVisible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SocialPreferenceActivity : BaseActivity() {

    /**
     * Inflated on first access, which is setContentView in onCreate, so the views exist before
     * initView and setupListeners use them.
     */
    private val binding by lazy { inflateBinding(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        setupListeners()
        initEvent()
    }

    private fun initEvent() {
        // The observer is bound to this activity's lifecycle; a null payload is dropped in
        // onThemeSwitched, while true or false both just rerun applyToggleState.
        LiveEventBus.get("event_theme_switched", Boolean::class.java).observe(this, Observer<Boolean> { isDarkMode ->
            onThemeSwitched(this, isDarkMode)
        })
    }

    private fun onThemeSwitched(activity: SocialPreferenceActivity, boolean: Boolean?) {
        boolean?.let {
            activity.applyToggleState()
        }
    }

    private fun inflateBinding(activity: SocialPreferenceActivity): SocialPreferenceBinding {
        return SocialPreferenceBinding.inflate(activity.layoutInflater)
    }

    private fun initView() {
        WindowInsetsUtils.setupWindowInsets(binding.statusHolder, true, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the switches are reloaded from the server
        // each time, not only on first creation.
        updateToggles()
    }

    @Suppress("RemoveRedundantQualifierName")
    private fun updateToggles() {
        // The main switch is never read from the profile; it is set at once from WmApp.isFirstRun,
        // before the fetch below completes.
        binding.enable.setChecked(WmApp.isFirstRun)

        // 从服务端拉取资料，同步各权限开关状态
        lifecycleScope.launch {
            // The fetch runs on IO and the result is handled back on the main thread inside
            // lifecycleScope. A null profile leaves the three switches unchanged and skips
            // applyToggleState. A null v is treated as 0 in all three checks.
            withContext(Dispatchers.IO) { ProfileRepository.fetchProfile() }?.let { data ->
                binding.idPublic.setChecked(RelationUtils.isFlagEMatch(data.flag, data.v ?: 0))
                binding.groupPublic.setChecked(RelationUtils.isMaskSet(data.flag, data.v ?: 0))
                binding.spacePublic.setChecked(RelationUtils.isAllowedByMask(data.flag, data.v ?: 0))

                // Visibility is recomputed only after all three switch values have been set from
                // the profile.
                applyToggleState()
            }
        }
    }

    private fun setupListeners() {
        binding.back.setOnThrottledClickListener { handleBack(this) }
        binding.enable.setOnCheckedChangeListener { button, isChecked ->
            onMainToggleChanged(binding, this, button, isChecked)
        }
        binding.idPublic.setOnCheckedChangeListener { button, isChecked ->
            onIdPublicToggleChanged(this, button, isChecked)
        }
        binding.groupPublic.setOnCheckedChangeListener { button, isChecked ->
            onGroupPublicToggleChanged(this, button, isChecked)
        }
        binding.spacePublic.setOnCheckedChangeListener { button, isChecked ->
            onSpacePublicToggleChanged(this, button, isChecked)
        }
    }

    private fun applyToggleState() {
        // For example, main off hides the space container and therefore the divider; main on shows
        // both.
        val isEnabled = binding.enable.isChecked
        // 当总开关关闭时，隐藏空间相关选项
        binding.spaceToggleContainer.setVisibleIf(isEnabled)
        // Reads the container's resulting visibility instead of isEnabled, so the divider can't
        // get out of step with the section.
        binding.groupDivider.setVisibleIf(binding.spaceToggleContainer.isVisible)
    }

    private fun handleBack(activity: SocialPreferenceActivity) {
        activity.onBackPressed()
    }

    private fun onMainToggleChanged(
        binding: SocialPreferenceBinding,
        activity: SocialPreferenceActivity,
        button: ToggleButton,
        checked: Boolean
    ) {
        // 总开关变化时，让空间开关跟随同步
        if (binding.spacePublic.isChecked != checked) binding.spacePublic.toggle(false, false)
        // By now spacePublic matches the new main value, because it is flipped only when the two
        // differ, so the upload below sends both in agreement.
        activity.applyToggleState()
        activity.uploadSettings()
    }

    private fun onIdPublicToggleChanged(
        activity: SocialPreferenceActivity,
        button: ToggleButton,
        checked: Boolean
    ) {
        activity.applyToggleState()
        activity.uploadSettings()
    }

    private fun onGroupPublicToggleChanged(
        activity: SocialPreferenceActivity,
        button: ToggleButton,
        checked: Boolean
    ) {
        activity.applyToggleState()
        activity.uploadSettings()
    }

    private fun onSpacePublicToggleChanged(
        activity: SocialPreferenceActivity,
        button: ToggleButton,
        checked: Boolean
    ) {
        activity.applyToggleState()
        activity.uploadSettings()
    }

    /**
     * Blocks the calling thread until the update returns. The result is true only when the
     * repository returns exactly true; false or null give false.
     */
    private fun uploadSettings(): Boolean = runBlocking {
        binding.run {
            // All four states are read together, so every upload sends the full configuration, not
            // just the switch that changed.
            val isEnabled = enable.isChecked
            val isIdPublic = idPublic.isChecked
            val isGroupPublic = groupPublic.isChecked
            val isSpacePublic = spacePublic.isChecked

            ProfileRepository.updatePrivacyConfig(
                isEnabled,
                isIdPublic,
                isGroupPublic,
                isSpacePublic
            ) == true
        }
    }
}
