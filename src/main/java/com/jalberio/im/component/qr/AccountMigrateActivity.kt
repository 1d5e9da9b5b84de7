/*
 * Hosts the account migration flow in a single fragment container and picks the first screen from
 * the "intent_from" extra that the companion launchers set. A value of 0 shows the QR scan login
 * screen, and 1 shows the migrate screen with the passed link. onCreate reads the extras before
 * showStartFragment uses them. Back presses either pop the fragment stack or leave the first
 * screen. onDestroy stops the migration in the activity-scoped CodeViewModel unless the activity
 * is only being recreated.
 */
package com.jalberio.im.component.qr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.qr.fragment.QrScanLoginFragment
import com.jalberio.im.component.qr.fragment.QrScanMigrateFragment
import com.jalberio.im.component.qr.model.CodeViewModel
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.core.BaseActivity
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

/**
 * 账号迁移的容器Activity，承载账号迁移流程
 */
class AccountMigrateActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var root: View
    /**
     * Screen selector read in onCreate, where only 0 and 1 show a fragment and any other value
     * leaves the container empty.
     */
    private var from: Int = 0
    /**
     * Empty when the link extra is absent, so the migrate screen receives "" rather than null.
     */
    private var link: String = ""
    /**
     * When true, backing out of the first screen opens LoginNewActivity instead of finishing this
     * activity.
     */
    private var fromSwitchAccount: Boolean = false

    val codeViewModel: CodeViewModel by viewModels()

    /**
     * 打开界面
     */
    fun showStartFragment() {
        if (from == 0) {
            // The login scan screen is not added to the back stack, so the count stays 0 and the
            // first back press takes the <= 1 branch of onBackPressed.
            supportFragmentManager.beginTransaction()
                .replace(ResourceIds.view_fragment_container, QrScanLoginFragment())
                .commitAllowingStateLoss()
        } else if (from == 1) {
            // This screen is on the back stack, which makes the count 1, and onBackPressed treats
            // 1 as the first screen, so back never pops it and leaves an empty container.
            supportFragmentManager.beginTransaction()
                .replace(
                    ResourceIds.view_fragment_container,
                    QrScanMigrateFragment.factory.newInstance(1, link)
                )
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount <= 1) {
            if (fromSwitchAccount) {
                LoginNewActivity.start(this)
            } else {
                finishAfterTransition()
            }
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Extras are read before showStartFragment, because it depends on from and link.
        from = intent.getIntExtra("intent_from", 0)
        link = intent.getStringExtra("intent_string_link") ?: ""
        fromSwitchAccount = intent.getBooleanExtra("intent_from_switch_account", false)

        setContentView(LayoutRes2.activity_account_migrate)
        root = findViewById(ResourceIds.root)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            showStartFragment()
        }
    }

    override fun onDestroy() {
        // The view model survives configuration changes, so the migration stops on a real exit
        // such as a back press but not on rotation.
        if (!isChangingConfigurations) {
            codeViewModel.stopMigrate()
        }
        super.onDestroy()
    }

    override fun setStatusBar() {
        val posBarUtil = ImmersionBar.with(this, false)
        posBarUtil.statusBarDarkFont(!ThemeUtils.isDarkTheme())
        // Dark theme gets a transparent bar with light icons, and light theme gets the
        // white_fafafa bar with dark icons.
        if (ThemeUtils.isDarkTheme()) {
            posBarUtil.transparentStatusBar()
        } else {
            posBarUtil.statusBarColor(ColorIds.white_fafafa)
        }
        posBarUtil.navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
        posBarUtil.init()
    }


    companion object {
        fun start(context: Context, fromSwitchAccount: Boolean = false) {
            val intent = Intent(context, AccountMigrateActivity::class.java)
            intent.putExtra("intent_from", 0)
            intent.putExtra("intent_from_switch_account", fromSwitchAccount)
            context.startActivity(intent)
        }

        /**
         * Sets from to 1 and leaves the switch-account extra unset, so onCreate reads it as false.
         */
        fun startWithLink(context: Context, link: String) {
            val intent = Intent(context, AccountMigrateActivity::class.java)
            intent.putExtra("intent_string_link", link)
            intent.putExtra("intent_from", 1)
            context.startActivity(intent)
        }

        // scanned or pasted migration links reach the old-device half under these names too
        fun start(context: Context, link: String) = startWithLink(context, link)

        fun startOldDeviceMigrate(context: Context, link: String) = startWithLink(context, link)
    }
}
