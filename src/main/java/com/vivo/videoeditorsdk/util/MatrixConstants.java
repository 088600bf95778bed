package com.vivo.videoeditorsdk.util;

/**
 * Texture-coordinate transforms (4x4, column major, on coordinates 0..1).
 */
public class MatrixConstants {
    /** Mirrors left and right: x becomes 1 - x. */
    public static final float[] FLIP_X = {
            -1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            1, 0, 0, 1};
    /** Mirrors top and bottom: y becomes 1 - y. */
    public static final float[] FLIP_Y = {
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1};
    /** MediaClip's names of the two mirrors: "paused" flips vertically, "looping" horizontally. */
    public static final float[] PAUSED_MATRIX = FLIP_Y;
    public static final float[] LOOPING_MATRIX = FLIP_X;
    /** Frames of external (decoder) textures and frame buffers arrive bottom-up. */
    public static final float[] externalTextureMatrix = FLIP_Y;
}
