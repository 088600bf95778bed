package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level nodes of an effect, drawn in order each frame.
 */
public class RenderList {
    List<MaskLayer> items = new ArrayList<>();

    public void add(MaskLayer item) {
        if (item != null) {
            items.add(item);
        }
    }

    public List<MaskLayer> getItems() {
        return items;
    }

    public void render(LayerRenderer layerRenderer, int timelineMS, int framesize) {
        for (MaskLayer item : items) {
            item.draw(layerRenderer, timelineMS, framesize);
        }
    }
}
