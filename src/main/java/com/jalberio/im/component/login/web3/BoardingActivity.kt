/*
 * Runs the boarding screen. It shows an auto-playing banner of four pages with a themed slide
 * indicator, and two buttons that lead either to account creation or to the login options. The
 * companion's start and restartTask are the entry points. start tags the launch with boot and
 * login-with-users flags and carries routing data, while restartTask rebuilds the task with this
 * screen alone. onCreate inflates the lazy binding, builds the banner, subscribes to theme
 * switches so indicator colours are resolved again, wires the buttons and finally calls the
 * repository cleanup.
 */
package com.jalberio.im.component.login.web3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.resolveColor
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import com.jalberio.im.core.BaseActivity
import pager.PageTransformer
import app.res2.ColorIds
import unnamed.LoginRepository
import app.binding.BoardingBinding

class BoardingActivity : BaseActivity() {

    /**
     * Inflated on first access, which is setContentView in onCreate, so every later use sees the
     * same view tree.
     */
    val binding: BoardingBinding by lazy {
        BoardingBinding.inflate(layoutInflater)
    }

    companion object launcher {
        fun start(
            activity: BaseActivity,
            originIntent: Intent?,
            fromBoot: Boolean = false,
            fromLoginWithUsers: Boolean = false
        ) {
            val intent = Intent(activity, BoardingActivity::class.java).apply {
                putExtra("intent_from_boot", fromBoot)
                putExtra("intent_from_login_with_users", fromLoginWithUsers)
                // Routing extras are forwarded only when the origin intent itself was flagged as a
                // route launch; a null origin or a missing flag skips data and clipData entirely.
                if (originIntent?.getBooleanExtra("intent_from_route", false) == true) {
                    putExtra("intent_from_route", true)
                    data = originIntent.data
                    clipData = originIntent.clipData
                }
            }
            activity.startActivity(intent)
        }

        fun restartTask(activity: Activity) {
            val intent = Intent(activity, BoardingActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK empties the current task, so this screen becomes its
                // only activity; the calling activity is then finished as well.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            activity.finish()
        }
    }

    private fun initEvent() {
        // Any non-null theme event recolours the indicator; the boolean's value itself is not
        // read.
        observeLiveEvent("event_theme_switched", Boolean::class.java) {
            if (it != null) {
                refreshIndicatorColors()
            }
        }
    }

    private fun initView() {
        binding.apply {
            setupBanner()
        }
    }

    fun setupBanner() {
        binding.banner.apply {
            setAdapter(PageTransformer())
            registerLifecycleObserver(this@BoardingActivity.lifecycle)
            setAutoPlay(true)
            setInterval(3000)
            setIndicatorMargin(0, 0, 0, 50.dpToPx())
            setIndicatorStyle(4)
            setIndicatorHeight(6.dpToPx())
            setIndicatorSliderGap(4.dpToPx())
            setIndicatorSlideMode(4)
            setIndicatorSliderRadius(6.dpToPx())
            setIndicatorSliderWidth(6.dpToPx(), 32.dpToPx())
            // Colours are applied before create(...) is called, so the first drawn items already use
            // them.
            refreshIndicatorColors()
            // The list 1 to 4 gives the banner four pages; the values are handed to the adapter as
            // they are.
            create(arrayListOf(1, 2, 3, 4))
        }
    }

    private fun setupButtons() {
        binding.create.setOnThrottledClick {
            BoardingAccountActivity.startCreating(this@BoardingActivity)
        }

        binding.addExisting.setOnThrottledClick {
            LoginRepository.showLoginOptions(this@BoardingActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        initEvent()
        setupButtons()
        initLoginRepository()
    }

    fun initLoginRepository() {
        LoginRepository.cleanupBoardingUsers()
    }

    /**
     * Resolves both colours from the current theme at call time, which is why the theme-switch
     * observer calls this again instead of keeping earlier values.
     */
    fun refreshIndicatorColors() {
        binding.banner.apply {
            setIndicatorSliderColor(
                resolveColor(ColorIds.boarding_indicator_normal_color),
                resolveColor(ColorIds.boarding_indicator_checked_color)
            )
            // Forces bound items to rebind so they pick up the colours just passed to setIndicatorSliderColor.
            adapter.notifyDataSetChanged()
        }
    }

}
