/*
 * Runs account creation as a chain of step fragments in one container, which ends on the welcome
 * screen. startCreating works on a background thread: it ends any current login, clears leftover
 * boarding users, creates a new one and reads its uid, then opens this activity with that uid and
 * the switch-account flag. Inside the activity, each showXStep call moves one step along: id,
 * passcode, name, mne, then push mode, which is used only if it has not been presented before.
 * Pressing back at the first step, or sending the app to the background before the mne step is
 * ready, logs out and removes the boarding user.
 */
package com.jalberio.im.component.login.web3

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.binding.BoardingAccountBinding
import app.res2.ResourceIds
import com.jalberio.im.component.chat.model.ChatViewModel
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.login.web3.fragment.BoardingIdFragment
import com.jalberio.im.component.login.web3.fragment.BoardingMneFragment
import com.jalberio.im.component.login.web3.fragment.BoardingNameFragment
import com.jalberio.im.component.login.web3.fragment.BoardingPasscodeFragment
import com.jalberio.im.component.login.web3.fragment.BoardingPushModeFragment
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.setupWindowInsets
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showEmptyUidError
import com.jalberio.im.component.web.WebViewActivity
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import pub.devrel.easypermissions.EasyPermissions
import Peers.AppConstants
import unnamed.LoginRepository

class BoardingAccountActivity : BaseActivity() {

    companion object {
        /**
         * An empty uid is the single failure value. A killed process, a failed createBoardingUser,
         * a missing contact or an exception inside the IO block all produce it, and each ends in
         * showEmptyUidError instead of opening the activity.
         */
        fun startCreating(from: BaseActivity, isSwitchAccount: Boolean = false) {

            // A visible loading dialog is treated as a creation already in progress, so repeated
            // taps are dropped rather than starting a second boarding user.
            if (from.loadingDialog?.isShowing == true) {
                return
            }

            from.lifecycleScope.launch(Dispatchers.Main) {
                // Check app status - donot create account if app is killed
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                try {
                    from.showLoading(45000L)

                    val uid = withContext(Dispatchers.IO) {
                        // check again if app is killed - donot create account if app is killed
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext ""
                        }

                        try {
                            val repo = LoginRepository
                            // The old session must end and earlier boarding users must be cleared
                            // before a new boarding user is created.
                            if (repo.isLogin) {
                                repo.logout()
                            }
                            repo.cleanupBoardingUsers()
                            // A null contact and a false result from createBoardingUser both
                            // collapse to "", the same as the failure branches.
                            if (repo.createBoardingUser()) ConnectionRepository.fetchContactInfo(AppConstants.contactId)?.uid
                                ?: "" else ""
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.logError(e.message ?: "")
                            ""
                        }
                    }

                    // Runs after the IO block whether or not a uid came back, because failures
                    // inside that block return "" instead of throwing.
                    from.hideLoading()

                    if (uid.isNotEmpty()) {
                        // open boarding activity
                        val intent = Intent(from, BoardingAccountActivity::class.java).apply {
                            // These extras are read back in onCreate, so the keys here and there
                            // must stay identical.
                            putExtra(Intent.EXTRA_UID, uid)
                            putExtra("intent_from_switch_account", isSwitchAccount)
                        }

                        from.startActivity(intent)

                    } else {
                        showEmptyUidError()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.logError(e.message ?: "")
                }
            }
        }
    }

    // null when the push mode step has already been presented
    var pushModeFragment: BoardingPushModeFragment? = null

    val binding: BoardingAccountBinding by lazy { BoardingAccountBinding.inflate(layoutInflater) }
    val chatViewModel: ChatViewModel by viewModels()

    var loading = false
    /**
     * Chooses what happens when back is pressed at the first step: false simply closes, true
     * reopens LoginNewActivity.
     */
    var fromSwitchAccount = false

    /**
     * setContentView must have run first, because this uses binding views and the fragment
     * container.
     */
    private fun initView() {
        // apply window insets to the root view
        setupWindowInsets(binding.rootView2)

        // hide the help icon until the push mode step is attached
        setPushModeVisible()

        // Only the first step is added here, and it goes on the back stack. The stack therefore
        // starts at 1, which is why both back handlers pop only when the count is above 1.
        supportFragmentManager.beginTransaction()
            .add(
                ResourceIds.view_fragment_container,
                idFragment,
                BoardingIdFragment::class.java.simpleName
            ).addToBackStack(null).commitAllowingStateLoss()
    }

    private fun setupListeners() {
        // global back icon action
        binding.back.setOnThrottledClick { onBackPressed() }
        // Opens one of two help pages. It uses the push mode page only while that fragment is
        // attached and not hidden.
        binding.question.setOnThrottledClick {
            val pushModeFragment = fm.fragments.find {
                it.javaClass.simpleName == BoardingPushModeFragment::class.java.simpleName
            }

            val url =
                if (pushModeFragment != null && pushModeFragment.isHidden.not()) "https://messenger.example/main#/faq/User%20Guides/Notifications/unarchive.all" else "https://messenger.example/main/#/faq"

            WebViewActivity.start(this, url)
        }

        // Keeps the help icon in step with the push mode fragment: it is shown on attach and
        // hidden on detach. Passing true also covers child fragments.
        val handler = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(
                fm: FragmentManager,
                f: Fragment,
                context: Context
            ) {
                super.onFragmentAttached(fm, f, context)
                if (f is BoardingPushModeFragment) {
                    binding.question.setVisibleIf(true)
                }
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                if (f is BoardingPushModeFragment) {
                    binding.question.setVisibleIf(false)
                }
            }
        }
        fm.registerFragmentLifecycleCallbacks(
            handler,
            true
        )
    }

    /**
     * Each step fragment is created once per activity instance and reused across showXStep calls.
     */
    var idFragment = BoardingIdFragment()
    var passcodeFragment = BoardingPasscodeFragment()
    var nameFragment = BoardingNameFragment()
    var mneFragment = BoardingMneFragment()

    fun openWelcomeScreen() {
        finishAfterTransition()
        val intent = Intent(this, BoardingWelcomeActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each showXStep passes the step being left and the step being entered. This one goes from
     * name to mne.
     */
    fun showMneStep() {
        showFragment(ResourceIds.view_fragment_container, nameFragment, mneFragment)
    }

    /**
     * Goes from passcode to name.
     */
    fun showNameStep() {
        showFragment(ResourceIds.view_fragment_container, passcodeFragment, nameFragment)
    }

    /**
     * Goes from id to passcode.
     */
    fun showIdStep() {
        showFragment(ResourceIds.view_fragment_container, idFragment, passcodeFragment)
    }

    fun showPushModeStep() {
        // A null pushModeFragment means the push mode step was already presented, so the flow ends
        // at the welcome screen instead.
        val target = pushModeFragment ?: run {
            openWelcomeScreen()
            return
        }

        showFragment(ResourceIds.view_fragment_container, mneFragment, target)
    }

    var uid: String = ""
    var passcode: String = "lCF58qRUM9EKMdV6"
    var accountName: String = ""
    var accountAddress: String = ""

    /**
     * The parameter hides by default. For example, setPushModeVisible() hides the icon, and
     * setPushModeVisible(false) shows it.
     */
    fun setPushModeVisible(hide: Boolean = true) {
        binding.question.setVisibleIf(hide.not())
    }

    /**
     * Going to the background before the mne step reports ready discards the half-made boarding
     * user and closes the flow.
     */
    override fun onActivityBackground() {
        if (!mneFragment.isReady) {
            LoginRepository.logout()
            LoginRepository.cleanupBoardingUsers()
            finish()
        }
        super.onActivityBackground()
    }

    /**
     * The back icon calls this directly, while system back goes through backPressedCallback. The
     * two bodies match and must be changed together.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()
        } else {
            LoginRepository.logout()
            LoginRepository.cleanupBoardingUsers()

            finishAfterTransition()

            if(!fromSwitchAccount) {
                finishAfterTransition()
            } else {
                LoginNewActivity.start(this)
            }
        }
    }

    /**
     * Mirrors onBackPressed: it pops a step if one is left, and otherwise logs out, clears
     * boarding users and closes or returns to LoginNewActivity.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragmentManager = supportFragmentManager
                if (fragmentManager.backStackEntryCount > 1) {
                    fragmentManager.popBackStack()
                } else {
                    LoginRepository.logout()
                    LoginRepository.cleanupBoardingUsers()

                    finishAfterTransition()
                    if(!fromSwitchAccount) {
                        finishAfterTransition()
                    } else {
                        LoginNewActivity.start(this@BoardingAccountActivity)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tying the callback to this activity's lifecycle removes it automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // A missing extra leaves uid as "".
        uid = intent.getStringExtra(Intent.EXTRA_UID) ?: ""
        fromSwitchAccount = intent.getBooleanExtra("intent_from_switch_account", fromSwitchAccount)

        // The received uid is handed to the first step as its mnemonic.
        idFragment.mnemonic = uid
        // skip the push mode step when it has already been presented
        pushModeFragment = if (LoginRepository.pushModeSettingPresented) {
            null
        } else {
            BoardingPushModeFragment()
        }

        // Must come before initView and setupListeners, which use binding views and the fragment
        // container.
        setContentView(binding.rootView2)

        initView()

        setupListeners()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Denial and grant end the same way: if the push mode step is on screen, the flow moves to the
     * welcome screen. Other request codes are ignored, and so is the case where the push mode step
     * was skipped.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)

        if (requestCode == 19) {
            val target = pushModeFragment ?: return

            // only open welcome screen when push mode fragment is displayed
            if (!target.isHidden) {
                openWelcomeScreen()
            }
        }
    }

    /**
     * Same handling as onPermissionsDenied, so the flow moves on whichever choice the user makes
     * on the push mode step.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)

        if (requestCode == 19) {
            val target = pushModeFragment ?: return

            // only open welcome screen when push mode fragment is displayed
            if (!target.isHidden) {
                openWelcomeScreen()
            }
        }
    }
}
