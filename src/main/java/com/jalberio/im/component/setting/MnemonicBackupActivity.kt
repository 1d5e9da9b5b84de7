/*
 * Asks for a password, hands it to the view model to fetch the mnemonic, and shows either the
 * phrase list or a default list with an error tip, depending on what comes back. onCreate looks
 * the views up first and then attaches the observer, the listeners and the theme event, because
 * the listeners use the lateinit views. The view model's mnemonic live data drives all switching
 * between the two groups. A soft-keyboard observer scrolls the page to its end when the keyboard
 * opens and back to the top when it closes, and touching the scroll view hides the keyboard.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import app.binding.MnemonicBackupBinding
import com.jalberio.im.component.login.view.MneBackupSuggestionDialog
import com.jalberio.im.component.setting.model.MneBackupViewModel
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.underlineText
import com.jalberio.im.core.BaseActivity
import app.keyboard.SoftKeyboardObserver
import logging.Logger
import app.res2.ColorIds
import app.res2.ResourceIds
import statusbar.StatusBarUtils

class MnemonicBackupActivity : BaseActivity(), SoftKeyboardObserver.SoftKeyboardListener {
    /**
     * Inflated on first access, which is setContentView in onCreate; every later use of binding
     * gets that same instance.
     */
    private val binding by lazy { inflateBinding() }

    private lateinit var back: View
    private lateinit var reveal: View
    private lateinit var line: View
    private lateinit var enter: EditText
    private lateinit var tips: TextView
    private lateinit var scroll: ScrollView

    /**
     * viewModels() scopes the model to this activity, so a fetched mnemonic survives configuration
     * changes and is redelivered to the observer.
     */
    private val viewModel: MneBackupViewModel by viewModels()
    private lateinit var keyboardObserver: SoftKeyboardObserver

    private fun inflateBinding(): MnemonicBackupBinding =
        MnemonicBackupBinding.inflate(layoutInflater)

    private fun initEvent() {
        observeEvent(this, "event_theme_switched", Boolean::class.java) { onThemeSwitched(it) }
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        enter = findViewById(ResourceIds.et_mnemonic_password_enter)
        reveal = findViewById(ResourceIds.mne_reveal)
        line = findViewById(ResourceIds.view_login_enter_line)
        scroll = findViewById(ResourceIds.scroll_mnemonic_backup_activity)
        tips = findViewById(ResourceIds.tv_password_enter_error_tips)

        binding.backup.underlineText()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun submitPassword() {
        viewModel.fetchMnemonic(enter.text.toString())
    }

    private fun onRevealClicked(view: View) {
        // Fewer than six characters makes the click do nothing, the same threshold at which
        // onPasswordTextChanged marks the button selected.
        if (enter.text.length < 6) {
            return
        }
        submitPassword()
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Returning false leaves the action to the platform's default handling; the DONE path submits
     * without the six-character check the reveal button applies.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) { //点击了对号按钮
            submitPassword()
        }
        return false
    }

    private fun onPasswordTextChanged(st: String) {
        // For example "abc12" leaves the button unselected and "abc123" selects it; any edit also
        // hides the tip shown after an empty result.
        reveal.isSelected = st.length >= 6
        tips.setVisibleIf(false)
    }

    private fun onEnterFocusChanged(view: View, hasFocus: Boolean) {
        line.isSelected = hasFocus
    }

    private fun onThemeSwitched(isThemeSwitched: Boolean?) {
        // Only null is ignored, so both true and false redraw the two lists with the current
        // theme.
        if (isThemeSwitched != null) {
            binding.mneList.mneAdapter.notifyDataSetChanged()
            binding.mneListDefault.mneAdapter.notifyDataSetChanged()
        }
    }

    private fun onMnemonicChanged(mnemonic: String) {
        // An empty result counts as failure: the error tip and the default group are shown instead
        // of the phrase list.
        if (TextUtils.isEmpty(mnemonic)) {
            tips.setVisibleIf(true)
            binding.groupListDefault.setVisibleIf(true)
            binding.groupList.setVisibleIf(false)
        } else {
            // This value is also what showSuggestionDialog passes on, so the dialog shows the last
            // mnemonic set here.
            binding.mneList.mne = mnemonic
            binding.groupListDefault.setVisibleIf(false)
            binding.groupList.setVisibleIf(true)
        }
    }

    private fun onScrollTouched(v: View, event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this)
        // The touch is not consumed, so the scroll view still scrolls after hiding the keyboard.
        return false
    }

    private fun showSuggestionDialog() {
        MneBackupSuggestionDialog.show(supportFragmentManager, binding.mneList.mne)
    }

    private fun observeMnemonic() {
        viewModel.mnemonic.observe(this) { onMnemonicChanged(it) }
    }

    private fun setupListeners() {
        keyboardObserver = SoftKeyboardObserver(window.decorView, false)
        keyboardObserver.addListener(this)

        back.setOnClickListener { onBackClicked(it) }
        binding.backup.setThrottledClick { showSuggestionDialog() }
        reveal.setOnClickListener { onRevealClicked(it) }
        enter.setOnFocusChangeListener { view, hasFocus -> onEnterFocusChanged(view, hasFocus) }
        enter.addTextChangeListener { onPasswordTextChanged(it) }
        enter.setOnEditorActionListener { view, actionId, event ->
            onEditorAction(
                view,
                actionId,
                event
            )
        }
        scroll.setOnTouchListener { view, event -> onScrollTouched(view, event) }
    }

    /**
     * initView must run before setupListeners, which dereferences the lateinit views it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        observeMnemonic()
        setupListeners()
        initEvent()
    }

    override fun onSoftKeyboardClosed() {
        Logger.d("Keyboard Closed")
        // smoothScrollTo clamps to the content range, so the view's own bottom coordinate
        // is enough to reach the end, and zero reaches the start.
        scroll.smoothScrollTo(0, 0)
    }

    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        Logger.d("Keyboard Opened keyboardHeightInPx: $keyboardHeightInPx")
        // scroll.bottom is the view's bottom edge, used as a target past the content start so the
        // page moves to its end.
        scroll.smoothScrollTo(0, scroll.bottom)
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Colour comes from the current theme; the last argument is true only when the theme is
        // not dark.
        StatusBarUtils.setStatusBarColor(
            this,
            ThemeUtils.getThemeColor(ColorIds.primary_content_bg_color),
            !ThemeUtils.isDarkTheme()
        )
    }
}
