/*
 * Builds a RotateTransform around child layers. Axis and angle are parsed into values and type is
 * kept as text. Each closed child is added to the transform, which is passed to the parent on
 * close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.RotateTransform;

public class RotationElement extends ItemBuilder
{
    RotateTransform rotation;

    public RotationElement() {
        rotation = new RotateTransform();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
        rotation.add((MaskLayer)childItem.getValue());
    }

    @Override
    void setAttribute(String name, String value) {
        switch (name) {
            case "axis":
                rotation.setAxis(parseValue(value));
                break;
            case "angle":
                rotation.setAngle(parseValue(value));
                break;
            case "type" :
                rotation.setType(value);
        }
    }

    @Override
    void endElement() { getParent().addChild(this); }

    @Override
    Object getValue() { return rotation; }
}
