/*
 * Callbacks from ImageLoader.load: success hands over the view and loaded drawable, failure the
 * url, view and cause.
 */
package com.vivo.hybrid.game.utils.imageloader;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageLoadListener {
    void onLoadSuccess(View view, Drawable resource);

    void onLoadFailed(String url, View view, Throwable throwable);
}
