/*
 * Wires the profile screen's title and bottom controls and handles the wallpaper viewer and
 * following. init attaches click handlers: back, the settings popup, follow, and opening the
 * new-post screen for this community. setProfileBackground stores the wallpaper view in the viewer
 * cache before opening the wallpaper viewer.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import app.imageviewer.ImageViewerBuilder
import com.jalberio.im.component.image.data.MyData
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.core.BaseActivity

class FeedProfileTitleHelper(activity: FeedProfileActivity) {
    val activity = activity

    fun init() {
        activity.apply {
            back.setOnClickListener {
                onBackPressed()
            }

            setting.setOnClickListener {
                performSettingClick()
            }

            titleFollow.setOnClickListener {
                follow()
            }

            bottom.setOnClickListener {
                FeedNewPostActivity.launch(this as BaseActivity, communityId)
            }
        }
    }

    fun setProfileBackground() {
        // The URL is taken from the view's tag. If the tag is not a String it becomes null.
        val url = activity.wallpaper.tag as? String
        // The entry keyed by the community id is removed and then replaced, so the viewer gets the
        // current wallpaper view.
        ViewerCache.getCache(
            "key_single"
        ).remove(activity.communityId.toLong())
        ViewerCache.getCache(
            "key_single"
        ).put(activity.communityId.toLong(), activity.wallpaper)
        ImageViewerBuilder.createWallpaperViewer(
            activity,
            MyData(url = url, id = activity.communityId)
        ).show()
    }

    fun follow() {
        activity.stateHelper.currentContact()?.let {
            val followed = UniverseCommunityRepository.isFollowing(it.peer)
            // This only ever follows. A community that is already followed is left unchanged.
            if (followed) return
            activity.universeViewModel.toggleFollowState(activity.communityId)
        }
    }

    private fun performSettingClick() {
        // Right-align the popup with the setting button
        activity.popupWindow!!.showAsDropDown(
            activity.setting,
            -activity.popupWindow!!.contentView.measuredWidth + activity.setting.measuredWidth - 5.dp,
            -16.dp
        )
    }
}
