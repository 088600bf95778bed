// Stand-in for com.vivo.browser.mobilead.video.RewardVideoAd of the vendor browser ad SDK, which no registry
// serves. No ad service here: a load answers "no ad" to the listener, on the main thread, and no ad
// is ever shown (so there is no activity bridge).
package com.vivo.browser.mobilead.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.browser.ad.c.b_2;
import com.vivo.browser.ad.video.ActivityBridge;

public class RewardVideoAd {
    private final VideoAdParams mParams;
    private final b_2 mListener;

    public RewardVideoAd(Context context, VideoAdParams params, b_2 listener) {
        mParams = params;
        mListener = listener;
    }

    public void loadAd() {
        if (mListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdFailed(new com.vivo.browser.mobilead.e.a_2(com.vivo.browser.mobilead.e.a_2.NO_AD,
                        "no ad for " + (mParams == null ? "" : mParams.getPositionId())));
            }
        });
    }

    /** The bridge of the ad being shown; none, as no ad loads. */
    public ActivityBridge getActivityBridge() {
        return null;
    }
}
