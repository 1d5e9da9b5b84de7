/*
 * Builds and runs the post detail's drop-down menu, stored in the activity's pop field, which
 * FeedPostDetailClickHelper.showSettingMenu later shows. showPopup picks the owner or member
 * layout, measures it, and binds the delete, dismiss and follow items that the layout contains.
 * Delete asks for confirmation, then revokes the post, broadcasts its removal and closes the
 * activity. The follow views are kept as fields so updateFollowState can refresh the icon and
 * label after showPopup has run.
 */
package com.jalberio.im.component.feed.helper

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setImageRes
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class FeedPostDetailPopup(val activity: FeedPostDetailActivity) {

    private var followItem: View? = null
    private var followIcon: ImageView? = null
    private var followText: TextView? = null

    fun showPopup() {
        activity.apply {
            // needKeyboardShowing decides which layout is used, so only the owner layout can
            // include the delete item.
            val isOwner = needKeyboardShowing
            val popupRes2 = if (isOwner) {
                LayoutRes2.pop_feed_post_detail_owner
            } else {
                LayoutRes2.pop_feed_post_detail_member
            }
            val view = View.inflate(this, popupRes2, null).apply {
                // MeasureSpec 0 is UNSPECIFIED, so the view measures to its natural size. The
                // window takes that size, and showSettingMenu uses the measured width.
                measure(0, 0)
            }
            pop = PopupWindow(view, view.measuredWidth, view.measuredHeight).apply {
                // A non-null background together with isOutsideTouchable lets a touch outside the
                // popup dismiss it. Focusable lets back dismiss it too.
                setBackgroundDrawable(BitmapDrawable())
                isFocusable = true
                isOutsideTouchable = true

                view.findViewById<View>(ResourceIds.pop_post_delete)?.also { subView ->
                    subView.setOnClickListener { onDeleteClick() }
                }
                view.findViewById<View>(ResourceIds.pop_toggle_follow)?.also { subView ->
                    subView.setOnClickListener { onDismissPopupClick() }
                }
                // A view holds one click listener, so this toggle handler replaces the dismiss
                // listener set just above on the same item.
                view.findViewById<View>(ResourceIds.pop_toggle_follow).also { subView ->
                    followItem = subView
                    subView?.setOnClickListener { onToggleFollowClick() }
                }
                followIcon = view.findViewById(ResourceIds.pop_toggle_follow_icon)
                followText = view.findViewById(ResourceIds.pop_toggle_follow_text)

                // The label starts from the repository's follow state for the post's chat. Later
                // changes must come through updateFollowState.
                val isFollowed = UniverseCommunityRepository.isFollowing(message?.chat)
                updateFollowState(isFollowed)
            }
        }
    }

    private fun FeedPostDetailActivity.onDeleteClick() {
        if (pop.isShowing) {
            pop.dismiss()
        }
        getString(StringResourceIds.DELETE_POST_NOTICE).let { text ->
            val btn1Text = getString(StringResourceIds.DELETE_BUTTON)
            TextConfirmedDialog.showOnce(supportFragmentManager, text, btn1Text, ColorIds.dialog_bottom_delete_text_color, {
                TextConfirmedDialog.dismiss(supportFragmentManager)
                // A null chat is sent as −1. The deleted-post event and finish happen only when
                // revokeMessage returns true; on false, the dialog just closes.
                if (UniverseCommunityRepository.revokeMessage(message?.chat ?: -1, message)) {
                    LiveEventBus.get("event_feed_post_deleted", Message::class.java)
                        .postDelay(this@FeedPostDetailPopup.activity.message, 0L)
                    this@FeedPostDetailPopup.activity.finish()
                }
            })
        }
    }

    private fun FeedPostDetailActivity.onDismissPopupClick() {
        if (pop.isShowing) {
            pop.dismiss()
        }
    }

    private fun FeedPostDetailActivity.onToggleFollowClick() {
        // The post and its chat must be non-null here, or this throws. The label changes only when
        // updateFollowState is called.
        universeModel.toggleFollowState(this@FeedPostDetailPopup.activity.message?.chat!!)
    }

    /**
     * Before showPopup has run, the views are null and this does nothing. The label names the next
     * action, so a followed state shows Unfollow.
     */
    fun updateFollowState(isFollowed: Boolean) {
        if (isFollowed) {
            followIcon?.setImageRes(DrawableIds.ic_feed_pop_unfollow)
            followText?.text = StringResourceIds.UNFOLLOW.getStringOrEmpty()
        } else {
            followIcon?.setImageRes(DrawableIds.ic_feed_pop_follow)
            followText?.text = StringResourceIds.FOLLOW.getStringOrEmpty()
        }
    }
}
