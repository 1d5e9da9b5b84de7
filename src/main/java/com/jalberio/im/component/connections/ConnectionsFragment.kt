/*
 * Shows a letter-indexed, selectable list of contacts or spaces for one of several modes picked by
 * actionMode, such as the contact tab, the group tab, group creation, adding or removing members,
 * forwarding and sharing, and universe group creation or invites. ConnectionsViewModel, shared
 * with the host activity, publishes contactList, spaceList and oldGroupContactList, and the
 * companion's observers pass each emission to the setup and filter methods. Each of those returns
 * at once unless its mode, list type and host activity match; the one that acts filters the list
 * into displayList, sets the empty-state view and pushes the result to ContactsAdapter. Bus events
 * reload the list or redraw the adapter. Selection lives on the Contact objects (isChecked,
 * isCheckedGray) and in the static checkedCount, which every instance shares.
 */
package com.jalberio.im.component.connections

import Peers.AppConstants
import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.connections.data.ConnectionsHeaderEntity
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableLayout
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE
import com.jalberio.im.component.connections.model.ConnectionsViewModel
import com.jalberio.im.component.group.GroupsListActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.qr.InviteActivity
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isCommunityGender
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.isContactTabMode
import com.jalberio.im.component.utils.extension.isEmptyArray
import com.jalberio.im.component.utils.extension.isForwardOrShareMode
import com.jalberio.im.component.utils.extension.isGroupMode
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseFragment
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * The constructor arguments fix the mode and list type for the fragment's whole life.
 * oldGroupMembers holds the member peer ids used by the add and remove member modes. excludePeer
 * is only read by the group-create-from-profile mode, and its default of -1 fails the "> 0" test
 * there, so by default nothing is pre-selected.
 */
class ConnectionsFragment(
    val actionMode: MODE = MODE.CONNECTIONS_MODE_TAB_CONTACT,
    val oldGroupMembers: IntArray? = null,
    private val excludePeer: Int? = -1,
    private val listType: Int = ContactsAdapter.VIEW_TYPE_NORMAL
) : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity reads and writes the same
     * lists and checked count.
     */
    lateinit var connectionsViewModel: ConnectionsViewModel
    /**
     * Lets onResume skip the load that onCreateView has already started.
     */
    private var firstResume = true
    /**
     * The list the adapter shows and the source for getSelectedContacts and getSelectableContacts.
     * Most setup methods replace it with a new filtered list. filterContacts, setupAddMembers and
     * setupUniverseInvite instead keep the observer's list and remove entries from it in place.
     */
    private var displayList: MutableList<Contact> = arrayListOf()

    lateinit var root: View // the Fragment root view
    lateinit var defaultView: CommonDefaultView
    lateinit var tabContentContainer: View
    lateinit var indexableLayout: IndexableLayout
    lateinit var adapter: ContactsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProvider(requireActivity()) returns the activity's existing instance if there
        // is one, so state outlives this fragment's view.
        connectionsViewModel =
            ViewModelProvider(requireActivity()).get(ConnectionsViewModel::class.java)
        Logger.d("Connections Fragment onCreateView")
        // Inflate the layout for this fragment
        root = inflater.inflate(LayoutRes2.fragment_conn, container, false)
        // initView must run before initViewModel and initEvent, because the observers and event
        // handlers use the lateinit views and adapter it assigns, and reading them earlier would
        // throw.
        initView()
        initViewModel()
        initEvent()

        // This is the first load. onResume skips its first call so the list is not requested twice
        // on creation. Nothing is checked in a fresh list, so the shared count starts again.
        checkedCount = 0
        reloadContacts()

        return root
    }

    /**
     * Runs when the fragment is hidden or shown rather than replaced. On becoming visible it
     * restores the MainActivity title bar and asks the adapter to refresh as many rows as the
     * layout holds.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            resetTitle()
            adapter.refreshRange(indexableLayout.datas.size)
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("Connections Fragment onResume")
        // Outside ChooseContactUserActivity this is always false, so reloads then depend only on
        // firstResume.
        val isInSelectionMode = requireActivity().let {
            if (it is ChooseContactUserActivity) it.isInSelectionMode() else false
        }
        // A reload would push a new list through the setup methods and replace displayList. The
        // check stops that while the user is picking contacts in selection mode.
        if (!firstResume && !isInSelectionMode) {
            reloadContacts()
        }
        firstResume = false
    }

    /**
     * Reapplied on every start, so the centre letter overlay takes its background and text colour
     * from the current theme.
     */
    override fun onStart() {
        super.onStart()
        indexableLayout.overlayView?.background = ThemeUtils.getDrawable(DrawableIds.indexable_bg_center_overlay)
        indexableLayout.overlayView?.setTextColor(ThemeUtils.getColor(ColorIds.primary_btn_text_color))
    }

    /**
     * Does nothing unless the host is MainActivity. There it shows only the connections title and
     * cross icon, and hides the other tab titles, the progress bar, the multi-device container and
     * the space notification container.
     */
    override fun resetTitle() {
        (activity as? MainActivity)?.run {
            cusTopIconCross.setVisibility(View.VISIBLE)
            cusTopChatTitle.setVisibility(View.INVISIBLE)
            cusTopChatPb.setVisibility(View.INVISIBLE)
            cusTopConnTitle.setVisibility(View.VISIBLE)
            cusTopUnivTitle.setVisibility(View.INVISIBLE)
            cusTopPersTitle.setVisibility(View.INVISIBLE)
            multiDeviceContainer.setVisibility(View.GONE)
            spaceTabNotiContainer.setVisibleIf(false)
            binding.statusHolder.setBackground(ThemeUtils.getDrawable(ColorIds.status_bg_color))
            titleBar.setBackground(ThemeUtils.getDrawable(ColorIds.status_bg_color))
        }
    }

    /**
     * Builds the list view once per view creation. The adapter's flags come from actionMode, and
     * the header adapter depends on whether this is the contact tab.
     */
    private fun initView() {
        tabContentContainer = root.findViewById(ResourceIds.view_connections_tab_content_container)
        defaultView = root.findViewById(ResourceIds.view_default)
        indexableLayout = root.findViewById(ResourceIds.indexableLayout)
        indexableLayout.setLayoutManager(LinearLayoutManager(requireContext()))
        // Adds overscroll bounce to the layout's inner RecyclerView.
        OverScrollDecoratorHelper.setUpOverScroll(indexableLayout.mRecy, 0)
        adapter = ContactsAdapter(
            isForwardOrShareMode(actionMode),
            isGroupMode(actionMode),
            this,
            listType
        )
        indexableLayout.setAdapter(adapter)

        // The contact tab gets two entrance headers, "new contacts" and "chat groups". Every other
        // mode gets one placeholder header built from a default ConnectionsHeaderEntity.
        if (isContactTabMode(actionMode)) {
            val greetings = GreetingsHeadAdapter(null, null, buildEntranceHeaders())
            indexableLayout.addHeaderAdapter(greetings)
        } else {
            val empties = ConnectionsPlaceHolderHeaderAdapter(null, null, buildEmptyHeaders())
            indexableLayout.addHeaderAdapter(empties)
        }
        indexableLayout.setOverlayStyle_Center()
        // Space lists are not grouped by letter, so the side index bar and the letter section
        // heads are hidden.
        if (listType == ContactsAdapter.VIEW_TYPE_SPACES) {
            indexableLayout.setIndexBarVisibility(false)
            indexableLayout.setLetterHeadVisibility(false)
            indexableLayout.setCompareMode(2)
        }
    }

    /**
     * Each observer copies the emitted list with toMutableList, which yields a new ArrayList. The
     * filters can therefore remove entries without touching the LiveData's own list, and the later
     * casts to ArrayList hold.
     */
    private fun initViewModel() {
        connectionsViewModel.spaceList.observe(viewLifecycleOwner) {
            onSpaceListChanged(
                this,
                it?.toMutableList()
            )
        }
        connectionsViewModel.contactList.observe(viewLifecycleOwner) {
            onContactListChanged(
                this,
                it?.toMutableList()
            )
        }
        connectionsViewModel.oldGroupContactList.observe(viewLifecycleOwner) {
            onOldGroupContactsChanged(
                this,
                it?.toMutableList()
            )
        }
        // Only the remove-members mode with a non-empty member array asks for the current members.
        // The answer comes back through oldGroupContactList and reaches setupRemoveMembers.
        if (actionMode == MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS &&
            oldGroupMembers != null &&
            oldGroupMembers!!.isNotEmpty()
        ) {
            connectionsViewModel.getGroupCurrentContactList(oldGroupMembers!!)
        }
    }

    /**
     * Subscribes to named bus events with this fragment as owner. Each handler ignores a null
     * payload; the deselect handler also ignores hosts other than ChooseContactUserActivity.
     */
    private fun initEvent() {
        observeEvent(this, "event_theme_switched", Boolean::class.java, Observer {
            onThemeSwitched(
                this,
                it
            )
        })
        observeEvent(this, "event_switch_account", Boolean::class.java, Observer {
            onAccountSwitched(
                this,
                it
            )
        })
        observeEvent(this, "event_toggle_master_mode", Boolean::class.java, Observer {
            onMasterModeToggled(
                this,
                it
            )
        })
        observeEvent(
            this,
            "osne_event_contact_profile_changed",
            WmDesoEvent::class.java,
            Observer { onContactProfileChanged(this, it) })
        observeEvent(this, "event_contact_added", Boolean::class.java, Observer {
            onContactAdded(
                this,
                it
            )
        })
        observeEvent(this, "event_group_bar_item_clicked", Int::class.java, Observer {
            onContactDeselected(
                this,
                it
            )
        })
        observeEvent(this, "event_contact_deleted", Int::class.java, Observer {
            onContactDeleted(
                this,
                it
            )
        })
    }

    /**
     * Every setup path ends here. The listener is reset to null, and notifyDataSetChanged redraws
     * every row, because the list may have been replaced outright.
     */
    private fun refreshAdapter() {
        adapter.setDatas(displayList)
        adapter.setOnItemContentClickListener(null)
        adapter.notifyDataSetChanged()
    }

    /**
     * Only starts the request. The results arrive through the contactList or spaceList observers,
     * which pick the path by listType.
     */
    fun reloadContacts() {
        connectionsViewModel.getContactList(listType, actionMode)
    }

    /**
     * Includes grey-checked entries, such as the excludePeer contact pre-checked in profile mode.
     */
    fun getSelectedContacts(): List<Contact> {
        val selected: MutableList<Contact> = ArrayList()
        for (contact in displayList) {
            if (contact.isChecked)
                selected.add(contact)
        }
        return selected
    }

    /**
     * Same as getSelectedContacts but drops the grey entries. For example, with excludePeer 42
     * checked and grey plus contact 7 checked, the first method returns both and this one returns
     * only 7.
     */
    fun getSelectableContacts(): List<Contact> {
        val selectable: MutableList<Contact> = ArrayList()
        for (contact in displayList) {
            if (contact.isChecked && !contact.isCheckedGray) {
                selectable.add(contact)
            }
        }
        return selectable
    }

    /**
     * Used for forward, share and link-share modes. The empty view is updated before anything
     * else, so on a null or empty list it shows and the method returns with displayList left as it
     * was. Otherwise displayList becomes this same list, and the removals below shrink it in
     * place.
     */
    fun filterContacts(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_FORWARD ||
            actionMode == MODE.CONNECTIONS_MODE_SHARING ||
            actionMode == MODE.CONNECTIONS_MODE_SHARING_OUTSIDE_APP ||
            actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE ||
            actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE
        ) {
            defaultView.run {
                // Normal lists show the "no contact" icon and text; space lists show the "space
                // not explored" ones.
                iconRes = if (listType == ContactsAdapter.VIEW_TYPE_NORMAL) DrawableIds.ic_default_view_contacts else DrawableIds.ic_default_view_space
                text = getString(if (listType == ContactsAdapter.VIEW_TYPE_NORMAL) StringResourceIds.NO_CONTACT else StringResourceIds.SPACE_NOT_EXPLORED)
                setVisibleIf(list == null || list.isEmpty())
            }

            if (list == null || list.isEmpty()) return
            displayList = list
            // The cast holds because the observers pass a toMutableList copy.
            val iterator = (list as ArrayList<Contact>).iterator()
            if (listType == ContactsAdapter.VIEW_TYPE_NORMAL) {
                while (iterator.hasNext()) {
                    val contact: Contact = iterator.next()
                    // The current user is never offered as a forward or share target.
                    if (contact.peerId != null && contact.peerId == AppConstants.CURRENT_PEER_ID) {
                        iterator.remove()
                        continue
                    }
                    // Only entries with a positive groupSize have their relationship checked. For
                    // example, groupSize 0 with a "left" relationship is kept, while groupSize 3
                    // with the same relationship is removed.
                    if ((contact.groupSize ?: 0) > 0) {
                        if (
                            RelationUtils.isRemoved(contact.relationship) ||
                            RelationUtils.isLeft(contact.relationship) ||
                            RelationUtils.isDissolved(contact.relationship)
                        ) {
                            iterator.remove()
                            continue
                        }
                    }
                }
            } else {
                // Remove Community peer.
                while (iterator.hasNext()) {
                    val contact: Contact = iterator.next()
                    if (isCommunityGender(contact.gender) && isCommunityPeer(contact.peerId!!)) {
                        iterator.remove()
                        continue
                    }
                }
            }
            refreshAdapter()
        }
    }

    /**
     * Runs only for the group tab inside GroupsListActivity. Unlike the other modes, it keeps the
     * entries for which hasUnreadCount is true. A null list yields an empty displayList, so the
     * empty view appears with a button that starts group creation.
     */
    fun setupGroupTab(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_TAB_GROUP && activity is GroupsListActivity) {
            val groups = mutableListOf<Contact>()
            if (list != null) {
                for (contact in list) {
                    if (RelationUtils.hasUnreadCount(contact)) {
                        groups.add(contact)
                    }
                }
            }
            displayList = groups
            defaultView.run {
                iconRes = DrawableIds.ic_default_secret_group
                text = getString(StringResourceIds.HAVENT_GROUP)
                setVisibleIf(displayList.isEmpty())
                var resId = StringResourceIds.CREATE_GROUP_CHAT_TITLE
                buttonText = getString(resId)
                setOnClickListener { openGroupCreate(this@ConnectionsFragment) }
            }
            refreshAdapter()
        }
    }

    /**
     * Runs for group creation with a non-empty list inside ChooseContactUserActivity. It first
     * keeps the entries for which hasUnreadCount is false, then prunes that new list in place. The
     * bottom send bar shows only if something remains.
     */
    fun setupGroupCreate(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_GROUP_CREATE &&
            list != null &&
            list.isNotEmpty() &&
            actionMode == MODE.CONNECTIONS_MODE_GROUP_CREATE &&
            activity is ChooseContactUserActivity
        ) {
            (activity as ChooseContactUserActivity).pageName?.text =
                getString(StringResourceIds.CREATE_GROUP_CHAT)
            var contacts = mutableListOf<Contact>()
            for (contact in list) {
                if (!RelationUtils.hasUnreadCount(contact)) {
                    contacts.add(contact)
                }
            }
            displayList = contacts
            val iterator = contacts.iterator()
            while (iterator.hasNext()) {
                val contact = iterator.next()
                // An entry is removed if it is the owner, if isStranger is true, or if
                // isRelationMatch is false while isRelationNotMatch is true. It is kept whenever
                // isRelationMatch is true or isRelationNotMatch is false.
                if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                    RelationUtils.isStranger(contact.relationship) ||
                    !(RelationUtils.isRelationMatch(contact.relationship) || !RelationUtils.isRelationNotMatch(
                        contact.relationship
                    ))
                ) {
                    iterator.remove()
                    continue
                }
            }
            val isEmpty = displayList.isEmpty()
            (activity as ChooseContactUserActivity).sendContainerBottom.run { setVisibleIf(!isEmpty) }
            // When nothing remains, the empty view asks for more people and its button opens the
            // invite screen.
            defaultView.run {
                iconRes = DrawableIds.ic_default_secret_group
                text = getString(StringResourceIds.NEED_3_PEOPLE)
                setVisibleIf(displayList.isEmpty() || isEmpty)
                buttonText = getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE)
                setOnClickListener { openInvite(this@ConnectionsFragment) }
            }
            refreshAdapter()
        }
    }

    /**
     * Applies the same two-step filter as setupGroupCreate for the from-profile mode. It also
     * pre-selects the contact matching excludePeer as both checked and grey. Unlike
     * setupGroupCreate, it does not touch the empty view or the send bar.
     */
    fun setupGroupCreateFromProfile(list: MutableList<Contact>?) {
        if (list != null &&
            list.isNotEmpty() &&
            actionMode == MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE &&
            activity is ChooseContactUserActivity
        ) {
            (activity as ChooseContactUserActivity).pageName?.text =
                getString(StringResourceIds.CREATE_GROUP_CHAT)
            var contacts = mutableListOf<Contact>()
            for (contact in list) {
                if (!RelationUtils.hasUnreadCount(contact)) {
                    contacts.add(contact)
                }
            }
            displayList = contacts
            val iterator = contacts.iterator()
            while (iterator.hasNext()) {
                val contact = iterator.next()
                if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                    RelationUtils.isStranger(contact.relationship) ||
                    !(RelationUtils.isRelationMatch(contact.relationship) || !RelationUtils.isRelationNotMatch(
                        contact.relationship
                    ))
                ) {
                    iterator.remove()
                    continue
                }
                // Grey plus checked shows the contact as chosen. getSelectedContacts still returns
                // it, but getSelectableContacts leaves it out.
                if (excludePeer != null && excludePeer!! > 0 && contact.peerId == excludePeer) {
                    contact.isCheckedGray = true
                    contact.isChecked = true
                }
            }
            refreshAdapter()
        }
    }

    /**
     * The empty view reflects the raw list before filtering. The filtering below runs only with a
     * non-empty list, a non-empty oldGroupMembers and the chooser activity as host.
     */
    fun setupAddMembers(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS) {
            defaultView.run {
                iconRes = DrawableIds.ic_default_view_contacts
                text = getString(StringResourceIds.NO_CONTACT)
                setVisibleIf(list == null || list.isEmpty())
            }
            if (list != null &&
                list.isNotEmpty() &&
                !isEmptyArray(oldGroupMembers) &&
                activity is ChooseContactUserActivity
            ) {
                displayList = list
                var contacts = mutableListOf<Contact>()
                for (contact in list) {
                    if (!RelationUtils.hasUnreadCount(contact)) {
                        contacts.add(contact)
                    }
                }
                displayList = contacts
                (activity as ChooseContactUserActivity).pageName?.text =
                    getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE)
                // The removal pass runs once per existing member, and each pass greys that member.
                // For example, with members [5, 9], the first pass removes owner, strangers and
                // mismatches and greys 5; the second finds nothing more to remove and greys 9.
                // Grey members stay unchecked, so neither selection getter returns them.
                for (signedPeerId in oldGroupMembers!!) {
                    val iterator = (displayList as ArrayList<Contact>).iterator()
                    while (iterator.hasNext()) {
                        val contact = iterator.next()
                        if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                            RelationUtils.isStranger(contact.relationship) ||
                            !(RelationUtils.isRelationMatch(contact.relationship) || !RelationUtils.isRelationNotMatch(
                                contact.relationship
                            ))
                        ) {
                            iterator.remove()
                            continue
                        }
                        if (contact.peerId != null && contact.peerId == signedPeerId) {
                            contact.isCheckedGray = true
                        }
                    }
                }
                refreshAdapter()
            }
        }
    }

    /**
     * onOldGroupContactsChanged only calls this with a non-null list, which the "!!" below relies
     * on. The entries left after filtering become the members that can be picked for removal.
     */
    fun setupRemoveMembers(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_GROUP_REMOVE_MEMBERS &&
            !isEmptyArray(oldGroupMembers) &&
            activity is ChooseContactUserActivity
        ) {
            displayList = list!!
            var contacts = mutableListOf<Contact>()
            for (contact in list) {
                if (!RelationUtils.hasUnreadCount(contact)) {
                    contacts.add(contact)
                }
            }
            displayList = contacts
            (activity as ChooseContactUserActivity).pageName?.text =
                getString(StringResourceIds.REMOVE_GROUP_MEMBERS)
            val iterator = (displayList as ArrayList<Contact>).iterator()
            while (iterator.hasNext()) {
                val contact = iterator.next()
                // Unlike the other modes, no relation-match test is applied.
                if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                    RelationUtils.isStranger(contact.relationship)
                ) {
                    iterator.remove()
                }
            }
            defaultView.run {
                iconRes = DrawableIds.ic_default_view_contacts
                text = getString(StringResourceIds.NO_CONTACT)
                setVisibleIf(displayList.isEmpty())
            }
            refreshAdapter()
        }
    }

    /**
     * For the contact tab it keeps the entries for which hasUnreadCount is false. A null list
     * leaves the current rows, and the empty view is never changed here.
     */
    fun setupContactTab(list: MutableList<Contact>?) {
        if (list != null && actionMode == MODE.CONNECTIONS_MODE_TAB_CONTACT) {
            var contacts = mutableListOf<Contact>()
            for (contact in list) {
                if (!RelationUtils.hasUnreadCount(contact)) {
                    contacts.add(contact)
                }
            }
            displayList = contacts
            refreshAdapter()
        }
    }

    /**
     * Covers both universe group-create modes. It uses the same hasUnreadCount split and relation
     * pruning as setupGroupCreate, and shows the "no contact" view if nothing survives.
     */
    fun setupUniverseGroupCreate(list: MutableList<Contact>?) {
        if ((actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE ||
                    actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED) &&
            list != null &&
            list.isNotEmpty() &&
            activity is ChooseContactUserActivity
        ) {
            (activity as ChooseContactUserActivity).pageName?.text =
                getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE)
            var contacts = mutableListOf<Contact>()
            for (contact in list) {
                if (!RelationUtils.hasUnreadCount(contact)) {
                    contacts.add(contact)
                }
            }
            displayList = contacts
            val iterator = displayList.iterator()
            while (iterator.hasNext()) {
                val contact = iterator.next()
                if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                    RelationUtils.isStranger(contact.relationship) ||
                    !(RelationUtils.isRelationMatch(contact.relationship) || !RelationUtils.isRelationNotMatch(
                        contact.relationship
                    ))
                ) {
                    iterator.remove()
                    continue
                }
            }
            defaultView.run {
                iconRes = DrawableIds.ic_default_view_contacts
                text = getString(StringResourceIds.NO_CONTACT)
                setVisibleIf(displayList.isEmpty())
            }
            refreshAdapter()
        }
    }

    /**
     * For invites to a universe group, the empty view first reflects the raw list. There is no
     * hasUnreadCount split here: the observer's copy becomes displayList and is pruned directly.
     */
    fun setupUniverseInvite(list: MutableList<Contact>?) {
        if (actionMode == MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_INVITE_FRIENDS) {
            defaultView.run {
                iconRes = DrawableIds.ic_default_view_contacts
                text = getString(StringResourceIds.NO_CONTACT)
                setVisibleIf(list == null || list.isEmpty())
            }
            if (list != null && list.isNotEmpty() && activity is ChooseContactUserActivity) {
                displayList = list
                (activity as ChooseContactUserActivity).pageName?.text =
                    getString(StringResourceIds.INVITE_FRIENDS_ENTRANCE)
                val iterator = (displayList as ArrayList<Contact>).iterator()
                while (iterator.hasNext()) {
                    val contact = iterator.next()
                    // On top of the usual owner, stranger and relation tests, this also drops
                    // entries whose groupSize RelationUtils.isPositive accepts.
                    if ((contact.peerId != null && contact.peerId == AppConstants.OWNER_PEER_ID) ||
                        RelationUtils.isStranger(contact.relationship) ||
                        RelationUtils.isPositive(contact.groupSize) ||
                        !(RelationUtils.isRelationMatch(contact.relationship) || !RelationUtils.isRelationNotMatch(
                            contact.relationship
                        ))
                    ) {
                        iterator.remove()
                        continue
                    }
                }
                defaultView.run {
                    iconRes = DrawableIds.ic_default_view_contacts
                    text = getString(StringResourceIds.NO_CONTACT)
                    val isEmpty = displayList.isEmpty()
                    setVisibleIf(isEmpty)
                }
                refreshAdapter()
            }
        }
    }

    /**
     * The order here is the order the two entrance rows appear above the list in the contact tab.
     */
    fun buildEntranceHeaders(): List<ConnectionsHeaderEntity> {
        val res: MutableList<ConnectionsHeaderEntity> = ArrayList()
        val newFriends = ConnectionsHeaderEntity(name = getString(StringResourceIds.NEW_CONTACTS_ENTRANCE), type = 1)
        val groups = ConnectionsHeaderEntity(name = getString(StringResourceIds.CHAT_GROUPS), type = 2)
        res.add(newFriends)
        res.add(groups)
        return res
    }

    fun buildEmptyHeaders(): List<ConnectionsHeaderEntity> {
        val res: MutableList<ConnectionsHeaderEntity> = ArrayList()
        val space = ConnectionsHeaderEntity()
        res.add(space)
        return res
    }

    /**
     * Delegates to the view model and does not touch the checked flags on displayList.
     */
    fun clearSelection() {
        connectionsViewModel.clearAll()
    }

    /**
     * Clears isChecked on every shown contact but leaves isCheckedGray as it is. It zeroes both
     * the shared static count and the view model's count, then redraws.
     */
    fun resetSelection() {
        for (contact in displayList) {
            contact.isChecked = false
        }
        checkedCount = 0
        connectionsViewModel.updateCheckedCount(0)
        adapter.setDatas(displayList)
        adapter.notifyDataSetChanged()
    }

    /**
     * The handlers take the fragment as a parameter and reach its private members through it,
     * because companion members may read private members of the enclosing class.
     */
    companion object {

        /**
         * Shared by every instance and kept for the life of the process. It is reset in
         * onCreateView and resetSelection, and decremented in onContactDeselected.
         */
        var checkedCount = 0

        /**
         * Passes the arguments straight to the constructor.
         */
        fun newInstance(
            mode: MODE = MODE.CONNECTIONS_MODE_TAB_CONTACT,
            oldGroupMembers: IntArray? = null,
            excludePeer: Int? = -1,
            listType: Int = ContactsAdapter.VIEW_TYPE_NORMAL
        ): ConnectionsFragment {
            return ConnectionsFragment(mode, oldGroupMembers, excludePeer, listType)
        }

        private fun openGroupCreate(fragment: ConnectionsFragment) {
            ChooseContactUserActivity.startGroupCreateFromScratch(fragment.requireActivity())
        }

        private fun openInvite(fragment: ConnectionsFragment) {
            InviteActivity.start(fragment.requireActivity())
        }

        /**
         * Space results are ignored by normal-list fragments. In filterContacts they only act in
         * the forward and share modes.
         */
        private fun onSpaceListChanged(fragment: ConnectionsFragment, list: MutableList<Contact>?) {
            if (fragment.listType == ContactsAdapter.VIEW_TYPE_NORMAL) {
                return
            }
            fragment.filterContacts(list)
        }

        /**
         * Contact results are ignored by space-list fragments. Every setup method is called in
         * turn, and each checks its own mode, so the order does not affect which one acts.
         */
        private fun onContactListChanged(
            fragment: ConnectionsFragment,
            list: MutableList<Contact>?
        ) {
            Logger.d("ConnectionsFragment contactList observe, listType=${fragment.listType}")
            if (fragment.listType == ContactsAdapter.VIEW_TYPE_SPACES) {
                return
            }
            Logger.d("ConnectionsFragment contactList observe, size=${list?.size.toString()}")

            fragment.setupContactTab(list)
            fragment.setupGroupTab(list)
            fragment.filterContacts(list)

            // Create Group Chat
            fragment.setupGroupCreate(list)
            fragment.setupGroupCreateFromProfile(list)
            // Manage Group Members, Add Members
            fragment.setupAddMembers(list)

            // Universe Create Group Chat
            fragment.setupUniverseGroupCreate(list)

            // Universe Invite Friends.
            fragment.setupUniverseInvite(list)
        }

        /**
         * A null emission is skipped, so setupRemoveMembers never sees null.
         */
        private fun onOldGroupContactsChanged(
            fragment: ConnectionsFragment,
            value: MutableList<Contact>?
        ) {
            value?.let { fragment.setupRemoveMembers(it) }
        }

        /**
         * Any deleted peer id triggers a full reload, whether or not that peer is shown.
         */
        private fun onContactDeleted(fragment: ConnectionsFragment, peerId: Int?) {
            if (peerId != null) {
                fragment.reloadContacts()
            }
        }

        /**
         * Only an event carrying a peer in its params triggers a reload.
         */
        private fun onContactProfileChanged(fragment: ConnectionsFragment, event: WmDesoEvent?) {
            if (event != null && event.params != null && event.params!!.peer != null) {
                fragment.reloadContacts()
            }
        }

        private fun onContactAdded(fragment: ConnectionsFragment, value: Boolean?) {
            if (value != null) {
                fragment.reloadContacts()
            }
        }

        /**
         * Triggered by a tap on an item in the group selection bar, and carries that contact's
         * peer id. It scans the layout's wrapped rows, clears both flags on the matching contact,
         * and redraws that row with payload 1. It then lowers the shared count and passes the new
         * value to the view model.
         */
        private fun onContactDeselected(fragment: ConnectionsFragment, signedPeerId: Int?) {
            if (signedPeerId != null) {
                if (fragment.activity is ChooseContactUserActivity) {
                    var idx = -1
                    fragment.indexableLayout.datas?.forEachIndexed { i, contWrapper ->
                        if (contWrapper.data != null && contWrapper.data is Contact) {
                            val contact = contWrapper.data as Contact
                            if (contact.peerId != null && contact.peerId == signedPeerId) {
                                contact.isChecked = false
                                contact.isCheckedGray = false
                                idx = i
                            }
                        }
                    }
                    fragment.adapter.notifyItemChangedWithPayload(idx, 1)
                    fragment.connectionsViewModel.updateCheckedCount(--checkedCount)
                }
            }
        }

        /**
         * A full redraw lets each row pick up the new theme colours.
         */
        private fun onThemeSwitched(fragment: ConnectionsFragment, value: Boolean?) {
            if (value != null) {
                fragment.adapter.notifyDataSetChanged()
            }
        }

        /**
         * Does the same as reloadContacts, using this fragment's list type and mode.
         */
        private fun onMasterModeToggled(fragment: ConnectionsFragment, value: Boolean?) {
            if (value != null) {
                Logger.d("ConnectionsFragment observe master mode, update contact list")
                fragment.connectionsViewModel.getContactList(fragment.listType, fragment.actionMode)
            }
        }

        /**
         * Only empties the adapter. New rows arrive with the next load.
         */
        private fun onAccountSwitched(fragment: ConnectionsFragment, value: Boolean?) {
            if (value != null) {
                fragment.adapter.clearItems()
            }
        }
    }

}
