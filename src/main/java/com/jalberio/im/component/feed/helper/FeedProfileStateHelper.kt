/*
 * Holds the contact shown on a community space profile and applies it to the screen when the view
 * model delivers it. bindState attaches the LiveData observer once and afterwards only asks for
 * the contact again. onContactLoaded either refreshes the wallpaper and header for an unchanged
 * contact, or rebuilds the header, follow state, popup, avatar and feed list for a new one.
 * refreshState clears the stored contact so the next delivery takes the full path.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.loadCommunityAvatar
import androidx.lifecycle.Observer
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.*
import Peers.AppConstants

class FeedProfileStateHelper(private val activity: FeedProfileActivity) {

    /**
     * JvmName keeps the property's generated getter from clashing with the explicit getContact()
     * function on the JVM.
     */
    @get:JvmName("contactValue")
    var contact: Contact? = null
        private set

    /**
     * Set once, so a second bindState call does not attach another observer to the same LiveData.
     */
    private var observing = false

    fun currentContact(): Contact? = contact

    fun getContact(): Contact? = contact

    /** Loads the space's contact; the first call also starts listening for it. */
    fun bindState() {
        if (observing) {
            activity.personalViewModel.fetchContactUser(activity.communityId)
            return
        }
        observing = true
        observeContactUser()
    }

    /** Forgets the shown contact, so the next load sets the screen up in full again. */
    fun refreshState() {
        contact = null
    }

    fun observeContactUser() {
        val observer = activity.personalViewModel.contactUser
        observer.observe(activity, Observer { contact ->
            onContactLoaded(this, activity, contact)
        })
        activity.personalViewModel.fetchContactUser(activity.communityId)
    }

    fun onContactLoaded(
        controller: FeedProfileStateHelper,
        activity: FeedProfileActivity,
        contact: Contact?
    ) {
        if (contact == null) return
        // Compared with ==, so an equal contact delivered again only refreshes the wallpaper and
        // the header row at position 0.
        if (controller.contact == contact) {
            activity.setSpaceFeedWallpaper(
                activity.wallpaper,
                activity.communityId
            )
            activity.listHelper.adapter.notifyItemChanged(0)
            return
        }
        controller.contact = contact

        val contactDisplayName = RelationUtils.getContactDisplayName(contact)
        // An empty display name falls back to the community name held by the activity.
        if (contactDisplayName.isEmpty()) {
            controller.contact?.name = controller.activity.universeCommunityName
        }
        val isFollow = UniverseCommunityRepository.instance.isFollowing(contact.peerId)
        // peerId is asserted non-null and becomes communityId before the avatar and the feed list
        // below read it.
        activity.communityId = contact.peerId!!
        activity.titleFollow.setFollowState(isFollow)

        // loaded must be set before loadHeaderAvatar, which picks the avatar source from it.
        activity.loaded = isCommunityContact(contact.relationship)
        activity.bottomGroup.setVisibleIf(activity.loaded)
        activity.listHelper.setupRecyclerView(activity.loaded)
        activity.listHelper.updateHeaderItem(contact)

        activity.popHelper.showPopup(contact.relationship.isCommunityOwner(), isFollow)
        controller.loadHeaderAvatar()
        activity.universeViewModel.getStartFeedList(activity.communityId)
    }

    /**
     * Loads the avatar shown at the bottom of the profile.
     * For a community, it loads the community's avatar.
     */
    fun loadHeaderAvatar() {
        val contactId = if (activity.loaded) activity.communityId else AppConstants.currentUserId

        // A community profile shows the community's avatar; otherwise the current user's avatar is
        // loaded with isFeedPost set to false.
        if (activity.loaded) {
            activity.loadCommunityAvatar(
                activity.bottomAvatar,
                contactId
            )
        } else {
            activity.loadAvatar(
                activity.bottomAvatar,
                contactId,
                isFeedPost = false
            )
        }
    }

}
