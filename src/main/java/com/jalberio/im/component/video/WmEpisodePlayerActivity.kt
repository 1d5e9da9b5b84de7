/*
 * A full-screen episode player that a caller opens with a Message, either as a single episode or,
 * with the multi flag, as a run of episodes. onCreate saves the window's system UI flags, hides
 * navigation, reads the extras and inflates the layout. initView then registers the player
 * classes, configures the player from the message's episode data and asks EpisodeRepo to start
 * playback. On a reported failure the same start is re-posted on the player view after 2 seconds,
 * with no retry limit, and onDestroy removes the pending retry.
 */
package com.jalberio.im.component.video

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cache.PluginRegistry
import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.episodeCount
import com.jalberio.im.component.utils.extension.getEpisodeData
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.im.core.BaseActivity
import player.ServiceLocator
import app.player.BasePlayer
import app.player.VideoPlayerAdapter
import app.res2.AnimRes
import screen.ScreenUtils2
import app.binding.EpisodePlayerBinding

class WmEpisodePlayerActivity : BaseActivity() {

    companion object Launcher {

        /**
         * A null message does nothing. The keyboard is hidden before the fade launch, and the
         * multi flag makes initView take the startMulti path.
         */
        fun startMultiEpisodes(activity: BaseActivity, message: Message?) {
            if (message == null) return

            KeyboardUtils.hideKeyboard(activity)

            val intent = Intent(activity, WmEpisodePlayerActivity::class.java)
            intent.putExtra("intent_message", message)
            intent.putExtra("intent_is_multi_episodes", true)
            activity.startActivityWithFade(intent)
        }

        /**
         * No multi flag is sent, so onCreate reads false and initView runs startSingle.
         */
        fun startSingleEpisode(activity: BaseActivity, message: Message?) {
            if (message == null) return

            KeyboardUtils.hideKeyboard(activity)

            val intent = Intent(activity, WmEpisodePlayerActivity::class.java)
            intent.putExtra("intent_message", message)
            activity.startActivityWithFade(intent)
        }
    }

    private val binding: EpisodePlayerBinding by lazy {
        EpisodePlayerBinding.inflate(layoutInflater)
    }

    lateinit var root: View

    var message: Message? = null

    private var episodeData: ComplexVideoEpisodeData? = null

    /**
     * These are the system UI flags from before hideNavigation in onCreate, and onPause restores
     * them.
     */
    private var savedUiVisibility = 0

    private var isMultiEpisodes = false

    /**
     * Only the latest scheduled retry is kept, so onDestroy can cancel exactly that one.
     */
    private var pendingRetry: Runnable? = null

    var isStarted = false
        private set

    override fun onLeaveThisActivity() {
        overridePendingTransition(AnimRes.anim_fade_in, AnimRes.anim_fade_out)
    }

    override fun setStatusBar() {

    }

    override fun onBackPressed() {
        // Detaches the player's callbacks before the default back handling finishes the activity.
        binding.videoPlayer.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is read before hideNavigation changes the flags, so onPause can put back the
        // original value.
        savedUiVisibility = ScreenUtils2.findActivity(this).window.decorView.systemUiVisibility
        ScreenUtils2.hideNavigation(this)

        message = intent?.getParcelableExtra("intent_message")
        // A missing extra and a null intent both give false, which is the single-episode path.
        isMultiEpisodes = intent?.getBooleanExtra("intent_is_multi_episodes", false) ?: false
        root = binding.root
        setContentView(binding.root)

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any queued retry so no startSingle or startMulti runs on a destroyed activity.
        // It then releases the player and marks no episode as active in EpisodeRepo.
        pendingRetry?.let { binding.videoPlayer.removeCallbacks(it) }
        binding.videoPlayer.releasePlayer()
        EpisodeRepo.episodeActive = false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Volume keys are consumed and routed to the player, with true meaning up, so the default
        // key handling never sees them. Other keys fall through to super.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                binding.videoPlayer.changeVolume(true)
                return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                binding.videoPlayer.changeVolume(false)
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Releasing either volume key cancels the player's timer task, and the key-up event is
            // consumed as well.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                binding.videoPlayer.cancelTimerTask()
                return true
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        ScreenUtils2.showNavigation(this, savedUiVisibility)
        binding.videoPlayer.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        ScreenUtils2.hideNavigation(this)

        binding.videoPlayer.resumePlayback()
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    private fun initView() {
        binding
        setupPlayer()

        if (!isMultiEpisodes) {
            startSingle()
            return
        }

        startMulti()
    }

    private fun setupPlayer() {
        ServiceLocator.register(
            VideoPlayerAdapter::class.java
        )

        PluginRegistry.register(
            BasePlayer::class.java
        )

        episodeData = message?.getEpisodeData()
        // Without a message or its episode data the player keeps its defaults, yet initView still
        // goes on to start playback.
        if (episodeData == null) return

        binding.videoPlayer.run {
            initHelper.bindMessage(message)
            setDismissControlTime(6000)
            setIsTouchWiget(true)

            setNeedOrientationUtils(false)
            setLooping(true)
            setStartAfterPrepared(true)
            setReleaseWhenLossAudio(false)
        }
    }

    private fun startMulti() {
        binding.videoPlayer.initHelper.logDebug("start multi")
        // On success the callback gets an episode index to play from the message, then starts
        // playback. On failure startMulti is re-posted after 2000 ms and replaces pendingRetry. A
        // lasting failure keeps retrying every 2 seconds until onDestroy removes the callback.
        EpisodeRepo.triggerEpisodes(this,
            message, { index ->
                binding.videoPlayer.initHelper.logDebug("set up multi")
                binding.videoPlayer.initHelper.logDebug("episodes count: ${message.episodeCount}")

                binding.videoPlayer.playEpisode(message, index)

                binding.videoPlayer.startPlayback()
            },
            {
                binding.videoPlayer.initHelper.logDebug("start trigger failed")
                binding.videoPlayer.initHelper.logDebug("retry after 2 secs")
                pendingRetry = Runnable { startMulti() }.also { binding.videoPlayer.postDelayed(it, 2000) }
            })
    }

    private fun startSingle() {
        binding.videoPlayer.initHelper.logDebug("start single")
        // This is the same flow for one episode. Success plays the whole message, and failure
        // schedules a RetryRunnable that calls startSingle again after 2000 ms.
        EpisodeRepo.startEpisode(this,
            message,
            {
                binding.videoPlayer.initHelper.logDebug("set up single")
                binding.videoPlayer.playVideo(message)

                binding.videoPlayer.startPlayback()
            },
            {
                binding.videoPlayer.initHelper.logDebug("start failed")
                binding.videoPlayer.initHelper.logDebug("retry after 2 secs")
                pendingRetry = RetryRunnable(this).also { binding.videoPlayer.postDelayed(it, 2000) }
            })
    }

    /**
     * Holds a strong reference to the activity until it runs or until onDestroy removes it from
     * the view's queue.
     */
    private class RetryRunnable(private val activity: WmEpisodePlayerActivity) : Runnable {
        override fun run() {
            activity.startSingle()
        }
    }
}
