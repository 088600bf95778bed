/*
 * Stands in for a VideoStateListener target that may not exist yet. It records the mute, buffer
 * and controller settings and a pending preload, and forwards each call at once whenever target is
 * set. onTargetReady then replays the recorded state onto the new target. setCaptionPath and
 * setAutoPlay do nothing, and getBufferedPosition always reports 0.
 */
package com.vivo.widget.video;

import org.brivirel.widgets.video.MessageTask;

public class VideoPlayerProxy extends MessageTask<VideoStateListener> implements VideoStateListener {
    /**
     * Never reset once set, so each later onTargetReady call issues preLoad again.
     */
    private boolean prepared;
    /**
     * Starts true, so a target that appears before any setBufferEnabled call still receives
     * setBufferEnabled(true).
     */
    private boolean autoPlay = true;
    private boolean muted;
    private boolean controllerVisible;

    @Override
    public void setCaptionPath(String path) {

    }

    /**
     * Ignored. Autoplay is stored only through setBufferEnabled.
     */
    @Override
    public void setAutoPlay(boolean enabled) {
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (target != null) {
            target.setMuted(muted);
        }
    }

    @Override
    public void setBufferEnabled(boolean autoplay) {
        this.autoPlay = autoplay;
        if (target != null) {
            target.setBufferEnabled(autoplay);
        }
    }

    @Override
    public void preLoad() {
        // ensureTarget is asked only when no target exists. If target is still null afterward, the
        // prepared flag defers the preLoad to onTargetReady.
        if (target == null) {
            ensureTarget();
        }
        prepared = true;
        if (target != null) {
            target.preLoad();
        }
    }

    @Override
    public void setControllerVisibility(boolean controllerVisible) {
        this.controllerVisible = controllerVisible;
        if (target != null) {
            target.setControllerVisibility(controllerVisible);
        }
    }

    @Override
    protected void onTargetReady() {
        super.onTargetReady();
        target.setMuted(muted);
        target.setBufferEnabled(autoPlay);
        target.setControllerVisibility(controllerVisible);

        // Settings are applied first, so they are in place when preLoad runs.
        if (prepared) {
            target.preLoad();
        }
    }
}
