package org.brivirel.widgets.video;

import java.util.HashMap;

/**
 * VideoPlayer under the short names the player manager and the launcher's picture-in-picture code
 * call: m() starts, n() pauses, e() is the position, b(long) seeks.
 */
public interface d_2 extends VideoPlayer {

    default void m() {
        start();
    }

    default void n() {
        pause();
    }

    default long e() {
        return getCurrentPosition();
    }

    default void b(long position) {
        seekTo(position);
    }

    /** The player manager's event listener: VideoPlayerListener with the players as d_2. */
    interface a_2 {
        boolean onError(d_2 player, int what, int extra, HashMap<String, Object> params);

        void onLoadingChanged(d_2 player, boolean loading, int percent, int errorCode);

        void onVideoSizeChanged(d_2 player, int videoWidth, int videoHeight);

        void onPlayerStateChanged(d_2 player, int playerState);

        void onAudioFocusChange(int focusChange);

        void onBufferLevelChange(String source, String mediaId, int bufferLevel, HashMap<String, Object> params);
    }
}
