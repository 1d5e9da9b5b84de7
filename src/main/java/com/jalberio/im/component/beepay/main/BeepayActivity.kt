package com.jalberio.im.component.beepay.main

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalberio.im.component.beepay.detail.BpDepositActivity
import com.jalberio.im.component.beepay.detail.BpTaskDetail
import com.jalberio.im.component.beepay.dialog.BpChainOptionsDialog
import com.jalberio.im.component.beepay.pin.BpSettingActivity
import com.jalberio.im.component.beepay.view.CusBpCopyAddress
import com.jalberio.im.component.beepay.withdraw.BpWithdrawActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatBeeId
import com.jalberio.im.component.utils.extension.ThemeUtils.isDarkTheme
import com.jalberio.im.component.utils.extension.isAtLeastP
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.resolveColor
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showDialog
import com.jalberio.im.component.utils.extension.throttleClick
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.R
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import app.binding.ActivityBeepayNewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import qroptions.QrOptions
import qrcode.QrCodeGenerator
import qroptions.createQrOptions
import qrshapes.BallShape
import qrshapes.FrameShape
import qrshapes.LogoPadding
import qrshapes.LogoShape
import qrshapes.QrColor
import qrshapes.PixelShape
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import unnamed.LoginRepository
import app.wallet.api.WalletManager
import java.lang.ref.WeakReference

/**
 * Main screen of the Beepay wallet.
 *
 * Key Features:
 * - Tabbed interface for balance and activity
 * - Deposit/withdrawal operations with chain selection
 * - Bee ID prompt with address and QR code
 * - Entry points to settings and task detail
 */
class BeepayActivity : BaseActivity() {

    companion object {
        /**
         * Launch the Beepay wallet activity and show the withdrawal chain options
         * 
         * @param activity The base activity to launch from
         * @param beeId The BeeID passed on to the withdrawal screen
         */
        fun start(activity: BaseActivity, beeId: String) {
            // These extra keys must match the ones read in readIntentExtras.
            val intent = Intent(activity, BeepayActivity::class.java)
                .apply {
                    putExtra("intent_wallet_show_options_dialog", true)
                    putExtra("intent_wallet_show_options_dialog_bee_id", beeId)
                }
            activity.startActivity(intent)
        }
    }

    // ==================== View Binding ====================
    
    /**
     * View binding for the main Beepay wallet UI
     */
    val binding by lazy {
        // Lazy, so the binding is inflated on first use in onCreate, once layoutInflater is
        // available.
        ActivityBeepayNewBinding.inflate(layoutInflater)
    }

    // ==================== State Variables ====================
    
    /**
     * Flag indicating whether to show the wallet options dialog on activity load
     * Used when navigating to this activity with specific intentions
     */
    private var showOptionsDialog = false
    
    /**
     * BeeID passed in with the intent
     * Used for the pending withdrawal operation
     */
    private var beeId = ""
    
    /**
     * Currently selected tab position (0 = Balance, 1 = Activity)
     */
    private var tabPosition = 0

    // ==================== Lifecycle Methods ====================
    
    /**
     * Initialize the activity and set up the Beepay wallet interface
     * @param savedInstanceState Saved state from previous session
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView comes first so the views are attached before setup. readIntentExtras sets
        // the flags that the posted pending-dialog check reads. initView installs the pager
        // adapter that every chain-options handler casts with !!.
        binding.run {
            setContentView(root)
            readIntentExtras()
            initView()
            bindClickListeners()
            loadInitialData()
            initEvent()
        }
    }

    /**
     * Handle activity start - update UI styling
     * This is called when the activity becomes visible to the user
     */
    override fun onStart() {
        super.onStart()
        // Refreshed on every start so the title and tab colors follow the current theme and
        // resources.
        updateTitle()
        scheduleTabColorUpdate()
    }

    // ==================== Initialization Methods ====================

    /**
     * Read intent extras for dialog options
     *
     * Updates [showOptionsDialog] and [beeId] from the incoming intent.
     */
    private fun readIntentExtras() {
        // Without extras the flag defaults to false and beeId to "", so no pending dialog is
        // shown.
        showOptionsDialog = intent.getBooleanExtra("intent_wallet_show_options_dialog", false)
        beeId = intent.getStringExtra("intent_wallet_show_options_dialog_bee_id") ?: ""
    }

    /**
     * Log the user's deposit address in the background
     * unless the app process is being restored after it was killed.
     */
    private fun loadInitialData() {
        // Runs on the IO dispatcher inside lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // The address lookup is skipped while the process is being restored after it was
            // killed. It only feeds a debug log line.
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    // runCatching absorbs any exception from the uid lookup or the address fetch,
                    // and its result is discarded. A failure leaves the screen untouched.
                    runCatching {
                        val uid = LoginRepository.uid
                        val address = WalletManager.UserService.fetchDepositAddress(uid)
                        Logger.d("beepay activity address:[$address]")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }
        }
    }

    /**
     * Bind click listeners to UI elements
     * 
     * Set up all click handlers for:
     * - Navigation buttons
     * - Action buttons (deposit, transfer, withdraw)
     * - Settings button
     * - Transaction task detail
     */
    private fun bindClickListeners() {
        binding.run {
            // Navigation buttons
            back.throttleClick(action = ::handleBackClick)
            beeIdContainer.throttleClick(action = ::showBeeIdPrompt)

            // Primary action buttons
            depositIcon.throttleClick(action = ::showDepositOptions)
            transferIcon.throttleClick(action = ::showWithdrawOptions)
            // Show the options requested by the launching intent once laid out
            transferIcon.post { showPendingWithdrawOptions() }
            withdrawIcon.throttleClick(action = ::showAltWithdrawOptions)

            // Secondary action buttons
            setting.throttleClick(action = ::openSettings)
            ivTaskDetail.throttleClick(action = ::openTaskDetail)
        }
    }

    /**
     * Set up UI components and initial appearance
     * 
     * Configures:
     * - Bee ID display
     * - ViewPager2 for balance/activity tabs
     * - TabLayout with custom tab views
     * - Tab styling and selection behavior
     */
    private fun initView() = binding.run {
        statsToggle.setToggled(false)

        // Display the BeeID label and value
        val beeIdFormat = getString(StringResourceIds.MY_BEEID) + ": "
        beeIdPrefix.text = beeIdFormat
        beeId.text = LoginRepository.uid.formatBeeId()

        // Configure ViewPager2 with fragment adapter
        viewPager.adapter = BpPagerAdapter(this@BeepayActivity)
        
        // Set up page change callback to update the icon visibility
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Shown only while idle on a tab other than the activity tab (position 1)
                    ivBalanceIcon.setVisible(state == ViewPager2.SCROLL_STATE_IDLE && tabPosition != 1)
                }
            }
        )

        // Configure TabLayout
        tabs.tabRippleColor = null
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Read by the page scroll callback to decide whether the balance icon is
                    // shown.
                    tabPosition = tab.position
                    tab.customView?.findViewById<TextView>(ResourceIds.tv_beepay_main_tab_text)
                        ?.setTextColor(resolveColor(ColorIds.bp_tab_text_selected_color))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // No action needed for reselection
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    tab.customView?.findViewById<TextView>(ResourceIds.tv_beepay_main_tab_text)
                        ?.setTextColor(resolveColor(ColorIds.bp_tab_text_color))
                }
            }
        })
        
        // The mediator creates one custom tab view per page on attach. The view is inflated
        // without a parent and keyed by the same text id the selection listeners look up.
        TabLayoutMediator(tabs, viewPager) { tab, position ->
            val tabView = layoutInflater.inflate(LayoutRes2.item_beepay_main_tab, null)
            tab.customView = tabView
            // The !! throws if the tab layout lacks the text view.
            val textView = tabView.findViewById<TextView>(ResourceIds.tv_beepay_main_tab_text)!!
            // Set again for each tab with the same value. With two pages, a limit of 1 keeps both
            // fragments created, so the balance fragment at index 0 can be reached from the action
            // handlers.
            viewPager.offscreenPageLimit = 1

            // Position 0 is the balance tab; any other position gets the activity label.
            val textResId = when (position) {
                0 -> StringResourceIds.BALANCE
                else -> StringResourceIds.ACTIVITY
            }
            textView.text = getString(textResId)
        }.attach()
    }

    /**
     * Initialize event listeners and theme changes
     * 
     * Sets up listeners for:
     * - Theme switched events to update UI colors
     */
    private fun initEvent() {
        // Any non-null payload, including false, triggers a refresh. A null payload is ignored.
        observeEvent("event_theme_switched", Boolean::class.java) { isThemeSwitched ->
            if (isThemeSwitched != null) {
                updateTitle()
                scheduleTabColorUpdate()
                populateBeeIdPrompt()
            }
        }
    }

    // ==================== UI Update Methods ====================

    /**
     * Update the activity title with styled text
     * 
     * Applies color and typeface styling to the app name inside the title.
     */
    fun updateTitle() = binding.run {
        val title = getString(StringResourceIds.WALLET_TASK_TITLE)
        val color = ForegroundColorSpan(resolveColor(ColorIds.primary_text_color))
        val typeface: MetricAffectingSpan

        if (isAtLeastP()) {
            val font = ResourcesCompat.getFont(
                this@BeepayActivity,
                R.font.manrope_extrabold
            )
            // The !! throws if the font resource cannot be loaded.
            typeface = TypefaceSpan(font!!)
        } else {
            typeface = StyleSpan(Typeface.BOLD)
        }

        // Find the app name in the title and apply styling
        val startIndex = title.indexOf(getString(StringResourceIds.APP_NAME))
        val endIndex = startIndex + getString(StringResourceIds.APP_NAME).length

        val str = SpannableStringBuilder(title).apply {
            if (startIndex >= 0) {
                setSpan(color, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(typeface, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        tvTitle.text = str
    }

    /**
     * Schedule tab color update after UI layout
     * 
     * Updates tab colors to match current theme after view layout
     * is complete to ensure proper color application.
     * 
     * @return true if update was scheduled successfully
     */
    fun scheduleTabColorUpdate() = binding.run {
        // Posted so the colors are applied after the TabLayout has handled its pending layout and
        // selection.
        tabs.post { updateTabColors(this) }
    }

    // ==================== Click Handlers ====================

    /**
     * Handle back button click
     */
    private fun handleBackClick() {
        onBackPressed()
    }

    /**
     * Show the Bee ID prompt with QR code and address sharing option
     * 
     * Displays a dialog with the user's BeeID and QR code for easy sharing.
     */
    private fun showBeeIdPrompt() {
        // The dialog is shown before its content is set. The window is sized after show, giving a
        // 320dp width and a height that wraps the content.
        AlertDialog.Builder(this@BeepayActivity)
            .setCancelable(true)
            .create()
            .apply { show() }
            .apply {
                // Inflate beeId prompt layout
                val views = LayoutInflater.from(this@BeepayActivity).inflate(LayoutRes2.dialog_bp_beeid_prompt, null)
                // Held weakly so populateBeeIdPrompt can refill this view on a theme switch
                // without keeping a dismissed dialog's views alive.
                topAlertView = WeakReference(views)

                // Populate beeId prompt data
                populateBeeIdPrompt()

                // Set content view and size the window
                setContentView(views)
                window?.run {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setLayout(320.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
    }

    /**
     * Show deposit chain selection options dialog
     * 
     * Lists available blockchain networks for deposit operations
     * and navigates to the deposit screen when a chain is selected.
     */
    private fun showDepositOptions() = binding.run {
        // This is null when the first page is not yet a created BpBalanceFragment. The dialog then
        // receives a null list.
        val balanceData = ((viewPager.adapter!! as BpPagerAdapter)
            .fragments
            .getOrNull(0) as? BpBalanceFragment)
            ?.balanceData

        // Dismissal clears the pending flags, so a later pending check cannot reopen the dialog
        // with a stale beeId.
        BpChainOptionsDialog(
            cacheData = balanceData,
            dismissBlock = {
                showOptionsDialog = false
                this@BeepayActivity.beeId = ""
            }
        ) { onCategorySelect ->
            // Handle network selection for deposit operations
            BpDepositActivity.start(this@BeepayActivity, onCategorySelect)
        }.showDialog(supportFragmentManager)
    }

    /**
     * Show transfer chain selection options dialog
     * 
     * Lists available blockchain networks and navigates to the
     * transfer screen when a chain is selected.
     */
    private fun showWithdrawOptions() = binding.run {
        val balanceData = ((viewPager.adapter!! as BpPagerAdapter)
            .fragments
            .getOrNull(0) as? BpBalanceFragment)
            ?.balanceData

        // This dialog has no dismiss callback, so the pending flags are left as they are.
        BpChainOptionsDialog(cacheData = balanceData) { onCategorySelect ->
            // Handle network selection for transfer operations
            BpWithdrawActivity.startTransfer(this@BeepayActivity, onCategorySelect)
        }.showDialog(supportFragmentManager)
    }

    /**
     * Show pending transfer options if needed
     * 
     * Checks if the dialog should be shown based on activity intent data
     * and displays the chain selection for the given beeId.
     */
    private fun showPendingWithdrawOptions() = binding.run {
        // This is true only when the activity was launched through start(). Dismissing any dialog
        // that resets the flags stops it from showing again.
        if (showOptionsDialog) {
            val balanceData = ((viewPager.adapter!! as BpPagerAdapter)
                .fragments
                .getOrNull(0) as? BpBalanceFragment)
                ?.balanceData

            BpChainOptionsDialog(
                cacheData = balanceData,
                dismissBlock = {
                    showOptionsDialog = false
                    this@BeepayActivity.beeId = ""
                }
            ) { onCategorySelect ->
                // Handle network selection for specific beeId operations
                BpWithdrawActivity.startTransfer(this@BeepayActivity, onCategorySelect, this@BeepayActivity.beeId)
            }.showDialog(supportFragmentManager)
        }
    }

    /**
     * Show withdrawal options dialog
     * 
     * Lists available blockchain networks and navigates to the
     * withdrawal screen when a chain is selected.
     */
    private fun showAltWithdrawOptions() = binding.run {
        ((viewPager.adapter!! as BpPagerAdapter)
            .fragments
            .getOrNull(0) as? BpBalanceFragment)
            ?.balanceData.let { balanceList ->
                BpChainOptionsDialog(
                    cacheData = balanceList,
                    dismissBlock = {
                        showOptionsDialog = false
                        this@BeepayActivity.beeId = ""
                    }
                ) { onCategorySelect ->
                    // Handle withdrawal operations
                    BpWithdrawActivity.startWithdraw(this@BeepayActivity, onCategorySelect)
                }.showDialog(supportFragmentManager)
            }
    }

    /**
     * Navigate to Beepay settings screen
     */
    private fun openSettings() {
        startActivity(Intent(this@BeepayActivity, BpSettingActivity::class.java))
    }

    /**
     * Navigate to the task detail screen
     */
    private fun openTaskDetail() {
        startActivity(
            Intent(this@BeepayActivity, BpTaskDetail::class.java)
                .apply { putExtra("intent_from_beepay", true) }
        )
    }

    // ==================== Data Population Methods ====================

    /**
     * Populate the Bee ID prompt dialog, if it is showing, with:
     * - The notice text with its highlighted part
     * - User's BeeID and address copying
     * - QR code generated for the BeeID
     */
    fun populateBeeIdPrompt() {
        // This is a no-op when no prompt has been opened or its view has been collected, as in a
        // theme switch with no prompt showing.
        val views = topAlertView?.get() ?: return

        // Configure notice text
        val color = ForegroundColorSpan(resolveColor(ColorIds.primary_text_color))
        val typeface: MetricAffectingSpan

        if (isAtLeastP()) {
            val font = ResourcesCompat.getFont(
                this@BeepayActivity,
                R.font.manrope_medium
            )
            typeface = TypefaceSpan(font!!)
        } else {
            typeface = StyleSpan(Typeface.BOLD)
        }

        views.findViewById<TextView>(ResourceIds.warning_desc_2).run {
            val notice = getString(StringResourceIds.MY_BEEID_NOTICE)
            val anchor = getString(StringResourceIds.FREE_AND_INSTANT)
            // The highlight applies only when the translated notice contains the anchor text;
            // otherwise the plain notice is shown. For example, an anchor of length 16 at index 10
            // styles the range 10 to 26.
            if (notice.contains(anchor)) {
                val index = notice.indexOf(anchor)
                val length = anchor.length
                val str = SpannableStringBuilder(notice).apply {
                    setSpan(color, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(typeface, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                text = str
            } else {
                text = notice
            }
        }

        // Set up address container with copy functionality
        views.findViewById<CusBpCopyAddress>(ResourceIds.address_container).run {
            setAddressDirectly(LoginRepository.uid)
            binding.addressTitle.text = getString(StringResourceIds.MY_BEEID)
        }

        val boneLayout = views.findViewById<View>(ResourceIds.bone_bode)
        val codeView = views.findViewById<ImageView>(ResourceIds.code)
        boneLayout.setVisible(true)
        // The skeleton stays visible until the posted block sets the QR drawable.
        BreatheAnimationUtils.startBreatheAnimation(boneLayout)

        // Generate the QR code and show it once the view is laid out
        val qrCodeGenerator = QrCodeGenerator.generate(
            { buildQrContent() },
            buildQrCode()
        )

        // Deferred until codeView has been laid out. The code then replaces the skeleton.
        codeView.post {
            codeView.setImageDrawable(qrCodeGenerator)
            BreatheAnimationUtils.stopBreatheAnimation(boneLayout)
            codeView.setVisible(true)
        }
    }

    /**
     * Build the QR code options; the module color follows the current theme.
     */
    private fun buildQrCode(): QrOptions {
        val logoDrawable = getDrawable(DrawableIds.ic_beepay_logo_circle)
        // The two branches differ only in module color: white on the dark theme, black on the
        // light one.
        if (isDarkTheme()) {
            return createQrOptions {
                padding = 0f
                // A logo a quarter of the code wide covers more codewords than Medium (about 15%)
                // recovers in some codes; MediumHigh (about 25%) lets each code scan under it.
                errorCorrectionLevel = QrErrorCorrectionLevel.MediumHigh
                logo {
                    this.drawable = logoDrawable
                    size = 0.25f
                    shape = LogoShape.Default
                    padding = LogoPadding.Fixed(0f)
                }
                colors {
                    dark = QrColor.Solid(Color.WHITE)
                }
                shapes {
                    darkPixel = PixelShape.Rounded(0.45f)
                    frame = FrameShape.Rounded(0.25f)
                    ball = BallShape.Rounded(0.25f)
                }
            }
        }
        return createQrOptions {
            padding = 0f
            errorCorrectionLevel = QrErrorCorrectionLevel.MediumHigh
            logo {
                this.drawable = logoDrawable
                size = 0.25f
                shape = LogoShape.Default
                padding = LogoPadding.Fixed(0f)
            }
            colors {
                dark = QrColor.Solid(Color.BLACK)
            }
            shapes {
                darkPixel = PixelShape.Rounded(0.45f)
                frame = FrameShape.Rounded(0.25f)
                ball = BallShape.Rounded(0.25f)
            }
        }
    }

    /**
     * Content encoded into the Bee ID QR code.
     */
    private fun buildQrContent(): String {
        // Encodes the raw uid behind a fixed prefix, not the formatBeeId form shown on screen.
        return "0xbee:" + LoginRepository.uid
    }

    /**
     * Update tab colors based on selection state
     * 
     * Applies appropriate colors to tab text based on whether
     * each tab is currently selected or unselected.
     * 
     * @param binding View binding containing the tab layout
     */
    private fun updateTabColors(binding: ActivityBeepayNewBinding) {
        // Covers exactly the two tabs the mediator creates. getTabAt yields null for a missing
        // index, and that index is skipped.
        for (i in 0 until 2) {
            val tab = binding.tabs.getTabAt(i)
            if (tab != null) {
                val textColor = if (tab.isSelected) {
                    ColorIds.bp_tab_text_selected_color
                } else {
                    ColorIds.bp_tab_text_color
                }
                tab.customView?.findViewById<TextView>(ResourceIds.tv_beepay_main_tab_text)
                    ?.setTextColor(resolveColor(textColor))
            }
        }
    }
}
