package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.render2.RenderNode;

/**
 * Stands for an element of a tag the parser does not know; it only draws its children.
 */
public class FallbackLayer extends RenderNode {

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        this.drawChildren(layerRenderer, frame, frameMax);
    }
}
