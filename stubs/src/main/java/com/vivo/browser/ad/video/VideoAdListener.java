// Stand-in for com.vivo.browser.ad.video.VideoAdListener of the vendor browser ad SDK, which no registry
// serves. The listener of c.b_2 under its plain names: the obfuscated calls hand on to them.
package com.vivo.browser.ad.video;

import com.vivo.browser.ad.c.b_2;
import com.vivo.browser.ad.c.c_2;
import com.vivo.browser.mobilead.error.AdError;

public interface VideoAdListener extends b_2 {
    void onAdLoad(VideoAdResponse adResponse);

    void onAdFailed(AdError adError);

    void onVideoError(AdError error);

    @Override
    default void onAdLoad(c_2 adResponse) {
        if (adResponse instanceof VideoAdResponse) {
            onAdLoad((VideoAdResponse) adResponse);
        }
    }

    @Override
    default void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError) {
        onAdFailed((AdError) adError);
    }

    @Override
    default void onVideoError(com.vivo.browser.mobilead.e.a_2 error) {
        onVideoError((AdError) error);
    }
}
