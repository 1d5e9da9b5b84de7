/*
 * Runs a two-page flow that creates a community feed. A ViewPager2 shows pages from
 * CreateFeedPagerAdapter, and only goToNextPage and onBackPressed change the page. The public
 * mutable fields (name, image paths, description, ttl, maxMembers and the flags) hold the settings
 * that performCreateFeedDeso reads, and this class itself writes only communityId.
 * performCreateFeedDeso works on the IO dispatcher: it first creates the community, then sends the
 * timestamp, the timezone, the optional description and images, and the feed limits against the
 * returned id.
 */
package com.jalberio.im.component.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.res2.LayoutRes2
import app.res2.ResourceIds
import Peers.CommunityDataType
import Peers.NativeClassHolder
import logging.Logger
import com.jalberio.im.component.feed.adapter.CreateFeedPagerAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCurrentTimeMillisInZone
import com.jalberio.im.component.utils.extension.getTimeZoneOffsetHours
import com.jalberio.im.component.utils.extension.loadImageBytes
import com.jalberio.im.component.utils.extension.showNetworkUnavailableToast
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FeedCreateActivity : BaseActivity() {

    lateinit var back: View
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: CreateFeedPagerAdapter
    lateinit var root: View
    var isEncrypted: Boolean = false
    var ttl: Long = 0L
    var maxMembers: Long = 0L
    /**
     * Stays -1 until performCreateFeedDeso overwrites it with the id from createCommunity, where a
     * negative value means creation failed.
     */
    var communityId: Int = -1
    var name: String = ""
    var avatarPath: String = ""
    var backgroundPath: String = ""
    var description: String = ""
    var isPublic: Boolean = true
    private var isSearchable: Boolean = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_create_feed_universe)
        initView()
        bindListeners()
    }

    private fun initView() {
        root = findViewById(ResourceIds.root)
        back = findViewById(ResourceIds.view_activity_title_back)
        viewPager = findViewById(ResourceIds.vp_universe_feed_create)
        // With swiping turned off, a page change can only come from goToNextPage or onBackPressed.
        viewPager.isUserInputEnabled = false
        viewPagerAdapter = CreateFeedPagerAdapter(this)
        viewPager.adapter = viewPagerAdapter
    }

    private fun bindListeners() {
        back.setOnClickListener { onBackPressed() }
    }

    /**
     * On page 0 the default back handling runs and leaves the screen, while on any later page back
     * steps one page down, for example from 1 to 0.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            super.onBackPressed()
            return
        }
        viewPager.currentItem = viewPager.currentItem - 1
    }

    fun goToNextPage() {
        // Only page 0 advances, so the first call moves from 0 to 1 and any later call does
        // nothing.
        if (viewPager.currentItem == 0) {
            val pager = viewPager
            pager.currentItem = pager.currentItem + 1
        }
    }

    /**
     * Returns true only when every step runs to the end. It returns false when the network is
     * down, when the id is negative or when an exception is thrown. The results of the metadata
     * calls are only logged, so a failed upload still returns true.
     */
    suspend fun performCreateFeedDeso(): Boolean {
        val result = withContext(Dispatchers.IO) {
            // A null result here becomes false at the final return, and in this case no toast is
            // shown.
            if (AppStatusManager.isNetworkDown()) {
                return@withContext null
            }
            try {
                val repository = UniverseCommunityRepository
                // Quotes in the name are escaped before it is sent to the native layer
                communityId = repository.createCommunity(
                    name.replace("\"", "\\\""), isPublic, false, false, true,
                    isEncrypted && isPublic
                )
                // The id is stored as current before its sign is checked, so a negative failure id
                // is stored as well.
                repository.setCurrentCommunityId(communityId)
                Logger.debug("universe community: create result[$communityId]")
                if (communityId < 0) {
                    showNetworkUnavailableToast()
                    return@withContext false
                }
                val timestamp = getCurrentTimeMillisInZone()
                val timestampResult = NativeClassHolder.nativeClass()
                    .osnCommunitySetNumber(communityId, CommunityDataType.TIMESTAMP, timestamp)
                Logger.debug("universe community: create timestamp[$timestamp] [$timestampResult]")
                // getTimeZoneOffsetHours gives whole hours, which are widened to Long for
                // osnCommunitySetNumber.
                val timezone = getTimeZoneOffsetHours()
                val timezoneResult = NativeClassHolder.nativeClass()
                    .osnCommunitySetNumber(communityId, CommunityDataType.TIMEZONE, timezone.toLong())
                Logger.debug("universe community: create timezone[$timezone] [$timezoneResult]")
                if (description.isNotEmpty()) {
                    val descriptionResult = NativeClassHolder.nativeClass().osnCommunitySetData(
                        communityId, CommunityDataType.DESCRIPTION, stringToUtf8Bytes(description)
                    )
                    Logger.debug("universe community : desc upload result[$descriptionResult]")
                }
                if (avatarPath.isNotEmpty()) {
                    val avatarResult = NativeClassHolder.nativeClass().osnCommunitySetData(
                        communityId, CommunityDataType.AVATAR, loadImageBytes(avatarPath) as ByteArray
                    )
                    Logger.debug("universe community : avatar upload result[$avatarResult]")
                }
                if (backgroundPath.isNotEmpty()) {
                    val backgroundResult = NativeClassHolder.nativeClass().osnCommunitySetData(
                        communityId, CommunityDataType.BACKGROUND, loadImageBytes(backgroundPath) as ByteArray
                    )
                    Logger.debug("universe community : bg upload result[$backgroundResult]")
                }
                // ttl and maxMembers are sent as they are, so values that were never set go out as
                // 0.
                val ttlResult: Boolean = repository.setCommunityFeedPostTTL(communityId, ttl)
                val maxResult: Boolean = repository.setCommunityFeedMaxHvsSize(communityId, maxMembers)
                Logger.debug("universe community : resultTTL[$ttlResult], resultMax[$maxResult]")
                delay(500L)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception with no message logs an empty string.
                Logger.error(e.message ?: "")
                null
            }
        }
        // null, from a down network or an exception, collapses to false, so callers only ever see
        // a Boolean.
        return result ?: false
    }

    companion object {
        /**
         * Starts the activity from any Context without extras, so every field begins at its
         * default.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedCreateActivity::class.java))
        }
    }
}
