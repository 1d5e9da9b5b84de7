/*
 * Holds one chat message, filled partly from JSON by a Moshi-generated adapter and partly by
 * client code through the many mutable fields marked @Transient. Those transient fields keep their
 * defaults on JSON decoding, yet writeToParcel and the Parcel constructor copy every field, so a
 * message keeps its client-side state when passed between Android components. Each nullable value
 * is written behind an int presence flag, and the reader consumes the same slots in the same
 * order. The class also works as a MediaItem for the viewer and offers text accessors that pick
 * among three possible text sources in a fixed priority.
 */
package com.jalberio.im.component.message.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.data.OffloadedStatusData
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.message.mention.MentionMessageBlock
import com.jalberio.im.component.utils.extension.ExtensionRunner

import viewer.MediaItem

import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class Message(
    var chat: Int? = -1,
    var sender: Int? = -1,
    @Transient var isBlockedUser: Boolean = false,
    @Transient var isVisibleToUser: Boolean = false,

    @Transient var debugDate: String? = "",
    @Transient var debugCommentText: String? = "",

    @Json(name = "timestamp")
    var timeStamp: Long? = 0,

    @Json(name = "msg_crc")
    var msgCrc: Long? = 0,

    val info: String? = "",
    val greeting: String? = "",
    val app: Int? = -1,

    var action: Int? = -1,
    var content: ChatContent? = null,
    @Json(name = "chat_session")
    var chatSession: ChatSession? = null,
    @Transient var isSendingMessage: Boolean = false,
    @Transient var mltInfo: DownloadMltInfo? = null,
    @Transient var downloadListItem: DownloadsListItemData? = null,

    @Transient var imageViewerType: Int? = -1,
    @Transient var subsampling: Boolean? = false,
    @Transient var imageCacheAccessed: Boolean = false,

    @Transient var isMultiSelected: Boolean? = false,

    //Client-created fields
    @Transient var downloadState: ContentFileDownloadStateData? = null,
    @Transient var uploadState: OffloadedStatusData? = null,
    @Transient var mltFilePath: String = "",
    @Transient var hvsFilePath: String = "",
    @Transient var isMltPause: Boolean? = null,
    @Transient var isMltCompleted: Boolean = false,
    @Transient var lastMltProgress: Int = 0,
    @Transient var isEmptyHolder: Boolean = false,
    @Transient var isHvsCompleted: Boolean = false,
    @Transient var isHvsAeWarning: Boolean = false,
    @Transient var isHvsViewerAeWarning: Boolean = false,
    @Transient var refreshDoneMsgList: Boolean = false,
    @Transient var refreshDonePdfText: Boolean = false,
    @Transient var refreshDoneFileDetail: Boolean = false,
    @Transient var senderName: String = "",
    @Transient var senderContact: Contact? = null,
    @Transient var groupContact: Contact? = null,
    @Transient var communityContact: Contact? = null,
    @Transient var senderOriginalName: String = "",
    @Transient var uid: String = "",
    @Transient var fromGroup: Boolean = false,
    @Transient var fromSpace: Boolean = false,
    @Transient var fromFeed: Boolean = false,

    @Transient var isQrImage: Boolean = false,
    @Transient var isQrImageDetected: Boolean = false,
    @Transient var isQrExpired: Boolean = false,
    @Transient var isQrValid: Boolean = false,
    @Transient var qrLink: String = "",
    @Transient var isVoicePlaying: Boolean = false,
    @Transient var mentions: ArrayList<MentionMessageBlock> = arrayListOf(),

    @Transient var recalled: Boolean = false,

    @Transient var loadMoreComments: Boolean = false,
    @Transient var commentNodeInfo: FeedCommentNodeInfo? = null,
    @Transient var communityOwnerName: String? = "",
    @Transient var isSenderCommunityOwner: Boolean = false,
    @Transient var communityTTL: Long = 0L,
    @Transient var itemHeight: Int = 0,
    @Transient var alritixProcessedType: Int = -1
) : Parcelable, MediaItem {
    // Returns 0, so the parcel is not marked as holding special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // A null msgCrc maps to 0, so all messages lacking one report the same id.
    override fun id(): Long {
        return msgCrc ?: 0
    }

    // A null imageViewerType maps to -1, the same value as the default.
    override fun itemType(): Int {
        return imageViewerType ?: -1
    }

    // Overwrites only the first slot that already holds non-empty text, in the same order text()
    // reads them: dataText, then the file text preview, then the complex text. For example, with
    // dataText empty and textPreview "hi", only textPreview changes. If all three are empty or
    // missing, nothing is stored.
    fun setText(str: String) {
        if (content?.dataText?.isNotEmpty() == true) {
            content?.dataText = str
        } else if (content?.dataFile?.desc?.textPreview.isNullOrEmpty()
                      .not()
        ) {
            content?.dataFile?.desc?.textPreview = str
        } else if (content?.dataComplexRaw?.complexData?.text.isNullOrEmpty()
                      .not()
        ) {
            content?.dataComplexRaw?.complexData?.text = str
        }
    }

    // Returns the first non-empty of the three text sources, or "" when none has text; each !!
    // follows a check that just found that value non-empty.
    fun text(): String {
        return if (content?.dataText?.isNotEmpty() == true) {
            content?.dataText!!
        } else if (content?.dataFile?.desc?.textPreview.isNullOrEmpty().not()) {
            content?.dataFile?.desc?.textPreview!!
        } else if (content?.dataComplexRaw?.complexData?.text.isNullOrEmpty().not()) {
            content?.dataComplexRaw?.complexData?.text!!
        } else {
            ""
        }
    }

    // Falls back to ExtensionRunner.now() only when timeStamp is null; the default is 0, so a
    // message whose timestamp was never set returns 0, not the fallback.
    fun timestampOrCurrent(): Long {
        return this.timeStamp ?: ExtensionRunner.now()
    }

    // Rebuilds a message from a parcel written by writeToParcel. Kotlin evaluates the named
    // arguments in the order they appear here, so this list must match the write order slot for
    // slot. A flag of 0 means null, and any other flag means the value follows. The non-null
    // String fields use !! because writeToParcel always writes them from non-null values.
    constructor(parcel: Parcel) : this(
        chat = if (parcel.readInt() == 0) null else parcel.readInt(),
        sender = if (parcel.readInt() == 0) null else parcel.readInt(),
        isBlockedUser = parcel.readInt() != 0,
        isVisibleToUser = parcel.readInt() != 0,
        debugDate = parcel.readString(),
        debugCommentText = parcel.readString(),
        timeStamp = if (parcel.readInt() == 0) null else parcel.readLong(),
        msgCrc = if (parcel.readInt() == 0) null else parcel.readLong(),
        info = parcel.readString(),
        greeting = parcel.readString(),
        app = if (parcel.readInt() == 0) null else parcel.readInt(),
        action = if (parcel.readInt() == 0) null else parcel.readInt(),
        content = if (parcel.readInt() == 0) null else ChatContent.CREATOR.createFromParcel(parcel),
        chatSession = if (parcel.readInt() == 0) null else ChatSession.CREATOR.createFromParcel(
            parcel
        ),
        isSendingMessage = parcel.readInt() != 0,
        mltInfo = if (parcel.readInt() == 0) null else DownloadMltInfo.CREATOR.createFromParcel(
            parcel
        ),
        downloadListItem = if (parcel.readInt() == 0) null else DownloadsListItemData.CREATOR
            .createFromParcel(parcel),
        imageViewerType = if (parcel.readInt() == 0) null else parcel.readInt(),
        subsampling = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        imageCacheAccessed = parcel.readInt() != 0,
        isMultiSelected = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        downloadState = if (parcel.readInt() == 0) null else ContentFileDownloadStateData.CREATOR.createFromParcel(
            parcel
        ),
        uploadState = if (parcel.readInt() == 0) null else OffloadedStatusData.CREATOR.createFromParcel(
            parcel
        ),
        mltFilePath = parcel.readString()!!,
        hvsFilePath = parcel.readString()!!,
        isMltPause = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        isMltCompleted = parcel.readInt() != 0,
        lastMltProgress = parcel.readInt(),
        isEmptyHolder = parcel.readInt() != 0,
        isHvsCompleted = parcel.readInt() != 0,
        isHvsAeWarning = parcel.readInt() != 0,
        isHvsViewerAeWarning = parcel.readInt() != 0,
        refreshDoneMsgList = parcel.readInt() != 0,
        refreshDonePdfText = parcel.readInt() != 0,
        refreshDoneFileDetail = parcel.readInt() != 0,
        senderName = parcel.readString()!!,
        senderContact = if (parcel.readInt() == 0) null else Contact.CREATOR.createFromParcel(
            parcel
        ),
        groupContact = if (parcel.readInt() == 0) null else Contact.CREATOR.createFromParcel(
            parcel
        ),
        communityContact = if (parcel.readInt() == 0) null else Contact.CREATOR.createFromParcel(
            parcel
        ),
        senderOriginalName = parcel.readString()!!,
        uid = parcel.readString()!!,
        fromGroup = parcel.readInt() != 0,
        fromSpace = parcel.readInt() != 0,
        fromFeed = parcel.readInt() != 0,
        isQrImage = parcel.readInt() != 0,
        isQrImageDetected = parcel.readInt() != 0,
        isQrExpired = parcel.readInt() != 0,
        isQrValid = parcel.readInt() != 0,
        qrLink = parcel.readString()!!,
        isVoicePlaying = parcel.readInt() != 0,
        mentions = parcel.readInt().let { size ->
            ArrayList<MentionMessageBlock>(size).apply {
                // The count read just before sets both the list capacity and the number of
                // MentionMessageBlock records read; a count of 0 yields an empty list.
                for (i in 0 until size) {
                    // Each block is read with MentionMessageBlock.CREATOR, so it must consume
                    // exactly what MentionMessageBlock.writeToParcel wrote.
                    add(MentionMessageBlock.CREATOR.createFromParcel(parcel))
                }
            }
        },
        recalled = parcel.readInt() != 0,
        loadMoreComments = parcel.readInt() != 0,
        commentNodeInfo = if (parcel.readInt() == 0) null else parcelableCreator<FeedCommentNodeInfo>().createFromParcel(
            parcel
        ),
        communityOwnerName = parcel.readString(),
        isSenderCommunityOwner = parcel.readInt() != 0,
        communityTTL = parcel.readLong(),
        itemHeight = parcel.readInt(),
        alritixProcessedType = parcel.readInt()
    )

    // Writes every field, transient ones included, in the order the Parcel constructor reads them.
    // Any field added, removed or moved must change both methods at the same position, or every
    // later read shifts.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers get a presence flag first: chat = 5 writes 1 then 5, and a null chat
        // writes only 0.
        if (chat == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(chat!!)
        }

        if (sender == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(sender!!)
        }

        // Booleans are stored as ints 1 or 0; the reader treats any non-zero value as true.
        parcel.writeInt(if (isBlockedUser) 1 else 0)
        parcel.writeInt(if (isVisibleToUser) 1 else 0)
        // Nullable strings need no flag, because writeString records null itself and readString
        // returns it.
        parcel.writeString(debugDate)
        parcel.writeString(debugCommentText)

        // The flag is an int, but the value that follows is a long, matching readLong in the
        // constructor.
        if (timeStamp == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(timeStamp!!)
        }

        if (msgCrc == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(msgCrc!!)
        }

        parcel.writeString(info)
        parcel.writeString(greeting)

        if (app == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(app!!)
        }
        if (action == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(action!!)
        }
        // The nested object writes its own fields inline after the flag, so ChatContent.CREATOR
        // must read exactly that layout.
        if (content == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            content?.writeToParcel(parcel, flags)
        }
        if (chatSession == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            chatSession?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (isSendingMessage) 1 else 0)

        if (mltInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mltInfo?.writeToParcel(parcel, flags)
        }

        if (downloadListItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            downloadListItem?.writeToParcel(parcel, flags)
        }

        if (imageViewerType == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(imageViewerType!!)
        }

        // Nullable Booleans use two ints: null writes 0, true writes 1 then 1, and false writes 1
        // then 0, which keeps null apart from false.
        if (subsampling == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (subsampling!!) 1 else 0)
        }

        parcel.writeInt(if (imageCacheAccessed) 1 else 0)

        if (isMultiSelected == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (isMultiSelected!!) 1 else 0)
        }

        if (downloadState == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            downloadState?.writeToParcel(parcel, flags)
        }

        if (uploadState == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            uploadState?.writeToParcel(parcel, flags)
        }

        // These paths are non-null Strings that are written without a flag, which is what lets the
        // reader apply !!.
        parcel.writeString(mltFilePath)
        parcel.writeString(hvsFilePath)

        // Same three-way encoding as subsampling, so a null isMltPause survives the round trip.
        if (isMltPause == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (isMltPause!!) 1 else 0)
        }

        parcel.writeInt(if (isMltCompleted) 1 else 0)
        // The progress value is written as a raw int with no flag, since the field cannot be null.
        parcel.writeInt(lastMltProgress)
        parcel.writeInt(if (isEmptyHolder) 1 else 0)
        parcel.writeInt(if (isHvsCompleted) 1 else 0)
        parcel.writeInt(if (isHvsAeWarning) 1 else 0)
        parcel.writeInt(if (isHvsViewerAeWarning) 1 else 0)
        parcel.writeInt(if (refreshDoneMsgList) 1 else 0)
        parcel.writeInt(if (refreshDonePdfText) 1 else 0)
        parcel.writeInt(if (refreshDoneFileDetail) 1 else 0)

        parcel.writeString(senderName)

        // The three contacts each get their own flag and record, and are read back in this order:
        // sender, group, community.
        if (senderContact == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            senderContact?.writeToParcel(parcel, flags)
        }

        if (groupContact == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            groupContact?.writeToParcel(parcel, flags)
        }

        if (communityContact == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            communityContact?.writeToParcel(parcel, flags)
        }

        parcel.writeString(senderOriginalName)
        parcel.writeString(uid)

        parcel.writeInt(if (fromGroup) 1 else 0)
        parcel.writeInt(if (fromSpace) 1 else 0)
        parcel.writeInt(if (fromFeed) 1 else 0)
        parcel.writeInt(if (isQrImage) 1 else 0)
        parcel.writeInt(if (isQrImageDetected) 1 else 0)
        parcel.writeInt(if (isQrExpired) 1 else 0)
        parcel.writeInt(if (isQrValid) 1 else 0)
        parcel.writeString(qrLink)
        parcel.writeInt(if (isVoicePlaying) 1 else 0)

        // The size comes first so the reader knows how many blocks follow; an empty list writes
        // only 0.
        parcel.writeInt(mentions.size)
        for (mention in mentions) {
            mention.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (recalled) 1 else 0)
        parcel.writeInt(if (loadMoreComments) 1 else 0)

        // This object is read back through parcelableCreator in the constructor, so its
        // writeToParcel and that creator must agree on the layout.
        if (commentNodeInfo == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            commentNodeInfo?.writeToParcel(parcel, flags)
        }

        // A nullable String, so no flag is written, just as with info and greeting.
        parcel.writeString(communityOwnerName)
        parcel.writeInt(if (isSenderCommunityOwner) 1 else 0)
        // The last four fields are written unflagged, ending with alritixProcessedType as the
        // final slot the reader consumes.
        parcel.writeLong(communityTTL)
        parcel.writeInt(itemHeight)
        parcel.writeInt(alritixProcessedType)
    }

    // The companion is named CREATOR because Android looks up a Parcelable's creator by that field
    // name. createFromParcel hands off to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}
