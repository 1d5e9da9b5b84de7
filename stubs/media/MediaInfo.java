// Stand-in for GSYVideoPlayer's media info handle: the playing engine a player manager exposes.
package media;

public interface MediaInfo {
}
