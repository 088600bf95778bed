package com.vivo.videoeditorsdk.render2;

/**
 * One vertex of a triangle strip: position, texture coordinate and color, each may be null.
 */
public interface StripPoint {
    FloatValue getPosition();

    FloatValue getTexCoord();

    FloatValue getColor();
}
