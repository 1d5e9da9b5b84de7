/*
 * Inflates the action bar for a feed list item into this skinnable layout and binds its comment,
 * forward, like and share views. It also shows the like state: the count is visible only when it
 * is above zero, and the like view's background is the liked or unliked icon. setLikeCount stores
 * its argument, and applySkin reads it back so the icons are redrawn for the active skin.
 */
package com.jalberio.im.component.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.feed.data.FeedLikeData
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.setVisibleIf

import constraint.SkinCompatConstraintLayout

class FeedListItemActionsBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SkinCompatConstraintLayout(context, attrs) {
    lateinit var comment: View
    lateinit var forward: View
    lateinit var like: ImageView
    lateinit var likeContainer: View
    lateinit var likeCount: TextView
    lateinit var share: View

    /**
     * Holds the last argument given to setLikeCount, null included, so that applySkin can redraw
     * the same state.
     */
    var cacheLikeData: FeedLikeData? = null

    /**
     * initView runs during construction, so every lateinit view is assigned before any caller can
     * reach setLikeCount.
     */
    init {
        initView()
    }

    private fun initView() {
        inflate(context, LayoutRes2.cus_view_space_feed_list_item_actions_bar, this)
        comment = findViewById(ResourceIds.tv_feed_list_actions_bar_comment_icon)
        forward = findViewById(ResourceIds.tv_feed_list_actions_bar_forward_icon)
        like = findViewById(ResourceIds.tv_feed_list_actions_bar_like_icon)
        likeContainer = findViewById(ResourceIds.view_feed_list_actions_bar_like_container)
        likeCount = findViewById(ResourceIds.tv_feed_list_actions_bar_like_count)
        share = findViewById(ResourceIds.tv_feed_list_actions_bar_share_icon)
    }

    override fun applySkin() {
        super.applySkin()
        // Drawables are fetched again through ThemeUtils, so replaying the cached data picks up
        // icons for the new skin.
        setLikeCount(cacheLikeData)
    }

    /**
     * Passing null, or calling with no argument, hides the count, clears its text and shows the
     * unliked icon.
     */
    fun setLikeCount(likeData: FeedLikeData? = null) {
        cacheLikeData = likeData
        if (likeData != null) {
            // A null likeCount counts as 0. For 0 the text is still set but the view is hidden,
            // and any value of 1 or more makes it visible.
            val likeCountString =
                (likeData.likeCount ?: 0L).formatByteCount()
            likeCount.setVisibleIf((likeData.likeCount ?: 0L) > 0L)
            likeCount.text = likeCountString
            like.background =
                if (likeData.likedByMe == true) {
                    ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_liked)
                } else {
                    ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
                }
        } else {
            likeCount.setVisibleIf(false)
            likeCount.text = ""
            like.background = ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
        }
    }

}
