package com.vivo.videoeditorsdk.render2;

/**
 * Color adjustment of a frame; the defaults leave it unchanged.
 */
public class ColorParams {
    public float brightness = 0.0f;
    public float contrast = 1.0f;
    public float saturation = 1.0f;
}
