package com.vivo.hybrid.game.jsruntime.e;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fetches the images of a native ad (icon, pictures) into the image disk cache as soon as the ad
 * is known, so that the game's draw of the ad finds them there.
 */
public class AdImagePrefetcher {
    private static final AdImagePrefetcher INSTANCE = new AdImagePrefetcher();

    public static AdImagePrefetcher getInstance() {
        return INSTANCE;
    }

    /** Prefetches url to the disk cache; nothing for an empty url or before the image pipeline is set up. */
    public void prefetch(String url) {
        if (TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
            return;
        }
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
    }
}
