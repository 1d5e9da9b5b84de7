package com.jalberio.im.component.universe.repo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.data.BlockUserListResponseData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCommunityFlag
import com.jalberio.im.component.utils.extension.isDebugMode
import com.jalberio.im.component.utils.extension.isValidQrLink
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import filter.StringPredicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder
import java.util.Comparator

object UniverseCommunityRepository {

    // 内容广场
    suspend fun fetchDiscoveryFromDeso(recommended: Boolean): List<Contact>? = withContext(Dispatchers.IO) {
        // A killed process gives null, like a failure, while an invalid app state below gives an
        // empty list instead.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            val list = mutableListOf<Contact> ()

            if (AppStatusManager.isAppInvalid()) {
                return@withContext list
            }

            val bytesList = NativeClassHolder.instance.osnCommunityDiscovery(recommended, false, true)
            if (!bytesList.hasNonNullBytes()) {
                Logger.debug("UniverseContentDiscoveryFragment list json: null")
                return@withContext null
            }

            val jsonList = bytesList.bytesToString()

            val listType = Types.newParameterizedType(List::class.java, String::class.java)
            val listAdapter: JsonAdapter<List<String>> = moshi.adapter(listType)

            val listJson: List<String>? = listAdapter.fromJson(jsonList)
            Logger.info("UniverseContentDiscoveryFragment list json:$jsonList")
            // A null or empty JSON array yields an empty list, not null.
            if (listJson != null && listJson.isNotEmpty()) {
                val adapter = moshi.adapter(Contact::class.java)
                listJson.forEach { link ->
                    if (link.isValidQrLink()) {
                        if (link.isEmpty()) {
                            return@forEach
                        }

                        val instance = NativeClassHolder.instance
                        val contactBytes = instance.osnContactLinkIntro(link.stringToUtf8Bytes())
                        if (!contactBytes.hasNonNullBytes()) {
                            Logger.debug("UniverseContentDiscoveryFragment list item json:null}")
                            return@forEach
                        } else {
                            val contactJson = contactBytes.bytesToString()
                            Logger.info("UniverseContentDiscoveryFragment list item json:$contactJson")
                        }

                        // The same bytes are decoded again here. A null parse result skips the
                        // item silently.
                        adapter.fromJson(contactBytes.bytesToString())?.apply {
                            spaceLink = link

                            // With no stored greeting, the greeting becomes an empty string rather
                            // than null.
                            var lc = ProfileRepository.getGreetingByLink(link)
                            if (lc == null) {
                                greeting = ""
                            } else {
                                greeting = lc.greeting ?: ""
                            }

                            // A blank description falls back to the one looked up by peerId.
                            if (description.isNullOrEmpty()) {
                                val desc = getCommunityDesc(peerId)
                                description = desc
                            }
                            // Entries with neither a name nor a description, even after the
                            // fallback, are dropped.
                            if (name.isNullOrEmpty() && description.isNullOrEmpty()) {
                                return@forEach
                            }

                            // Only contacts whose flag is not a community flag are listed. A
                            // missing flag is checked as -1.
                            if (!isCommunityFlag(communityFlag ?: -1)) {

                                if (isDebugMode()) {
                                    // Contacts whose uid is on the debug list are left out
                                    val idList = debugUidList
                                    if (idList.any { it == uid }) {
                                        Logger.info("UniverseContentDiscoveryFragment list item json debug:${this.getContactDisplayName()}, uid:$uid")
                                        return@forEach
                                    }
                                }
                                list.add(this)
                            }
                        }
                    }
                }
            }

            Logger.debug("discovery list in repo size[${list.size}]")


            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            return@withContext null
        }
    }


    /**
     * Returns null only when the process is killed or an exception occurs. A null id, invalid app
     * state or missing announce data all give an empty string.
     */
    suspend fun getCommunityAnnounce(communityId: Int?): String? = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext ""
            }
            communityId?.let { id ->
                NativeClassHolder.instance.osnCommunityGetData(id, CommunityDataType.ANNOUNCE)?.run {
                    bytesToString()?.let { return@withContext it }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            return@withContext null
        }

        ""
    }

    suspend fun getCommunityBlockedContacts(): List<Contact>? = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext listOf()
            }


            val list = mutableListOf<Contact>()
            // Blocked entries whose contact lookup returns null are dropped, so the result may be
            // shorter than the block list.
            list.addAll(SettingRepository.fetchBlockList()
                .mapNotNull { item ->
                    ConnectionRepository.fetchContactByUid(item.addressBase32, false)?.apply {
                        // The contact's longUid is replaced with the block entry's open address.
                        longUid = item.openAddress
                    }

                }
            )

            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

        // Reached only after an exception is caught.
        null
    }

    suspend fun getCommunityBlockedContactsStr(): List<BlockUserListResponseData>? = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext listOf()
            }

            val list = mutableListOf<BlockUserListResponseData>()

            list.addAll(SettingRepository.fetchBlockList())
            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

        null
    }



    /**
     * Sorts chats by [Chat.orderTime] in descending order.
     * */
    class ChatSortComparator : Comparator<Chat> {
        override fun compare(o1: Chat, o2: Chat): Int {
            // Passing o2 first reverses the order, so newer times come first. If orderTime is
            // null, compareValues treats it as lowest, placing those chats last.
            return compareValues(o2.orderTime, o1.orderTime)
        }
    }

    class NegatedStringPredicate(private val value: Boolean) : StringPredicate {

        /**
         * The argument is ignored. The result depends only on the constructor value.
         */
        override fun apply(t: String?): Boolean {
            return !value
        }
    }
}
