package com.vivo.playersdk.common;

/**
 * Player types, states, buffer levels and commands of the player SDK.
 */
public class Constants {

    public enum PlayerType {
        EXO_PLAYER, IJK_PLAYER, MEDIA_PLAYER
    }

    public enum PlayerState {
        IDLE, INITIALIZED, PREPARING, PREPARED, BEGIN_PLAY, STARTED, RENDER_STARTED, GOP_STARTED,
        BUFFERING_START, BUFFERING_END, PAUSED, STOPPED, PLAYBACK_COMPLETED, RELEASED, ERROR
    }

    public enum BufferLevelState {
        BUFFER_LEVEL_LOW, BUFFER_LEVEL_HIGH
    }

    public enum PlayCMD {
        OPEN, START, PAUSE, SEEK, STOP
    }
}
