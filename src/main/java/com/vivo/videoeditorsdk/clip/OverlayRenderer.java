package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * A transition drawn from one clip's frame to the next.
 */
public interface OverlayRenderer {
    void renderTransition(LayerRenderer renderer, Geometry geometry1, Geometry geometry2, int timelineMS, int framesize);
}
