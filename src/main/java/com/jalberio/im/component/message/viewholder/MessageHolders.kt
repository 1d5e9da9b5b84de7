/*
 * Turns chat list items into signed integer view types, then creates and binds the matching
 * RecyclerView holders. getMsgType sorts an item into null, non-Message (a date header),
 * placeholder or Message, and getContentViewType picks the Message's content type from its action
 * and content fields. The sign records direction: a sending message gets the negated value.
 * getHolder(parent, viewType) turns that number into a layout and holder class, inflates the view
 * and builds the holder by reflection. bind then applies selection, click listeners or a partial
 * payload update, and finally calls holder.onBind, so it assumes the holder came from the same
 * view type as the item.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FeedFileTypeUtils
import java.util.Date
import Peers.ChatConstants

/**
 * The public HolderConfig vars are read each time a holder is created, so reassigning one before
 * the adapter creates holders changes the class or layout used for later holders of that view type
 * only.
 */
class MessageHolders {

    private var groupActionsViewHolder: Class<GroupActionsViewHolder> = GroupActionsViewHolder::class.java
    private var groupActionsLayout: Int = LayoutRes2.item_msg_list_group_action

    private var communityActionsViewHolder: Class<CommunitySpaceActionsViewHolder> = CommunitySpaceActionsViewHolder::class.java
    /**
     * The community action rows reuse the group action layout; the Int is copied when the field is
     * initialised, so later changes to groupActionsLayout do not reach it.
     */
    private var communityActionsLayout = groupActionsLayout

    private var universeActionsCreatedViewHolder: Class<UniverseActionCreatedViewHolder> = UniverseActionCreatedViewHolder::class.java
    private var universeActionsCreatedLayout: Int = LayoutRes2.item_msg_list_universe_action_created_new

    private var universeActionsAnnounceViewHolder: Class<UniverseActionAnnounceViewHolder> = UniverseActionAnnounceViewHolder::class.java
    private var universeActionsAnnounceLayout: Int = LayoutRes2.item_msg_list_universe_action_announce_new

    private var dateHeaderHolder: Class<DefaultDateHeaderViewHolder> = DefaultDateHeaderViewHolder::class.java
    private var dateHeaderLayout: Int = LayoutRes2.item_msg_list_date_header

    private var unsupportedHeaderHolder: Class<DefaultUnsupportedHeaderViewHolder> = DefaultUnsupportedHeaderViewHolder::class.java
    private var unsupportedHeaderLayout: Int = LayoutRes2.item_msg_list_unsupported_header

    /**
     * Placeholder rows reuse the unsupported header holder class but inflate their own layout.
     */
    private var placeHolderViewHolder: Class<DefaultUnsupportedHeaderViewHolder> = DefaultUnsupportedHeaderViewHolder::class.java
    private var placeHolderViewHolderLayout: Int = LayoutRes2.item_msg_list_empty_place_holder

    /**
     * Incoming and sending configs come in pairs; getHolder picks the incoming one for a positive
     * view type and the sending one for its negation.
     */
    var incomingTextConfig: HolderConfig =
        HolderConfig(IncomingTextMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_text)
    var sendingTextConfig = HolderConfig(SendingTextMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_text)

    var incomingQuoteConfig =
        HolderConfig(IncomingQuoteMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_quote)
    var sendingQuoteConfig =
        HolderConfig(SendingQuoteMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_quote)

    var incomingBeepayCardConfig = HolderConfig(
        IncomingPaymentBeepayMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_beepay_card_new
    )
    var sendingBeepayCardConfig = HolderConfig(
        SendingPaymentBeepayMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_beepay_card_new
    )

    var incomingLinkPreviewConfig = HolderConfig(
        IncomingLinkPreviewMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_link_preview
    )
    var sendingLinkPreviewConfig = HolderConfig(
        SendingLinkPreviewMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_link_preview
    )

    var incomingImageConfig =
        HolderConfig(IncomingImageMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_image)
    var sendingImageConfig =
        HolderConfig(SendingImageMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_image)

    var incomingStickerConfig =
        HolderConfig(IncomingStickerMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_sticker)
    var sendingStickerConfig =
        HolderConfig(SendingStickerMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_sticker)

    var incomingCloudKvs4Config =
        HolderConfig(IncomingStickerMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_sticker)
    var sendingCloudKvs4Config =
        HolderConfig(SendingStickerMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_sticker)

    var incomingImageMltConfig =
        HolderConfig(IncomingImageMltMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_image_mlt)
    var sendingImageMltConfig =
        HolderConfig(SendingImageMltMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_image_mlt)

    var incomingLocationConfig =
        HolderConfig(IncomingLocationMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_location)
    var sendingLocationConfig =
        HolderConfig(SendingLocationMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_location)

    var incomingFileConfig =
        HolderConfig(IncomingFileMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_file)
    var sendingFileConfig =
        HolderConfig(SendingFileMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_file)

    var incomingAudioConfig =
        HolderConfig(IncomingAudioMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_audio)
    var sendingAudioConfig =
        HolderConfig(SendingAudioMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_audio)

    var incomingVideoConfig =
        HolderConfig(IncomingVideoMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_video)
    var sendingVideoConfig =
        HolderConfig(SendingVideoMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_video)

    var incomingMusicConfig =
        HolderConfig(IncomingMusicMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_music)
    var sendingMusicConfig =
        HolderConfig(SendingMusicMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_music)

    var incomingUnivLinkShareConfig = HolderConfig(
        IncomingUnivLinkShareMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_univ_link_share
    )
    var sendingUnivLinkShareConfig = HolderConfig(
        SendingUnivLinkShareMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_univ_link_share
    )

    var incomingUnivFeedShareConfig = HolderConfig(
        IncomingUnivFeedShareMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_univ_feed_share
    )
    var sendingUnivFeedShareConfig = HolderConfig(
        SendingUnivFeedShareMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_univ_feed_share
    )

    var incomingVoipConfig =
        HolderConfig(IncomingVoipMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_voip)
    var sendingVoipConfig =
        HolderConfig(SendingVoipMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_voip)

    var incomingEpisodesVideoConfig = HolderConfig(
        IncomingEpisodesVideoMessageViewHolder::class.java, LayoutRes2.item_msg_list_left_episodes_video
    )
    var sendingEpisodesVideoConfig = HolderConfig(
        SendingEpisodesVideoMessageViewHolder::class.java, LayoutRes2.item_msg_list_right_episodes_video
    )


    /**
     * Holds the holder class and layout resource for one view type; payload is handed to the
     * holder's (View, Any) constructor when that constructor exists.
     */
    class HolderConfig(
        holder: Class<out AbsViewHolder<*>>,
        layout: Int,
        payload: Any? = null
    ) {
        var holder = holder
        var layout = layout
        var payload = payload
    }

    /**
     * Unpacks a config so the reflective overload can read all three of its fields.
     */
    private fun getHolder(parent: ViewGroup, config: HolderConfig): AbsViewHolder<*> {
        return getHolder(parent, config.layout, config.holder, config.payload)
    }

    /**
     * Inflates the layout, then builds the holder by reflection, first through a (View, Any)
     * constructor that receives payload, which may be null, and otherwise through a (View)
     * constructor. getDeclaredConstructor matches exact parameter types, so a second parameter
     * declared as anything other than Any is not found by the first lookup.
     */
    private fun <HOLDER : AbsViewHolder<*>> getHolder(
        parent: ViewGroup, @LayoutRes layout: Int,
        holder: Class<HOLDER>, payload: Any?
    ): HOLDER {
        // attachToRoot is false because RecyclerView attaches item views itself; passing parent
        // still lets the layout's root params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        try {
            val constructor = holder.getDeclaredConstructor(View::class.java, Any::class.java)
            // Lets the holder's constructor be called even when it is not public.
            constructor.isAccessible = true
            val form = constructor.newInstance(view, payload)
            return form
        } catch (e1: NoSuchMethodException) {
            // Only reached when no (View, Any) constructor exists; if the single-argument
            // constructor is also missing or throws, the error surfaces as
            // IllegalArgumentException.
            try {
                val constructor = holder.getDeclaredConstructor(View::class.java)
                constructor.isAccessible = true
                val form = constructor.newInstance(view)
                return form
            } catch (e2: Exception) {
                throw IllegalArgumentException(e2)
            }
        } catch (e: Exception) {
            // Catches failures from the first constructor itself, such as one thrown inside it; in
            // that case the (View) constructor is not tried.
            throw IllegalArgumentException(e)
        }
    }

    /**
     * Example: a sending image message has view type -150, which selects sendingImageConfig; any
     * value with no branch below falls through to the unsupported header.
     */
    fun getHolder(parent: ViewGroup, viewType: Int): AbsViewHolder<*> {
        Logger.info("viewType : $viewType")
        when (viewType) {
            VIEW_TYPE_EMPTY_PLACE_HOLDER -> return getHolder(
                parent,
                placeHolderViewHolderLayout,
                placeHolderViewHolder,
                null
            )

            // The unsupported header covers both signs, because getMsgType negates
            // VIEW_TYPE_UNSUPPORTED for sending messages.
            VIEW_TYPE_UNSUPPORTED, -110 -> return getHolder(
                parent,
                unsupportedHeaderLayout,
                unsupportedHeaderHolder,
                null
            )

            // Only the positive date type has a branch, since getMsgType never negates it.
            VIEW_TYPE_DATE -> return getHolder(parent, dateHeaderLayout, dateHeaderHolder, null)
            //universe related
            VIEW_TYPE_UNIVERSE_ACTION_ANNOUNCE, -VIEW_TYPE_UNIVERSE_ACTION_ANNOUNCE -> return getHolder(
                parent,
                universeActionsAnnounceLayout,
                universeActionsAnnounceViewHolder,
                null
            )

            // Regular universe actions are shown with the community holder and the group action
            // layout.
            VIEW_TYPE_UNIVERSE_ACTION_REGULAR, -VIEW_TYPE_UNIVERSE_ACTION_REGULAR -> return getHolder(
                parent,
                communityActionsLayout,
                communityActionsViewHolder,
                null
            )

            VIEW_TYPE_UNIVERSE_ACTION_CREATED, -VIEW_TYPE_UNIVERSE_ACTION_CREATED -> return getHolder(
                parent,
                universeActionsCreatedLayout,
                universeActionsCreatedViewHolder,
                null
            )

            // Space link shares split by sign: positive for incoming, negative for sending.
            VIEW_TYPE_UNIVERSE_INCOMING_SPACE_LINK_SHARING -> return getHolder(
                parent,
                incomingUnivLinkShareConfig
            )

            -VIEW_TYPE_UNIVERSE_INCOMING_SPACE_LINK_SHARING -> return getHolder(
                parent,
                sendingUnivLinkShareConfig
            )

            VIEW_TYPE_UNIVERSE_INCOMING_FEED_LINK_SHARING -> return getHolder(
                parent,
                incomingUnivFeedShareConfig
            )

            -VIEW_TYPE_UNIVERSE_INCOMING_FEED_LINK_SHARING -> return getHolder(
                parent,
                sendingUnivFeedShareConfig
            )

            //group related
            VIEW_TYPE_GROUP_ACTION, -VIEW_TYPE_GROUP_ACTION -> {
                return getHolder(parent, groupActionsLayout, groupActionsViewHolder, null)
            }
            VIEW_TYPE_INCOMING_TEXT -> return getHolder(parent, incomingTextConfig)
            -VIEW_TYPE_INCOMING_TEXT -> return getHolder(parent, sendingTextConfig)

            VIEW_TYPE_INCOMING_IMAGE -> return getHolder(parent, incomingImageConfig)
            -VIEW_TYPE_INCOMING_IMAGE -> return getHolder(parent, sendingImageConfig)

            // Cloud KVS4 images reuse the plain image configs; only the view type number differs.
            VIEW_TYPE_INCOMING_IMAGE_CLOUD_KVS4 -> return getHolder(parent, incomingImageConfig)
            -VIEW_TYPE_INCOMING_IMAGE_CLOUD_KVS4 -> return getHolder(parent, sendingImageConfig)

            VIEW_TYPE_INCOMING_IMAGE_MLT -> return getHolder(parent, incomingImageMltConfig)
            -VIEW_TYPE_INCOMING_IMAGE_MLT -> return getHolder(parent, sendingImageMltConfig)

            VIEW_TYPE_INCOMING_STICKER -> return getHolder(parent, incomingStickerConfig)
            -VIEW_TYPE_INCOMING_STICKER -> return getHolder(parent, sendingStickerConfig)

            VIEW_TYPE_INCOMING_AUDIO -> return getHolder(parent, incomingAudioConfig)
            -VIEW_TYPE_INCOMING_AUDIO -> return getHolder(parent, sendingAudioConfig)

            VIEW_TYPE_INCOMING_LOCATION -> return getHolder(parent, incomingLocationConfig)
            -VIEW_TYPE_INCOMING_LOCATION -> return getHolder(parent, sendingLocationConfig)

            VIEW_TYPE_INCOMING_FILE -> return getHolder(parent, incomingFileConfig)
            -VIEW_TYPE_INCOMING_FILE -> return getHolder(parent, sendingFileConfig)

            // Cloud KVS4 files likewise reuse the plain file configs.
            VIEW_TYPE_INCOMING_FILE_CLOUD_KVS4 -> return getHolder(parent, incomingFileConfig)
            -VIEW_TYPE_INCOMING_FILE_CLOUD_KVS4 -> return getHolder(parent, sendingFileConfig)

            // Only the positive value has a branch here; its negation reaches the final fallback,
            // which builds the same unsupported header.
            VIEW_TYPE_INCOMING_FILE_UNSUPPORTED -> return getHolder(
                parent,
                unsupportedHeaderLayout,
                unsupportedHeaderHolder,
                null
            )

            VIEW_TYPE_INCOMING_VIDEO -> return getHolder(parent, incomingVideoConfig)
            -VIEW_TYPE_INCOMING_VIDEO -> return getHolder(parent, sendingVideoConfig)

            // Cloud KVS4 videos reuse the plain video configs.
            VIEW_TYPE_INCOMING_VIDEO_CLOUD_KVS4 -> return getHolder(parent, incomingVideoConfig)
            -VIEW_TYPE_INCOMING_VIDEO_CLOUD_KVS4 -> return getHolder(parent, sendingVideoConfig)

            VIEW_TYPE_INCOMING_BEEPAY_CARD -> return getHolder(parent, incomingBeepayCardConfig)
            -VIEW_TYPE_INCOMING_BEEPAY_CARD -> return getHolder(parent, sendingBeepayCardConfig)

            VIEW_TYPE_INCOMING_LINK_PREVIEW -> return getHolder(parent, incomingLinkPreviewConfig)
            -VIEW_TYPE_INCOMING_LINK_PREVIEW -> return getHolder(parent, sendingLinkPreviewConfig)

            // Single and multi episode videos share one config per direction.
            VIEW_TYPE_INCOMING_SINGLE_EPISODE_VIDEO, VIEW_TYPE_INCOMING_MULTI_EPISODES_VIDEO -> return getHolder(
                parent,
                incomingEpisodesVideoConfig
            )

            -VIEW_TYPE_INCOMING_SINGLE_EPISODE_VIDEO, -VIEW_TYPE_INCOMING_MULTI_EPISODES_VIDEO -> return getHolder(
                parent,
                sendingEpisodesVideoConfig
            )

            VIEW_TYPE_INCOMING_MUSIC -> return getHolder(parent, incomingMusicConfig)
            -VIEW_TYPE_INCOMING_MUSIC -> return getHolder(parent, sendingMusicConfig)

            // Cloud KVS4 music reuses the plain music configs.
            VIEW_TYPE_INCOMING_MUSIC_CLOUD_KVS4 -> return getHolder(parent, incomingMusicConfig)
            -VIEW_TYPE_INCOMING_MUSIC_CLOUD_KVS4 -> return getHolder(parent, sendingMusicConfig)

            VIEW_TYPE_INCOMING_VOIP_TYPE -> return getHolder(parent, incomingVoipConfig)
            -VIEW_TYPE_INCOMING_VOIP_TYPE -> return getHolder(parent, sendingVoipConfig)

            VIEW_TYPE_INCOMING_NORMAL_QUOTE -> return getHolder(parent, incomingQuoteConfig)
            -VIEW_TYPE_INCOMING_NORMAL_QUOTE -> return getHolder(parent, sendingQuoteConfig)
        }

        // Fallback for any number without a branch, for example 0 or a negated date type.
        return getHolder(parent, unsupportedHeaderLayout, unsupportedHeaderHolder, null)
    }

    /**
     * Binding runs in a fixed order: an early exit for an invalid app state, then placeholder,
     * unsupported and group action handling, then either a payload-driven partial update or a full
     * bind of listeners and selection, and finally onBindRecyclerView and onBind. holder must have
     * been created from the same item's view type, because the date branch casts it.
     */
    fun bind(
        holder: AbsViewHolder<Any?>,
        item: Any?,
        isSelected: Boolean,
        onMessageClickListener: View.OnClickListener?,
        onMessageLongClickListener: View.OnLongClickListener?,
        dateHeadersFormatter: DateFormatter.DateHeaderFormatter?,
        clickListenersArray: SparseArray<OnMessageViewClickListener>,
        longClickListenersArray: SparseArray<OnMessageViewLongClickListener>,
        payloads: List<Any?>,
        recyclerView: RecyclerView?,
        isGroup: Boolean = false,
    ) {

        // While the app is invalid, nothing is bound at all and the row keeps whatever it showed
        // before.
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        // Placeholder and unsupported rows get neither listeners nor onBind; getMsgType is
        // recomputed for each comparison.
        if ((getMsgType(item) == VIEW_TYPE_EMPTY_PLACE_HOLDER)
            || (getMsgType(item) == VIEW_TYPE_UNSUPPORTED)
            || (getMsgType(item) == -VIEW_TYPE_UNSUPPORTED)
        ) {
            return
        }

        // Group action rows get only onBind: no listeners, no selection state and no
        // onBindRecyclerView.
        if ((getMsgType(item) == VIEW_TYPE_GROUP_ACTION)
            || (getMsgType(item) == -VIEW_TYPE_GROUP_ACTION)
        ) {
            holder.onBind(item)
            return
        }

        // Only a Message bound to a BaseMessageViewHolder receives name visibility, the item tag
        // and listeners.
        if (item is Message && holder is BaseMessageViewHolder) {
            // The sender name is shown only for messages from a group or a space.
            holder.setNameVisible(item.fromGroup || item.fromSpace, item)
            // Stores the message on the row view, so code that is given only the view, such as the
            // shared click listeners, can get the message back.
            holder.itemView.tag = item

            // A non-empty payload list means a partial update; only payloads[0] is examined, and
            // later entries are ignored.
            if (payloads.isNotEmpty()) {
                when (payloads[0]) {
                    // Entering or leaving multi-select refreshes both the selection mark and the
                    // countdown.
                    PAYLOAD_MULTI_SELECT_REFRESH -> {
                        holder.toggleSelectState(item)
                        holder.updateCountdown(item)
                    }

                    PAYLOAD_IMAGE_REFRESH -> {
                        holder.refreshImage(item)
                    }

                    PAYLOAD_IMAGE_STOP_PLAYING -> {
                        holder.stopGIF()
                    }

                    // The progress and voice payloads act only on file holders; any other holder
                    // type ignores them.
                    PAYLOAD_UPDATE_DOWNLOAD_PROGRESS_MLT -> {
                        if (holder is BaseFileMessageViewHolder) {
                            holder.updateDownloadProgressMlt(item)
                        }
                    }

                    PAYLOAD_UPDATE_DOWNLOAD_PROGRESS -> {
                        if (holder is BaseFileMessageViewHolder) {
                            holder.updateDownloadProgressHvs(item)
                        }
                    }

                    // Upload progress applies only to sending holders.
                    PAYLOAD_UPDATE_UPLOADING_PROGRESS -> {
                        if (holder is BaseSendingMessageViewHolder) {
                            holder.updateUploadProgressHvs(item)
                        }
                    }

                    PAYLOAD_UPDATE_AVATAR -> {
                        holder.updateAvatar(item)
                    }

                    PAYLOAD_UPDATE_VOICE_PLAYING -> {
                        if (holder is BaseFileMessageViewHolder) {
                            holder.updateVoicePlaying(item)
                        }
                    }

                    PAYLOAD_UPDATE_VOICE_COMPLETE -> {
                        if (holder is BaseFileMessageViewHolder) {
                            holder.updateVoiceComplete(item)
                        }
                    }

                    PAYLOAD_UPDATE_COUNTDOWN_DIS -> {
                        holder.updateCountdown(item)
                    }

                    // Feed card refresh is routed separately to the incoming and sending feed
                    // share holders; neither shares a type check here.
                    PAYLOAD_UPDATE_FEED_CARD -> {
                        if (holder is IncomingUnivFeedShareMessageViewHolder) {
                            holder.updateFeedCard(item)
                        } else if (holder is SendingUnivFeedShareMessageViewHolder) {
                            holder.updateFeedCard(item)
                        }
                    }

                    else -> {
                    }
                }
                // A partial update never rebinds the whole item
                return
            } else {
                // A full bind sets the selection flag and the row-wide listeners; a null listener
                // clears any earlier one.
                holder.isSelected = isSelected
                holder.itemView.setOnLongClickListener(onMessageLongClickListener)
                holder.itemView.setOnClickListener(onMessageClickListener)

                // Keys of clickListenersArray are view ids inside the row. Ids not found in this
                // holder's layout are skipped, so one array can serve every message layout.
                val viewCnt = clickListenersArray.size()
                for (i in 0..<viewCnt) {
                    val keyAt = clickListenersArray.keyAt(i)
                    val viewToClick = holder.itemView.findViewById<View?>(keyAt)

                    if (viewToClick != null) {
                        // The listener is read from the array when the click happens, not when the
                        // row is bound, and it receives the message captured at bind time.
                        viewToClick.setOnClickListener { v ->
                            clickListenersArray[keyAt].onMessageViewClick(v, item)
                            Logger.debug("message view $i clicked")
                        }
                    }
                }

                // Same per-view wiring as above, for long clicks.
                val longViewCnt = longClickListenersArray.size()
                for (i in 0..<longViewCnt) {
                    val keyAt = longClickListenersArray.keyAt(i)
                    val viewToClick = holder.itemView.findViewById<View?>(keyAt)

                    if (viewToClick != null) {
                        viewToClick.setOnLongClickListener { v ->
                            longClickListenersArray[keyAt].onMessageViewLongClick(
                                v,
                                item
                            )
                            // Returning true tells Android the long press was handled.
                            true
                        }
                    }
                }
            }
        } else if (item is Date && holder !is BaseMessageViewHolder) {
            (holder as DefaultDateHeaderViewHolder).setDateHeadersFormatter(dateHeadersFormatter)
        }

        // Date headers and fully bound messages reach this point; partial updates, placeholders,
        // unsupported rows and group actions returned earlier.
        recyclerView?.let { holder.onBindRecyclerView(it) }
        holder.onBind(item)
    }

    interface OnMessageClickListener {
        fun onMessageClick(message: Message)
    }

    interface OnMessageLongClickListener {
        fun onMessageLongClick(message: Message)
    }

    /**
     * Listener registered per child view id in bind's SparseArray; it receives the clicked child
     * view and the row's message.
     */
    interface OnMessageViewClickListener {
        fun onMessageViewClick(view: View, message: Message)
    }

    /**
     * Long-click counterpart of OnMessageViewClickListener, registered the same way.
     */
    interface OnMessageViewLongClickListener {
        fun onMessageViewLongClick(view: View, message: Message)
    }


    /**
     * Content view types must stay positive and distinct, so that a negated sending type never
     * collides with another type.
     */
    companion object {
        /**
         * Used for null items, unrecognised content and cloud files of unknown kind.
         */
        const val VIEW_TYPE_UNSUPPORTED = 110
        const val VIEW_TYPE_EMPTY_PLACE_HOLDER = 100

        /**
         * Date headers are never negated.
         */
        const val VIEW_TYPE_DATE = 120

        //Absolute value of the viewType, will be * -1 for sender(self) message, or * 1 for receiver(other's) message
        const val VIEW_TYPE_INCOMING_TEXT = 130
        const val VIEW_TYPE_INCOMING_NORMAL_QUOTE = 140
        /**
         * The cloud KVS4 variants sit one above their base type: 151, 181, 191 and 201.
         */
        const val VIEW_TYPE_INCOMING_IMAGE = 150
        const val VIEW_TYPE_INCOMING_IMAGE_CLOUD_KVS4 = 151
        const val VIEW_TYPE_INCOMING_IMAGE_MLT = 220
        const val VIEW_TYPE_INCOMING_STICKER = 372

        const val VIEW_TYPE_INCOMING_AUDIO = 160

        const val VIEW_TYPE_INCOMING_LOCATION = 170

        const val VIEW_TYPE_INCOMING_FILE = 180
        const val VIEW_TYPE_INCOMING_FILE_CLOUD_KVS4 = 181
        /**
         * Chosen only by cases that explicitly return it.
         */
        const val VIEW_TYPE_INCOMING_FILE_UNSUPPORTED = 210
        const val VIEW_TYPE_INCOMING_VIDEO = 190
        const val VIEW_TYPE_INCOMING_VIDEO_CLOUD_KVS4 = 191
        const val VIEW_TYPE_INCOMING_MUSIC = 200
        const val VIEW_TYPE_INCOMING_MUSIC_CLOUD_KVS4 = 201

        /**
         * Universe action types are chosen from the message action before any content is
         * inspected.
         */
        const val VIEW_TYPE_UNIVERSE_ACTION_CREATED = 300
        const val VIEW_TYPE_UNIVERSE_ACTION_ANNOUNCE = 310
        const val VIEW_TYPE_UNIVERSE_ACTION_REGULAR = 320

        const val VIEW_TYPE_UNIVERSE_INCOMING_FEED_LINK_SHARING = 340
        const val VIEW_TYPE_UNIVERSE_INCOMING_SPACE_LINK_SHARING = 330

        /**
         * Shared by group membership actions and system notices.
         */
        const val VIEW_TYPE_GROUP_ACTION = 230

        const val VIEW_TYPE_INCOMING_VOIP_TYPE = 350
        const val VIEW_TYPE_INCOMING_BEEPAY_CARD = 362
        const val VIEW_TYPE_INCOMING_LINK_PREVIEW = 361

        const val VIEW_TYPE_INCOMING_SINGLE_EPISODE_VIDEO = 370
        const val VIEW_TYPE_INCOMING_MULTI_EPISODES_VIDEO = 371

        const val MIME_TYPE_TEXT = 13
        const val MIME_TYPE_IMAGE = 20
        const val MIME_TYPE_VOICE = 20

        /**
         * Payload codes are compared with payloads[0] in bind; a partial update with a code that
         * matches no branch there does nothing for the row.
         */
        const val PAYLOAD_MULTI_SELECT_REFRESH = 1

        const val PAYLOAD_IMAGE_REFRESH = 2

        const val PAYLOAD_IMAGE_STOP_PLAYING = 3

        const val PAYLOAD_UPDATE_DOWNLOAD_PROGRESS = 4

        const val PAYLOAD_UPDATE_UPLOADING_PROGRESS = 5

        const val PAYLOAD_UPDATE_DOWNLOAD_PROGRESS_MLT = 6

        const val PAYLOAD_UPDATE_IMAGE = 7

        const val PAYLOAD_UPDATE_AVATAR = 8

        const val PAYLOAD_UPDATE_VOICE_PLAYING = 9

        const val PAYLOAD_UPDATE_VOICE_COMPLETE = 10

        const val PAYLOAD_UPDATE_COUNTDOWN_DIS = 11

        const val PAYLOAD_UPDATE_FEED_CARD = 12

        /**
         * Classifies a list item. Example: a sending text message gives 130, which becomes -130; a
         * Date, or any other non-Message, gives 120; null gives 110. An empty placeholder returns
         * 100 before direction is considered. All other Message types, action types included, are
         * negated when the message is sending.
         */
        fun getMsgType(item: Any?): Int {
            if (null == item) {
                return VIEW_TYPE_UNSUPPORTED
            }

            if (item !is Message) {
                return VIEW_TYPE_DATE
            }

            if (item.isEmptyHolder) {
                return VIEW_TYPE_EMPTY_PLACE_HOLDER
            }

            val message = item
            var translatedValue = getContentViewType(message)

            // The sign is the only thing that tells the incoming and sending holders apart in
            // getHolder.
            if (message.isSendingMessage) {
                translatedValue *= -1
            }

            return translatedValue
        }

        /**
         * Picks a content type by precedence: universe actions first, then group actions (only for
         * group messages), system notices and VOIP, then complex data types, quotes, hyperlinks
         * and finally the content fields. The first match wins.
         */
        private fun getContentViewType(m: Message?): Int {
            if (null == m) {
                return VIEW_TYPE_UNSUPPORTED
            }
            // Universe actions are checked before fromGroup, so they win even for group messages.
            if (m.action == ChatConstants.ACTION_UNIVERSE_CREATED) {
                return VIEW_TYPE_UNIVERSE_ACTION_CREATED
            }
            if (m.action == ChatConstants.ACTION_UNIVERSE_ANNOUNCE) {
                return VIEW_TYPE_UNIVERSE_ACTION_ANNOUNCE
            }
            if (m.action == ChatConstants.ACTION_UNIVERSE_REGULAR) {
                return VIEW_TYPE_UNIVERSE_ACTION_REGULAR
            }
            if (m.fromGroup) {
                if ((m.action == ChatConstants.ACTION_GROUP_CREATED) || (m.action == ChatConstants.ACTION_GROUP_MEMBER_ADDED) || (m.action == ChatConstants.ACTION_GROUP_MEMBER_REMOVED) || (m.action == ChatConstants.ACTION_GROUP_MEMBER_LEFT) || (m.action == ChatConstants.ACTION_GROUP_RENAMED) || (m.action == ChatConstants.ACTION_GROUP_OWNER_CHANGED)) {
                    return VIEW_TYPE_GROUP_ACTION
                }
            }
            // System notices get the group action row whether or not the message comes from a
            // group.
            if (m.action == ChatConstants.ACTION_SYSTEM_NOTICE) {
                return VIEW_TYPE_GROUP_ACTION
            }
            if (m.action == ChatConstants.ACTION_VOIP) {
                return VIEW_TYPE_INCOMING_VOIP_TYPE
            }

            // Every check below dereferences content, so a missing content ends classification
            // here.
            if (null == m.content) {
                return VIEW_TYPE_UNSUPPORTED
            }

            // Complex data types map as follows: 4 multi episode video, 3 single episode video, 2
            // Beepay card, 1 link preview, 5 sticker, 6 cloud KVS4 file. Any other value, or no
            // complex data, falls through to the checks below.
            if (m.content!!.dataComplexRaw?.complexData?.type == 4) {
                //episode video
                return VIEW_TYPE_INCOMING_MULTI_EPISODES_VIDEO
            } else if (m.content!!.dataComplexRaw?.complexData?.type == 3) {
                return VIEW_TYPE_INCOMING_SINGLE_EPISODE_VIDEO
            } else if (m.content!!.dataComplexRaw?.complexData?.type == 2) {
                //beepay
                return VIEW_TYPE_INCOMING_BEEPAY_CARD
            } else if (m.content!!.dataComplexRaw?.complexData?.type == 1) {
                //link preview
                return VIEW_TYPE_INCOMING_LINK_PREVIEW
            } else if (m.content!!.dataComplexRaw?.complexData?.type == 5) {
                return VIEW_TYPE_INCOMING_STICKER
            } else if (m.content!!.dataComplexRaw?.complexData?.type == 6) {
                // Cloud files are classified by file name, with an empty name if none is present;
                // the folder flag defaults to false.
                val n: String =
                    m.content!!.dataComplexRaw?.complexData?.cloudKvs4?.fileName ?: ""
                val isDir: Boolean =
                    m.content!!.dataComplexRaw?.complexData?.cloudKvs4?.meta?.isFolder ?: false
                // Image is checked before music, video and document, so a name that several
                // FeedFileTypeUtils checks accept takes the first matching type.
                if (FeedFileTypeUtils.isImage(n)) {
                    return VIEW_TYPE_INCOMING_IMAGE_CLOUD_KVS4
                } else if (FeedFileTypeUtils.isMusic(n)) {
                    return VIEW_TYPE_INCOMING_MUSIC_CLOUD_KVS4
                } else if (FeedFileTypeUtils.isVideo(n)) {
                    return VIEW_TYPE_INCOMING_VIDEO_CLOUD_KVS4
                } else if (isDir || FeedFileTypeUtils.isDocument(n)) {
                    return VIEW_TYPE_INCOMING_FILE_CLOUD_KVS4
                } else {
                    return VIEW_TYPE_UNSUPPORTED
                }
            }

            // A quote row needs no complex data, a quote whose msgCrc is above zero (a missing
            // msgCrc counts as -1 and fails), and a quoted message not from a feed (a missing flag
            // counts as not from a feed). Otherwise the message continues as if unquoted.
            if ((null == m.content!!.dataComplexRaw?.complexData) && (null != m.content!!.quote)) {
                if ((m.content!!.quote?.msgCrc ?: -1L) > 0) {
                    if (!(m.content!!.quote?.quotedMessage?.fromFeed ?: false)) {
                        //quoted message
                        return VIEW_TYPE_INCOMING_NORMAL_QUOTE
                    }
                }
            }

            // Hyperlink text data of type "space" or "feed" chooses a universe share row; any
            // other type falls through to the content checks.
            if (m.content!!.dataHyperLink?.textData?.type == "space") {
                //space
                return VIEW_TYPE_UNIVERSE_INCOMING_SPACE_LINK_SHARING
            }
            if (m.content!!.dataHyperLink?.textData?.type == "feed") {
                //feed
                return VIEW_TYPE_UNIVERSE_INCOMING_FEED_LINK_SHARING
            }

            // Text wins over every attachment; a file with a non-empty text preview is also shown
            // as text.
            if (!m.content!!.dataText.isNullOrEmpty()) {
                return VIEW_TYPE_INCOMING_TEXT
            } else if (!m.content!!.dataFile?.desc?.textPreview.isNullOrEmpty()) {
                return VIEW_TYPE_INCOMING_TEXT
            } else if (null != (m.content!!.dataPhoto)) {
                return VIEW_TYPE_INCOMING_IMAGE
            } else if (isMltImage(m)) {
                return VIEW_TYPE_INCOMING_IMAGE_MLT
            } else if (null != (m.content!!.dataAudio)) {
                return VIEW_TYPE_INCOMING_AUDIO
            } else if (null != (m.content!!.dataLocation)) {
                return VIEW_TYPE_INCOMING_LOCATION
            } else if (FeedFileTypeUtils.isVideo(m.content!!.dataFile?.desc?.name)) {
                return VIEW_TYPE_INCOMING_VIDEO
            } else if (FeedFileTypeUtils.isVideo(m.content!!.dataFileMlt?.desc?.name)) {
                return VIEW_TYPE_INCOMING_VIDEO
            } else if (FeedFileTypeUtils.isFile(m.content!!.dataFile?.desc?.name) || FeedFileTypeUtils.isDocument(
                    m.content!!.dataFile?.desc?.name
                )
            ) {
                return VIEW_TYPE_INCOMING_FILE
            } else if (FeedFileTypeUtils.isFile(m.content!!.dataFileMlt?.desc?.name) || FeedFileTypeUtils.isDocument(
                    m.content!!.dataFileMlt?.desc?.name
                )
            ) {
                return VIEW_TYPE_INCOMING_FILE
            } else if (FeedFileTypeUtils.isMusic(m.content!!.dataFile?.desc?.name)) {
                return VIEW_TYPE_INCOMING_MUSIC
            } else if (FeedFileTypeUtils.isMusic(m.content!!.dataFileMlt?.desc?.name)) {
                return VIEW_TYPE_INCOMING_MUSIC
            } else if (null != (m.content!!.dataFile)) {
                return VIEW_TYPE_INCOMING_FILE
            } else if (null != (m.content!!.dataFileMlt)) {
                return VIEW_TYPE_INCOMING_FILE
            } else {
                return VIEW_TYPE_UNSUPPORTED
            }
        }

        /**
         * Uses the unsigned content type and skips the placeholder check, so the result does not
         * depend on direction.
         */
        fun isCloudKvs4Message(m: Message?): Boolean {
            if (null == m) {
                return false
            }
            return isCloudKvs4Message(getContentViewType(m))
        }

        /**
         * True only for the four cloud KVS4 types. Callers must pass an unsigned value, since a
         * negated sending type never matches.
         */
        fun isCloudKvs4Message(v: Int): Boolean {
            return (v == VIEW_TYPE_INCOMING_IMAGE_CLOUD_KVS4) ||
                    (v == VIEW_TYPE_INCOMING_MUSIC_CLOUD_KVS4) ||
                    (v == VIEW_TYPE_INCOMING_VIDEO_CLOUD_KVS4) ||
                    (v == VIEW_TYPE_INCOMING_FILE_CLOUD_KVS4)
        }

        /**
         * Decides the image type from the dataFileMlt name alone, as checked by
         * FeedFileTypeUtils.isImage.
         */
        fun isMltImage(message: Message): Boolean {
            if (FeedFileTypeUtils.isImage(message.content?.dataFileMlt?.desc?.name)) return true
            return false
        }
    }
}
