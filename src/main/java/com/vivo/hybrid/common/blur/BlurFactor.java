package com.vivo.hybrid.common.blur;

/**
 * How to blur: the size of the view the result fills, the down-sampling (the bitmap is blurred at
 * 1/sampling of that size) and the blur radius in down-sampled pixels.
 */
public class BlurFactor {
    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
}
