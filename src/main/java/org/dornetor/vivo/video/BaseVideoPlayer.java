/*
 * Maps VideoControl calls onto AbstractVideoPlayer behaviour. setAutoPlay stores the flag that
 * subclasses read through isCacheEnabled, play only starts a preload, and setControlsVisible
 * decides whether reaching the completed state exits playback. Subclasses apply buffering changes
 * through setBufferSuspended.
 */
package org.dornetor.vivo.video;

import android.content.Context;

import org.dornetor.widgets.video.AbstractVideoPlayer;

public abstract class BaseVideoPlayer extends AbstractVideoPlayer implements VideoControl {
    private boolean cacheEnabled = false;
    private boolean bufferEnabled = true;
    private boolean exitOnFinish = false;

    protected BaseVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        cacheEnabled = autoPlay;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public void setBufferEnabled(boolean muted) {
        bufferEnabled = muted;
        setBufferSuspended(muted);
    }

    @Override
    public void play() {
        preload();
    }

    @Override
    public void setControlsVisible(boolean controlsVisible) {
        exitOnFinish = controlsVisible;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // 6: playback completed
        if (playState == 6 && exitOnFinish) {
            exitPlayback();
        }
    }

    @Override
    protected void onBufferSuspendChanged(boolean suspended) {
        setBufferEnabled(!suspended);
    }

    protected abstract void setBufferSuspended(boolean buffering);
}
