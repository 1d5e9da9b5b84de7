/*
 * Shows a QR code for linking a new device and reacts to the migration state. When the view is
 * created it fetches a migration link from LoginRepository on the IO dispatcher, draws it with
 * QrCodeGenerator using rounded shapes in the theme's text color, and swaps the spinner for the
 * image. It observes the activity-scoped CodeViewModel: PAIRING starts a single 60-second
 * countdown that reveals the mnemonic-login link when it ends. MIGRATING cancels that countdown
 * and replaces this fragment with QrScanMigrateFragment once. A theme-switch event, or a dark-mode
 * change noticed in onStart, redraws the QR so its color follows the theme.
 */
package com.jalberio.im.component.qr.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.binding.FragmentQrLoginScanBinding

import com.jalberio.im.component.login.mnemonic.MnemonicLoginActivity
import com.jalberio.im.component.qr.model.CodeViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.replaceSpacesWithNbsp
import com.jalberio.im.component.utils.extension.runIfDebug
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.component.utils.extension.setRightOutlineRound
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import Peers.MigrateState

import qroptions.QrOptions
import qrcode.QrCodeGenerator
import qroptions.createQrOptions

import qrcontent.LinkSupplier

import qroptions.QrColorsBuilder
import qroptions.QrOptionsBuilder
import qroptions.QrShapesBuilder

import qrshapes.BallShape
import qrshapes.FrameShape
import qrshapes.PixelShape
import qrshapes.QrColor

import app.res2.AnimRes
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds

import unnamed.LoginRepository

/**
 * Silences deprecation warnings, such as the one for the Activity onBackPressed call in
 * onBackClicked.
 */
@Suppress("DEPRECATION")
class QrScanLoginFragment : Fragment() {

    /**
     * binding is assigned in onCreateView before initView reads binding.bgTop. The view fields
     * below are assigned only when initView gets a non-null view, and later methods use them
     * without checks.
     */
    lateinit var binding: FragmentQrLoginScanBinding
    lateinit var qrImage: ImageView
    lateinit var debugContainer: View
    lateinit var debugText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var mne: TextView
    lateinit var title: TextView
    lateinit var backButton: View
    /**
     * Non-null once a pairing countdown has started. It is never cleared, even after onFinish, so
     * a later PAIRING does not start a second countdown.
     */
    private var countDownTimer: CountDownTimer? = null
    private var timerExpired = false
    /**
     * Keeps the replace transaction to one run even if MIGRATING is delivered more than once, for
     * example on re-observation.
     */
    private var migrateFragmentShown = false
    private lateinit var codeViewModel: CodeViewModel

    /**
     * Captured when the fragment is constructed. onStart compares against it to detect a theme
     * change that happened while the fragment was stopped.
     */
    private var lastDarkMode = ThemeUtils.isDarkMode()

    /**
     * The ViewModel is scoped to the activity, so its state outlives this fragment. The observer
     * is tied to viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    private fun observeMigrateState() {
        codeViewModel = ViewModelProvider(requireActivity())[CodeViewModel::class.java]

        codeViewModel.migrateState.observe(viewLifecycleOwner) {
            onMigrateStateChanged(it)
        }
    }

    /**
     * Flips the debug panel between shown and hidden on each call.
     */
    private fun toggleDebugVisibility(title: View) {
        debugContainer.setVisibleIf(!debugContainer.isVisible())
    }

    /**
     * The color is resolved when this is called, so a rebuilt QR picks up the current theme's
     * color.
     */
    private fun applyPrimaryTextColor(colors: QrColorsBuilder) {
        colors.dark = QrColor.Solid(
                ThemeUtils.getColor(ColorIds.primary_text_color_2)
        )
    }

    private fun configureShapes(shapes: QrShapesBuilder) {
        shapes.darkPixel = PixelShape.Rounded(0.45f)
        shapes.ball = BallShape.Rounded(0.25f)
        shapes.frame = FrameShape.Rounded(0.25f)
    }

    /**
     * The payload's value is ignored. Any non-null Boolean triggers a full QR rebuild in
     * onThemeSwitched.
     */
    private fun initEvent() {
        observeEvent("event_theme_switched", Boolean::class.java, Observer { onThemeSwitched(it) })
    }

    /**
     * The title toggles the debug panel only in debug builds. In other builds the title has no
     * click listener.
     */
    private fun initListener() {
        mne.setOnSingleClickListener {
            openMnemonicLogin()
        }
        backButton.setOnClickListener {
            onBackClicked(it)
        }
        runIfDebug {
            bindTitleClick()
        }
    }

    /**
     * Does nothing when view is null.
     */
    private fun initView(view: View?) {
        if (view != null) {
            qrImage = view.findViewById(ResourceIds.iv_code_login_activity_qr_code)
            debugContainer = view.findViewById(ResourceIds.debug_container)
            debugText = view.findViewById(ResourceIds.debug_text)
            progressBar = view.findViewById(ResourceIds.pb_code_login_activity_qr_code)
            mne = view.findViewById(ResourceIds.tv_fragment_qr_login_mne)
            title = view.findViewById(ResourceIds.tv_qr_login_scan_head)
            // Replacing spaces with non-breaking spaces keeps the title from wrapping between
            // words.
            title.text = getString(StringResourceIds.LINK_A_DEVICE).replaceSpacesWithNbsp()

            backButton = view.findViewById(ResourceIds.view_activity_title_back)

            // 创建SpannableString并设置下划线
            val spannableString =
                SpannableString(getString(StringResourceIds.LOGIN_WITH_MNEMONIC_BACKUP))
            // The underline covers the whole string, from 0 to its length.
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)

            mne.setText(spannableString)
            // The mnemonic link starts hidden. It is revealed later by the pairing timeout or by a
            // failed link fetch.
            mne.setVisibleIf(false)
            binding.bgTop.setRightOutlineRound(dpToPx(50))
        }
    }

    private fun openMnemonicLogin() {
        MnemonicLoginActivity.start(requireActivity())
    }

    private fun bindTitleClick() {
        title.setOnClickListener {
            toggleDebugVisibility(it)
        }
    }


    /**
     * Zero padding lets the code fill the ImageView. Medium error correction is set explicitly.
     */
    private fun configureQrCode(options: QrOptionsBuilder) {
        options.padding = 0f
        options.errorCorrectionLevel = com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel.Medium
        options.colors {
            applyPrimaryTextColor(this)
        }
        options.shapes {
            configureShapes(this)
        }
    }

    private fun onThemeSwitched(isDark: Boolean?) {
        if (isDark != null) {
            initNewDeviceQr()
        }
    }

    private fun onBackClicked(view: View) {
        // require activity and call onBackPressed
        requireActivity().onBackPressed()
    }

    private fun onMigrateStateChanged(state: Int) {
        handleMigrateState(state)
    }

    fun showMnemonicLink() {
        mne.setVisibleIf(true)
    }

    private fun showQrCode() {
        qrImage.setVisibleIf(true)
        progressBar.setVisibleIf(false)
    }

    private fun postDebugText(link: String) {
        debugContainer.post {
            debugText.text = link
        }
    }

    /**
     * Example: the first PAIRING starts a 60000 ms timer that ticks every 1000 ms, logging about
     * 60 times, then shows the mnemonic link. A second PAIRING returns at the guard. MIGRATING
     * cancels the timer and swaps fragments. Any other state is ignored.
     */
    fun handleMigrateState(state: Int) {
        if (state == MigrateState.PAIRING) {
            if (countDownTimer != null || timerExpired) return
            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.d("migrate handleNewDeviceMigrateState:osne_migrate_pairing : countdown:$millisUntilFinished")
                }

                override fun onFinish() {
                    showMnemonicLink()
                }
            }
            countDownTimer?.start()
        } else if (state == MigrateState.MIGRATING) {
            // Cancelling stops onFinish from revealing the mnemonic link after migration has
            // begun. The call is a no-op when no timer was started.
            countDownTimer?.cancel()

            if (!migrateFragmentShown) {
                // Uses the activity's fragment manager to replace the shared container, which
                // removes this fragment. The transaction is not added to the back stack.
                requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        AnimRes.anim_enter_from_right,
                        AnimRes.anim_exit_to_left,  // 退出当前 Fragment 的动画
                        AnimRes.anim_enter_from_left,  // 进入前一个 Fragment 的动画
                        AnimRes.anim_exit_to_right  // 退出当前 Fragment 的动画
                    )
                    .replace(
                        ResourceIds.view_fragment_container,
                        QrScanMigrateFragment.factory.createFragment(0)
                    )
                    .commit()

                migrateFragmentShown = true
            }
        }
    }

    fun initNewDeviceQr() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch

            try {
                // Shows the spinner while the link is fetched. This also covers redraws triggered
                // by theme changes.
                qrImage.setVisibleIf(false)
                progressBar.setVisibleIf(true)
                // The link stays at its initial value if the process is killed. If
                // startMigrationOnNewDevice throws, no drawable is built.
                var link = ""
                var failed = false
                // link and failed are written on the IO thread and read on Main only after
                // withContext returns, so the reads see the final values.
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext

                    try {
                        link = LoginRepository.startMigrationOnNewDevice()
                        Logger.d("migrate link: $link")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                        failed = true
                    }
                }
                // On failure the QR stays hidden, the spinner goes away, and the mnemonic link is
                // offered as the fallback.
                if (failed) {
                    progressBar.setVisibleIf(false)
                    showMnemonicLink()
                    return@launch
                }
                qrImage.setVisibleIf(true)
                // The content is read when the drawable encodes it
                qrImage.setImageDrawable(
                    QrCodeGenerator.generate(
                        object : LinkSupplier {
                            // Returns the link captured above, which is already set by the time
                            // the drawable is built.
                            override fun getLink(): String = link
                        },
                        buildQrModel()
                    ).also {
                        // also runs before setImageDrawable receives the drawable, so the spinner
                        // is hidden just as the image is set.
                        showQrCode()
                    }
                )

                // Debug builds echo the raw link into the debug panel. post defers the update
                // until the view is ready.
                runIfDebug {
                    postDebugText(link)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    /**
     * Builds fresh options on every call, so each redraw reads the current theme color.
     */
    fun buildQrModel(): QrOptions {
        return createQrOptions {
            configureQrCode(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order matters. Views must exist before listeners are bound and before
        // initNewDeviceQr touches them. The migrate-state observer is attached last, after the
        // first QR load has been launched.
        binding = FragmentQrLoginScanBinding.inflate(inflater)
        initView(binding.root)
        initEvent()
        initListener()
        initNewDeviceQr()
        observeMigrateState()
        return binding.root
    }


    /**
     * Cancelling here stops a pending onFinish from touching views after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Check if dark mode has changed
        if (lastDarkMode != ThemeUtils.isDarkMode()) {
            // Re-render the QR code
            initNewDeviceQr()
        }
        // Update the last known dark mode state
        lastDarkMode = ThemeUtils.isDarkMode()
    }
}
