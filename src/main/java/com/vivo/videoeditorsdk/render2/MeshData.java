package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.VertexPoint;

/**
 * A vertex as the theme's point element writes it.
 */
public class MeshData extends VertexPoint {

    public void setLocation(FloatValue location) {
        this.position = location;
    }

    public void setTexCoord(FloatValue texCoord) {
        this.texCoord = texCoord;
    }

    public void setColor(FloatValue color) {
        this.color = color;
    }
}
