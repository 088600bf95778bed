/*
 * Static entry point that forwards every load to one ImageLoader, creating a GlideImageLoader on
 * first use and reusing it afterwards.
 */
package com.vivo.hybrid.game.utils.imageloader;

import android.widget.ImageView;

public class ImageLoaderFacade {
    private static ImageLoader loader;

    private static ImageLoader getLoader() {
        if (loader == null) {
            loader = new GlideImageLoader();
        }
        return loader;
    }

    public static void load(ImageView imageView, String url, ImageOptions options, ImageLoadListener listener) {
        getLoader().load(imageView, url, options, listener);
    }

}
