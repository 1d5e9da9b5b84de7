/*
 * A video manager kept as a lazily created process-wide singleton, which the companion can also
 * replace, clone with a new listener, or complete and release. Each manager runs initManager when
 * it is built and supplies a VideoPlayerAdapter as its player. Playback starts by turning an
 * episode id, a URL and options into a PlaybackRequest, adding the episode's audio language and
 * subtitle from EpisodeRepo. That request is then handed to sendMessage as a what-0 message.
 */
package com.jalberio.im.component.video

import android.os.Message
import playback.PlaybackListener
import com.google.android.exoplayer2.Player
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import com.jalberio.im.component.video.repo.EpisodeRepo
import java.io.File
import player.PlayerControl
import app.player.PlaybackRequest
import app.player.VideoPlayerAdapter
import app.video.res.BaseVideoManager

class ExoVideoManager : BaseVideoManager() {

    companion object {
        var TAG = "GSYExoVideoManager"

        /**
         * 单例管理器
         */
        private var instance: ExoVideoManager? = null

        /**
         * 设置
         */
        @Synchronized
        fun setInstance(manager: ExoVideoManager) {
            instance = manager
        }

        /**
         * 单例管理器
         */
        @Synchronized
        fun getInstance(): ExoVideoManager {
            // The companion functions are synchronized on one monitor, so concurrent first calls
            // create a single manager. The nested setInstance call re-enters that same lock.
            if (instance == null) {
                setInstance(ExoVideoManager())
            }
            return instance!!
        }

        /**
         * This is not synchronized. If no manager exists yet, getInstance creates one only to
         * release it. The last listener, when present, is told that playback completed before the
         * player is released.
         */
        fun release() {
            getInstance().lastListener()?.onCompletion()

            getInstance().releaseMediaPlayer()
        }

        /**
         * 复刻当前的管理和里面的信息
         */
        @Synchronized
        fun copyWith(listener: PlaybackListener): ExoVideoManager {
            val manager = ExoVideoManager()

            // With no current manager, the copy keeps its constructor defaults and no listener is
            // set. Either way the copy is returned without becoming the singleton.
            if (instance != null) {
                manager.playPosition = instance!!.playPosition
                manager.seekTimeout = instance!!.seekTimeout
                manager.url = instance!!.url
                manager.bufferPoint = instance!!.bufferPoint
                manager.bufferSize = instance!!.bufferSize
                manager.appContext = instance!!.appContext
                manager.videoWidth = instance!!.videoWidth
                manager.rotation = instance!!.rotation
                manager.timeout = instance!!.timeout
                manager.cacheEnabled = instance!!.cacheEnabled
                manager.looping = instance!!.looping

                manager.setListener(
                    listener
                )
            }

            return manager
        }
    }

    /**
     * The device this manager plays for.
     */
    var deviceId: String = ""

    init {
        initManager()
    }

    /**
     * The adapter is stored in playerManager, and the same object is returned.
     */
    override fun createPlayer(): PlayerControl? {
        playerManager = VideoPlayerAdapter()
        return playerManager
    }

    /**
     * Prepares url of show eid with its subtitles; listener gets the player's events (cues).
     */
    fun prepareWithSubtitles(
        eid: String,
        url: String,
        subtitles: List<EpisodeSubtitleData>?,
        listener: Player.Listener?,
        creatPlayer: Boolean?,
        paramsMap: Map<String?, String?>?,
        speed: Float,
        cache: Boolean,
        cachePath: File?,
        overrideExtension: String?
    ) {
        this.url = url
        // A null creatPlayer counts as false. The subtitle list travels in the headers slot and
        // the listener in the resolution slot.
        sendPlayMessage(eid, url, subtitles, listener, paramsMap, cache, speed, creatPlayer == true, cachePath, overrideExtension)
    }

    /**
     * 发送播放请求
     */
    fun sendPlayMessage(
        eid: String,
        url: String,
        headers: List<*>?,
        resolution: Player.Listener?,
        paramsMap: Map<String?, String?>?,
        cache: Boolean,
        speed: Float,
        creatPlayer: Boolean,
        cachePath: File?,
        overrideExtension: String?
    ) {
        val message = Message()
        message.what = 0

        val extra = EpisodeRepo.loadShowData(eid)
        // With no stored show data for eid, both fields fall back to empty strings.
        val audioFormatLanguage: String = extra?.audioFormatLanguage ?: ""
        val subTitle: String = extra?.subtitle ?: ""

        val videoPlayRequest = PlaybackRequest(
            url,
            paramsMap,
            cache,
            speed,
            creatPlayer,
            cachePath,
            overrideExtension,
            headers,
            resolution,
            audioFormatLanguage,
            subTitle
        )

        message.obj = videoPlayRequest

        sendMessage(message)
    }
}
