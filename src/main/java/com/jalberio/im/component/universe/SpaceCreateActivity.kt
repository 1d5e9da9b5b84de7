/*
 * Hosts a community creation flow in a ViewPager2 whose pages come from SpaceCreatePagerAdapter
 * and change only from code, not by swiping. The public fields form a shared draft that the pages
 * fill in. performCreateUniverseCommunityDeso then creates the community on the IO dispatcher and
 * pushes the creation time, the time zone, a first chat message, and any non-empty description,
 * announcement and avatar through NativeClassHolder. Back steps to the previous page before it
 * leaves the activity.
 */
package com.jalberio.im.component.universe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.viewpager2.widget.ViewPager2
import Peers.ChatConstants
import Peers.ChatParams
import Peers.CommunityDataType
import Peers.NativeClassHolder
import dev.chrisbanes.insetter.applyInsetter
import com.jalberio.im.component.universe.adapter.SpaceCreatePagerAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCurrentTimeMillisInZone
import com.jalberio.im.component.utils.extension.getServerTimeMillis
import com.jalberio.im.component.utils.extension.getTimeZoneOffsetHours
import com.jalberio.im.component.utils.extension.loadImageBytes
import com.jalberio.im.component.utils.extension.setSingleClickListener
import com.jalberio.im.component.utils.extension.showOperationFailed
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds

class SpaceCreateActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SpaceCreateActivity::class.java))
        }
    }

    lateinit var root: View
    lateinit var back: View
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: SpaceCreatePagerAdapter

    /**
     * Stays -1 until performCreateUniverseCommunityDeso stores the creation result.
     */
    var communityId = -1
    var communityName = ""
    var avatarUrl = ""
    var description = ""
    var announcement = ""
    /**
     * Draft defaults: open, invites allowed, no approval, comments off.
     */
    var isOpen = true
    var allowInvite = true
    var requireApproval = false
    var allowComments = false

    private fun initView() {
        root = findViewById(ResourceIds.root)
        back = findViewById(ResourceIds.view_activity_title_back)

        viewPager = findViewById(ResourceIds.vp_universe_create)
        // Swiping is disabled, so pages change only through goToNextPage and onBackPressed.
        viewPager.isUserInputEnabled = false
        viewPagerAdapter = SpaceCreatePagerAdapter(this)
        viewPager.adapter = viewPagerAdapter

        // Pads the root by the status and navigation bar insets so that content is not drawn under
        // them.
        root.applyInsetter {
            type(statusBars = true, navigationBars = true) {
                padding()
            }
        }
    }

    private fun bindBackButton() {
        back.setSingleClickListener {
            onBackPressed()
        }
    }

    /**
     * From page 1, back goes to page 0, and a second back finishes the activity.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 0) super.onBackPressed()
        else viewPager.currentItem--
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window resizes for the soft keyboard instead of letting the keyboard cover the input
        // fields.
        this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(LayoutRes2.activity_create_space)

        initView()
        bindBackButton()
    }

    fun goToNextPage() {
        // Advances only from page 0 to page 1; calls made on any later page do nothing.
        if (viewPager.currentItem == 0) viewPager.currentItem++
    }

    /**
     * Returns false if the process is reported killed, if the created id is negative, or if any
     * step throws. Otherwise it returns the result of inserting the first chat message.
     */
    suspend fun performCreateUniverseCommunityDeso() = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@withContext false
        try {
            communityId = UniverseCommunityRepository.createCommunity(
                communityName.replace("\"", "\\\""),
                isOpen,
                allowInvite,
                allowComments,
                false,
                requireApproval && isOpen
            )

            Logger.d("universe community: create result[$communityId]")

            // A negative id is treated as a failed creation, so none of the follow-up writes run.
            if (communityId < 0) {
                showOperationFailed()
                return@withContext false
            }

            NativeClassHolder.instance
                .osnCommunitySetNumber(
                    communityId,
                    CommunityDataType.CREATE_TIME,
                    getCurrentTimeMillisInZone()
                )

            NativeClassHolder.instance
                .osnCommunitySetNumber(
                    communityId,
                    CommunityDataType.TIME_ZONE,
                    getTimeZoneOffsetHours().toLong()
                )

            // The announcement text is posted as the first chat message, with the community id in
            // both id slots. This happens even when the announcement is empty.
            val r = NativeClassHolder.instance
                .osnChatInsertText(
                    communityId, communityId, ChatParams.MESSAGE_TYPE, ChatConstants.MESSAGE_FLAG,
                    announcement.stringToUtf8Bytes(),
                    getServerTimeMillis()
                )

            Logger.d("universe community: welcome result[$r]")

            // These optional uploads are only logged; their results never change the returned
            // value.
            if (description.isNotEmpty()) {
                val descResult =
                    NativeClassHolder
                        .instance
                        .osnCommunitySetData(
                            communityId,
                            CommunityDataType.DESCRIPTION,
                            description.stringToUtf8Bytes()
                        )

                Logger.d("universe community : desc upload result[$descResult]")
            }

            if (announcement.isNotEmpty()) {
                val annoResult =
                    NativeClassHolder
                        .instance
                        .osnCommunitySetData(
                            communityId,
                            CommunityDataType.ANNOUNCEMENT,
                            announcement.stringToUtf8Bytes()
                        )

                Logger.d("universe community : anno upload result[$annoResult]")
            }

            if (avatarUrl.isNotEmpty()) {
                // The avatar is loaded from avatarUrl into bytes and uploaded as raw image data.
                val avatarResult =
                    NativeClassHolder
                        .instance
                        .osnCommunitySetData(
                            communityId,
                            CommunityDataType.AVATAR,
                            avatarUrl.loadImageBytes()
                        )

                Logger.d("universe community : avatar upload result[$avatarResult]")
            }

            return@withContext r
        } catch (e: Exception) {
            e.printStackTrace()

            Logger.error(e.message ?: "")
            return@withContext false
        }
    }
}
