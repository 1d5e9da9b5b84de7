/*
 * Binds a settings screen's toggles to extension flags (isMediaAvailableEnhancementEnabled,
 * isSuperNodeEnabled, isLimitDataUsageEnabled, isMobileEnabled and the cloud-dev flags) and
 * reports the network state to SettingRepository after the ae, ldu, lfs and mobile toggles change.
 * The lfs toggle depends on ae: ae off forces lfs off and disabled, ae on re-enables and checks
 * it. Switching ae or lfs off from the checked state is blocked by an interceptor and routed
 * through a MediaSettingPromptDialog whose confirm button flips the toggle. Tapping the title
 * flips LoginRepository.netDebug, which chooses between the release and debug containers, and back
 * closes the help panel before leaving.
 */
package com.jalberio.im.component.setting

import logging.Logger
import android.os.Bundle
import app.binding.MediaDataBinding
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.isCloudDevAllEnabled
import com.jalberio.im.component.utils.extension.isCloudDevCloudEnabled
import com.jalberio.im.component.utils.extension.isCloudDevLeechEnabled
import com.jalberio.im.component.utils.extension.isCloudDevNoneEnabled
import com.jalberio.im.component.utils.extension.isCloudDevP2pEnabled
import com.jalberio.im.component.utils.extension.isLimitDataUsageEnabled
import com.jalberio.im.component.utils.extension.isMediaAvailableEnhancementEnabled
import com.jalberio.im.component.utils.extension.isMobileEnabled
import com.jalberio.im.component.utils.extension.isSuperNodeEnabled
import com.jalberio.im.component.utils.extension.isVisible
import androidx.core.text.HtmlCompat
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.BaseActivity
import unnamed.LoginRepository

class MediaDataSettingActivity : BaseActivity() {


    val binding: MediaDataBinding by lazy { MediaDataBinding.inflate(layoutInflater) }
    /**
     * Set by BaseActivity's wifiConnected/cellularConnected callbacks and passed to
     * SettingRepository.setNetworkState; it starts false, so calls before any callback report a
     * non-cellular state.
     */
    private var isCellular = false

    /**
     * Held so each new prompt can dismiss the previous one for the same toggle before showing.
     */
    private var aePromptDialog: MediaSettingPromptDialog? = null
    private var lfsPromptDialog: MediaSettingPromptDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        bindListeners()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the release/debug containers always follow the current netDebug
        // value when the screen is shown again.
        refreshLoginState()

        val isAppEnable = isMediaAvailableEnhancementEnabled
        val isLduEnable = isLimitDataUsageEnabled
        val isSuperNodeEnable = isSuperNodeEnabled
        Logger.d("network debug: isCell[${isMobileEnabled}], " +
                "aeEnable[${isAppEnable}], lduEnable[${isLduEnable}], super node[${isSuperNodeEnable}]"
        )
    }

    override fun wifiConnected() {
        super.wifiConnected()
        isCellular = false
    }

    override fun cellularConnected() {
        super.cellularConnected()
        isCellular = true
    }

    private fun initView() {
        binding.scrollBounce2.setVisibleIf(false)
        WindowInsetsUtils.setupWindowInsets(binding.statusHolder, true, false)
        // The detail string is rendered as HTML in legacy mode, so its markup becomes styled text
        // in the answer view.
        binding.answer.text = HtmlCompat.fromHtml(getString(StringResourceIds.MEDIA_AND_DATA_USAGE_DETAIL), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // initView runs before bindListeners in onCreate, so no change listener is attached yet
        // when these stored values are applied.
        binding.aeToggle.setChecked(isMediaAvailableEnhancementEnabled)
        binding.lfsToggle.setChecked(isSuperNodeEnabled)
        binding.lduToggle.setChecked(isLimitDataUsageEnabled)

        // If ae is off at open, lfs is shown unchecked and disabled to match the listener's rule;
        // only the view changes here, isSuperNodeEnabled keeps its stored value.
        if (!binding.aeToggle.isChecked()) {
            binding.lfsToggle.setChecked(false)
            binding.lfsToggle.isEnabled = false
            SettingRepository.setNetworkState(isCellular)
        }

        ExtensionRunner.postOnUi {
            hideMobileContainer()
        }

        ExtensionRunner.runOnUi {
            syncToggleStates()
        }
    }

    private fun bindListeners() {
        binding.question.setOnClickListener {
            // Toggles the help panel and hides the question view while the panel is shown, so
            // closing the panel is normally done through onBackPressed.
            if (binding.scrollBounce2.isVisible()) {
                binding.scrollBounce2.setVisibleIf(false)
                binding.question.setVisibleIf(!binding.scrollBounce2.isVisible())
            } else {
                binding.scrollBounce2.setVisibleIf(true)
                binding.question.setVisibleIf(!binding.scrollBounce2.isVisible())
            }
        }

        // Tapping the title switches between the release and debug views
        ExtensionRunner.runOnUi {
            binding.title.setOnClickListener {
                // Flips the debug flag and re-runs refreshLoginState, which swaps which container
                // is visible.
                LoginRepository.netDebug = !LoginRepository.netDebug
                refreshLoginState()
            }
        }

        // Returning true blocks the change: if ae is checked, a tap would turn it off, so the
        // confirm dialog is shown instead; turning it on is never blocked.
        binding.aeToggle.setOnInterception {
            val needIntercept = binding.aeToggle.isChecked()
            if (needIntercept) {
                showAeConfirmDialog()
            }
            needIntercept
        }
        // Example: ae switched off sets lfs unchecked without animation, disables it and sets
        // isSuperNodeEnabled false; switched back on, lfs is enabled and checked, so lfs comes
        // back on even if it was off before.
        binding.aeToggle.setOnCheckedChangeListener { button: ToggleButton, isChecked: Boolean ->
            isMediaAvailableEnhancementEnabled = isChecked
            val isAppEnable = binding.aeToggle.isChecked()
            if (!isAppEnable) {
                binding.lfsToggle.setCheckedWithoutAnim(false)
                binding.lfsToggle.isEnabled = false
                isSuperNodeEnabled = false
            } else {
                binding.lfsToggle.isEnabled = true
                binding.lfsToggle.setCheckedWithoutAnim(true)
                isSuperNodeEnabled = true
            }
            // Reported once, after both the ae and lfs flags are updated.
            SettingRepository.setNetworkState(isCellular)
        }

        binding.lduToggle.setOnCheckedChangeListener { btn: ToggleButton, isOn: Boolean ->
            isLimitDataUsageEnabled = isOn
            SettingRepository.setNetworkState(isCellular)
        }

        // Same pattern as aeToggle: only turning lfs off is blocked and sent through the confirm
        // dialog.
        binding.lfsToggle.setOnInterception {
            val needIntercept = binding.lfsToggle.isChecked()
            if (needIntercept) {
                showLfsConfirmDialog()
            }
            needIntercept
        }
        binding.lfsToggle.setOnCheckedChangeListener { toggleButton: ToggleButton, isOn: Boolean ->
            isSuperNodeEnabled = isOn
            SettingRepository.setNetworkState(isCellular)
        }

        // Unlike the other toggles, this reports the new toggle value instead of isCellular.
        binding.mobileToggle.setOnCheckedChangeListener { toggleButton: ToggleButton, isOn: Boolean ->
            isMobileEnabled = isOn
            SettingRepository.setNetworkState(isOn)
        }

        // The cloud-dev flags are only stored; none of these toggles reports network state.
        binding.devNoneToggle.setOnCheckedChangeListener { btn: ToggleButton, on: Boolean ->
            isCloudDevNoneEnabled = on
        }
        binding.devP2pToggle.setOnCheckedChangeListener { btn: ToggleButton, on: Boolean ->
            isCloudDevP2pEnabled = on
        }
        binding.devCloudToggle.setOnCheckedChangeListener { btn: ToggleButton, on: Boolean ->
            isCloudDevCloudEnabled = on
        }
        binding.devAllToggle.setOnCheckedChangeListener { btn: ToggleButton, on: Boolean ->
            isCloudDevAllEnabled = on
        }
        binding.devLeechToggle.setOnCheckedChangeListener { btn: ToggleButton, on: Boolean ->
            isCloudDevLeechEnabled = on
        }

        binding.backContainer.setOnClickListener {
            onBackPressed()
        }
    }

    private fun hideMobileContainer() {
        binding.mobileContainer.setVisibleIf(false)
    }

    /**
     * Applies the stored mobile and cloud-dev flags to their toggles; those toggles' listeners are
     * attached in bindListeners.
     */
    private fun syncToggleStates() {
        binding.mobileToggle.setChecked(isMobileEnabled)

        binding.devNoneToggle.setChecked(isCloudDevNoneEnabled)
        binding.devP2pToggle.setChecked(isCloudDevP2pEnabled)
        binding.devCloudToggle.setChecked(isCloudDevCloudEnabled)
        binding.devAllToggle.setChecked(isCloudDevAllEnabled)
        binding.devLeechToggle.setChecked(isCloudDevLeechEnabled)
    }

    private fun refreshLoginState() {
        ExtensionRunner.runOnUi {
            binding.releaseContainer.setVisibleIf(!LoginRepository.netDebug)
            binding.debugContainer.setVisibleIf(LoginRepository.netDebug)
        }
    }

    /**
     * Any earlier ae prompt is dismissed first, so only one is held; confirm runs turnOffAe, while
     * cancel only closes the dialog and leaves ae checked.
     */
    fun showAeConfirmDialog() {
        aePromptDialog?.dismissAllowingStateLoss()
        aePromptDialog = null

        aePromptDialog = MediaSettingPromptDialog(
            desc = getString(StringResourceIds.AE_OFF_DOUBLE_CONFIRM_CONTEXT),
            onEnable = {
                turnOffAe()
            })
        aePromptDialog?.showDialogIfNotShown(
            fm = fm,
            tag = "dialogAe"
        )
    }

    fun showLfsConfirmDialog() {
        lfsPromptDialog?.dismissAllowingStateLoss()
        lfsPromptDialog = null

        lfsPromptDialog = MediaSettingPromptDialog(
            desc = getString(StringResourceIds.LFS_OFF_DOUBLE_CONFIRM_CONTEXT),
            onEnable = {
                turnOffLfs()
            })
        lfsPromptDialog?.showDialogIfNotShown(
            fm = fm,
            tag = "dialogLfs"
        )
    }

    private fun turnOffAe() {
        // Reached only from the ae prompt's confirm callback.
        binding.aeToggle.toggle(false)
    }

    private fun turnOffLfs() {
        binding.lfsToggle.toggle(false)
    }

    /**
     * An open help panel is closed first; only when it is hidden does back leave the screen.
     */
    override fun onBackPressed() {
        if (binding.scrollBounce2.isVisible()) {
            binding.scrollBounce2.setVisibleIf(false)
            binding.question.setVisibleIf(!binding.scrollBounce2.isVisible())
        } else {
            super.onBackPressed()
        }
    }
}
