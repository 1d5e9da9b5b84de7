/*
 * Builds the post-detail overflow popup. handleInitPop picks the owner or member layout by
 * activity.isOwner, sizes a PopupWindow from the measured view, and wires delete and follow
 * actions. It also keeps the follow icon and text views, so setPopFollowState can refresh them
 * later. Until handleInitPop runs those fields are null and setPopFollowState changes nothing.
 */
package com.jalberio.im.component.feed.helper

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.getDrawable
import com.jalberio.im.component.utils.extension.getString
import com.jalberio.im.component.utils.extension.showOnce

class FeedDetailPopHelper(val activity: FeedPostDetailActivity) {
	var popFollowContainer: View? = null
	var popFollowIcon: ImageView? = null
	var popFollowText: TextView? = null

	fun handleInitPop() {
		val popLayoutResId = if (activity.isOwner) LayoutRes2.pop_feed_post_detail_owner else LayoutRes2.pop_feed_post_detail_member
		val view = View.inflate(activity, popLayoutResId, null)
		// UNSPECIFIED specs give the layout's natural size before it is attached, which becomes
		// the popup's width and height.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
		activity.pop = PopupWindow(view, view.measuredWidth, view.measuredHeight)
		activity.pop.setBackgroundDrawable(BitmapDrawable())
		activity.pop.isFocusable = true
		activity.pop.isOutsideTouchable = true
		// The ?.let skips wiring when the chosen layout has no delete item.
		view.findViewById<View>(ResourceIds.pop_post_delete)?.let { v ->
			v.setOnClickListener {
				if (activity.pop.isShowing) {
					activity.pop.dismiss()
				}
				TextConfirmedDialog(
					text = activity.getString(StringResourceIds.DELETE_POST_NOTICE),
					btnText = activity.getString(StringResourceIds.DELETE_BUTTON),
					btnColor = activity.getColor(ColorIds.red_error_f31629),
					onClick = {
						(activity.supportFragmentManager.findFragmentByTag("TextConfirmedDialog") as DialogFragment).dismiss()
						val chatId = activity.message?.chat ?: -1
						if (UniverseCommunityRepository.revokeMessage(chatId, activity.message)) {
							// The deleted message is broadcast and the screen closed only when
							// revokeMessage returns true; otherwise only the dialog is dismissed.
							LiveEventBus.get("event_feed_post_deleted", Message::class.java).postDelay(activity.message, 0)
							activity.finish()
						}
					}).showOnce(activity.supportFragmentManager, "TextConfirmedDialog")
			}
		}
		view.findViewById<View>(ResourceIds.pop_toggle_follow)?.let { v ->
			v.setOnClickListener {
				if (activity.pop.isShowing) {
					activity.pop.dismiss()
				}
			}
		}
		popFollowContainer = view.findViewById(ResourceIds.pop_toggle_follow)
		popFollowContainer?.setOnClickListener {
			if (activity.pop.isShowing) {
				activity.pop.dismiss()
			}
			// Needs a message with a non-null chat; the !! throws otherwise.
			activity.viewModel.toggleFollowState(activity.message?.chat!!)
		}
		popFollowIcon = view.findViewById(ResourceIds.pop_toggle_follow_icon)
		popFollowText = view.findViewById(ResourceIds.pop_toggle_follow_text)
		// The initial label comes from the repository's follow state for this chat.
		setPopFollowState(UniverseCommunityRepository.isFollowing(activity.message?.chat))
	}

	/**
	 * The shown action is the opposite of the current state: true shows the unfollow icon and
	 * text.
	 */
	fun setPopFollowState(isFollowed: Boolean) {
		if (isFollowed) {
			popFollowIcon?.background = getDrawable(activity, DrawableIds.ic_feed_pop_unfollow)
			popFollowText?.text = getString(StringResourceIds.UNFOLLOW)
		} else {
			popFollowIcon?.background = getDrawable(activity, DrawableIds.ic_feed_pop_follow)
			popFollowText?.text = getString(StringResourceIds.FOLLOW)
		}
	}
}
