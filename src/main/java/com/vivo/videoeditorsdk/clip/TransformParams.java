package com.vivo.videoeditorsdk.clip;

/**
 * Position, scale and rotation (degrees) of a clip on screen.
 */
public class TransformParams {
    public float translateX, translateY, translateZ;
    public float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
    public float rotateX, rotateY, rotateZ;

    /**
     * Half the width of the transformed frame in normalized device coordinates (1 at scale 1).
     */
    public float getCenterX() {
        return scaleX;
    }

    /**
     * Half the height of the transformed frame in normalized device coordinates.
     */
    public float getCenterY() {
        return scaleY;
    }
}
