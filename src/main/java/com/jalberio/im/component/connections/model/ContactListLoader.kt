/*
 * Fetches a contact list from one of two repositories, depending on type, and hands it to the view
 * model on the main dispatcher. The result is also stored in the shared Ref, so the caller holding
 * that Ref can read it after run returns. Exceptions from the fetch or the publish are logged and
 * not rethrown.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.ContactsAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isExcludedPeerId
import com.jalberio.im.component.utils.extension.isValidGender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.CommunityTypeIds
import kotlin.jvm.internal.Ref

class ContactListLoader(
    private val type: Int,
    private val list: Ref.ObjectRef<List<Contact>?>,
    private val containSecretGroup: Boolean,
    private val viewModel: ConnectionsViewModel
) {
    suspend fun run() {
        // The killed check repeats on the main dispatcher because the process can be killed while
        // the fetch suspends.
        if (AppStatusManager.isProcessKilled()) return

        try {
            list.element = if (type != ContactsAdapter.USER) {
                // For every type except USER, containSecretGroup picks which community type ids
                // are requested.
                ConnectionRepository.fetchContactList(if (containSecretGroup) CommunityTypeIds.WITH_SECRET_GROUP else CommunityTypeIds.WITHOUT_SECRET_GROUP)
            } else {
                // A null result from the community repository leaves list.element null; otherwise
                // only contacts with a valid gender and a non-excluded peerId remain.
                UniverseCommunityRepository.instance.fetchYoursList(CommunityTypeIds.YOURS)
                    ?.map { it.contact }?.filter { isValidGender(it.gender) && !isExcludedPeerId(it.peerId) }
            }

            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // Type 1 feeds the space list, and every other type feeds the contact list; a
                    // null list is published unchanged.
                    if (type == 1) {
                        viewModel._spaceList.value = list.element
                    } else {
                        viewModel._contactList.value = list.element
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
