// Stand-in for com.qq.e.ads.rewardvideo.RewardVideoAD of the GDT (Tencent) ad SDK, which no registry serves. No ad service here: every load answers onError with "no ad"; nothing is shown or rewarded.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.NoAd;

public class RewardVideoAD {

    private RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn, String token) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(() -> {
            if (listener != null) {
                listener.onError(NoAd.error());
            }
        });
    }

    public void showAD() {
    }

    public void showAD(Activity activity) {
    }

    public boolean hasShown() {
        return false;
    }

    public boolean isValid() {
        return false;
    }
}
