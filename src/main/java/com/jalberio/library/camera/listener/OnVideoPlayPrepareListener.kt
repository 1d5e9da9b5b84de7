package com.jalberio.library.camera.listener

/**
 * 视频播放开始的监听
 */
interface OnVideoPlayPrepareListener {
    /**
     * 播放准备
     */
    fun onPrepared()

}
