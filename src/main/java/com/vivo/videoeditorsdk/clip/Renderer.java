package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * An effect drawn over one clip's frame.
 */
public interface Renderer {
    int renderEffect(LayerRenderer renderer, Geometry geometry, int timelineMS, int framesize);
}
