/*
 * Loads an image url into an ImageView, with optional options and listener.
 */
package com.vivo.hybrid.game.utils.imageloader;

import android.widget.ImageView;

public interface ImageLoader {
    void load(ImageView imageView, String url, ImageOptions options, ImageLoadListener listener);
}
