/*
 * Shows the spaces list for one peer by hosting a single UniverseContentYoursFragment under a
 * subtitle picked from the launch extras. The two start functions differ only in whether they send
 * a greeting or the from-my-tab flag. onCreate reads the extras before initView, which needs them
 * for the subtitle and the fragment arguments.
 */
package com.jalberio.im.component.universe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jalberio.im.component.universe.content.UniverseContentYoursFragment
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.core.BaseActivity
import Peers.AppConstants
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class UniverseListActivity : BaseActivity() {
    lateinit var back: View
    lateinit var subTitle: TextView
    lateinit var divider: View
    private var peerId: Int = -1
    private var greeting: String = ""
    private var fromMyTab: Boolean = false

    companion object {
        /**
         * A null peerId is stored as a null extra and reads back as -1 in readIntentExtras.
         */
        fun startWithGreeting(context: Context, peerId: Int?, greeting: String?) {
            Intent(context, UniverseListActivity::class.java).let { intent ->
                intent.putExtra("intent_peer_id", peerId)
                intent.putExtra("INTENT_STRING_GREETING_BASE_64", greeting)
                context.startActivity(intent)
            }
        }

        fun startFromMyTab(context: Context, peerId: Int?, fromMyTab: Boolean) {
            Intent(context, UniverseListActivity::class.java).let { intent ->
                intent.putExtra("intent_peer_id", peerId)
                intent.putExtra("intent_from_my_tab", fromMyTab)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes2.activity_universe_list)
        readIntentExtras()
        initView()
        bindListeners()
    }

    private fun readIntentExtras() {
        peerId = intent.getIntExtra("intent_peer_id", -1)
        // This extra is absent when the screen is launched by startFromMyTab, so greeting then
        // falls back to the default.
        greeting = intent.getStringExtra("INTENT_STRING_GREETING_BASE_64") ?: ""
        fromMyTab = intent.getBooleanExtra("intent_from_my_tab", false)
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        subTitle = findViewById(ResourceIds.tv_only_creator)
        // fromMyTab is checked first, so a launch from my tab with the own peerId still shows the
        // created-by-you text, not the public-by-you one.
        subTitle.text = when {
            fromMyTab -> getString(StringResourceIds.SPACE_PAGE_YOU_CREATED)
            peerId == AppConstants.selfPeerId -> getString(StringResourceIds.PUBLIC_SPACE_BY_YOU)
            else -> getString(StringResourceIds.PUBLIC_SPACE_BY_OTHERS)
        }

        // After recreation the fragment manager restores the fragment under this tag, so returning
        // here avoids stacking a second copy.
        if (supportFragmentManager.findFragmentByTag(UniverseContentYoursFragment::class.java.simpleName) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        val cls = UniverseContentYoursFragment::class.java
        transaction.add(
            ResourceIds.view_fragment_container,
            UniverseContentYoursFragment.newInstance(peerId, greeting, fromMyTab),
            cls.simpleName
        )
        // Commits even if state was already saved, accepting that the add may be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun bindListeners() {
        back.setOnSingleClickListener(onClick = ::onBackClick)
    }

    private fun onBackClick() {
        onBackPressed()
    }
}
