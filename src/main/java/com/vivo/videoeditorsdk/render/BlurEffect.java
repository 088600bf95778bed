package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.util.Logger;

/**
 * Stands in for the editor's GL blur pass (which draws a blurred copy of a texture for the
 * borders of a cropped image): a plain stand-in, blurring is not supported here, so no blur
 * texture is made and the borders stay unfilled.
 */
public class BlurEffect {

    /**
     * 0: no blur texture.
     */
    public static int createBlurTexture(int width, int height, int sourceTexture, boolean external) {
        Logger.warn("BlurEffect", "blur not supported, no texture for " + sourceTexture);
        return 0;
    }
}
