/*
 * Extends the runtime's base video player with local mute, buffering and release-on-complete
 * flags. A buffering change is stored and also passed to the subclass through setBuffering.
 * Looping sets the opposite buffering value, and setControllerVisibility sets a flag that makes a
 * state update to 6 detach the view.
 */
package com.vivo.widget.video;

import android.content.Context;

import org.brivirel.runtime.HapEngine;

public abstract class BaseVideoPlayer extends org.brivirel.widgets.video.BaseVideoPlayer implements VideoStateListener {

    private boolean audioMuted = false;
    private boolean bufferingAllowed = true;
    private boolean releaseOnComplete = false;

    protected BaseVideoPlayer(Context context, HapEngine engine, boolean sandboxed) {
        super(context, engine, sandboxed);
    }

    @Override
    public void setMuted(boolean muted) {
        audioMuted = muted;
    }

    @Override
    public void setBufferEnabled(boolean allow) {
        bufferingAllowed = allow;
        setBuffering(allow);
    }

    protected abstract void setBuffering(boolean allow);

    @Override
    public void preLoad() {
        stop();
    }

    @Override
    public void setControllerVisibility(boolean releaseOnComplete) {
        this.releaseOnComplete = releaseOnComplete;
    }

    @Override
    protected void updateState(int newState) {
        // The base class handles the new state first; the view is detached only for state 6, and
        // only while the flag is set.
        super.updateState(newState);
        // 6: playback completed
        if (newState == 6 && releaseOnComplete) {
            detachView();
        }
    }

    @Override
    protected void applyLooping(boolean looping) {
        setBufferEnabled(!looping);
    }
}
