package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * Draws a clip's frame when no effect applies to it.
 */
public class RenderPipeline {
    private static final RenderPipeline INSTANCE = new RenderPipeline();

    public static RenderPipeline getInstance() {
        return INSTANCE;
    }

    public void render(LayerRenderer layerRenderer, Geometry frame, int ptsMs, int durationMs) {
        if (frame != null) {
            layerRenderer.drawFrame(frame);
        }
    }
}
