package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.StripPoint;

/**
 * A triangle-strip vertex read by TriangleStripNode.
 */
public class VertexPoint implements StripPoint {
    protected FloatValue position;
    protected FloatValue texCoord;
    protected FloatValue color;

    @Override
    public FloatValue getPosition() {
        return position;
    }

    @Override
    public FloatValue getTexCoord() {
        return texCoord;
    }

    @Override
    public FloatValue getColor() {
        return color;
    }
}
