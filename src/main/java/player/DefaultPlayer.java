package player;

/**
 * 默认播放器
 */
public abstract class DefaultPlayer extends BasePlayer {

}
