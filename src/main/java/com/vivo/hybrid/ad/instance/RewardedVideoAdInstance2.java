/*
 * Manages one rewarded-video ad unit for the hybrid bridge. Each accepted load builds a
 * RewardedVideoAdPrePresenter under a fresh request id, with this instance as its event listener,
 * so the presenter's results come back through the AdEvent methods below. onFailed caches the
 * presenter in presenterMap. show, isValid, the bidding notifications and the download-state query
 * look presenters up there first and then in the shared RewardedVideoAdDataProviderImpl. Load is
 * capped at three ads per unit, counting the provider's preloaded ones. loadState, the stored load
 * callback and the provider's show status keep loads and shows from overlapping, and destroy sets
 * a flag that turns most later calls into errors or no-ops.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.banner.RewardedVideoAdPrePresenter;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdDataProviderImpl;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdProvider;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.features.ad.instance.BaseRewardedVideoAdInstance;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardedVideoAdInstance2
        extends BaseRewardedVideoAdInstance
        implements AdEvent.InterstitialAdEvent {
    private static final String TAG = "RewardedVideoAdInstance";
    /**
     * Presenter taken for the current or most recent show. releaseAd destroys it and, on the
     * full-teardown path, sets it to null on the UI thread.
     */
    private RewardedVideoAdPrePresenter presenter;
    private NativeInterface hybridContext;
    private Activity activity;
    private AdParamsProvider.Builder adParams;
    /**
     * Id of the latest accepted load: a random UUID with its dashes removed, so 32 hex characters.
     * onFailed files the presenter under it and hands it to the caller as "adid".
     */
    String requestId;
    /**
     * Set only by destroy. After that, load, show and the event callbacks refuse work or return
     * early.
     */
    private boolean destroyed = false;
    /**
     * Starts at 1, is 3 while a load is pending, and is 4 after onFailed or onAdFailed.
     */
    private int loadState = 1;
    private Callback2 callback;

    /**
     * Cache of loaded presenters. The outer key is the presenter's getAdSource value and the inner
     * key is the request id. onFailed adds entries, takePresenter and removePresenter remove them,
     * and releaseAd(null) empties every inner map.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, RewardedVideoAdPrePresenter>> presenterMap = new ConcurrentHashMap<>();

    /**
     * Presenter from the most recent accepted load. onFailed caches it and onAdFailed destroys it.
     */
    private RewardedVideoAdPrePresenter prePresenter;

    /**
     * Goes to listeners through notifyError with code 2000 and a message from the app's resources,
     * not to any callback, so activity must be non-null here.
     */
    private void reportDestroyError() {
        notifyError(2000, activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    @Override
    public synchronized void load(Callback2 callback, String adid, String channel) {
        if (isDestroyed()) {
            Logger.d(TAG, "load: ad is destroyed");
            // A destroyed instance answers the caller with 202 and also files a failure report.
            sendError(202, "load: ad is destroyed", callback);
            AdErrorReporter.reportAdFailure(adParams, "load: ad is destroyed", "3", true);
            return;
        }

        if (TextUtils.isEmpty(adid)) {
            sendError(202, "adUnitId can not be empty", callback);
            return;
        }

        // loadState 3 means a load is pending, and only onFailed or onAdFailed move it to 4. So one
        // load runs at a time, and requestId, prePresenter and callback stay paired with it.
        if (loadState == 3) {
            sendError(200, "AdPreLoader is loading, do not allow to load another", callback);
            return;
        }
        // If no provider is registered, or it is another implementation, surplusSize stays 0 and
        // both provider-based checks are skipped.
        RewardedVideoAdProvider rewardedVideoAdProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        int surplusSize = 0;
        if (rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
            // When the provider refuses more preloads for this unit, the caller gets 205 together
            // with a list of up to three of the preloaded ads, so it can use those instead.
            if (!((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).canLoadMore(adid)) {
                JSONObject jsonObject = ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).buildAdListJson(adid, activity, 3);
                sendErrorWithData(205, "This adUnitId preload too much, please use preload data",
                        jsonObject, callback);
                return;
            }
            surplusSize = ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).getAdCount(adid);
        }

        // Three ways to hit the cap of 3. The provider may refuse more preloads, three or more ads
        // may be cached here, or cached plus preloaded may reach 3. For example, 3 cached gives
        // "load too much". 2 cached plus 1 preloaded gives 2+1=3 and the merged list.
        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> onePresenterMap = presenterMap.get(adid);
        if (onePresenterMap != null && onePresenterMap.size() >= 3) {
            JSONObject jsonObject = buildAdList(3, adid);
            sendErrorWithData(205, "This adUnitId load too much",
                    jsonObject, callback);
            return;
        }
        // Only reached with fewer than 3 cached. If onePresenterMap is null, this check is skipped
        // even when the provider already holds ads.
        if (onePresenterMap != null && onePresenterMap.size() + surplusSize >= 3
                && rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
            JSONObject jsonObject = ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).buildMergedAdListJson(3, adid, onePresenterMap);
            sendErrorWithData(205, "This adUnitId load and preload too much, please use load or preload data",
                    jsonObject, callback);
            return;
        }
        // adParams is one builder shared by all loads, so posId and channel are overwritten here
        // before each new presenter is built from it.
        adParams.setPosId(adid);
        adParams.setChannel(channel);
        requestId = UUID.randomUUID().toString().replaceAll("-", "");
        // Nothing else is called on the presenter here. Because this instance is passed as its
        // listener, the outcome arrives later through onFailed or onAdFailed.
        prePresenter = new RewardedVideoAdPrePresenter(activity, adParams, this, requestId);
        loadState = 3;
        // Kept so that onFailed or onAdFailed can answer this load. destroy clears it, and after that
        // those answers go nowhere.
        this.callback = callback;
    }

    @Override
    public void show(final Callback2 callback, final String adid) {
        if (isDestroyed()) {
            Logger.d(TAG, "show: ad is destroyed");
            // A destroyed instance answers show only through listeners (notifyError), never
            // through the callback.
            reportDestroyError();
            AdEventReporter.reportEventWithExtra(adParams, "show: ad is destroyed", "3", adid);
            return;
        }
        boolean isViewInBackground = isViewInBackground();
        // Showing while the hybrid view is in the background is allowed only when the
        // "showAdBackgroundEnable" config value is true, and it defaults to true.
        if (isViewInBackground && !isBackgroundShowEnabled()) {
            Logger.d(TAG, "show: isViewInBackground ad not support to show");
            sendError(1106, "state error", callback);
            return;
        }
        // With an empty adid and a null callback this falls through. takePresenter then returns
        // null, and the else branch sends nothing because callback is null.
        if (TextUtils.isEmpty(adid) && callback != null) {
            sendError(200, "adid cannot be null", callback);
            return;
        }
        final RewardedVideoAdPrePresenter showPresenter = takePresenter(adid);
        presenter = showPresenter;

        if (presenter != null) {
            // Registers this instance for the presenter's show events and ties the presenter to
            // the hybrid context's lifecycle before the show is posted.
            presenter.setShowEvent(this);
            presenter.setLifecycle(hybridContext);
            ThreadUtils2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the field because releaseAd may null it on the UI thread before
                    // this runs. The show itself still uses the captured showPresenter.
                    if (presenter != null) {
                        RewardedVideoAdProvider rewardedVideoAdProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
                        // Defaults to 1 when the provider is missing or of another type, so the
                        // show is never blocked in that case.
                        int status = 1;

                        if (rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
                            status = ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).getAdCountLimit();
                        }
                        // Show state lives in the data provider. onAdShow sets it to 2, and
                        // onVideoError and onAdClose set it back to 1. While it is 2, a second show is
                        // refused.
                        if (status == 2) {
                            AdEventReporter.reportEventWithExtra(adParams, "show: mInsertAdPresenter is showing", "2", adid);
                            sendError(200, "another ad is showing", callback);
                            return;
                        }
                        showPresenter.show(callback);
                    } else {
                        AdEventReporter.reportEventWithExtra(adParams, "run show: mRewardedVideoAdPresenter == null", "3", adid);
                    }
                }
            });
        } else {
            if (callback != null) {
                sendError(200, "ad data is null", callback);
            }
        }

    }

    @Override
    public void release() {
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        destroy();
    }

    @Override
    public void destroy() {
        // A second destroy reports a 2000 error to listeners through reportDestroyError.
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }
        // The flag is set before teardown, so presenter events that arrive during release are
        // dropped by the isDestroyed checks.
        destroyed = true;
        callback = null;
        Logger.d(TAG, "destroy");
        // A null adid selects the full-teardown branch of releaseAd.
        releaseAd(null);
    }

    /**
     * With a non-empty adid and a current presenter, only that presenter is destroyed, and only if
     * its getAdId matches. Any other case runs full teardown: every cached presenter, then the
     * current one, is destroyed on the UI thread. This includes an adid given while presenter is
     * null.
     */
    public void releaseAd(String adid) {

        if (!TextUtils.isEmpty(adid) && presenter != null) {
            if (presenter.getAdId().equals(adid)) {
                // listenerMap comes from the base class. The presenter's events are kept while
                // script code listens for "onStatusChanged", so status changes can still be
                // reported after the ad closes.
                Map<String, Callback2> callbacks = listenerMap.get("onStatusChanged");
                boolean hasListeners = callbacks != null && callbacks.size() != 0;
                if (!hasListeners) {
                    presenter.clearEvent();
                }
                presenter.destroy();
            }
        } else {
            if (activity != null) {
                // Posted to the UI thread. Cached presenters are destroyed and their events
                // cleared there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            if (presenterMap != null && presenterMap.size() > 0) {
                                Logger.d(TAG, "destroy concurrentMap");
                                for (String key : presenterMap.keySet()) {
                                    ConcurrentHashMap<String, RewardedVideoAdPrePresenter> subMap = presenterMap.get(key);
                                    if (subMap != null) {
                                        for (RewardedVideoAdPrePresenter presenter : subMap.values()) {
                                            if (presenter != null && activity != null) {
                                                presenter.destroy();
                                                presenter.clearEvent();
                                            }
                                        }
                                        // Empties the inner map but leaves its outer key in
                                        // presenterMap, so presenterMap.size() can stay above zero
                                        // with nothing cached.
                                        subMap.clear();
                                    }
                                }
                            }
                        }
                    }
                });
            }
            if (presenter != null) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted task, because presenter may have
                            // changed or been nulled by the time it runs.
                            if (activity != null && presenter != null) {
                                presenter.destroy();
                                presenter.clearEvent();
                                presenter = null;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true only when findPresenter finds the id, in the cache or in the provider, and that
     * presenter is not destroyed. It does not look at this instance's own destroyed flag.
     */
    public org.brivirel.bridge.ActionResponse isValid(String adid) {
        RewardedVideoAdPrePresenter mRewardedVideoPreAdPresenter = findPresenter(adid);
        Logger.d(TAG, "isValid");
        if (mRewardedVideoPreAdPresenter == null) {
            Logger.d(TAG, "rewardedVideoAdPrePresenter is null");
            return new org.brivirel.bridge.ActionResponse(false);
        } else {
            if (mRewardedVideoPreAdPresenter.isDestroyed()) {
                Logger.d(TAG, "rewardedVideoAdPrePresenter is destroy");
                return new org.brivirel.bridge.ActionResponse(false);
            } else {
                Logger.d(TAG, "rewardedVideoAdPrePresenter is normal");
                return new org.brivirel.bridge.ActionResponse(true);
            }
        }
    }


    private boolean isViewInBackground() {
        // Any case it cannot resolve counts as foreground: an activity that is not a
        // RuntimeActivity, or a missing HybridView or HybridManager.
        if (activity != null && activity instanceof RuntimeActivity) {
            HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
            if (hybridView == null) {
                return false;
            }

            HybridManager manager = hybridView.getHybridManager();
            if (manager == null) {
                return false;
            }

            return !manager.isForeground();
        } else {
            return false;
        }
    }

    private boolean isBackgroundShowEnabled() {
        if (activity == null) {
            return false;
        }

        return ConfigManager2.getInstance(activity).getBoolean("showAdBackgroundEnable", true);
    }

    private boolean isDestroyed() {
        return destroyed;
    }

    public RewardedVideoAdInstance2(NativeInterface hybridContext, Activity activity, AdParamsProvider.Builder adParams, boolean inBackground) {
        // The base class gets the posId the builder holds at construction. Later loads overwrite
        // posId on the same builder.
        super(activity, adParams.getPosId());
        this.activity = activity;
        destroyed = false;
        this.adParams = adParams;
        this.hybridContext = hybridContext;
        setInBackground(inBackground);
    }


    /**
     * Only stored by the constructor and read back through isInBackground, nothing in this class
     * branches on it.
     */
    private boolean inBackground = false;

    public boolean isInBackground() {
        return inBackground;
    }

    private void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }


    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isDestroyed()) {
            Logger.d(TAG, "onAdError: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onAdError: code= " + errorCode + " msg= " + errorMsg);
        notifyError(errorCode, errorMsg);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        loadState = 4;
        // Both early returns leave the load callback unanswered and nothing cached, though
        // loadState is already 4, so a new load may start.
        if (prePresenter == null) {
            return;
        }

        String adSource = prePresenter.getAdSource();
        if (TextUtils.isEmpty(adSource)) {
            return;
        }

        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> reqIdMap = presenterMap.get(adSource);
        if (reqIdMap == null) {
            // Creates the inner map the first time an ad arrives from this ad source.
            reqIdMap = new ConcurrentHashMap<>();
            presenterMap.put(adSource, reqIdMap);
        }
        reqIdMap.put(requestId, prePresenter);
        sendLoadSuccess(requestId, errorCode, errorMsg, callback);
        // Listeners get the same request id, price and price level as the load callback.
        notifyLoad(requestId, errorCode, errorMsg);
    }

    @Override
    public void onAdClose(boolean isEnded, String adid) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdClose: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdClose: isEnded = " + isEnded);
        RewardedVideoAdProvider rewardedVideoAdProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
            ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).setAdCountLimit(1);
        }
        releaseAd(adid);
        notifyClose(isEnded);
    }

    @Override
    public void onAdShow(String adId) {
        RewardedVideoAdProvider rewardedVideoAdProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
            ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).setAdCountLimit(2);
        }
    }

    /**
     * Removes the id from the first inner map that contains it, then stops. Ids are request ids
     * here.
     */
    public void removePresenter(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (presenterMap != null) {
            for (ConcurrentHashMap<String, RewardedVideoAdPrePresenter> map : presenterMap.values()) {
                if (map != null && map.containsKey(adId)) {
                    map.remove(adId);
                    return;
                }
            }
        }
    }

    /**
     * Ends the pending load without caching anything. The presenter is destroyed, and errorCode and
     * errorMsg are passed on as the error code and message.
     */
    @Override
    public void onAdFailed(int errorCode, String errorMsg) {
        loadState = 4;
        if (prePresenter != null) {
            prePresenter.destroy();
        }
        // Only the load callback hears of this. Unlike onFailed, no listener is notified, and if
        // destroy has cleared callback nothing is sent.
        sendError(errorCode, errorMsg, callback);
    }

    @Override
    public void onVideoError(String adId) {
        RewardedVideoAdProvider rewardedVideoAdProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (rewardedVideoAdProvider != null && rewardedVideoAdProvider instanceof RewardedVideoAdDataProviderImpl) {
            ((RewardedVideoAdDataProviderImpl) rewardedVideoAdProvider).setAdCountLimit(1);
        }
    }

    @Override
    public void onAdClick(int clickArea, String adId) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdClick: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdClick");
        notifyClick(clickArea, adId);
    }

    @Override
    public void onAdStatusChange(String status, String adId) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdStatusChange: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdStatusChange");
        Map<String, Callback2> callbacks = listenerMap.get("onStatusChanged");
        boolean hasListeners = callbacks != null && callbacks.size() != 0;
        AdReportHelper.reportAdStatus(activity, adParams.getPackageName(), adParams.getChannel(), status, "3", hasListeners);
        notifyStatusChanged(status, adId);
    }

    /**
     * Sends -1 when no presenter has this id. A destroyed instance sends nothing to the callback
     * at all.
     */
    public void getAppDownloadState(String adId, Callback2 callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "getAppDownloadState: ad is destroyed");
            return;
        }
        Logger.d(TAG, "getAppDownloadState");
        RewardedVideoAdPrePresenter mRewardedVideoPreAdPresenter = findPresenter(adId);
        if (mRewardedVideoPreAdPresenter == null) {
            Logger.d(TAG, "getAppDownloadState can not find RewardedVideoAdPrePresenter");
            sendDownloadState(callback, -1);
            return;
        }
        sendDownloadState(callback, mRewardedVideoPreAdPresenter.getDownloadState());
    }

    /**
     * The result is returned directly and callback is not used. Both a destroyed instance and an
     * unknown id give code 1003.
     */
    public org.brivirel.bridge.ActionResponse sendWinNotification(Callback2 callback, String adid, int price) {
        if (isDestroyed()) {
            Logger.d(TAG, "sendWinNotification: ad is destroyed");
            return AdDataUtils.buildResultResponse(1003, "sendWinNotification: ad is destroyed");
        }
        RewardedVideoAdPrePresenter mRewardedVideoPreAdPresenter = findPresenter(adid);
        if (mRewardedVideoPreAdPresenter == null) {
            Logger.d(TAG, "sendWinNotification can not find RewardedVideoAdPrePresenter");
            return AdDataUtils.buildResultResponse(1003, "internal error");
        } else {
            return mRewardedVideoPreAdPresenter.sendWinNotification(price);
        }
    }

    public org.brivirel.bridge.ActionResponse sendLossNotification(Callback2 callback, String adid, int highestBiddingPrice, int lossReason) {
        if (isDestroyed()) {
            Logger.d(TAG, "sendLossNotification: ad is destroyed");
            return AdDataUtils.buildResultResponse(1003, "sendLossNotification: ad is destroyed");
        }
        RewardedVideoAdPrePresenter mRewardedVideoPreAdPresenter = findPresenter(adid);
        if (mRewardedVideoPreAdPresenter == null) {
            Logger.d(TAG, "sendLossNotification can not find RewardedVideoAdPrePresenter");
            return AdDataUtils.buildResultResponse(1003, "internal error");
        } else {
            // The presenter's method takes the loss reason first and the highest price second, the
            // reverse of this method's parameters.
            return mRewardedVideoPreAdPresenter.sendLossNotification(lossReason, highestBiddingPrice);
        }

    }

    /**
     * Looks in the local cache first and then asks the provider's findAd. Nothing is removed. If
     * an id were in both, the cached presenter would be returned.
     */
    public RewardedVideoAdPrePresenter findPresenter(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        for (ConcurrentHashMap<String, RewardedVideoAdPrePresenter> map : presenterMap.values()) {
            if (map != null && map.containsKey(adId)) {
                return map.get(adId);
            }
        }

        RewardedVideoAdPrePresenter RewardedVideoAdPrePresenter = null;
        RewardedVideoAdProvider DataProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (DataProvider != null && DataProvider instanceof RewardedVideoAdDataProviderImpl) {
            RewardedVideoAdPrePresenter = ((RewardedVideoAdDataProviderImpl) DataProvider).findAd(adId);
        }
        if (RewardedVideoAdPrePresenter != null) {
            return RewardedVideoAdPrePresenter;
        } else {
            return null;
        }
    }

    /**
     * Same lookup as findPresenter, but the presenter found is removed from its source: a cache
     * hit through removePresenter, a provider hit through removeAd. So each ad can be taken for
     * one show.
     */
    public RewardedVideoAdPrePresenter takePresenter(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        for (ConcurrentHashMap<String, RewardedVideoAdPrePresenter> map : presenterMap.values()) {
            if (map != null && map.containsKey(adId)) {
                RewardedVideoAdPrePresenter presenter = map.get(adId);
                removePresenter(adId);
                return presenter;
            }
        }

        RewardedVideoAdPrePresenter RewardedVideoAdPrePresenter = null;
        RewardedVideoAdProvider RewardedVideoAdDataProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
        if (RewardedVideoAdDataProvider != null && RewardedVideoAdDataProvider instanceof RewardedVideoAdDataProviderImpl) {
            RewardedVideoAdPrePresenter = ((RewardedVideoAdDataProviderImpl) RewardedVideoAdDataProvider).findAd(adId);
        }

        // The cast below is reached only when findAd returned a presenter, which happens only
        // inside the instanceof branch above.
        if (RewardedVideoAdPrePresenter != null) {
            ((RewardedVideoAdDataProviderImpl) RewardedVideoAdDataProvider).removeAd(adId);
            return RewardedVideoAdPrePresenter;
        } else {
            return null;
        }
    }


    /**
     * A price of 0 and an empty price level are left out of the result. A JSON error is logged and
     * the callback still gets whatever was written.
     */
    private void sendLoadSuccess(String adid, int pv, String pl, Callback2 callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("adid", adid);
                if (pv != 0) {
                    result.put("price", pv);
                }
                if (!TextUtils.isEmpty(pl)) {
                    result.put("priceLevel", pl);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            Response2 response = new Response2(Response2.CODE_SUCCESS, result);
            callback.callback(response);
        }
    }

    /**
     * Every error reaches script code as CODE_GENERIC_ERROR, with the specific code and message in
     * "errCode" and "errMsg".
     */
    private void sendError(int code, String msg, Callback2 callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("errCode", code);
                result.put("errMsg", msg);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            Response2 response = new Response2(Response2.CODE_GENERIC_ERROR, result);
            callback.callback(response);
        }
    }

    /**
     * Adds errCode and errMsg into the supplied list object. If result is null, the put throws,
     * the Exception handler logs it, and the response carries null data.
     */
    private void sendErrorWithData(int code, String msg, JSONObject result, Callback2 callback) {
        if (callback != null) {
            try {
                result.put("errCode", code);
                result.put("errMsg", msg);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            Response2 response = new Response2(Response2.CODE_GENERIC_ERROR, result);
            callback.callback(response);
        }
    }


    /**
     * Builds {"adList": [{"adid", "price"?, "priceLevel"?}, ...]} from the presenters cached under
     * posId, taking at most adCount of them in ConcurrentHashMap iteration order. Each "adid" is
     * the presenter's getAdId value. Returns null when nothing is cached, posId is empty, the
     * inner map is empty, or JSON building fails.
     */
    public JSONObject buildAdList(int adCount, String posId) {
        // 构建需要返回的adlist
        if (presenterMap == null || presenterMap.size() == 0 || presenterMap.size() < 0) {
            return null;
        }

        JSONObject result = null;
        if (TextUtils.isEmpty(posId)) {
            return null;
        }
        result = new JSONObject();
        JSONArray adList = new JSONArray();

        ConcurrentHashMap<String, RewardedVideoAdPrePresenter> onePresenterMap = presenterMap.get(posId);
        if (onePresenterMap.size() == 0 || onePresenterMap.size() < 0) {
            return null;
        }

        try {
            result.put("adList", adList);
            int count = 0;
            for (RewardedVideoAdPrePresenter preAdPresenter : onePresenterMap.values()) {
                JSONObject item = new JSONObject();
                item.put("adid", preAdPresenter.getAdId());
                if (preAdPresenter.getPrice() != 0) {
                    item.put("price", preAdPresenter.getPrice());
                }
                if (!TextUtils.isEmpty(preAdPresenter.getPriceLevel())) {
                    item.put("priceLevel", preAdPresenter.getPriceLevel());
                }

                adList.put(item);
                count++;
                // The check runs after the item is added. With 5 cached and adCount 3, three items
                // are listed. With adCount 0, one item is still listed.
                if (count >= adCount) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
        return result;
    }

}
