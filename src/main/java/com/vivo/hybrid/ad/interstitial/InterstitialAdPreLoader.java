/*
 * Runs one interstitial ad load and answers its result through a FeatureCallback. preload creates
 * an InsertAdPresenter that reports back to this object as its event listener. onReady hands the
 * presenter to the registered InterstitialAdDataProviderImpl under a new request ID and answers
 * with that ID, price and price level. onFailed destroys the presenter and answers with the error.
 */
package com.vivo.hybrid.ad.interstitial;

import android.app.Activity;

import java.util.UUID;

import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.banner.InsertAdPresenter;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

public class InterstitialAdPreLoader implements AdEvent.SplashAdEvent {
    Activity activity;
    AdParamsProvider.Builder adParams;
    FeatureCallback callback;

    // 0: 初始, 1: 加载中, 2: 加载结束
    private int state = 0;
    /**
     * Made anew by each preload; it is both the key passed to putAd and the "adid" answered to the
     * caller, so getAd finds the ad by this value.
     */
    String requestId;
    long startTime;
    InsertAdPresenter loadingAd;

    public InterstitialAdPreLoader(Activity activity, AdParamsProvider.Builder adParams, FeatureCallback callback) {
        this.activity = activity;
        this.adParams = adParams;
        this.callback = callback;
    }

    public void preload() {
        if (adParams == null || activity == null) {
            reportError(200, "Internal error");
            return;
        }

        // Only a load in progress is rejected; after one finishes (state 2), preload may run again
        // and replaces requestId and loadingAd.
        if (state == 1) {
            reportError(200, "AdPreLoader is loading, do not allow to load another");
            return;
        }

        // A random UUID with its hyphens removed, giving 32 hex characters.
        requestId = UUID.randomUUID().toString().replaceAll("-", "");
        loadingAd = new InsertAdPresenter(activity, adParams, this, requestId);
        startTime = System.currentTimeMillis();
        state = 1;
    }

    @Override
    public void onAdClose(String source) {

    }

    @Override
    public void onReady(int price, String priceLevel) {
        state = 2;
        // If no provider of this type is registered, the ad is not cached, yet success is still
        // answered with the request ID.
        InterstitialDataProvider provider = (InterstitialDataProvider) ProviderManager.getDefault().getProvider("InterstitialDataProvider");
        if (provider != null && provider instanceof InterstitialAdDataProviderImpl) {
            Logger.i("insert", "now is allow to put into preConcurrentHashMap");
            ((InterstitialAdDataProviderImpl) provider).putAd(requestId, loadingAd);
        }
        reportSuccess(requestId, price, priceLevel);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        state = 2;
        // Nothing else holds the failed presenter, so it is destroyed here.
        if (loadingAd != null) {
            loadingAd.destroy();
        }
        reportError(errorCode, errorMsg);
    }

    @Override
    public void onAdShow(String source) {
    }

    @Override
    public void onAdClick(int clickArea, String source) {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    /**
     * A JSON error is only logged, and the success answer is still sent with whatever fields were
     * set.
     */
    private void reportSuccess(String requestId, int price, String priceLevel) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("adid", requestId);
                data.put("price", price);
                data.put("priceLevel", priceLevel);
            } catch (Exception e) {
                Logger.e("InterstitialAdPreLoader", e.getMessage());
            }
            callback.answer(new ActionResponse(ActionResponse.CODE_SUCCESS, data));
        }
    }

    private void reportError(int errCode, String errMsg) {
        if (callback != null) {
            JSONObject error = new JSONObject();
            try {
                error.put("errCode", errCode);
                error.put("errMsg", errMsg);
            } catch (Exception e) {
                Logger.e("InterstitialAdPreLoader", e.getMessage());
            }
            callback.answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, error));
        }
    }

}
