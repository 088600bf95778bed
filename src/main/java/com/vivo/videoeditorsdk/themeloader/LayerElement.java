/*
 * Builds a RenderItem layer from a theme element. Attributes set the destination, compositing,
 * color adjustments and an optional animated frame. Nested builders' values are added as child
 * layers, and on close the layer is handed to the parent builder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.AnimatedValue;
import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.RenderItem;

public class LayerElement extends ItemBuilder {
    RenderItem layer;

    LayerElement() {
        layer = new RenderItem();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
        layer.add((MaskLayer)childItem.getValue());
    }

    @Override
    void setAttribute(String name, String value) {
        switch(name) {
            case "dest":
                layer.setDest(value);
                break;
            case "animframe":
                setAnimationFrame(value);
                break;
            case "alpha":
                setAlpha(value);
                break;
            case "compmode":
                layer.setCompMode(value);
                break;
            case "brightness":
                // Brightness, contrast, saturation and alpha are parsed into FloatValues by
                // parseValue, while dest, compmode and rendertest are passed as raw text.
                layer.setBrightness(parseValue(value));
                break;
            case "contrast":
                layer.setContrast(parseValue(value));
                break;
            case "saturation":
                layer.setSaturation(parseValue(value));
                break;
            case "rendertest":
                layer.setRenderTest(value);
                break;
        }
    }

    @Override
    Object getValue() { return layer; }
    @Override
    void endElement() { getParent().addChild(this);}

    void setAlpha(String attrib) {
        layer.setAlpha(parseValue(attrib));
    }

    // "@id" refers to an animated value declared in the effect
    void setAnimationFrame(String attrib) {
        // Without the '@' prefix the attribute is ignored, as is an id with no registered animated
        // value. The effect's duration and enabled flag are copied at parse time, so they must
        // already be set by then, and later changes don't reach the adapter.
        if (attrib.startsWith("@")) {
            String id = attrib.substring(1);
            AnimatedValue adapter = getEffect().findAnimatedValue(id);
            if (adapter == null) {
                return;
            }
            adapter.setEffectDuration(getEffect().getDuration());
            adapter.setEnabled(getEffect().isEnabled());
            adapter.setAnimated(true);
            layer.setAnimFrame(adapter);
        }
    }
}
