// Stand-in for com.qq.e.ads.banner2.UnifiedBannerView of the GDT (Tencent) ad SDK, which no registry serves. No ad service here: every load answers onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.NoAd;

public class UnifiedBannerView extends FrameLayout {

    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(() -> {
            if (listener != null) {
                listener.onNoAD(NoAd.error());
            }
        });
    }

    public void setRefresh(int seconds) {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
