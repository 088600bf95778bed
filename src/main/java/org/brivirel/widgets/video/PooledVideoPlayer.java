package org.brivirel.widgets.video;

import java.util.HashMap;

/** A VideoPlayer of the player manager's pool, as the manager and the launcher's picture-in-picture code take it. */
public interface PooledVideoPlayer extends VideoPlayer {

    /** The player manager's event listener: VideoPlayerListener with the players as PooledVideoPlayer. */
    interface EventListener {
        boolean onError(PooledVideoPlayer player, int what, int extra, HashMap<String, Object> params);

        void onLoadingChanged(PooledVideoPlayer player, boolean loading, int percent, int errorCode);

        void onVideoSizeChanged(PooledVideoPlayer player, int videoWidth, int videoHeight);

        void onPlayerStateChanged(PooledVideoPlayer player, int playerState);

        void onAudioFocusChange(int focusChange);

        void onBufferLevelChange(String source, String mediaId, int bufferLevel, HashMap<String, Object> params);
    }
}
