// Stand-in for GSYVideoPlayer's player info event: an info code with its extra value.
package player;

public class PlayerInfo {
    public final int what;
    public final int extra;

    public PlayerInfo(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }
}
