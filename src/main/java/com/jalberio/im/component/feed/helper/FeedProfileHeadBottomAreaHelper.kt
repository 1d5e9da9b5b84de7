/*
 * Binds the profile head to the observed contact and sets up the bottom area for owners.
 * handleHeadInit registers an observer on personalViewModel.contactUser and then requests the
 * contact. A repeat of the stored contact only refreshes the wallpaper and the list's first item.
 * A different contact is stored and drives the follow button, the owner flag, list and header
 * setup, the popup, the bottom avatar and the initial feed load.
 */
package com.jalberio.im.component.feed.helper

import Peers.AppConstants
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.isCommunityOwner
import com.jalberio.im.component.utils.extension.setContactAvatar
import com.jalberio.im.component.utils.extension.setSpaceFeedWallpaper
import com.jalberio.im.component.utils.extension.setSpaceListContactAvatarById
import com.jalberio.im.component.utils.extension.setVisible

class FeedProfileHeadBottomAreaHelper(activity: FeedProfileActivity) {

    val activity = activity
    /**
     * The last contact applied to the screen, used to tell a repeat emission from a new one.
     */
    var feedContact: Contact? = null

    fun handleHeadInit() {
        activity.apply {
            personalViewModel.contactUser.observe(activity) {
                it?.let {
                    // The comparison uses Contact's equals, so an equal but separate instance also
                    // takes the light refresh path.
                    val equal = feedContact == it
                    if (equal) {
                        setSpaceFeedWallpaper(wallpaper_2, communityId)
                        listHelper.adapter.notifyItemChanged(0)
                        return@observe
                    } else {
                        feedContact = it
                        if (it.getContactName().isEmpty()) {
                            // feedContact refers to the emitted object here, so this writes the
                            // intent's name into that contact when its own name is empty.
                            feedContact?.name = nameFromIntent
                        }
                        val followed = UniverseCommunityRepository.isFollowing(it.peer)
                        titleFollow.setFollowState(followed)
                        // isOwner must be set before the list, popup and avatar setup below, all
                        // of which read it.
                        isOwner = it.relationship.isCommunityOwner()
                        bottomGroup.setVisible(isOwner)
                        listHelper.initList(isOwner)
                        listHelper.initHeader(it)
                        popHelper.handlePop(isOwner, followed)
                        handleBottomAvatar()
                        viewModel.getStartFeedList(communityId)
                    }
                }
            }
            // This starts the load whose result arrives through the observer registered above.
            personalViewModel.fetchContactUser(activity.communityId)
        }

    }

    fun handleBottomAvatar() {
        activity.apply {
            // peer is the community id for owners. Only the owner branch uses it.
            val peer = if (isOwner) communityId else AppConstants.SELF_ID
            if (isOwner) {
                setSpaceListContactAvatarById(
                    bottomAvatar,
                    peer,
                    circleCrop = true
                )
            } else {
                setContactAvatar(
                    bottomAvatar,
                    AppConstants.SELF_ID,
                    false
                )
            }

        }
    }
}
