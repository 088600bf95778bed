// Stand-in for com.vivo.browser.ad.video.ActivityBridge of the vendor browser ad SDK, which no registry serves.
// The bridge of c.a_2 under its plain names.
package com.vivo.browser.ad.video;

import com.vivo.browser.ad.c.a_2;

public interface ActivityBridge extends a_2 {
    void onPause();

    void onResume();

    boolean onBackPressed();

    @Override
    default void d() {
        onPause();
    }

    @Override
    default void e() {
        onResume();
    }

    @Override
    default boolean f() {
        return onBackPressed();
    }
}
