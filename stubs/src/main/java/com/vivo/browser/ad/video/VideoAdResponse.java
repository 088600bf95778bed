// Stand-in for com.vivo.browser.ad.video.VideoAdResponse of the vendor browser ad SDK, which no registry
// serves. The loaded ad of c.c_2 under its plain name.
package com.vivo.browser.ad.video;

import android.app.Activity;

import com.vivo.browser.ad.c.c_2;

public interface VideoAdResponse extends c_2 {
    void showAd(Activity activity);

    @Override
    default void a(Activity activity) {
        showAd(activity);
    }
}
