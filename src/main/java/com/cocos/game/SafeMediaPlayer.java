package com.cocos.game;

import android.media.MediaPlayer;

/**
 * The stream's player: once released it hands no more callbacks to the stream, so nothing reaches
 * a stream whose player is gone.
 */
public class SafeMediaPlayer extends MediaPlayer {

    @Override
    public void release() {
        setOnErrorListener(null);
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnBufferingUpdateListener(null);
        super.release();
    }
}
