package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.render2.RenderNode;

/**
 * Draws its children with the given face ("front" or "back") culled.
 */
public class CullLayer extends RenderNode {
    String face;

    public void setFace(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        this.drawChildren(layerRenderer, frame, frameMax);
    }
}
