package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.render2.RenderNode;

/**
 * Draws its children only while the effect time, as a fraction of its length, lies in
 * [start, end].
 */
public class VisibilityLayer extends RenderNode {
    float start = 0.0f;
    float end = 1.0f;

    public void setStart(float start) {
        this.start = start;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public boolean isVisible(int frame, int frameMax) {
        float t = frameMax > 0 ? frame / (float) frameMax : 0.0f;
        return t >= start && t <= end;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        if (isVisible(frame, frameMax)) {
            this.drawChildren(layerRenderer, frame, frameMax);
        }
    }
}
