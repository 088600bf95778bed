/*
 * Declares how the picker loads thumbnails and original images into Fresco drawee views and clears
 * the memory cache; it extends Serializable, so implementations must be serializable.
 */
package com.vivo.hybrid.game.feature.media.alliance.imagepicker;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void loadImage(SimpleDraweeView simpleDraweeView, Uri uri);

    void clearMemoryCache();

    void loadOriginalImage(SimpleDraweeView simpleDraweeView, Uri uri);

}
