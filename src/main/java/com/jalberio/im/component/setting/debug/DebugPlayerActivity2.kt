package com.jalberio.im.component.setting.debug

import android.os.Bundle

import app.binding.DebugPlayer2Binding

import com.jalberio.im.core.BaseActivity

/**
 * Test screen for the episode player view. A video address handed in as the intent's data is
 * played; without one the player shows its idle state.
 */
class DebugPlayerActivity2 : BaseActivity() {
    val binding by lazy { DebugPlayer2Binding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val url = intent?.dataString
        if (!url.isNullOrEmpty()) {
            binding.videoPlayer.setOriginalUrl(url)
            binding.videoPlayer.h0(url, false, null, "Debug", true)
            binding.videoPlayer.startPlayback()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayer.pausePlayback()
    }

    override fun onDestroy() {
        binding.videoPlayer.releasePlayer()
        super.onDestroy()
    }
}
