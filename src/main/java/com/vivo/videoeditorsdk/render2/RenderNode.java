package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A node with child nodes, drawn in the order they were added.
 */
public abstract class RenderNode extends MaskLayer {
    protected List<MaskLayer> children = new ArrayList<>();

    public void add(MaskLayer child) {
        if (child != null) {
            children.add(child);
        }
    }

    public void setMask(MaskLayer child) {
        add(child);
    }

    public List<MaskLayer> getChildren() {
        return children;
    }

    protected void drawChildren(LayerRenderer layerRenderer, int frame, int frameMax) {
        for (MaskLayer child : children) {
            child.draw(layerRenderer, frame, frameMax);
        }
    }
}
