package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;

/**
 * Supplies the frame a CallbackTexture draws.
 */
public interface RenderCallback {
    Geometry onRender();
}
