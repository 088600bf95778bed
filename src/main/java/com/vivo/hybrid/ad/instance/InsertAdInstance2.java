/*
 * Manages interstitial ads for one activity. load() checks the limits and creates a pending
 * presenter. The AdEvent callbacks then either file that presenter or discard it, and answer the
 * stored load callback. show() later looks the presenter up by the returned ad id. Loaded
 * presenters live in presenterMap, with the InterstitialDataProvider from ProviderManager as a
 * fallback store; that provider also holds the show lock, a max count of 2 while an ad is on
 * screen and 1 otherwise. destroyInstance() sets a one-way destroyed flag, after which most calls
 * answer with a destroy error or return early, and the held presenters are destroyed on the UI
 * thread.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.banner.InsertAdPresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.interstitial.InterstitialDataProvider;
import com.vivo.hybrid.ad.interstitial.InterstitialAdDataProviderImpl;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.log.Logger;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.Callback;
import org.brivirel.bridge.Response;
import org.brivirel.features.ad.a.InterstitialAdSlotInstance;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class InsertAdInstance2 extends InterstitialAdSlotInstance implements AdEvent.SplashAdEvent {

    private static final String TAG = "InsertAdPreInstance";

    // 1: idle, 3: loading, 4: load finished
    private int loadState = 1;

    // 判断全局是否销毁
    private boolean destroyed = false;

    /**
     * Presenter taken by the last allowed show(); destroyAd() destroys it and clears the field in
     * a UI-thread task.
     */
    private InsertAdPresenter insertPresenter;
    /**
     * Presenter created by the latest load(); onFailed() files it in presenterMap and onReady()
     * destroys it.
     */
    private InsertAdPresenter preloadPresenter;
    /**
     * Callback of the latest load(), answered by onFailed() or onReady(); destroyInstance() clears
     * it, so results arriving afterwards are answered to no one.
     */
    private Callback mCallback;
    /**
     * The outer map is read by ad unit id in load() and getPreloadedAds() and written under the
     * presenter's ad token in onFailed(); the inner maps are keyed by request id.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, InsertAdPresenter>> presenterMap =
            new ConcurrentHashMap<>();
    private boolean initialized = false;
    /**
     * Id of the latest load: a random UUID with its four dashes removed, so 32 hex characters. It
     * is both the inner key the presenter is filed under and the adid handed back, which show()
     * then uses to find it.
     */
    String requestId;
    private Activity activity;
    private AdParamsProvider.Builder adRequest;


    public InsertAdInstance2(Activity activity, 
	AdParamsProvider.Builder adRequest, boolean autoShow) {
        super(activity, adRequest.getPosId());
        this.activity = activity;
        destroyed = false;
        this.adRequest = adRequest;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Looks the id up first without removing anything, so that an unknown id is answered at once.
     * The presenter is only removed later, on the UI thread, once the show lock allows the show.
     */
    public void show(final Callback callback, final String adId) {
        if (isDestroyed()) {
            Logger.d(TAG, "show: ad is destroyed");
            if (callback != null) {
                callback.callback(AdDataUtils.buildDestroyedResponse(activity));
            }
            sendDestroyError();
            AdEventReporter.reportEventWithExtra(adRequest, "show: ad is destroyed", "2",adId);
            return;
        }
        // An empty id with a null callback passes this check, finds no presenter below and returns
        // without any answer.
        if (TextUtils.isEmpty(adId) && callback != null) {
            reportLoadError(200, "adid cannot be null", callback);
            return;
        }
        Logger.i(TAG, "this is in show" + adId);
        final InsertAdPresenter presenter = findPresenter(adId);
        if (presenter != null) {
            presenter.bindEvent(this);
            // If the activity is finishing or destroyed, nothing is posted and callback is never
            // answered.
            if (isActivityAlive()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity can finish between posting the task
                        // and running it.
                        if (isActivityAlive()) {
                            int maxCount = 1;
                            InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) 
                                                                ProviderManager.getDefault().getProvider(
                                                                "InterstitialDataProvider");
                            if (interstitialDataProvider != null &&
                                    interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
                                maxCount = ((InterstitialAdDataProviderImpl) interstitialDataProvider).getMaxCount();
                            }

                            // onAdShow sets the provider's max count to 2 and onAdClose sets it back
                            // to 1. So 2 means an ad is on screen, and a second show is refused.
                            if (maxCount == 2) {
                                AdEventReporter.reportEventWithExtra(
                                        adRequest, "show: mInsertAdPresenter is showing", "2", adId);
                                reportLoadError(200, "another ad is showing",
                                        callback);
                                return;
                            }
                            Logger.d(TAG, "show");
                            // Taken only once the show is allowed; another show may have taken it first.
                            InsertAdPresenter taken = takePresenter(adId);
                            if (taken == null) {
                                AdEventReporter.reportEventWithExtra(
                                        adRequest, "show: mInsertAdPresenter == null", "2", adId);
                                reportLoadError(200, "ad data is null", callback);
                                return;
                            }
                            insertPresenter = taken;
                            insertPresenter.show(callback);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                reportLoadError(200, "ad data is null", callback);
            }
        }
    }

    /**
     * synchronized so that two loads cannot both pass the loadState check before one sets it to 3.
     * Checks run in order: destroyed, empty unit id (202), a pending load, provider capacity, then
     * the limit of 3 ads per unit. On success it only records the request; callback is answered
     * later by onFailed() or onReady().
     */
    public synchronized void load(final Callback callback,
                                  String adUnitId, final String appPackage) {
        if (isDestroyed()) {
            Logger.d(TAG, "load: ad is destroyed");
            sendDestroyError();
            AdErrorReporter.reportAdFailure(
                    adRequest, "load: ad is destroyed", "3", true);
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            reportLoadError(202, "AdUnitId can not be empty", callback);
            return;
        }
        // loadState stays 3 until onFailed() or onReady() sets it to 4, so a result that never
        // arrives blocks every later load.
        if (loadState == 3) {
            reportLoadError(200, "AdPreLoader is loading, do not allow to load another", callback);
            return;
        }
        int count = 0;
        InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) ProviderManager.getDefault()
                .getProvider("InterstitialDataProvider");
        if (interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            if (!((InterstitialAdDataProviderImpl) interstitialDataProvider).hasCapacity(adUnitId)) {
                reportLoadError(
                        200, "Load too much, please use preload data", callback);
                return;
            } else {
                // The provider's stored ads for this unit, added below to this instance's own
                // count.
                count = ((InterstitialAdDataProviderImpl) interstitialDataProvider).getAdCount(adUnitId);
            }

        }
        final ConcurrentHashMap<String, InsertAdPresenter>
                adTokenAdPresenterMap = presenterMap.get(adUnitId);
        // Example: 3 filed presenters for the unit are rejected with 205 and up to 3 of them
        // listed; 1 filed plus a provider count of 2 gives 3 and is rejected with a merged list.
        // When the unit has no inner map, the provider count alone never rejects here.
        if (adTokenAdPresenterMap != null && adTokenAdPresenterMap.size() >= 3) {
            fillAndReportError(205,
                    "Load too much", getPreloadedAds(3, adUnitId),
                    callback);
            return;
        } else if (adTokenAdPresenterMap != null && (adTokenAdPresenterMap.size() +
                count) >= 3 && interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            fillAndReportError(205,
                    "Load and preload too much, please use load or preload data", (
                            (InterstitialAdDataProviderImpl) interstitialDataProvider).
                            buildAdListJsonMerged(3, adUnitId,
                                    adTokenAdPresenterMap),
                    callback);
            return;
        }
        // adRequest is shared by every load of this instance, so these setters change the request
        // used by later presenters and by the reports this instance sends.
        adRequest.setPosId(adUnitId);
        adRequest.setChannel(appPackage);
        this.requestId = UUID.randomUUID().toString().replaceAll("-", "");
        // The presenter is given this instance as its event listener. onFailed() and onReady() act
        // on preloadPresenter, requestId and mCallback as they are set here.
        preloadPresenter = new InsertAdPresenter(activity, adRequest, this, requestId);
        loadState = 3;
        mCallback = callback;
    }

    /**
     * Ready means a presenter for the id is found in presenterMap or in the provider, and that
     * presenter is not destroyed; nothing is removed.
     */
    public Response queryReady(final Callback callback, String sourse) {
        InsertAdPresenter insertAdPresenter = findPresenter(sourse);
        if (insertAdPresenter == null) {
            return new Response(false);
        }
        if (insertAdPresenter.isDestroyed()) {
            return new Response(false);
        }
        return new Response(true);
    }

    /**
     * Code 2000 with the localized destroy message, dispatched through the base class.
     */
    private void sendDestroyError() {
        dispatchError(2000,
                activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }


    /**
     * A second call only sends the destroy error. The flag is set before destroyAd(null), so
     * callbacks arriving while the UI-thread tasks are pending already see the instance as
     * destroyed.
     */
    @Override
    public void destroyInstance() {
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            sendDestroyError();
            return;
        }
        mCallback = null;
        destroyed = true;
        destroyAd(null);
    }

    /**
     * With a non-empty source and a shown presenter, only that presenter is destroyed, and only
     * when its source matches; the field is kept. With an empty source, or with no shown
     * presenter, every presenter in presenterMap is destroyed and its inner map cleared, and then
     * the shown one is destroyed and nulled. These two steps run as separate UI-thread tasks in
     * posting order.
     */
    public void destroyAd(String source) {
        if (!TextUtils.isEmpty(source)) {
            if (insertPresenter != null) {
                if (insertPresenter.getSource().equals(source)) {
                    insertPresenter.destroy();
                }
                return;
            }
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    if (presenterMap != null && presenterMap.size() > 0) {
                        for (String adUnitId : presenterMap.keySet()) {
                            ConcurrentHashMap<String, InsertAdPresenter>
                                    adPresenterMap = presenterMap.get(adUnitId);
                            if (adPresenterMap == null) {
                                continue;
                            }
                            for (InsertAdPresenter adPresenter : adPresenterMap.values()) {
                                if (adPresenter != null && activity != null) {
                                    Logger.i(TAG, "destroy ad");
                                    adPresenter.destroy();
                                }
                            }
                            // Only the inner map is emptied; the unit keys stay, so later size
                            // checks in load() see 0 for those units.
                            adPresenterMap.clear();
                        }
                    }
                }
            });
        }
        if (insertPresenter != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        if (insertPresenter != null) {
                            insertPresenter.destroy();
                            insertPresenter = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Guarded so that a repeated release stays silent instead of sending the destroy error that
     * destroyInstance() would send.
     */
    @Override
    public void dispose() {
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        destroyInstance();
    }


    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isDestroyed()) {
            Logger.d(TAG, "onAdError: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onAdError: code= " + errorCode + " msg= " + errorMsg);
        dispatchError(errorCode, errorMsg);
    }


    /**
     * Marks the load finished and files preloadPresenter in presenterMap under its ad token, keyed
     * by requestId. It then answers the load callback with a success whose adid is requestId, with
     * errorCode and errorMsg passed as the price and priceLevel fields. Without a presenter or an
     * ad token it returns after the state change, and the load callback gets no answer.
     */
    @Override
    public void onFailed(int errorCode, String errorMsg) {
        loadState = 4;
        if (preloadPresenter == null) {
            return;
        }
        String adToken = preloadPresenter.getAdToken();
        if (TextUtils.isEmpty(adToken)) {
            return;
        }
        ConcurrentHashMap<String, InsertAdPresenter>
                insertAdPresenterMap = presenterMap.get(adToken);
        if (insertAdPresenterMap == null) {
            insertAdPresenterMap = new ConcurrentHashMap<String, InsertAdPresenter>();
            presenterMap.put(adToken, insertAdPresenterMap);
        }
        insertAdPresenterMap.put(requestId, preloadPresenter);
        reportLoadSuccess(requestId, errorCode, errorMsg, mCallback);
        notifyLoad(requestId, errorCode, errorMsg);
    }


    /**
     * Sets the provider's max count back to 1 so the next show is allowed. It then destroys the
     * presenter of that source.
     */
    @Override
    public void onAdClose(String source) {
        if (isDestroyed()) {
            Logger.d(TAG, "onInsertAdClose: ad is destroyed");
            return;
        }
        InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) ProviderManager.getDefault()
                .getProvider("InterstitialDataProvider");
        if (interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            ((InterstitialAdDataProviderImpl) interstitialDataProvider).setMaxCount(1);
        }
        destroyAd(source);
        Logger.d(TAG, "onInsertAdClose");
        dispatchClose();
    }


    /**
     * Marks the load finished, destroys the pending presenter and answers the load callback with
     * errorCode and errorMsg as an error; preloadPresenter itself is not cleared.
     */
    @Override
    public void onReady(int errorCode, String errorMsg) {
        loadState = 4;
        if (preloadPresenter != null) {
            preloadPresenter.destroy();
        }
        reportLoadError(errorCode, errorMsg, mCallback);
    }

    /**
     * Has no destroyed check, so it sets the provider's max count to 2 even after
     * destroyInstance().
     */
    @Override
    public void onAdShow(String source) {
        InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) ProviderManager.getDefault()
                .getProvider("InterstitialDataProvider");
        if (interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            ((InterstitialAdDataProviderImpl) interstitialDataProvider).setMaxCount(2);
        }
        Logger.d(TAG, "onInsertAdShow");
    }


    @Override
    public void onAdClick(int clickArea, String source) {
        if (isDestroyed()) {
            Logger.d(TAG, "onInsertAdClick: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onInsertAdClick");
        notifyClick(clickArea, source);
    }

    /**
     * A destroyed instance returns without answering callback; an unknown token is answered with
     * -1.
     */
    public void getAppDownloadState(String adToken, Callback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "getAppDownloadState: ad is destroyed");
            return;
        }
        InsertAdPresenter insertAdPreloader = findPresenter(adToken);
        if (insertAdPreloader == null) {
            Logger.d(TAG, "getAppDownloadState can not find InsertAdPrePresenter");
            answerDownloadState(callback, -1);
            return;
        }
        int state = insertAdPreloader.getDownloadState();
        answerDownloadState(callback, state);
    }

    /**
     * Both failures return 1003; only the message tells a destroyed instance apart from an unknown
     * token. sendLossNotification() below follows the same pattern.
     */
    public Response sendWinNotification(String adToken, int price) {
        if (isDestroyed()) {
            Logger.d(TAG, "sendWinNotification: ad is destroyed");
            return AdDataUtils.buildResultResponse(1003,
                    "sendWinNotification: ad is destroyed");
        }
        InsertAdPresenter insertAdPreloader = findPresenter(adToken);
        if (insertAdPreloader == null) {
            Logger.d(TAG, "sendWinNotification can not find InsertAdPrePresenter");
            return AdDataUtils.buildResultResponse(1003,
                    "internal error");
        }
        return insertAdPreloader.notifyWin(price);
    }

    public Response sendLossNotification(String adToken, int reason, int price) {
        if (isDestroyed()) {
            Logger.d(TAG, "sendLossNotification: ad is destroyed");
            return AdDataUtils.buildResultResponse(1003,
                    "sendLossNotification: ad is destroyed");
        }
        InsertAdPresenter insertAdPresenter = findPresenter(adToken);
        if (insertAdPresenter == null) {
            Logger.d(TAG, "sendLossNotification can not find InsertAdPrePresenter");
            return AdDataUtils.buildResultResponse(1003,
                    "internal error");
        }
        return insertAdPresenter.notifyLoss(price, reason);
    }

    /**
     * Searches every inner map for the token as a key and returns the first hit, then falls back
     * to the provider's stored ads. ConcurrentHashMap iteration order is unspecified, so a token
     * filed under two units may return either presenter. Nothing is removed.
     */
    public InsertAdPresenter findPresenter(String adToken) {
        if (TextUtils.isEmpty(adToken)) {
            return null;
        }
        Iterator<ConcurrentHashMap<String, InsertAdPresenter>> iterator = presenterMap.values().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap<String, InsertAdPresenter> adPresenterMap = iterator.next();
            if (adPresenterMap == null) {
                continue;
            }
            if (adPresenterMap.containsKey(adToken)) {
                return adPresenterMap.get(adToken);
            }
        }
        InsertAdPresenter insertAdPresenter;
        InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) ProviderManager.getDefault()
                .getProvider("InterstitialDataProvider");
        if (interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            insertAdPresenter = ((InterstitialAdDataProviderImpl) interstitialDataProvider).getAd(adToken);
        } else {
            insertAdPresenter = null;
        }
        if (insertAdPresenter != null) {
            return insertAdPresenter;
        }
        return null;
    }

    /**
     * Same lookup as findPresenter(), but it removes what it returns: removePresenter() drops the
     * token from every inner map, and a provider hit is removed with removeAd(). Two show() tasks
     * for one token cannot both get it, because the UI thread runs them one after another.
     */
    public InsertAdPresenter takePresenter(String adToken) {
        if (TextUtils.isEmpty(adToken)) {
            return null;
        }
        Iterator<ConcurrentHashMap<String, InsertAdPresenter>> iterator = presenterMap.values().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap<String, InsertAdPresenter> adPresenterMap = iterator.next();
            if (adPresenterMap == null) {
                continue;
            }
            if (adPresenterMap.containsKey(adToken)) {
                InsertAdPresenter presenter = adPresenterMap.get(adToken);
                removePresenter(adToken);
                return presenter;
            }
        }
        InsertAdPresenter insertAdPresenter;
        InterstitialDataProvider interstitialDataProvider = (InterstitialDataProvider) ProviderManager.getDefault()
                .getProvider("InterstitialDataProvider");
        if (interstitialDataProvider != null &&
                interstitialDataProvider instanceof InterstitialAdDataProviderImpl) {
            insertAdPresenter = ((InterstitialAdDataProviderImpl) interstitialDataProvider).getAd(adToken);
        } else {
            insertAdPresenter = null;
        }
        if (insertAdPresenter != null) {
            ((InterstitialAdDataProviderImpl) interstitialDataProvider).removeAd(adToken);
            return insertAdPresenter;
        }
        return null;
    }

    public void removePresenter(String adToken) {
        if (TextUtils.isEmpty(adToken)) {
            return;
        }
        Iterator<ConcurrentHashMap<String, InsertAdPresenter>> iterator = presenterMap.values().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap<String, InsertAdPresenter> adPresenterMap = iterator.next();
            if (adPresenterMap == null) {
                continue;
            }
            if (adPresenterMap.containsKey(adToken)) {
                adPresenterMap.remove(adToken);
            }
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() &&
                !activity.isDestroyed();
    }

    private boolean isDestroyed() {
        return destroyed;
    }


    /**
     * Response code 0 marks success. A price of 0 and an empty priceLevel are left out; for
     * example, price 0 with priceLevel "A" gives only adid and priceLevel.
     */
    private void reportLoadSuccess(String token, int price, String priceLevel, Callback callback) {
        if (callback != null) {
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("adid", token);
                if (price != 0) {
                    dataObject.put("price", price);
                }
                if (!TextUtils.isEmpty(priceLevel)) {
                    dataObject.put("priceLevel", priceLevel);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            callback.callback(new Response(0, dataObject));
        }
    }

    /**
     * Every error goes out with response code 200; the specific code, such as 202, appears only in
     * errCode.
     */
    private void reportLoadError(int code, String msg, Callback callback) {
        if (callback != null) {
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("errCode", code);
                dataObject.put("errMsg", msg);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            callback.callback(new Response(
                    200, dataObject));
        }
    }

    /**
     * Adds errCode and errMsg to the given object, such as the {"adList":[...]} from
     * getPreloadedAds(), so the caller receives the existing ads together with the error.
     */
    private void fillAndReportError(int code, String msg, JSONObject dataObject, Callback callback) {
        if (callback != null) {
            try {
                dataObject.put("errCode", code);
                dataObject.put("errMsg", msg);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            callback.callback(new Response(
                    200, dataObject));
        }
    }

    /**
     * Builds {"adList":[...]} from the unit's inner map. Each entry gives the presenter's source
     * as adid, plus price and priceLevel when set, and the list stops after max entries; for
     * example, max 3 with 5 presenters lists 3. Returns null when presenterMap is empty, the unit
     * id is empty, the unit's inner map is empty, or building the JSON fails.
     */
    public JSONObject getPreloadedAds(int max, String adUnitId) {
        if (presenterMap.size() == 0) {
            return null;
        }
        if (presenterMap.size() < 0) {
            return null;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        ConcurrentHashMap<String, InsertAdPresenter> adTokenAdPresenterMap =
                presenterMap.get(adUnitId);
        if (adTokenAdPresenterMap.size() != 0) {
            if (adTokenAdPresenterMap.size() < 0) {
                return null;
            }
            try {
                // The array is put in first and filled afterwards; the JSONObject keeps this same
                // array instance, so the entries added later appear in the result.
                jsonObject.put("adList", jsonArray);
                int i = 0;
                Iterator<InsertAdPresenter> iterator = adTokenAdPresenterMap.values().iterator();
                while (iterator.hasNext()) {

                    InsertAdPresenter presenter = iterator.next();
                    JSONObject adJsonObject = new JSONObject();
                    adJsonObject.put("adid", presenter.getSource());
                    if (presenter.getPrice() != 0) {
                        adJsonObject.put("price", presenter.getPrice());
                    }
                    if (!TextUtils.isEmpty(presenter.getPriceLevel())) {
                        adJsonObject.put("priceLevel", presenter.getPriceLevel());
                    }
                    jsonArray.put(adJsonObject);
                    i++;
                    if (i >= max) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
                return null;
            }
        } else {
            return null;
        }

        return jsonObject;
    }

    /** Shows the instance's loaded ad: the one of an empty ad id. */
    @Override
    public void show(org.brivirel.bridge.FeatureCallback callback) {
        // An empty id makes show() answer a non-null callback with error 200 "adid cannot be
        // null". A callback that is not a Callback becomes null; the empty id then finds no
        // presenter, and no answer is sent.
        show(callback instanceof Callback ? (Callback) callback : null, "");
    }
}
