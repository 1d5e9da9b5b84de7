// Stand-in for GSYVideoPlayer's media player interface (IMediaPlayer): the engine a player manager drives.
package media;

public interface MediaEngine extends MediaInfo {
}
