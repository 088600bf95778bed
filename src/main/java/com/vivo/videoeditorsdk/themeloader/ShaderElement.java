/*
 * Builds a MaskLayer2 from a shader element and its child layers. The uniform, x and y attributes
 * supply source values, compmode and type are passed as text, and the layer goes to the parent on
 * close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.MaskLayer2;

public class ShaderElement extends ItemBuilder
{
    MaskLayer2 shader;

    ShaderElement() {
        shader = new MaskLayer2();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
        shader.add((MaskLayer)childItem.getValue());
    }

    @Override
    void setAttribute(String name, String value) {
        switch(name)
        {
            case "compmode":
                shader.setPath(value);
                break;
            // uniform sets the whole source, while x and y set slots 0 and 1. A null parse result
            // leaves the source as it was.
            case "uniform":
                FloatValue attrib = parseValue(value);

                if (attrib != null)
                    shader.setSource(attrib);
                break;
            case "x":
                attrib = parseValue(value);

                if (attrib != null)
                    shader.setSourceAt(0, attrib);
                break;
            case "y":
                attrib = parseValue(value);

                if (attrib != null)
                    shader.setSourceAt(1, attrib);
                break;
            case "type":
                shader.setMode(value);
        }
    }

    @Override
    void endElement() { getParent().addChild(this); }

    @Override
    Object getValue() { return shader; }
}
