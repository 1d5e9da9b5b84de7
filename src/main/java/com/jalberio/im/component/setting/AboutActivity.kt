/*
 * Builds the About screen: rows for version, about us, terms, FAQ and credits, a back button and a
 * red-dot badge on the version row. Each row either opens another activity or opens an in-app web
 * page. onCreate finds the views, builds the badge on the version bar and wires the clicks. It
 * then subscribes to major and minor update events that toggle that badge. The companion functions
 * take the activity as an argument and use only its public fields.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.badge.Badge
import com.jalberio.im.component.commonui.badge.WmBadgeView
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.web.WebViewActivity
import com.jalberio.im.core.BaseActivity
import wm.widget.ScrollViewIntercepted

class AboutActivity : BaseActivity() {
    companion object {
        fun openVersion(aboutActivity: AboutActivity) {
            aboutActivity.startActivity(Intent(aboutActivity, VersionActivity::class.java))
        }

        fun openAboutUs(activity : AboutActivity) {
            activity.startActivity(Intent(activity, AboutUsActivity::class.java))
        }

        fun openTerms(activity : AboutActivity) {
            WebViewActivity.start(activity, "https://app.example/main/#/terms")
        }

        fun openFaq(activity : AboutActivity) {
            WebViewActivity.start(activity, "https://app.example/main/#/faq")
        }

        fun openCredits(activity : AboutActivity) {
            WebViewActivity.start(activity, "https://app.example/main/#/credits")
        }


        /**
         * Any non-null version shows the badge and a null version changes nothing; this path never
         * hides it, only the minor-update path can.
         */
        fun showMajorUpdateBadge(activity: AboutActivity, version: RemoteAppVersion?) {
            version?.let {
                (activity.versionBadge as WmBadgeView).setVisibleIf(true)
            }
        }

        // The badge stays visible until the red-dot flag for this version has been stored.
        fun refreshMinorUpdateBadge(activity: AboutActivity, version: RemoteAppVersion?) {
            // A null version is ignored. The key joins the prefix with the latest version string,
            // e.g. "version_red_dot" and "2.1" give "version_red_dot2.1", so each new version
            // starts unclicked and shows the dot again.
            version?.let {
                val key = "version_red_dot" + it.lastestVersion
                val type = KvType.DEFAULT
                // type is fixed to DEFAULT, so this always reads from defaultKv; the when covers
                // both enum values and needs no else.
                val kv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                // A missing key reads as false, so the badge shows until true is written under
                // this exact key.
                val isClicked = kv.getBoolean(key, false)
                Logger.log("kv cache getKV[$key, $isClicked] type[$type]")
                (activity.versionBadge as WmBadgeView).setVisibleIf(!isClicked)
            }
        }

        /**
         * The clicked view is not used; the call goes straight to the activity's back handling.
         */
        fun handleBackClick(activity : AboutActivity, v : View?) {
            activity.onBackPressed()
        }
    }

    /**
     * Both observers cast versionBadge, so this must run after initBadge, which onCreate ensures.
     */
    private fun initEvent() {
        observeEvent("event_major_update", RemoteAppVersion::class.java, Observer { showMajorUpdateBadge(this, it) })
        observeEvent("event_minor_update", RemoteAppVersion::class.java, Observer { refreshMinorUpdateBadge(this, it) })
    }

    private fun initView() {
        // These ids must exist in activity_about, which setContentView loads before this runs.
        version = findViewById(ResourceIds.view_activity_about_version_bar)
        aboutUs = findViewById(ResourceIds.view_activity_about_about_us_bar)
        privacy = findViewById(ResourceIds.view_activity_about_privacy_bar)
        freqQues = findViewById(ResourceIds.view_activity_about_freq_questions)
        credits = findViewById(ResourceIds.view_activity_about_credits_tks)
        back = findViewById(ResourceIds.view_activity_title_back)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        statusHolder = findViewById(ResourceIds.status_holder)
        WindowInsetsUtils.setupWindowInsets(statusHolder, true, false)
    }

    /**
     * The badge binds to the version bar, so initView must already have set version. It starts
     * GONE, and only the update events make it visible.
     */
    fun initBadge() {
        versionBadge = WmBadgeView(this).setBadgeNumber(-1).setBadgeBackgroundColor(
            getColor(ColorIds.red_dot_color)
        ).setExactMode(false).setBadgeTextColor(getColor(ColorIds.white)).setTextBold(true).setShowShadow(false)
            .setBadgeGravity(Gravity.END or Gravity.CENTER).setBadgePadding(5f, true).setGravityOffset(45f, 0f, true).bindTarget(version)
        (versionBadge as WmBadgeView).visibility = View.GONE
    }

    /**
     * Each row gets its label, icon and click action; the lambdas pass this activity to the
     * companion functions.
     */
    private fun bindBars() {
        val versionText = getString(StringResourceIds.VERSION_ENTRY)
        version.text = versionText
        version.iconRes = DrawableIds.ic_about_version
        version.setOnBarClickListener {
            openVersion(this)
        }

        val aboutUsText = getString(StringResourceIds.ABOUT_US_ENTRY)
        aboutUs.text = aboutUsText
        aboutUs.iconRes = DrawableIds.ic_about_us
        aboutUs.setOnBarClickListener {
            openAboutUs(this)
        }


        val termsPrivacy = getString(StringResourceIds.TERMS_PRIVACY_POLICY)
        privacy.text = termsPrivacy
        privacy.iconRes = DrawableIds.ic_about_terms
        privacy.setOnBarClickListener {
            openTerms(this)
        }

        val faqs = getString(StringResourceIds.FREQUENT_ASKED_QUESTIONS)
        freqQues.text = faqs
        freqQues.iconRes = DrawableIds.ic_about_frequent
        freqQues.setOnBarClickListener {
            openFaq(this)
        }

        val creditsText = getString(StringResourceIds.CREDITS_THANKS)
        credits.text = creditsText
        credits.iconRes = DrawableIds.ic_about_credits
        credits.setOnBarClickListener {
            openCredits(this)
        }

        back.setOnClickListener {
            handleBackClick(this, it)
        }
    }

    /**
     * Assigned in initView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var version: CommonBarView
    lateinit var aboutUs: CommonBarView
    lateinit var privacy: CommonBarView
    lateinit var freqQues: CommonBarView
    lateinit var credits: CommonBarView

    lateinit var back: View
    /**
     * Declared as Badge, but initBadge assigns a WmBadgeView, which is why the companion functions
     * can cast it.
     */
    lateinit var versionBadge: Badge
    lateinit var scrollBounce: ScrollViewIntercepted
    lateinit var statusHolder: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: views come before the badge, which binds to version, and the badge
        // comes before the events, whose observers use it.
        setContentView(LayoutRes2.activity_about)
        initView()
        initBadge()
        bindBars()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, not only after creation.
        VersionHelper.checkVersion()
    }
}
