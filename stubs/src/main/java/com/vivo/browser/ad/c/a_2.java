// Stand-in for com.vivo.browser.ad.c.a_2 of the vendor browser ad SDK (obfuscated build), which no registry
// serves. The bridge a shown video ad takes its activity's pause, resume and back through.
package com.vivo.browser.ad.c;

public interface a_2 {
    /** onPause */
    void d();

    /** onResume */
    void e();

    /** onBackPressed: true when the ad took the key */
    boolean f();
}
