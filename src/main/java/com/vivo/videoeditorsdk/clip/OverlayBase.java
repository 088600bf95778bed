package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * Something drawn over the main timeline (a sticker, a text, a video) during part of it.
 */
public abstract class OverlayBase {

    public abstract boolean isActiveAt(int ptsMs);

    /**
     * 0 when the overlay drew its frame.
     */
    public abstract int renderFrame(LayerRenderer layerRenderer, int ptsMs, int durationMs, int fps);

    public abstract void reset();

    public abstract void loadEffect();

    /**
     * Gets the frame at ptsMs ready before it is drawn.
     */
    public abstract void prepareFrame(int ptsMs);

    public abstract void release();

    /**
     * Seeks to timeMs and reports to callback once there.
     */
    public abstract void seekWithListener(int timeMs, BaseClip.Callback callback);
}
