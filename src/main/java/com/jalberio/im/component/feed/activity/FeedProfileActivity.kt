/*
 * Hosts a community profile feed screen that draws edge to edge, keeping a bottom placeholder
 * sized to the navigation bar. The activity owns the view models, the view references and the
 * shared paging and refresh state. Each helper receives the activity itself and works through
 * these public fields. onCreate inflates the layout and then hands setup to the helper in
 * bottomHelper. Callers open the screen through start or startAndFinish.
 */
package com.jalberio.im.component.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

import imageviewer.ViewerViewModel
import com.jalberio.im.component.message.data.Message

import logging.Logger

import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.CommonSettingView
import app.res2.LayoutRes2
import com.jalberio.im.component.feed.helper.FeedProfileAudioHelper
import com.jalberio.im.component.feed.helper.FeedProfileBottomScrollHelper
import com.jalberio.im.component.feed.helper.FeedProfileFlowHelper
import com.jalberio.im.component.feed.helper.FeedProfileInitHelper
import com.jalberio.im.component.feed.helper.FeedProfileListHelper
import com.jalberio.im.component.feed.helper.FeedProfilePopHelper
import com.jalberio.im.component.feed.helper.FeedProfileStateHelper
import com.jalberio.im.component.feed.helper.FeedProfileTitleHelper
import com.jalberio.im.component.feed.helper.FeedProfileUniverseHelper
import com.jalberio.im.component.feed.view.FeedFollowButton
import com.jalberio.im.component.personal.model.PersonalViewModel
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.core.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

class FeedProfileActivity: BaseActivity() {

    /**
     * Each view model is created lazily on first access and scoped to this activity, so the
     * helpers reading it through the activity share one instance.
     */
    val universeViewModel by viewModels<UniverseViewModel>()
    val personalViewModel by viewModels<PersonalViewModel>()
    val imageViewerModel by viewModels<ViewerViewModel>()

    /**
     * These helpers are built during field initialization, before onCreate, so their constructors
     * run before any layout exists.
     */
    val bottomHelper = FeedProfileInitHelper(this)
    val stateHelper = FeedProfileStateHelper(this)
    val titleHelper = FeedProfileTitleHelper(this)
    val listHelper = FeedProfileListHelper(this)
    val bottomHelperScroll = FeedProfileBottomScrollHelper(this)
    val popHelper = FeedProfilePopHelper(this)
    val universeHelper = FeedProfileUniverseHelper(this)
    val flowHelper = FeedProfileFlowHelper(this)
    val audioHelper = FeedProfileAudioHelper(this)

    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException. For
     * example, the insets listener reads bottomNaviHolder, so it must be set before the first
     * insets dispatch.
     */
    lateinit var titleText: TextView
    lateinit var backIcon: ImageView
    lateinit var titleFollow: FeedFollowButton
    lateinit var bottomAvatar: CircleImageView
    lateinit var bottom: View
    lateinit var bottomGroup: Group
    lateinit var setting: View
    lateinit var root: View
    lateinit var default: CommonDefaultView
    lateinit var settingView: CommonSettingView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView

    lateinit var bottomNaviHolder: View
    lateinit var titleContainer: View
    lateinit var back: View

    lateinit var wallpaper: ImageView

    /**
     * Holds -1 until a real id is assigned. Both launchers pass the id under the extra key
     * intent_community_id.
     */
    var communityId = -1

    var loaded = false

    var refreshing = false
    var lastUpdateTime = 0L
    var lastRequestTime = 0L

    var universeCommunityName = ""

    val imageViewerMessages = ArrayList<Message>()

    /** Member count of the space (set in handleWmUpdate); Context.getUserId keeps its JVM name. */
    @get:JvmName("getFeedUserId") @set:JvmName("setFeedUserId")
    var userId = 0L
    var popupWindow: PopupWindow? = null
    var secondaryPopupWindow: PopupWindow? = null

    var isFirstLoad = true

    /**
     * Edge-to-edge is enabled before the content is set so the layout can draw behind the system
     * bars. initAll runs after setContentView so the inflated views exist when it starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(LayoutRes2.activity_feed_profile)
        bottomHelper.initAll()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The listener on the decor view returns the insets unconsumed, so other views can still
        // see them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            return@setOnApplyWindowInsetsListener applyNavigationInsets(this, v, insets)
        }
    }

    companion object {

        // Sizes the bottom placeholder to the navigation bar height when one is shown.
        private fun applyNavigationInsets(
            activity: FeedProfileActivity,
            view: View,
            insets: WindowInsetsCompat
        ):WindowInsetsCompat {
            // Only navigation bar insets are read. For example, a bar 126 px tall gives bottom =
            // 126 and the holder becomes 126 px high; a hidden bar gives 0.
            val inset = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            )
            val navigationBarVisible = inset.bottom > 0

            Logger.d("bottom navi height:[$inset]")
            if (navigationBarVisible) {
                // With no navigation bar the holder collapses to zero height.
                activity.bottomNaviHolder.layoutParams.height = inset.bottom
            } else {
                activity.bottomNaviHolder.layoutParams.height = 0
            }
            // Changing layoutParams.height does not relayout the view by itself, so requestLayout
            // is needed for the new height to apply.
            activity.bottomNaviHolder.requestLayout()

            return insets
        }

        /**
         * Opens the profile and then finishes the calling activity with its exit transition. No
         * community name extra is added here.
         */
        fun startAndFinish(activity: AppCompatActivity, communityId: Int){
            val intent = Intent(activity, FeedProfileActivity::class.java)
            intent.putExtra("intent_community_id", communityId)
            activity.startActivity(intent)
            activity.finishAfterTransition()
        }

        /**
         * When universeCommunityName is omitted, a null String extra is still put under
         * intent_universe_community_name.
         */
        fun start(context: Context, communityId: Int, universeCommunityName: String? = null) {
            val intent = Intent(context, FeedProfileActivity::class.java)
            intent.putExtra("intent_community_id", communityId)
            intent.putExtra("intent_universe_community_name", universeCommunityName)
            context.startActivity(intent)
        }
    }
}
