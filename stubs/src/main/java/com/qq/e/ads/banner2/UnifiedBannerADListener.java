// Stand-in for com.qq.e.ads.banner2.UnifiedBannerADListener of the GDT (Tencent) ad SDK, which no registry serves. Told the state of a banner ad.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
