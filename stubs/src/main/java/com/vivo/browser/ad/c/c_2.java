// Stand-in for com.vivo.browser.ad.c.c_2 of the vendor browser ad SDK (obfuscated build), which no registry
// serves. A loaded rewarded video ad, ready to show.
package com.vivo.browser.ad.c;

import android.app.Activity;

public interface c_2 {
    /** showAd */
    void a(Activity activity);
}
