// Stand-in for com.vivo.browser.ad.c.b_2 of the vendor browser ad SDK (obfuscated build), which no registry
// serves. The listener of a rewarded video ad.
package com.vivo.browser.ad.c;

public interface b_2 {
    void onAdLoad(c_2 adResponse);

    void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError);

    void onVideoStart();

    void onVideoCompletion();

    void onVideoClose(int percent);

    void onVideoCloseAfterComplete();

    void onVideoError(com.vivo.browser.mobilead.e.a_2 error);
}
