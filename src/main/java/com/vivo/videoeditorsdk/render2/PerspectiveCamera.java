package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.MatrixState;

/**
 * Draws its children through a perspective projection.
 */
public class PerspectiveCamera extends RenderNode {
    float fov, aspect, near, far;

    public void setPerspective(float fov, float aspect, float near, float far) {
        this.fov = fov;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        MatrixState ms = layerRenderer.isVideoReady();
        ms.save();
        ms.setPerspective(fov, aspect, near, far);
        this.drawChildren(layerRenderer, frame, frameMax);
        ms.restore();
    }
}
