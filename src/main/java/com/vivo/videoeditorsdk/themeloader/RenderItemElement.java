/*
 * Builds a LayerItem leaf from a render item element. Textures and masks are resolved by id in the
 * owning effect, and color and bounds are parsed from the attribute text. Child elements are
 * ignored, and on close the item goes to the parent builder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.LayerItem;
import com.vivo.videoeditorsdk.render2.TextureRenderSource;

public class RenderItemElement extends ItemBuilder {
    LayerItem renderItem;

    public RenderItemElement() {
        renderItem = new LayerItem();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
    }

    @Override
    void setAttribute(String name, String value) {
        switch(name) {
            case "texture":
                // Only "@id" references are resolved, and a texture that isn't found is set as
                // null.
                if (value.charAt(0) == '@') {
                    TextureRenderSource texture = getEffect().findTexture(value.substring(1));
                    renderItem.setTexture(texture);
                }
                break;
            case "color":
                FloatValue color = parseColor(value);
                renderItem.setColor(color);
                break;
            case "bounds":
                // Exactly four space-separated numbers are required, as in "0 0 1 1". Any other
                // count leaves the bounds unset.
                String[] values = value.split(" ");
                if (values.length != 4)
                    return;

                renderItem.setBounds(Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                        Float.parseFloat(values[2]), Float.parseFloat(values[3]));
                break;

            case "mask":
                setMask(value);
                break;
            case "renderitem":
                if (value.charAt(0) == '@') {
                    // Stores the referenced id without its '@'.
                    renderItem.setRenderItem(value.substring(1));
                }
                break;
        }
    }

    @Override
    Object getValue() { return renderItem; }
    @Override
    void endElement() { getParent().addChild(this);}

    void setMask(String attrib) {
        // The first character is dropped without a check, so "@mask1" looks up "mask1".
        renderItem.setMask(getEffect().findTexture(attrib.substring(1)));
    }
}
