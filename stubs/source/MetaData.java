// Stand-in for GSYVideoPlayer's extra media settings handed to a player manager at prepare time.
package source;

public class MetaData {
}
