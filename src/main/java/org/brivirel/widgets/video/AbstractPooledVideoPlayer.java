package org.brivirel.widgets.video;

/**
 * The pooled player BaseVideoPlayer extends, as the player manager takes it:
 * setPlayerCreateReport(boolean) marks the first player created; logPrefix is the log prefix.
 */
public abstract class AbstractPooledVideoPlayer implements PooledVideoPlayer {

    public static String logPrefix = BaseVideoPlayer.logPrefix;

    public abstract void setPlayerCreateReport(boolean isFunnelPlayerCreate);
}
