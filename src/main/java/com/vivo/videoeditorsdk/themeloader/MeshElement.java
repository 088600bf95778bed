/*
 * Builds MeshData from the location, texture coordinate and color attributes of a mesh element. It
 * takes no children and hands the mesh to its parent builder on close.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.ConstantValue;
import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.MeshData;

public class MeshElement extends ItemBuilder {
    MeshData mesh;

    public MeshElement() {
        mesh = new MeshData();
    }

    @Override
    protected void addChild(ItemBuilder childItem) { }

    @Override
    void setAttribute(String name, String value) {
        switch (name) {
            case "texcoord":
                setTexCoord(value);
                break;
            case "location":
                setLocation(value);
                break;
            case "color":
                setColor(value);
                break;
        }
    }

    @Override
    void endElement() { getParent().addChild(this);}

    @Override
    Object getValue() { return mesh; }

    void setLocation(String coordValue) {
        FloatValue location = parseVector(coordValue);
        mesh.setLocation(location);
    }

    // either a literal list of floats or "@id" of an animated value
    void setTexCoord(String coordValue) {
        FloatValue texCoord;

        // In the literal form, "0 0 1 1" stores 0, 0, 1 and 1 at indices 0 to 3. Tokens are split
        // on single spaces, so a doubled space gives an empty token and Float.parseFloat throws
        // NumberFormatException.
        if (coordValue.charAt(0) != '@')
        {
            texCoord = new ConstantValue();
            String[] values = coordValue.split(" ");

            for (int i = 0; i < values.length; i++) {
                ((ConstantValue)texCoord).set(i, Float.parseFloat(values[i]));
            }
        }   else {
            String id = coordValue.substring(1);
            // An unknown id yields null, which is passed to the mesh unchanged.
            texCoord = getEffect().findAnimatedValue(id);
        }

        mesh.setTexCoord(texCoord);
    }

    void setColor(String colorValue) {
        FloatValue color = parseColor(colorValue);
        mesh.setColor(color);
    }
}
