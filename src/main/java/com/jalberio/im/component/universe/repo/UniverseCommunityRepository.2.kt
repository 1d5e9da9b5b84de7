/*
 * Sends complex video and voice messages on the Default dispatcher and pages through a post's
 * child comments. fetchMoreComment over-fetches one extra child so the page can tell whether more
 * exist, and expands nested levels when the direct children run short. sendWithSingleId wraps one
 * target into an array for sendWithIds.
 */
package com.jalberio.im.component.universe.repo

import androidx.collection.LongSparseArray
import com.squareup.moshi.Moshi
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.runInDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

object UniverseCommunityRepository {
    private val cache = LongSparseArray<Any>()
    private val idList = arrayListOf<String>(
            "na57ttr9wnbjmp2gq6rgnn9vmh8nf9bqmxsjvr3ywhhn1t2tnh30",
            "j95kgk67vgp2wqesx3h5p33cs1r4qgv1qp159yk1ez27j4wz0gc0",
    )
    /**
     * Built with only the default adapters; none are added here.
     */
    private val moshi: Moshi = Moshi.Builder().build()

    // 复杂消息: 视频
    suspend fun sendComplexVideo(intArray: IntArray, text: String,
                       imgData: ComplexImgData,
                       profileData: FeedDataFile,
                       locationData: ComplexLocationData? = null,
                       localProfileData: ByteArray, localImgData: Int = 0
    ):Boolean{
        // A null result from the block becomes false, so callers always get a Boolean.
        return withContext(Dispatchers.Default){
            sendComplexVideoBlock(profileData = profileData,
                imgData = imgData, locationData = locationData, localProfileData = localProfileData,
                to = intArray, text = text, toCommentIndex = localImgData)
        } ?: false
    }

    // 分页获取帖子节点下的更多子评论, 子评论不足时逐层展开下级评论
    suspend fun fetchMoreComment(
            post: Message,
            offset: Int, limit: Int
    ): ArrayList<Message> {
        var msgList = ArrayList<Message>()
        try {
            val node = post.commentNodeInfo ?: return msgList
            // Requests one item past the page end; for example, offset 10 and limit 5 asks for 16.
            // A null root throws here and the catch returns the empty list.
            val range = fetchPostNodeChildComments(node.root!!, limit + offset + 1)
            for (one in range) {
                val rootNode = node.root
                // Fetched children sit one level below the post.
                val level = post.commentNodeInfo!!.level + 1
                one.commentNodeInfo = FeedCommentNodeInfo(rootNode, level)
            }
            if (range.size >= offset + limit) {
                // With 15 items the slice is 10..15 and its last item is marked as having no more.
                // With 16 the slice keeps the sixteenth item, which signals that more exist.
                if (range.size == offset + limit) {
                    msgList = ArrayList(range.subList(offset, offset + limit))
                    msgList[msgList.size - 1].commentNodeInfo!!.hasMore = false
                } else {
                    msgList = ArrayList(range.subList(offset, offset + limit + 1))
                }
                runInDebug {
                    msgList.forEach { it.debugCommentText = it.content?.dataText ?: "" }
                }
                return msgList
            }
            val currentList = ArrayList<Message>()
            var subList: List<Message> = range
            // 逐层处理子评论, 直到没有待展开的评论
            while (subList.isNotEmpty()) {
                // The loop continues on the pair's second list, and a null second ends it.
                // currentList, passed in each round, is what gets returned below.
                val childMsgList = handleChildComments(currentList, subList, node.root!!, offset + limit)
                subList = childMsgList.second ?: ArrayList()
            }
            msgList.addAll(currentList)
            runInDebug {
                msgList.forEach { it.debugCommentText = it.content?.dataText ?: "" }
            }

            val endIndex = limit + offset
            if (msgList.size > endIndex) {
                if (endIndex <= msgList.size) {
                    msgList = ArrayList(msgList.subList(offset, endIndex))
                }
            } else {
                // The start is stepped back one before slicing, so offset 10 slices from 9. With
                // offset 1 it becomes 0, the check fails, and the list is kept whole.
                var startI = offset
                if (--startI > 0 && startI < msgList.size) {
                    msgList = ArrayList(msgList.subList(startI, msgList.size))
                }
                // On an empty list this index is -1 and throws, and the catch returns the list
                // unchanged.
                msgList[msgList.size - 1].commentNodeInfo!!.hasMore = false
            }
        } catch (e: Throwable) {
            Logger.error(e)
            return msgList
        }
        return msgList
    }

    // 复杂消息: 语音
    suspend fun sendComplexVoice(intArray: IntArray, text: String,
                                 profileData: FeedDataFile,
                                 locationData: ComplexLocationData? = null, localVoiceData: Int = 0
    ):Boolean{
        return withContext(Dispatchers.Default){
            sendComplexVoiceBlock(profileData = profileData,
                locationData = locationData, to = intArray, text = text, toCommentIndex = localVoiceData)
        } ?: false
    }

    suspend fun sendWithSingleId(intArray: Int, text: String,
                                 limit: Int, post: Message, until: Int = 0
    ):Any?{
        // The single id becomes a one-element array; every other argument is passed through as
        // given.
        return sendWithIds(intArrayOf(intArray), text, limit, post, until)
    }
}
