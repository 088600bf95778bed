// Stand-in for com.qq.e.ads.nativ.NativeUnifiedAD of the GDT (Tencent) ad SDK, which no registry serves. No ad service here: every load answers onNoAD.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.NoAd;

public class NativeUnifiedAD {

    private NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener, String token) {
        this.listener = listener;
    }

    public void loadData(int count) {
        NoAd.post(() -> {
            if (listener != null) {
                listener.onNoAD(NoAd.error());
            }
        });
    }
}
