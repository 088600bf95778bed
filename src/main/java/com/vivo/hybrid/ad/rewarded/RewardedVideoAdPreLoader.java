/*
 * Runs one rewarded video preload and answers the page's callback with its outcome. loadAd builds
 * a RewardedVideoAdPrePresenter with this object as event listener and a fresh request id, and
 * marks the loader busy. Of the listener callbacks, only onAdFailed and onFailed act. onAdFailed
 * destroys the presenter and answers with an error. onFailed stores the presenter in the shared
 * data provider under the request id and answers with success. state is 0 before loading, 1 while
 * loading and 2 after either outcome; only 1 blocks a new loadAd.
 */
package com.vivo.hybrid.ad.rewarded;

import android.app.Activity;
import android.text.TextUtils;

import java.util.UUID;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

import com.vivo.hybrid.ad.adapter.banner.RewardedVideoAdPrePresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.log.Logger;

public class RewardedVideoAdPreLoader implements AdEvent.InterstitialAdEvent {
    private int state = 0;
    Activity activity;
    AdParamsProvider.Builder params;
    FeatureCallback callback;
    RewardedVideoAdPrePresenter adLoader;
    String requestId;
    long loadStartTime;
    private AdEvent.InterstitialAdEvent listener;

    public RewardedVideoAdPreLoader(Activity activity, AdParamsProvider.Builder params, FeatureCallback callback) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
        this.listener = this;
    }

    public void loadAd() {
        if (params == null || activity == null) {
            // Precondition failures answer with errCode 200 and leave state unchanged.
            reportFailure(200, "loadAd: mBuilder or mActivity is null");
            return;
        }
        if (state == 1) {
            reportFailure(200, "AdPreLoader is loading, do not allow to load another");
            return;
        }
        // A random UUID without dashes, 32 hex characters; it becomes both the cache key and the
        // adid returned to the page.
        requestId = UUID.randomUUID().toString().replaceAll("-", "");
        adLoader = new RewardedVideoAdPrePresenter(activity, params, this, requestId);
        loadStartTime = System.currentTimeMillis();
        state = 1;
    }

    @Override
    public void onAdStatusChange(String status, String adId) {

    }

    @Override
    public void onAdShow(String adId) {

    }

    @Override
    public void onAdClose(boolean isEnded, String adId) {

    }

    @Override
    public void onError(int errno, String errmsg) {

    }

    /**
     * Moves to state 2 so another loadAd is allowed, destroys the presenter and answers with the
     * given errno and message.
     */
    @Override
    public void onAdFailed(int errno, String errmsg) {
        state = 2;
        if (adLoader != null) {
            adLoader.destroy();
        }
        reportFailure(errno, errmsg);
    }

    /**
     * Keeps the presenter. It is cached under requestId through the provider registered as
     * RewardedVideoAdDataProvider when that is RewardedVideoAdDataProviderImpl, and success is
     * answered either way with requestId as adid and the price data.
     */
    @Override
    public void onFailed(int price, String priceLevel) {
        state = 2;
        RewardedVideoAdProvider dataProvider = (RewardedVideoAdProvider)
                ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (dataProvider != null && dataProvider instanceof RewardedVideoAdDataProviderImpl) {
            ((RewardedVideoAdDataProviderImpl) dataProvider).putAd(requestId, adLoader);
        }
        reportSuccess(requestId, price, priceLevel);
    }

    @Override
    public void onVideoError(String adId) {

    }

    @Override
    public void onAdClick(int clickArea, String adId) {

    }

    /**
     * price 0 and an empty priceLevel are omitted, as in the provider's list JSON; a JSON error is
     * logged and whatever was put so far is still sent as success.
     */
    private void reportSuccess(String adId, int price, String priceLevel) {
        if (callback == null) {
            return;
        }
        JSONObject output = new JSONObject();
        try {
            output.put("adid", adId);
            if (price != 0) {
                output.put("price", price);
            }
            if (!TextUtils.isEmpty(priceLevel)) {
                output.put("priceLevel", priceLevel);
            }
        } catch (Exception ex) {
            Logger.e("RewardedVideoAdPreLoader", ex.getMessage());
        }
        callback.answer(new ActionResponse(ActionResponse.CODE_SUCCESS, output));
    }

    /**
     * A null callback means nothing is sent; otherwise errCode and errMsg go out with
     * CODE_GENERIC_ERROR.
     */
    private void reportFailure(int errCode, String errMsg) {
        if (callback == null) {
            return;
        }
        JSONObject output = new JSONObject();
        try {
            output.put("errCode", errCode);
            output.put("errMsg", errMsg);
        } catch (Exception ex) {
            Logger.e("RewardedVideoAdPreLoader", ex.getMessage());
        }
        callback.answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, output));
    }
}
