/*
 * Hosts the detail screen for one feed post and hands nearly all of its work to six helper objects
 * and three activity-scoped view models. Callers open it through launcher.start, which puts the
 * message in a shared static slot and passes two boolean flags as Intent extras. onCreate sets the
 * layout and then hands view setup to dataHelper. onDestroy clears the image viewer cache entry
 * stored under "key_messages".
 */
package com.jalberio.im.component.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.LayoutRes2
import dagger.hilt.android.AndroidEntryPoint
import statusbar.StatusBarUtils
import imageviewer.ViewerViewModel
import com.jalberio.im.component.commonui.CommonSettingView
import com.jalberio.im.component.feed.helper.FeedDetailKeyboardHelper
import com.jalberio.im.component.feed.helper.FeedPostDetailAudioHelper
import com.jalberio.im.component.feed.helper.FeedPostDetailClickHelper
import com.jalberio.im.component.feed.helper.FeedPostDetailController
import com.jalberio.im.component.feed.helper.FeedPostDetailListHelper
import com.jalberio.im.component.feed.helper.FeedPostDetailPopup
import com.jalberio.im.component.feed.helper.PostDetailTimerHelper
import com.jalberio.im.component.feed.view.FeedInputView
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.sticker.viewmodel.StickerViewModel
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.keyboard.MeasureConstraintLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@AndroidEntryPoint
class FeedPostDetailActivity : Hilt_FeedPostDetailActivity() {

    /**
     * Each helper is built with this activity while the activity itself is being constructed,
     * before onCreate runs and before any lateinit view below has been assigned.
     */
    val dataHelper = FeedPostDetailController(this)
    val listHelper = FeedPostDetailListHelper(this)
    val actionHelper = FeedPostDetailClickHelper(this)
    val audioHelper = FeedPostDetailAudioHelper(this)
    val menuHelper = FeedPostDetailPopup(this)
    val scrollHelper = PostDetailTimerHelper(this)

    /**
     * Lazy delegates scoped to this activity; each model is created on first access.
     */
    val universeModel: UniverseViewModel by viewModels()
    val stickerModel: StickerViewModel by viewModels()
    val imageViewerModel: ViewerViewModel by viewModels()

    /**
     * This class never assigns these views itself, and reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: MeasureConstraintLayout
    lateinit var back: View
    lateinit var setting: View
    lateinit var settingView: CommonSettingView
    lateinit var recyclerView: RecyclerView
    lateinit var feedInput: FeedInputView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var keyboardHelper: FeedDetailKeyboardHelper
    lateinit var pop: PopupWindow

    var inputFocused = false
    var needKeyboardShowing = false
    var isKeyboardActive = false
    val imageViewerMessages = ArrayList<Message>()
    var message: Message? = null
    /**
     * Code outside this class can read the list but cannot replace it, though the list itself
     * stays mutable.
     */
    var feedItems = ArrayList<Message>()
        private set

    companion object launcher {
        // Message handed over to the next opened detail screen
        var pendingMessage: Message? = null

        fun start(
            context: Context,
            message: Message?,
            isCommunityOwner: Boolean = false,
            needKeyboardShowing: Boolean = false,
        ) {
            // A null message starts nothing and leaves pendingMessage holding its earlier value.
            if (message == null) return
            // The message goes into the single shared slot rather than the Intent, so a later call
            // replaces it.
            pendingMessage = message
            val intent = Intent(context, FeedPostDetailActivity::class.java)
            intent.putExtra("intent_peer_is_community_owner", isCommunityOwner)
            intent.putExtra("intent_need_keyboard_showing", needKeyboardShowing)
            context.startActivity(intent)
        }
    }

    override fun setStatusBar() {
        StatusBarUtils.setStatusBarColor(
            this,
            ThemeUtils.getColor(ColorIds.status_bg_color),
            !ThemeUtils.isDarkMode()
        )
        window.navigationBarColor = ThemeUtils.getBottomNavigationColor()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before setupView runs, so any view lookup made there can find its
        // views.
        setContentView(LayoutRes2.activity_feed_detail)
        dataHelper.setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy() and drops cached viewer data stored under this key.
        ViewerCache.clearCache("key_messages")
    }
}
