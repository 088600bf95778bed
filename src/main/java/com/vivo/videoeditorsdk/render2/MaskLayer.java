package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * One drawable node of a theme's render tree; frame is the effect time and frameMax its length.
 */
public abstract class MaskLayer {

    /**
     * Nodes whose texture is filled by a callback take it through this.
     */
    public interface ParamMode {
        void setCallback(RenderCallback cb);
    }

    public abstract void draw(LayerRenderer layerRenderer, int frame, int frameMax);
}
