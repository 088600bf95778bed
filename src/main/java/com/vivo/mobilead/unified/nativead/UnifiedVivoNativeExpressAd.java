/*
 * The public entry point for a native express ad. It checks its constructor arguments and wraps
 * the caller's listener so that exceptions thrown by the caller are swallowed. Each loadAd
 * destroys the previous NativeExpressAdHandler, builds a new one with the current unlock action
 * and starts it loading.
 */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.GlobalConfig2;

public class UnifiedVivoNativeExpressAd {
    private static final String TAG = "UnifiedVivoNativeExpressAd";

    private Context context;
    private AdParams adParams;
    private UnifiedVivoNativeExpressListener openExpressListener;
    private NativeExpressAdHandler nativeExpressAdWrap;
    /**
     * Forwards each callback to the caller's listener when one is set. Any exception the caller
     * throws is swallowed, so the handler's own flow continues.
     */
    private UnifiedVivoNativeExpressListener expressListener = new UnifiedVivoNativeExpressListener() {
        @Override
        public void onAdReady(VivoNativeExpressView view) {
            try {
                if (null != openExpressListener) {
                    openExpressListener.onAdReady(view);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdShow(VivoNativeExpressView view) {
            try {
                if (null != openExpressListener) {
                    openExpressListener.onAdShow(view);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdClose(VivoNativeExpressView view) {
            try {
                if (null != openExpressListener) {
                    openExpressListener.onAdClose(view);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdClick(VivoNativeExpressView view, ClickInfo clickInfo) {
            try {
                if (null != openExpressListener) {
                    openExpressListener.onAdClick(view, clickInfo);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            try {
                if (null != openExpressListener) {
                    openExpressListener.onAdFailed(vivoAdError);
                }
            } catch (Exception e) {
            }

        }
    };
    private ActionUnLock mActionUnLock;

    /**
     * A null context falls back to the application context. If that is still null, or params,
     * listener or position id are missing, the constructor logs and returns without setting any
     * field, which makes loadAd do nothing.
     */
    public UnifiedVivoNativeExpressAd(Context context, AdParams adParams, UnifiedVivoNativeExpressListener openExpressListener) {
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }

        if (context == null || adParams == null || openExpressListener == null || TextUtils.isEmpty(adParams.getPositionId())) {
            VOpenLog.e(TAG, "context or adParams or listener cannot null");
            return;
        }
        this.context = context;
        this.adParams = adParams;
        this.openExpressListener = openExpressListener;
    }

    /**
     * 请求广告
     */
    public void loadAd() {
        // A null context here means the constructor rejected its arguments.
        if (context == null) {
            return;
        }
        safeLoadAd();
    }

    private void safeLoadAd() {
        try {
            if (nativeExpressAdWrap != null) {
                // Destroying the old handler first makes its late callbacks no-ops and detaches
                // its item, so only one handler is ever live per instance.
                nativeExpressAdWrap.destroy();
            }
            nativeExpressAdWrap = new NativeExpressAdHandler(context, adParams, expressListener);
            // The unlock action is copied when the load starts, so calling setActionUnLock later
            // affects only the next loadAd.
            nativeExpressAdWrap.setActionUnLock(mActionUnLock);
            nativeExpressAdWrap.loadAd();
            GlobalConfig2.getInstance().requestStrategy();
        } catch (Exception e) {
            // Any exception during setup is only logged, and the caller receives no onAdFailed for
            // it.
            Logger.error(TAG, e.getMessage());
        }
    }

    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.mActionUnLock = actionUnLock;
    }

}
