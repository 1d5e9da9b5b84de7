/*
 * Shows a list of label/value rows describing network, peer, storage and transfer status, with a
 * progress bar that is visible while syncing is incomplete. onCreate sets up the RecyclerView and
 * its adapter, then registers an observer on the view model's systemData. Each value it emits goes
 * to updateStatus, which swaps the adapter's rows for those built by buildStatusItems and sets the
 * progress bar from syncRate. The adapter and progress bar must be assigned before observation
 * starts, because updateStatus uses both.
 */
package com.jalberio.im.component.setting

import logging.Logger
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SystemStatusViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import java.math.BigInteger
import java.util.Date
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import Peers.NetState
import util.AddressUtils

class SystemStatusActivity : BaseActivity() {
  /**
   * Assigned in onCreate before the observer is registered; updateStatus replaces its whole item
   * list on each emission.
   */
  lateinit var adapter: SystemStatusAdapter
  lateinit var recyclerView: RecyclerView
  lateinit var syncProgressBar: ProgressBar

  private val viewModel: SystemStatusViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutRes2.activity_system_status)
    recyclerView = findViewById(ResourceIds.rv_activity_system_status_list)
    syncProgressBar = findViewById(ResourceIds.pb_title)
    val backView: View = findViewById(ResourceIds.view_activity_title_back)
    recyclerView.layoutManager = LinearLayoutManager(this)
    OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0)
    adapter = SystemStatusAdapter()
    recyclerView.adapter = adapter
    backView.setOnClickListener {
      onBackPressed()
    }
    // Registered last so that adapter and syncProgressBar are already initialised when
    // updateStatus runs.
    observeSystemData()
  }

  private fun observeSystemData() {
    // When the app is flagged invalid, no observer is registered, so the list stays empty and the
    // progress bar keeps its layout visibility.
    if (AppStatusManager.isAppInvalid()) {
      return
    }
    // Bound to this activity's lifecycle, so updates arrive only while it is active and the
    // observer is dropped when it is destroyed.
    viewModel.systemData.observe(this) {
      updateStatus(it)
    }
  }

  private fun updateStatus(data: SystemStatusData?) {
    // A null emission leaves the current rows as they are; otherwise old rows are cleared and a
    // full redraw is requested.
    data?.let {
      Logger.d("Refresh SystemStatus")
      adapter.getItems()?.clear()
      adapter.setItems(buildStatusItems(it))
      adapter.notifyDataSetChanged()
    }
    // The bar is visible while the ratio is below 0.95, for example syncRate 940 gives 0.94 and
    // shows the bar, while 950 gives 0.95 and hides it; a null syncRate leaves the bar's
    // visibility unchanged.
    data?.syncRate?.let {
      Logger.d("sync rate:" + it + ", percent: " + toSyncRatio(it.toInt()))
      syncProgressBar.setVisibleIf(toSyncRatio(it.toInt()) < 0.95f)
    }
  }

  // syncRate is given in thousandths
  fun toSyncRatio(syncRate: Int): Float {
    // Multiplying by 1.0f forces float division, so 875 gives 0.875 instead of the integer result
    // 0.
    return syncRate * 1.0f / 1000
  }

  /**
   * Returns 19 rows in a fixed display order; each label comes from a string resource, and a value
   * may be null.
   */
  fun buildStatusItems(data: SystemStatusData): java.util.ArrayList<kotlin.Pair<kotlin.String, kotlin.String?>> {
    val connectivityItem = getString(StringResourceIds.INTERNET_CONNECTIVITY) to getConnectivityText(data.netState)
    val networkSizeDhtItem = getString(StringResourceIds.DHT_NETWORK_SIZE_DHT) to FileCacheManager.formatDecimalSizeNumeric(data.dhtScale)
    val dhtRoutingPeersDhtItem = getString(StringResourceIds.DHT_ROUTING_PEERS_DHT) to data.dhtRoutingPeers?.toString()
    // String templates print null fields literally, so a missing count shows as "null", for
    // example "3 / null".
    val swarmPeersItem = getString(StringResourceIds.SWARM_PEERS) to "${data.forwardSwarmPeers} / ${data.backwardSwarmPeers}"
    val peersNearbyItem = getString(StringResourceIds.PEERS_NEARBY) to data.localPeers?.toString()
    val messageFlowItem = getString(StringResourceIds.MESSAGE_FLOW) to "${data.msgMissing} / ${data.msgLeave} / ${data.msgTotal}"

    val attachmentsTotalItem = getString(StringResourceIds.ATTACHMENTS_TOTAL) to "${data.hvsTotalCount} (${FileCacheManager.formatBigSize(data.hvsTotalBytes)})"
    // The loaded rows replace missing counts and byte strings with 0 before subtracting, for
    // example 10 total and 3 missing give 7 loaded.
    val hvsTotalCount = (data.hvsTotalCount ?: 0L)
    val hvsMissingCount = (data.hvsMissingCount ?: 0L)
    val hvsTotalBytes = data.hvsTotalBytes ?: "0"
    val hvsMissingBytes = data.hvsMissingBytes ?: "0"
    val dkvsTotalCount = (data.dkvsTotalCount ?: 0)
    val dkvsMissingCount = (data.dkvsMissingCount ?: 0)
    val dkvsTotalBytes = data.dkvsTotalBytes ?: "0"
    val dkvsMissingBytes = data.dkvsMissingBytes ?: "0"
    val attachmentsLoadedItem = getString(StringResourceIds.ATTACHMENTS_LOADED) to
            "${hvsTotalCount - hvsMissingCount} (${FileCacheManager.formatBinarySize(AddressUtils.toLongOrDefault(hvsTotalBytes, 0L) - AddressUtils.toLongOrDefault(hvsMissingBytes, 0L))})"
    val keyTotalItem = getString(StringResourceIds.KEY_TOTAL) to "${data.dkvsTotalCount} (${FileCacheManager.formatBigSize(data.dkvsTotalBytes)})"
    // BigInteger subtraction handles byte totals larger than a Long, for example "5000" minus
    // "1200" gives "3800" before formatting.
    val keyLoadedItem = getString(StringResourceIds.KEY_LOADED) to
            "${(data.dkvsTotalCount ?: 0L) - (data.dkvsMissingCount ?: 0L)} (${FileCacheManager.formatBigSize(BigInteger(data.dkvsTotalBytes ?: "0").subtract(BigInteger(data.dkvsMissingBytes ?: "0")).toString())})"
    val keysObsoletedItem = getString(StringResourceIds.KEYS_OBSOLETED) to "${data.dkvsOutdatedCount} (${FileCacheManager.formatBigSize(data.dkvsOutdatedBytes)})"

    val keepAliveKeysItem = getString(StringResourceIds.KEEPALIVE_KEYS) to
            "${data.dkvsKeepAliveKeyCount} / ${data.dkvsDyingKeyCount} / ${data.dkvsUnhealthyKeyCount}"
    val keepAliveHashesItem = getString(StringResourceIds.KEEPALIVE_HASHES) to FileCacheManager.formatDecimalSizeNumeric(data.dkvsKeepAliveHashes)
    // Shows the stop text when the rate is null or 0; otherwise shows the formatted rate.
    val keepAliveHashRateItem = getString(StringResourceIds.KEEPALIVE_HASHRATE) to (
            (data.dkvsKeepAliveHashesRate ?: 0L) == 0L
                    ).run { if (this) getString(StringResourceIds.KEEPALIVE_STOP) else FileCacheManager.formatDecimalSizeNumeric(data.dkvsKeepAliveHashesRate) }

    val blobTransferringItem = getString(StringResourceIds.BLOB_TRANSFERRING) to "${data.gdsWorkingCount} (${FileCacheManager.formatBigSize(data.gdsWorkingBytes)})"
    // Uses the same hvs totals as the attachments total row.
    val blobRequestedItem = getString(StringResourceIds.BLOB_REQUESTED) to "${data.hvsTotalCount} (${FileCacheManager.formatBigSize(data.hvsTotalBytes)})"
    val blobReceivedItem = getString(StringResourceIds.BLOB_RECEIVED) to "${data.gdsFinishedCount} (${FileCacheManager.formatBigSize(data.gdsFinishedBytes)})"
    val blobDroppedItem = getString(StringResourceIds.BLOB_DROPPED) to "${data.gdsDropedCount} (${FileCacheManager.formatBigSize(data.gdsDropedBytes)})"

    // A null netTime becomes Date(0), the Unix epoch.
    val networkTime = getString(StringResourceIds.NETWORK_TIME) to DateFormatter.format(Date(data.netTime ?: 0L), DateFormatter.Template.STRING_WHOLE_1)

    return java.util.ArrayList<Pair<String, String?>>().apply {
      add(connectivityItem)
      add(networkSizeDhtItem)
      add(dhtRoutingPeersDhtItem)
      add(swarmPeersItem)
      add(peersNearbyItem)
      add(messageFlowItem)
      add(attachmentsTotalItem)
      add(attachmentsLoadedItem)
      add(keyTotalItem)
      add(keyLoadedItem)
      add(keysObsoletedItem)
      add(keepAliveKeysItem)
      add(keepAliveHashesItem)
      add(keepAliveHashRateItem)
      add(blobTransferringItem)
      add(blobRequestedItem)
      add(blobReceivedItem)
      add(blobDroppedItem)
      add(networkTime)
    }
  }

  /**
   * Maps a NetState constant to localized text; a null or unrecognised value shows the unknown
   * text.
   */
  fun getConnectivityText(netState: Int?): String {
    return when (netState) {
      NetState.DISCONNECTED -> getString(StringResourceIds.INTERNET_CONNECTIVITY_DISCONNECTED)
      NetState.DIRECT_CONNECTED -> getString(StringResourceIds.INTERNET_CONNECTIVITY_DIRECT_CONNECTED)
      NetState.SUB_NETWORK -> getString(StringResourceIds.INTERNET_CONNECTIVITY_SUB_NETWORK)
      NetState.ISOLATED_SUB_NETWORK -> getString(StringResourceIds.INTERNET_CONNECTIVITY_ISOLATED_SUB_NETWORK)
      else -> getString(StringResourceIds.UNKNOWN)
    }
  }
}
