/*
 * Callback interface for video playback events, with errors carried as an AdError.
 */
package com.vivo.mobilead.unified.base.callback;

import com.vivo.ad.model.AdError;

public interface MediaListener {
    void onVideoCompletion();

    void onVideoError(AdError adError);

    void onVideoPause();

    void onVideoPlay();

    void onVideoStart();
}
