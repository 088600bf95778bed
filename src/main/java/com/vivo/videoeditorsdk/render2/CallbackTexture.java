package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;

/**
 * Texture whose frame is asked from a callback at draw time; null while no callback is set.
 */
public class CallbackTexture implements TextureRenderSource {
    RenderCallback callback;

    public void setCallback(RenderCallback cb) {
        this.callback = cb;
    }

    @Override
    public Geometry getRenderData() {
        return callback != null ? callback.onRender() : null;
    }
}
