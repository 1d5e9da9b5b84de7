/*
 * Requests feed entries for entityId with oldTimestamp + 1 as a bound and drops hidden messages.
 * It then sets the view model's latest feed list on the main dispatcher, checking for a killed
 * process before and after the fetch. Exceptions are logged, not rethrown.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isHiddenMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LatestFeedListLoader(
  private val viewModel: UniverseViewModel,
  private val entityId: Int,
  private val oldTimestamp: Long
) {

  suspend fun load() {
    if (AppStatusManager.isProcessKilled()) return

    try {
      // A null repository result skips the filter through ?. and is published as null.
      val feedList = UniverseCommunityRepository.getFeedList(
        entityId,
        1152921504606846975L,
        oldTimestamp + 1,
        6
      )?.filterNot { feed ->
        isHiddenMessage(feed)
      }

      withContext(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@withContext

        try {
          Logger.debug("feed profile feedListLatest getLatestFeedList result")
          viewModel._feedListLatest.value = feedList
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
