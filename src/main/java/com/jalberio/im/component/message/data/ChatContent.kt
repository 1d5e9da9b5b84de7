/*
 * Holds one chat message's content as a numeric mime type plus a set of optional typed payloads,
 * so Moshi can build it from JSON and Android can pass it through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must stay in step: each field is written and read in the same fixed
 * order. Each nullable field is preceded by an int flag, 0 for null and 1 for present.
 */
package com.jalberio.im.component.message.data

import kotlinx.parcelize.parcelableCreator
import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.chat.data.Peer
import com.jalberio.im.component.feed.data.FeedLikeData

@SuppressLint("ParcelCreator")
@JsonClass(generateAdapter = true)
data class ChatContent(
    @Json(name = "peer_list")
    val peerList: List<Peer>? = null,
    @Json(name = "mime_type")
    val mimeType: Int? = 13,//消息类型
    @Json(name = "text_data")
    var dataText: String? = "",//文本消息
    @Json(name = "photo_data")
    val dataPhoto: ContentPhotoData? = null,//图片消息
    @Json(name = "hyperlink_data")
    var dataHyperLink: ContentHyperLinkData? = null,//超链接
    @Json(name = "audio_data")
    val dataAudio: ContentAudioData? = null,//语音消息
    @Json(name = "location_data")
    val dataLocation: ContentLocationData? = null,//地理位置
    @Json(name = "hvs_file_data")
    val dataFile: ContentFileData? = null,//文件消息
    @Json(name = "mlt_file_data")
    val dataFileMlt: ContentFileData? = null,//附件消息
    @Json(name = "profile_changed")
    val profileChanged: ContentProfileChanged? = null,//头像昵称发生变化
    @Json(name = "complex_data")
    var dataComplexRaw: ContentComplexData? = null,
    var offloads: List<ContentDataOffload>? = null,
    var quote: ContentQuoteData? = null,//引用
    @Transient
    var isBigFile: Boolean = false,//是否是大文件
    @Transient
    var dataFeedLike: FeedLikeData? = null,//朋友圈点赞回复
    var countdown: Int? = 0//自动销毁时长
) : Parcelable {

    /**
     * Runs after the constructor on every path, whether JSON, parcel or direct, so it can only
     * turn isBigFile on. A false flag read from a parcel is overridden whenever dataFileMlt came
     * back non-null.
     */
    init {
        // A message read from the core carries its big (MLT) file in mlt_file_data.
        if (dataFileMlt != null) isBigFile = true
    }

    /**
     * Returns 0, declaring no file descriptors among the written values.
     */
    override fun describeContents() = 0

    /** The complex payload as the feed, call and viewer code read it. */
    val dataComplex: ContentComplexData? get() = dataComplexRaw


    /**
     * The field order here is the wire format, so any change must be mirrored in createFromParcel
     * or every later read is misaligned. For example, with only dataText "hi" set and other
     * defaults, it writes 0 for peerList, then 1 and 13 for mimeType, then "hi". Ten 0 flags
     * follow for dataPhoto through quote, then 0 for isBigFile, 0 for dataFeedLike, and finally 1
     * and 0 for countdown.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A list is written as its flag, its size, then each Peer's own parcel; two peers give 1,
        // 2, peer one, peer two.
        if (peerList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(peerList.size)
            peerList.forEach {
                it.writeToParcel(dest,flags)
            }
        }

        if (mimeType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(mimeType)
        }
        // writeString records null itself, so dataText needs no separate flag here or in the
        // reader.
        dest.writeString(dataText)
        if (dataPhoto == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataPhoto.writeToParcel(dest,flags)
        }


        // The var properties need !! because Kotlin cannot smart-cast a mutable property after the
        // null check.
        if (dataHyperLink == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataHyperLink!!.writeToParcel(dest,flags)
        }

        if (dataAudio == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataAudio.writeToParcel(dest,flags)
        }

        if (dataLocation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataLocation.writeToParcel(dest,flags)
        }

        if (dataFile == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataFile.writeToParcel(dest,flags)
        }

        if (dataFileMlt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataFileMlt.writeToParcel(dest,flags)
        }

        if (profileChanged == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            profileChanged.writeToParcel(dest,flags)
        }

        if (dataComplexRaw == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataComplexRaw!!.writeToParcel(dest,flags)
        }

        if (offloads == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(offloads!!.size)
            offloads!!.forEach { it.writeToParcel(dest,flags) }
        }

        if (quote == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            quote!!.writeToParcel(dest,flags)
        }

        // isBigFile is a plain Boolean, so it always takes one int, 1 or 0, with no presence flag.
        dest.writeInt(when(isBigFile){true->1 else->0})

        if (dataFeedLike == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataFeedLike!!.writeToParcel(dest,flags)
        }

        // Null and 0 stay distinct: null writes a single 0, while 0 writes 1 and then 0.
        if (countdown == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(countdown!!)
        }

    }


    companion object CREATOR : Parcelable.Creator<ChatContent> {
        override fun createFromParcel(parcel: Parcel): ChatContent {

            // Named arguments are evaluated in the order written, which keeps the reads in the
            // same sequence as writeToParcel. Each flag is consumed first and decides whether a
            // value follows.
            return ChatContent(
                peerList = if (parcel.readInt() == 0) {
                    null
                } else {
                    // This size decides how many Peer records are read next and presizes the list.
                    val peerListSize = parcel.readInt()
                    val peerListList = ArrayList<Peer>(peerListSize)
                    repeat(peerListSize){ _ ->
                        peerListList.add(Peer.CREATOR.createFromParcel(parcel))
                    }
                    peerListList
                },
                mimeType = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                dataText = parcel.readString(),
                dataPhoto = if (parcel.readInt() == 0) {
                    null
                } else {
                    ContentPhotoData.CREATOR.createFromParcel(parcel)
                },
                dataHyperLink = if (parcel.readInt() == 0) {
                    null
                } else {
                    ContentHyperLinkData.CREATOR.createFromParcel(parcel)
                },
                dataAudio = if (parcel.readInt() == 0) {
                    null
                } else {
                    // parcelableCreator looks up the class's creator at run time, while other
                    // fields call a CREATOR directly; either way the bytes read are those the
                    // matching writeToParcel wrote.
                    parcelableCreator<ContentAudioData>().createFromParcel(parcel)
                },
                dataLocation = if (parcel.readInt() == 0) {
                    null
                } else {
                    ContentLocationData.CREATOR.createFromParcel(parcel)
                },
                dataFile = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ContentFileData>().createFromParcel(parcel)
                },
                dataFileMlt = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ContentFileData>().createFromParcel(parcel)
                },
                profileChanged = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ContentProfileChanged>().createFromParcel(parcel)
                },
                dataComplexRaw = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ContentComplexData>().createFromParcel(parcel)
                },
                offloads = if (parcel.readInt() == 0) {
                    null
                } else {
                    val offloadSize = parcel.readInt()
                    val offloadsList = ArrayList<ContentDataOffload>(offloadSize)
                    repeat(offloadSize){ _ ->
                        offloadsList.add(ContentDataOffload.CREATOR.createFromParcel(parcel))
                    }
                    offloadsList
                },
                quote = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ContentQuoteData>().createFromParcel(parcel)
                },
                isBigFile = parcel.readInt() != 0,
                dataFeedLike = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<FeedLikeData>().createFromParcel(parcel)
                },
                countdown = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }
            )
        }

        /**
         * Returns the typed array the Parcelable contract asks for, with every slot null.
         */
        override fun newArray(size: Int): Array<ChatContent?> {
            return arrayOfNulls(size)
        }
    }

}
