/*
 * Loads community data, through UniverseCommunityRepository, for chats whose contact gender passes
 * isCommunityGender, and caps how many are loaded. It suspends, does nothing once the process is
 * flagged killed, and logs any failure instead of rethrowing it.
 */
package com.jalberio.im.component.universe.model

import Peers.AppConstants
import logging.Logger
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository

// --- Community (UniverseViewModel) ---
    suspend fun UniverseViewModel.ensureCommunityChatsLoaded(chats: List<Chat>) {
       
        // 立即检查：进程是否已被杀
        if (com.jalberio.im.component.utils.AppStatusManager.isProcessKilled()) {
            return 
        }
        
        try {
            val communityRepo = UniverseCommunityRepository
            
            // 1. 找出性别属于社区的朋友
            val matliaoLaFriends = chats.filter { chat ->
                com.jalberio.im.component.utils.extension.isCommunityGender(chat.contact.gender)
            }
            
            // With 20 or fewer matches, all of them load. For example, with 25 matches the first
            // 10 load, then at most 10 of the other 15, and only those whose chatId is a community
            // member's peerId.
            if (matliaoLaFriends.size <= 20) {
                // 2. 如果朋友数小于等于20，全部加载
                matliaoLaFriends.forEach { friend ->
                    communityRepo.ensureCommunityLoaded(friend.chatId)
                }
            } else {
                // 3. 如果朋友数大于20，只加载前10
                val first10 = matliaoLaFriends.take(10)
                first10.forEach { friend ->
                    communityRepo.ensureCommunityLoaded(friend.chatId)
                }
                
                // 剩下的朋友
                val remaining = matliaoLaFriends - first10
                
                // 获取社区中所有性别属于社区的成员
                val communityMembers = communityRepo.fetchCommunityListById(AppConstants.B_PEER_ID, null)
                // The member list is fetched once for B_PEER_ID and reduced to the peerIds of
                // community-gender members, so each remaining chat is matched by its chatId.
                val communityMatliaoLaPeerIds = communityMembers.filter { 
                    com.jalberio.im.component.utils.extension.isCommunityGender(it.gender) 
                }.map { it.peerId }
                
                // 4. 从剩下的朋友中找在社区里的朋友，凑够20个
                var addedCount = 0
                for (friend in remaining) {
                    // Stops after 10 extra loads, which keeps the total at 20 or below.
                    if (addedCount >= 10) break
                    if (communityMatliaoLaPeerIds.find { it == friend.chatId } != null) {
                        communityRepo.ensureCommunityLoaded(friend.chatId)
                        addedCount++
                    }
                }
            }
        }catch (e:Exception){
            // Loads finished before a failure are kept, and the caller never sees the exception.
            e.printStackTrace()
            Logger.error(e.message?:"")
        }

    }
