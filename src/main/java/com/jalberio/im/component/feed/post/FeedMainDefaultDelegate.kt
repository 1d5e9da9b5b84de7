/*
 * Renders the empty-state placeholder row of a community feed as a multitype delegate for Message
 * items, with a message that depends on whether the relationship is a group relation, plus the
 * formatted follower count. It then sizes the placeholder to fill the screen height left below the
 * first adapter row. That first row must be a Message whose itemHeight was already written by
 * FeedMainInfoDelegate's bind, so the info row has to be bound before this one for the height to
 * be right.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.drakeet.multitype.ItemViewDelegate
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isGroupRelation

/**
 * 默认提示信息  Delegate
 */
class FeedMainDefaultDelegate :
    ItemViewDelegate<Message, FeedMainDefaultDelegate.DefaultHolder>() {


    override fun onBindViewHolder(holder: DefaultHolder, item: Message) {
        this@FeedMainDefaultDelegate.bindDefault(holder, item)
    }

    /**
     * Text and height both follow the group-relation check: the creator variant of the string and
     * a 52dp action bar are used only when the relationship is a group relation.
     */
    fun bindDefault(holder: DefaultHolder, item: Message) {
        // 空状态默认占位
        holder.defaultView.apply {
            val followMembers = item.communityContact.let {
                if (it?.relationship.isGroupRelation()) {
                    getStringOrEmpty(StringResourceIds.FEED_SPACE_EMPTY_CREATOR)
                } else {
                    getStringOrEmpty(StringResourceIds.FEED_SPACE_EMPTY)
                }
            }
            val followCount =
                UniverseCommunityRepository.getCommunityFollowerCount(item.communityContact?.peerId!!).formatByteCount()
            // The follower count goes in as the single format argument, prefixed with a CR-LF so
            // it shows on its own line under the template text.
            text = String.format(followMembers, "\r\n$followCount")
            iconRes = DrawableIds.ic_default_view_pencil
            barIcon.alpha = 0.6f
        }

        // 设置默认提示区域内容高度
        holder.container.layoutParams.height = run {
            // 自身视图
            val self = holder.itemView
            // 根据关系计算底部按钮高度
            val actionButtonHeight = if (item.communityContact?.relationship.isGroupRelation()) {
                dpToPx(52)
            } else {
                0
            }
            // 获取根视图高度
            val root = self.getActivityOfView() as? com.jalberio.im.component.feed.activity.FeedProfileActivity
            // Falls back to 1920 px when the hosting activity is not a FeedProfileActivity or its
            // root is null.
            val feedProfileActivityHeight = root?.root?.height ?: 1920

            // 计算剩余高度
            val resultHeight: Int = run {
                // Casting adapter.items[0] throws if the first row is not a Message; its
                // itemHeight is the measured height stored by the info delegate.
                val myHeight = (adapter.items[0] as Message).itemHeight
                val bottomHeight = actionButtonHeight // 底部按钮区域高度
                // Example at density 3: 1920 root − 600 info row − 156 (52dp) = 1164, inside the
                // 510..1500 clamp (170dp..500dp), so 1164 is applied.
                feedProfileActivityHeight -
                        myHeight -
                        bottomHeight
            }
            // 应用剩余高度
            resultHeight.coerceAtLeast(dpToPx(170)).coerceAtMost(dpToPx(500))
        }


    }

    override fun onCreateViewHolder(
        context: Context,
        group: ViewGroup
    ): DefaultHolder {
        return DefaultHolder(
            LayoutInflater.from(group.context).inflate(
                LayoutRes2.item_feed_main_default, group, false
            )
        )
    }

    class DefaultHolder(view: View) : RecyclerView.ViewHolder(view) {
        val defaultView: CommonDefaultView = view.findViewById(ResourceIds.view_default)
        val container: View =
            view.findViewById(ResourceIds.view_activity_feed_profile_head_detail_container)

    }
}
