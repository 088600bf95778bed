package com.vivo.videoeditorsdk.render;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyframes of one part ("in", "mid", "out") of an animated value.
 */
public class Part {
    String type;
    List<ItemLayer> layers = new ArrayList<>();

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void addLayer(ItemLayer layer) {
        layers.add(layer);
    }

    public List<ItemLayer> getLayers() {
        return layers;
    }
}
