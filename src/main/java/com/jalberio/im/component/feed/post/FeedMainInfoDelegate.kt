/*
 * Binds the community profile header row: name, creator, location, public/private badge, UID,
 * description, avatar and follow button. A full bind runs inside a coroutine on the host's
 * lifecycleScope and wires the click handlers. A payload bind only refreshes the follow button
 * through updateFollowState. After filling the views, the full bind measures the row and stores
 * its height in the first adapter item, which FeedMainDefaultDelegate reads to size its
 * placeholder. Follow and background clicks are only posted as LiveEventBus events, and avatar
 * clicks open an image viewer through the ViewerCache.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.imageviewer.ImageViewerBuilder
import logging.Logger
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.drakeet.multitype.ItemViewDelegate
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.feed.view.FeedFollowButton
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.data.ChatContent
import com.jalberio.im.component.message.data.ContentComplexData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.setFeedPostText
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isGroupRelation
import com.jalberio.im.component.utils.extension.isPublicSpace
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadImageRes
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 个人信息 Delegate
 */
class FeedMainInfoDelegate :
    ItemViewDelegate<Message, FeedMainInfoDelegate.MainInfoHolder>() {

    override fun onBindViewHolder(holder: MainInfoHolder, item: Message) {
        this@FeedMainInfoDelegate.bindMainInfo(holder, item)
    }

    /**
     * Payload binds come from partial notifications. An empty list means a full rebind. Only a
     * first payload equal to true triggers the follow-state refresh, and any other payload leaves
     * the row unchanged.
     */
    override fun onBindViewHolder(holder: MainInfoHolder, item: Message, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            this@FeedMainInfoDelegate.bindMainInfo(holder, item)
            return
        }

        // 仅处理关注状态变化（payload[0] == true 表示关注状态变化）
        if (payloads[0] == true) {
            this@FeedMainInfoDelegate.updateFollowState(holder, item)
        }
    }


    /**
     * 完整绑定
     */
    fun bindMainInfo(holder: MainInfoHolder, item: Message) {
        val context = holder.itemView.context
        // The cast runs outside the try, so a context that is not a LifecycleOwner throws from
        // onBindViewHolder itself.
        val owner = context as LifecycleOwner
        // Dispatchers.Main posts the block instead of running it inline, so the views are filled
        // after onBindViewHolder returns. Nothing is bound if the lifecycle ends first or the
        // process-killed check is true.
        owner.lifecycleScope.launch(Dispatchers.Main) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val feed = item.communityContact
                    // 社区名称
                    holder.nameView.text = RelationUtils.getContactDisplayName(feed)
                    // Follow按钮状态
                    updateFollowState(holder, item)
                    // 头像
                    owner.loadAvatar(
                        holder.avatar,
                        feed?.peerId,
                        withThumb = true
                    )
                    // 创建者
                    holder.creatorView.text =
                        RelationUtils.getContactDisplayName(feed?.feedOwnerContact)
                    // Hides the creator row when the display name resolves to empty text, and the
                    // same rule applies to the location row below.
                    holder.creatorContainer.setVisibleIf(holder.creatorView.text.isNotEmpty())
                    // 诞生地
                    holder.bornView.text = RelationUtils.getContactLocation(feed)

                    holder.bornContainer.setVisibleIf(holder.bornView.text.isNotEmpty())
                    // 公开/隐私
                    val isPublic = isPublicSpace(feed?.peerId)
                    if (isPublic) {
                        holder.publicIcon.loadImageRes(DrawableIds.ic_space_public)
                        holder.publicView.text = getStringOrEmpty(StringResourceIds.PUBLIC_SPACE)
                    } else {
                        holder.publicIcon.loadImageRes(DrawableIds.ic_space_private)
                        holder.publicView.text = getStringOrEmpty(StringResourceIds.PRIVATE_SPACE)
                    }
                    // 主页
                    holder.creatorView.setThrottledClick {
                        // Opens the owner's profile, passing the community peerId and the owner
                        // contact's peerId; any of these may be null when the contact data is
                        // missing.
                        ProfileActivity.Companion.startWithUid(
                            context,
                            feed?.ownerGreeting,
                            communityId = feed?.peerId,
                            peerId = feed?.feedOwnerContact?.peerId
                        )
                    }
                    // UID
                    holder.uidView.text = RelationUtils.splitIntoTwoRows(feed?.uid)
                    // 可以复制的扩展
                    ExtensionRunner.runExtension {
                        holder.uidView.setOnClickListener {
                            // This copies the raw uid, not the two-row form shown on screen.
                            copyToClipboard(feed?.uid?.toString() ?: "")
                        }
                    }

                    // 关注Follow按钮
                    holder.followButton.setOnClickListener {
                        // The follow click does not change follow state here. It only posts the
                        // event with zero delay, and the button is redrawn when updateFollowState
                        // runs again.
                        LiveEventBus.get("event_feed_follow_clicked", Boolean::class.javaObjectType)
                            .postDelay(true, 0)
                    }
                    // 描述
                    val desc = feed?.description ?: ""
                    holder.descView.setVisibleIf(desc.isNotEmpty())


                    // 包装描述为 ChatContent
                    item.content = ChatContent(
                        dataComplexRaw = ContentComplexData(
                            dataFeedPost = FeedDataPost(text = desc)
                        )
                    )
                    val activity = holder.descView.getActivityOfView() as? BaseActivity
                    setFeedPostText(
                        activity,
                        holder.descView,
                        item,
                        false
                    )
                    // Measuring with UNSPECIFIED on both axes gives the row's unconstrained wrap
                    // height. This must happen after all texts and visibilities are set so the
                    // stored height matches the content.
                    holder.itemView.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    // The first element of adapterItems must be a Message. It stores this row's height so
                    // FeedMainDefaultDelegate can size its placeholder. The value comes from the
                    // measure() call just above on this bind.
                    val data =
                        (this@FeedMainInfoDelegate.adapterItems[0] as Message)
                    data.itemHeight = holder.itemView.measuredHeight
                    Logger.debug("main info height: ${holder.itemView.measuredHeight}")
                    // 查看头像大图并记录位置
                    holder.avatar.setThrottledClick {
                        // The single-image cache is cleared and refilled for key item.chat, so the
                        // viewer finds this avatar view as its source. The !! requires item.chat
                        // to be non-null when the avatar is tapped.
                        val useCache = ViewerCache.getCache("key_single")
                        useCache.remove(item.chat!!.toLong())

                        val useCacheNew = ViewerCache.getCache("key_single")
                        useCacheNew.put(item.chat!!.toLong(), holder.avatar)
                        item.imageViewerType = 1
                        // Throws if the avatar view is not attached to an activity.
                        val viewerActivity = holder.avatar.getActivityOfView()!!
                        ImageViewerBuilder
                            .createAvatarViewer(viewerActivity, item)
                            .show()
                    }
                    // 背景大图
                    holder.headTransView.setThrottledClick {
                        LiveEventBus.get("event_feed_profile_bg_clicked", Boolean::class.javaObjectType)
                            .postDelay(true, 0)
                    }

                } catch (e: Exception) {
                    // Any exception in the block is logged and swallowed, leaving the row partly
                    // bound with whatever was set before the failure.
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    companion object {}

    override fun onCreateViewHolder(context: Context, group: ViewGroup): MainInfoHolder {
        return MainInfoHolder(
            LayoutInflater.from(group.context).inflate(
                LayoutRes2.item_feed_main_info, group, false
            )
        )
    }

    /**
     * 更新Follow按钮状态（独立方法，支持局部刷新）
     */
    fun updateFollowState(holder: MainInfoHolder, item: Message) {
        val feed = item.communityContact
        val followed = UniverseCommunityRepository.isFollowing(feed?.peerId)
        holder.followButton.setFollowState(followed)
        holder.followButton.setVisibleIf(feed?.relationship.isGroupRelation().not())
    }

    /**
     * Looks up every view once when the holder is created. The layout must contain all these ids,
     * or findViewById returns null into non-null properties and construction fails.
     */
    class MainInfoHolder(view: View) : RecyclerView.ViewHolder(view) {

        val headTransView: View = view.findViewById(ResourceIds.iv_activity_feed_profile_head_trans)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_activity_feed_profile_head_avatar)
        val followButton: FeedFollowButton =
            view.findViewById(ResourceIds.bt_activity_feed_profile_head_feed_follow)
        val nameView: TextView = view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_name)
        val creatorView: TextView =
            view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_creator)
        val creatorContainer: View =
            view.findViewById(ResourceIds.view_activity_feed_profile_head_feed_creator_container)
        val bornContainer: View =
            view.findViewById(ResourceIds.view_activity_feed_profile_head_feed_born_container)
        val bornView: TextView = view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_born)
        val publicIcon: ImageView = view.findViewById(ResourceIds.iv_profile_head_feed_public)
        val publicView: TextView =
            view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_public)
        val uidView: TextView = view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_uid)
        val descView: LinkTextView =
            view.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_desc)

    }
}
