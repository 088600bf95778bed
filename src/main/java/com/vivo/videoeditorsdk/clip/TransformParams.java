package com.vivo.videoeditorsdk.clip;

/**
 * Position, scale and rotation (degrees) of a clip on screen.
 */
public class TransformParams {
    public float translateX, translateY, translateZ;
    public float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
    public float rotateX, rotateY, rotateZ;
}
