// Stand-in for GSYVideoPlayer's GSYVideoType: the render view kind every player uses.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    /**
     * Players here render into a TextureView.
     */
    public static final int TEXTURE = 0;

    private GSYVideoType() {
    }

    /**
     * The render type in use.
     */
    public static int getRenderType() {
        return TEXTURE;
    }
}
