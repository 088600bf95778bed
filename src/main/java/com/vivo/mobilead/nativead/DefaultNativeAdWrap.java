package com.vivo.mobilead.nativead;

import android.content.Context;

import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.mobilead.unified.ActionUnLock;

/**
 * The extended native ad's load for an ordinary position: NativeAdLoader asks the server for the
 * position's ads and each ad source for its own; the merged ads, or the no-ad error, reach the
 * listener.
 */
public class DefaultNativeAdWrap implements AdLoadTask {

    private final NativeAdLoader loader;

    public DefaultNativeAdWrap(Context context, NativeAdParams params, NativeAdExtListener listener) {
        loader = new NativeAdLoader(context, params, listener);
    }

    @Override
    public void load() {
        loader.loadAd();
    }

    @Override
    public void cancel() {
        loader.destroy();
    }

    @Override
    public void setActionUnLock(ActionUnLock actionUnLock) {
        loader.setActionUnlock(actionUnLock);
    }
}
