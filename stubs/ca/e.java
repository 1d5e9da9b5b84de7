// Stand-in for GSYVideoPlayer's GSYVideoType: the render view kind every player uses.
package ca;

public final class e {
    /**
     * Players here render into a TextureView.
     */
    public static final int TEXTURE = 0;

    private e() {
    }

    /**
     * The render type in use.
     */
    public static int a() {
        return TEXTURE;
    }
}
