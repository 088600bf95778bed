package com.vivo.ad.mobilead;

import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;

public interface ImageCallback {

    void onImageLoaded(ImageLoadResult result);

    /**
     * Only callers that show something else on a failed load take this; the others keep their
     * view as it is.
     */
    default void onImageLoadFailed(VivoAdError error) {
    }
}
