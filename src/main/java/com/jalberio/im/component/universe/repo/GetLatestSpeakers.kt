/*
 * Turns the community's recent speakers, read from the native layer as a JSON array of link
 * strings, into contacts, marks the ones that match blocked entries, caches every resolved contact
 * for the community and returns those that are not the logged-in user. Each link is looked up as a
 * profile to get its greeting, and a contact is then fetched by that greeting. The link is stored
 * on the contact and also in a key-value entry keyed by the contact's uid.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.putKv
import Peers.NativeClassHolder
import unnamed.LoginRepository

suspend fun getLatestSpeakers(communityId: Int): List<Contact>? {
    if (AppStatusManager.isProcessKilled()) return null
    try {
        // An invalid app, a negative id, empty bytes, empty text or an empty array each return an
        // empty list, so null is left only for a killed process or a thrown error.
        if (AppStatusManager.isAppInvalid()) return emptyList()

        if (communityId < 0) return emptyList()
        val bytes = NativeClassHolder.instance.osnCommunityGetSpeaker(communityId)
        if (!bytes.hasNonNullBytes()) return emptyList()
        val stringByBytes = bytes.bytesToString()
        if (stringByBytes.length <= 0) return emptyList()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = UniverseCommunityRepository.moshi.adapter<List<String>>(type)
        val speakerArrays = adapter.fromJson(stringByBytes) ?: emptyList<String>()
        if (speakerArrays.isEmpty()) return emptyList()
        val contacts = arrayListOf<Contact>()
        val pairs = UniverseCommunityRepository.instance.getCommunityBlockedContactsStr()
        val list = arrayListOf<Contact>()
        for (speaker in speakerArrays) {
            val profileByLink = ProfileRepository.getGreetingByLink(speaker)
            val greetingStr: String = profileByLink?.greeting ?: ""
            val contact = ConnectionRepository.fetchContactByGreeting(greetingStr, false)
            contact?.longUid = speaker
            contact?.greeting = greetingStr
            // When no contact is found, the template turns the null uid into the text null in the
            // key, and the link is still stored.
            putKv(
                "profile_uid_map_to_long_uid_${contact?.uid}",
                speaker
            )
            // Marks the contact when it matches a blocked entry; the contact is added once
            val mapIterator = pairs.orEmpty().iterator()
            while (mapIterator.hasNext()) {
                val yesData = mapIterator.next()
                if (contact?.longUid == yesData.openAddress || contact?.uid == yesData.uid) {
                    contact?.checkedGray = true
                }
            }
            if (contact != null) {
                list.add(contact)
            }
            // The cached list keeps the logged-in user, while the returned list leaves out that
            // user and every link that did not resolve to a contact.
            if (contact?.uid == LoginRepository.uid || contact == null) continue
            contacts.add(contact)
        }
        UniverseCommunityRepository.instance.cacheCommunityList(communityId, list)
        Logger.info("community [$communityId], latest speakers:$speakerArrays")
        return contacts
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
    return null
}
