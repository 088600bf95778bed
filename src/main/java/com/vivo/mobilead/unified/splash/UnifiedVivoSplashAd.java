/*
 * Gives apps one entry point for splash ads. The constructor stores the context, parameters and
 * listener, setActionUnLock wraps an optional unlock step, and loadAd replaces any earlier ad with
 * a new SplashMultiSourceAd. Events from the inner ad pass through a private listener that
 * forwards each callback to the app's listener and swallows anything it throws, so a failing app
 * callback cannot break the SDK flow.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdPriceInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.ActionUnLockWrapper;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

/**
 * 开屏广告，对外的接口类
 */
public class UnifiedVivoSplashAd {

    private static final String TAG = "UnifiedVivoSplashAd";

    private Context context;
    private AdParams adParams;
    /**
     * The current inner ad: null until the first loadAd, then released and replaced on each later
     * call.
     */
    private AbstractSplashAd splashAd;
    private ActionUnLock actionUnLock;
    private UnifiedVivoSplashListener openSplashListener;

    /**
     * Forwarding listener given to the inner ad; it null-checks the app listener and catches
     * exceptions separately in each callback.
     */
    private UnifiedVivoSplashListener splashListener = new UnifiedVivoSplashListener() {
        @Override
        public void onAdReady(View view) {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdReady(view);
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdShow(AdPriceInfo adPriceInfo) {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdShow(adPriceInfo);
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdClicked(ClickInfo clickInfo) {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdClicked(clickInfo);
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdSkip() {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdSkip();
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdTimeOver() {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdTimeOver();
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdFailed(vivoAdError);
                }
            }catch (Exception e){}

        }

        @Override
        public void onAdReceive(int expireSeconds) {
            try {
                if (openSplashListener != null) {
                    openSplashListener.onAdReceive(expireSeconds);
                }
            }catch (Exception e){}

        }
    };

    public UnifiedVivoSplashAd(Context context, AdParams params, UnifiedVivoSplashListener listener)
            throws NullPointerException {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        // A missing argument is only logged and the fields stay null, so a later loadAd does
        // nothing.
        if (context == null || listener == null || params == null) {
            Logger.info(TAG, "context or listener or adParams is null");
        } else {
            this.context = context;
            this.adParams = params;
            this.openSplashListener = listener;
        }
    }

    public int getAppDownloadState(){
        // -1 here, and null in getAppInfo, mean that no ad has been loaded yet.
        return splashAd == null ? -1 : splashAd.getAppDownloadState();
    }

    public AppInfo getAppInfo(){
        return splashAd == null ? null : splashAd.getAppInfo();
    }

    public void loadAd(){
        if (context != null){
            try {
                if (splashAd != null) {
                    // The earlier ad is released before the new one replaces it, so its view and
                    // listener do not stay in use.
                    splashAd.release();
                }
                splashAd = new SplashMultiSourceAd(context,
                        adParams, splashListener);
                GlobalConfig2.getInstance().requestStrategy();
                // The unlock step is handed over at load time, so setActionUnLock must be called
                // before loadAd to affect that load.
                splashAd.setActionUnLock(actionUnLock);
                splashAd.loadAd();
            }catch (Exception e){}
        }
    }

    /**
     * 支持设置自定义解锁交互
     *
     * @param actionUnLock
     */
    public void setActionUnLock(ActionUnLock actionUnLock) {
        // A non-null unlock step is wrapped in ActionUnLockWrapper; passing null removes it.
        if (actionUnLock != null) {
            this.actionUnLock = new ActionUnLockWrapper(actionUnLock);
        } else {
            this.actionUnLock = null;
        }
    }
}
