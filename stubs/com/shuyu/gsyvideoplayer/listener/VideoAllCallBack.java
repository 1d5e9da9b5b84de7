// Stand-in for GSYVideoPlayer's VideoAllCallBack: the player's outside observer of starts.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /**
     * The user started playback from the cover (url, title, player).
     */
    void x(String url, Object... objects);

    /**
     * Preparing of url began (url, title, player).
     */
    void y(String url, Object... objects);
}
