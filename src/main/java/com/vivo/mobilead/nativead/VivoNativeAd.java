package com.vivo.mobilead.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.nativead.HybridMessage;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

/**
 * The native ad's entry for the host (the quick-app and game native ad features): each loadAd asks
 * the server for the position's ads; the loaded ads or the no-ad error reach the listener.
 */
public class VivoNativeAd {
    private static final String TAG = "VivoNativeAd";
    private Context context;
    private NativeAdParams params;
    private NativeAdListener listener;

    /**
     * Without a context (after falling back to the app context), listener, params or position id,
     * context stays null and loadAd does nothing.
     */
    public VivoNativeAd(Context context, NativeAdParams params, NativeAdListener listener) {
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        if (context == null || listener == null || params == null
                || TextUtils.isEmpty(params.getPositionId())) {
            Logger.info(TAG, "context or listener or nativeAdParams is null");
            return;
        }
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        if (context == null) {
            return;
        }
        new HybridMessage(context, params, listener, params.getAdCount()).loadAd();
    }
}
