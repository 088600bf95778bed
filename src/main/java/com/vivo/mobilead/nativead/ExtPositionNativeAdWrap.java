package com.vivo.mobilead.nativead;

import android.content.Context;

import com.vivo.ad.nativead.HybridMessage;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.mobilead.unified.ActionUnLock;

/**
 * The extended native ad's load for a position the strategy gives its own policy (a wrapper
 * position): the SDK's own source alone answers, through the native ad (HybridMessage) that
 * hands its ads, or the no-ad error, to the listener.
 */
public class ExtPositionNativeAdWrap implements AdLoadTask {

    private final HybridMessage nativeAd;

    public ExtPositionNativeAdWrap(Context context, NativeAdParams params, NativeAdExtListener listener) {
        nativeAd = new HybridMessage(context, params, listener, params.getAdCount());
    }

    @Override
    public void load() {
        nativeAd.loadAd();
    }

    @Override
    public void cancel() {
        nativeAd.destroy();
    }

    @Override
    public void setActionUnLock(ActionUnLock actionUnLock) {
        nativeAd.setActionUnlock(actionUnLock);
    }
}
