/*
 * Settings for one image load: -1 marks a field unset, and cornerRadius is in dp, applied only
 * when positive. Fields are public; setCornerRadius returns this for chaining.
 */
package com.vivo.hybrid.game.utils.imageloader;

public class ImageOptions {
    public Integer errorResId;
    public Integer placeholderResId;
    public Integer fallbackResId;
    public int cornerRadius;

    public ImageOptions() {
        errorResId = -1;
        placeholderResId = -1;
        fallbackResId = -1;
        cornerRadius = -1;
    }

    public ImageOptions setCornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }
}
