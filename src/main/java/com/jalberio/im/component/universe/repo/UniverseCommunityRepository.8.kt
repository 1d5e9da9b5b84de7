/*
 * A singleton repository that links feed and community features to the native layer. The two
 * search methods call the native feed search, parse the returned bytes into one Message, and pass
 * it to deliverMessage before returning it. The community lookup gets a JSON list of links by id
 * or by name, then turns each link into a Contact through further native calls. The send methods
 * hand work to UniverseFeedWoker on background dispatchers. The search and lookup methods return
 * null or an empty list when AppStatusManager reports the app invalid, without calling native
 * code.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import androidx.collection.LongSparseArray
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.img.ComplextImageDataHd
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.bytesToTextWithNewlines
import com.jalberio.im.component.utils.extension.fetchCommunityBytesById
import com.jalberio.im.component.utils.extension.fetchCommunityBytesByName
import com.jalberio.im.component.utils.extension.hasMoreThanTwoBytes
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isValidQrLink
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import Peers.CommunityDataType
import Peers.NativeClassHolder
import imaging.BitmapCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UniverseCommunityRepository {

    /**
     * This one Moshi instance backs both adapters built in fetchCommunityListById.
     */
    private val moshi: Moshi = Moshi.Builder().build()
    private val cache = LongSparseArray<Any>()
    suspend fun feedSearchHistory(
        timeline: Int?,
        startTime: Long?,
        endTime: Long?,
        numItems: Long?,
        numPages: Long?,
        termsOne: String?
    ) : Message? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        // Only timeline and the time range are required. A null numItems or numPages becomes 0,
        // and a null termsOne passes null instead of bytes.
        if (timeline == null || startTime == null || endTime == null) {
            return null
        }

        val result = NativeClassHolder.nativeClass().osnFeedSearchHistory(timeline, startTime, endTime, numItems?: 0, numPages ?: 0, termsOne?.stringToUtf8Bytes())
        // A result of two bytes or fewer counts as no match, so nothing is parsed or delivered and
        // null is returned.
        if (!result.hasMoreThanTwoBytes()) {
            return null
        }

        val messages = MessageRepository.parseSingleMessage(result.bytesToString())
        this.deliverMessage(messages)
        return messages
    }


    suspend fun feedSearchHistoryByQuote(
        timeline: Int?,
        startTime: Long?,
        endTime: Long?,
        searchId: String?
    ) : Message? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        if (timeline == null || startTime == null || endTime == null) {
            return null
        }

        if (searchId == null) {
            return null
        }

        val result = NativeClassHolder.nativeClass().osnFeedSearchHistoryByQuote(timeline, startTime, endTime, searchId.stringToUtf8Bytes())

        // The parsed message is both delivered and returned to the caller.
        val messages = MessageRepository.parseSingleMessage(result.bytesToString())
        this.deliverMessage(messages)
        return messages
    }

    suspend fun fetchCommunityListById(id: Int?, name: String?): List<Contact> {
        val res = mutableListOf<Contact>()
        if (AppStatusManager.isAppInvalid()) {
            return res
        }
        var byteDate: ByteArray? = null
        // The id takes priority, and 0 counts as valid. For example, id=-1 with name="a" uses the
        // name lookup. If the id is null or negative and the name is null or empty, byteDate stays
        // null and the empty list is returned.
        if (id != null && id >= 0) {
            byteDate = fetchCommunityBytesById(id)
        } else if (name != null && name.isNotEmpty()) {
            byteDate = fetchCommunityBytesByName(name)
        }
        if (!byteDate.hasNonNullBytes()) {
            return res
        }
        // The community bytes are read as a JSON array of link strings. Invalid or empty JSON
        // yields no contacts.
        val type = Types.newParameterizedType(MutableList::class.java, String::class.java)
        val jadapter: JsonAdapter<List<String>> = moshi.adapter(type)
        val datas: List<String>? = jadapter.fromJson(byteDate!!.bytesToString())
        if (datas == null || datas.isEmpty()) {
            return res
        }
        val adapter: JsonAdapter<Contact> =
            moshi.adapter(Contact::class.java)
        // A link that fails isValidQrLink, or returns no intro bytes, is skipped, and the loop
        // goes on with the rest. So the result may hold fewer contacts than there are links.
        for (linkUrl in datas) {
            if (!isValidQrLink(linkUrl)) {
                continue
            }
            val result =
                NativeClassHolder.nativeClass().osnContactLinkIntro(linkUrl.stringToUtf8Bytes())
            if (!result.hasNonNullBytes()) {
                continue
            }
            val contact: Contact? = adapter.fromJson(result.bytesToString())
            if (contact != null) {
                contact.setSpaceLink(linkUrl)
                // getPeerId is asserted non-null. The description is fetched from native
                // DESCRIPTION data only for a positive peer id whose description is empty, and a
                // null native result becomes an empty string.
                if(contact.getPeerId()!! > 0) {
                    if (contact.description.isNullOrEmpty()) {
                        val descResult = NativeClassHolder.nativeClass().osnCommunityGetData(contact.getPeerId()!!, CommunityDataType.DESCRIPTION)
                        val description = descResult?.bytesToTextWithNewlines() ?: ""
                        contact.description = description
                    }
                }
                res.add(contact)
            }
        }
        return res
    }

    suspend fun sendImageFromPath(
        channelIdList: IntArray,
        contentText: String,
        imagePath: String,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        // Width and height come from indexes 0 and 1. ComplextImageDataHd takes height first, and
        // both image entries get the same dimensions.
        val sizes = BitmapCompressor.getImageSize(imagePath)
        val w = sizes[0]
        val h = sizes[1]
        Logger.d("feed new post set photo width[${w}], height[${h}]")

        val complexImgData = ComplexImgData(
            ComplextImageDataHd(h, w),
            ComplextImageDataHd(h, w),
            realPath = imagePath
        )
        return sendComplexImage(
            channelIdList,
            contentText, complexImgData, locationData, streamId
        )

    }

    suspend fun sendComplexFile(
        channelIdList: IntArray,
        contentText: String,
        fileData: FeedDataFile?,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        // File uploads run on Dispatchers.Default, while image uploads below run on
        // Dispatchers.IO. In both, a null worker result is reported as false.
        return withContext(Dispatchers.Default) {
            UniverseFeedWoker.uploadComplexFile(
                fileData,
                channelIdList,
                contentText,
                locationData,
                streamId
            )
        } ?: false
    }

    suspend fun sendComplexImage(
        channelIdList: IntArray,
        contentText: String,
        imageData: ComplexImgData?,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        return withContext(Dispatchers.IO) {
            UniverseFeedWoker.uploadComplexImage(
                imageData,
                locationData,
                contentText,
                channelIdList,
                streamId
            )
        } ?: false
    }

    /**
     * Runs fetchDiscovery on the IO dispatcher and returns its result unchanged, including null.
     */
    suspend fun fetchDiscoveryFromDeso(newToOld: Boolean): Any? {
        return withContext(Dispatchers.IO) {
            fetchDiscovery(newToOld)
        }
    }
}
