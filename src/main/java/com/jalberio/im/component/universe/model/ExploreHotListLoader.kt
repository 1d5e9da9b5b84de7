/*
 * Fetches the discovery feed list from the repository, puts the last entry whose display name
 * contains "Tidemark" first, then publishes the list to the view model's explore list on the main
 * dispatcher. Nothing runs if the process is flagged as killed. Exceptions are logged, not
 * rethrown.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExploreHotListLoader(private val viewModel: UniverseViewModel) {

  suspend fun load() {
    if (AppStatusManager.isProcessKilled()) return

    try {
      val feedContractList = UniverseCommunityRepository.fetchDiscoveryFromDeso(true)

      val fcArray = feedContractList?.toMutableList()
      if (fcArray != null) {
        // Move the last contact whose name matches to the top of the list
        var foundIndex = -1
        // The loop never breaks, so the last match wins; for example, matches at indexes 1 and 3
        // leave foundIndex at 3.
        fcArray.forEachIndexed { index, feedContract ->
          if (RelationUtils.getContactDisplayName(feedContract).contains("Tidemark")) {
            foundIndex = index
          }
        }

        // Skips -1 (no match) and 0 (already first). The two entries trade places, so the old
        // first entry lands at foundIndex.
        if (foundIndex > 0) {
          Collections.swap(fcArray, 0, foundIndex)
        }
      }

      withContext(Dispatchers.Main) {
        // Rechecked because the process may have been killed during the fetch.
        if (AppStatusManager.isProcessKilled()) return@withContext

        try {
          viewModel._exploreList.value = fcArray
        } catch (ex: Exception) {
          ex.printStackTrace()
          Logger.error(ex.message ?: "")
        }
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
      Logger.error(ex.message ?: "")
    }
  }
}
