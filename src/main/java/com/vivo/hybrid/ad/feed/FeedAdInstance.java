/*
 * Holds one feed-ad slot: the host activity, the params builder whose pos id names the slot, and
 * the provider registered as "FeedAd". Each load first checks the destroyed flag and drops expired
 * ads for the pos id, then asks the provider whether there is room. When there is no room and the
 * provider returns a JSON of ads, the callback gets CODE_TOO_MANY_REQUEST with it; otherwise a
 * preloader is started with the callback. destroy sets the flag once, and every later load,
 * destroy or destroyByAdId sends error 2000 through notifyError instead.
 */
package com.vivo.hybrid.ad.feed;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProvider;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProviderImpl;
import com.vivo.hybrid.ad.feed.loader.FeedAdListPreLoader;
import com.vivo.hybrid.ad.feed.loader.FeedAdPreLoader;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Response2;
import org.brivirel.features.ad.instance.BaseAdInstance;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

public class FeedAdInstance extends BaseAdInstance implements FeedAdControl {
    /**
     * Loads and destroyByAdId act only when this is a FeedAdDataProviderImpl; with any other
     * provider they return without a reply.
     */
    private FeedAdDataProvider provider;
    private AdParamsProvider.Builder params;
    private Activity activity;
    /**
     * Set only by destroy and never cleared.
     */
    private boolean destroyed = false;

    public FeedAdInstance(Activity activity, AdParamsProvider.Builder params) {
        this.activity = activity;
        this.params = params;
        // A registered provider of another type makes this cast throw.
        this.provider = (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");

    }

    @Override
    public void release() {
        // Checking first keeps release on a destroyed instance quiet, since destroy itself would
        // send error 2000 again.
        if (isDestroyed()) {
            Logger.d("FeedAdInstance", "release: ad is destroyed");
            return;
        }
        Logger.d("FeedAdInstance", "release");
        destroy();
    }

    private void sendDestroyedError() {
        // The error goes through notifyError from the base class, not through a request callback.
        notifyError(2000, activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    public void loadAd(Callback2 callback) {
        if (isDestroyed()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("FeedAdInstance load:").append("load: ad is destroyed");
            AdReporter.reportBuilderResult(activity, params, buffer.toString());
            Logger.d("FeedAdInstance", "load: ad is destroyed");
            sendDestroyedError();
            return;
        }
        if (provider instanceof FeedAdDataProviderImpl) {
            FeedAdDataProviderImpl providerImpl = (FeedAdDataProviderImpl) provider;
            String adId = params.getPosId();
            // Expiry runs first, so the capacity check below sees the queue after expired ads are
            // released.
            providerImpl.releaseExpiredAds(adId);
            if (!providerImpl.hasQueueCapacity(adId)) {
                // When the queue is full, the provider's JSON for the slot, built with the
                // argument 3, is sent as a too-many-request reply; a null JSON falls through to a
                // fresh preload.
                JSONObject response = providerImpl.getAdsJson(adId, activity, 3);
                if (response != null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("FeedAdInstance load:").append("code too many request");
                    AdReporter.reportBuilderResult(activity, params, buffer.toString());
                    sendResult(callback, new Response2(Response2.CODE_TOO_MANY_REQUEST, response));
                    return;
                }

            }
            // The preloader is given the callback, so the result of this load reaches the caller
            // from there.
            FeedAdPreLoader preLoader = new FeedAdPreLoader(activity, params, callback);
            preLoader.loadAd();
        }
    }

    public void loadAdList(Callback2 callback, Object o) {
        if (isDestroyed()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("FeedAdInstance loadAdList:").append("load: ad is destroyed");
            AdReporter.reportBuilderResult(activity, params, buffer.toString());
            Logger.d("FeedAdInstance", "load: ad is destroyed");
            sendDestroyedError();
            return;
        }

        // These checks only report an internal error; the callback is not answered.
        if (params == null || activity == null || o == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("FeedAdInstance loadAdList:").append("internal error");
            AdReporter.reportBuilderResult(activity, params, buffer.toString());
            return;
        }

        // Only an Integer counts: a value such as 2.5 or the string "2" takes the type-error
        // branch below.
        if (o instanceof Integer) {
            int adCount = (int) o;
            // Valid counts are 1, 2 and 3; for example, 0 or 4 gets CODE_ILLEGAL_ARGUMENT.
            if (adCount < 1 || adCount > 3) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("FeedAdInstance loadAdList:").append("adCount can only be one of 1, 2, 3");
                AdReporter.reportBuilderResult(activity, params, buffer.toString());
                sendResult(callback, new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "adCount can only be one of 1, 2, 3"));
                return;
            }
            if (provider instanceof FeedAdDataProviderImpl) {
                FeedAdDataProviderImpl providerImpl = (FeedAdDataProviderImpl) provider;
                String adId = params.getPosId();
                providerImpl.releaseExpiredAds(adId);
                // The count is stored on the builder before the preloader is created from it, so
                // the list load sees the requested count.
                params.setAdCount(adCount);
                // Unlike loadAd, the room check here takes the requested count.
                if (!providerImpl.hasCapacityFor(adId, adCount)) {
                    JSONObject response = providerImpl.getAdsJson(adId, activity, 3);
                    if (response != null) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("FeedAdInstance loadAdList:").append("code too many request");
                        AdReporter.reportBuilderResult(activity, params, buffer.toString());
                        sendResult(callback, new Response2(Response2.CODE_TOO_MANY_REQUEST, response));
                        return;
                    }
                }
                FeedAdListPreLoader preLoader = new FeedAdListPreLoader(activity, params, callback);
                preLoader.loadAdList();
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("FeedAdInstance loadAdList:").append("adCount type error");
            AdReporter.reportBuilderResult(activity, params, buffer.toString());
            sendResult(callback, new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "adCount type error"));
        }
    }

    /**
     * targetId comes from the request's adId and is an empty string when that is absent.
     */
    public void destroyByAdId(Callback2 callback, String targetId) {
        if (isDestroyed()) {
            Logger.d("FeedAdInstance", "load: ad is destroyed");
            sendDestroyedError();
            return;
        }
        if (provider instanceof FeedAdDataProviderImpl) {
            boolean result = ((FeedAdDataProviderImpl) this.provider).destroyByAdId(targetId);
            Logger.i("FeedAdInstance", "destroy destroyByAdId result= " + result);
            // A false result is answered with CODE_GENERIC_ERROR carrying errCode 1001; with a
            // null callback nothing is answered either way.
            if(callback != null){
                if(result){
                    callback.callback(Response2.SUCCESS);
                }else{
                    JSONObject reJson = new JSONObject();
                    try{
                        reJson.put("errCode", 1001);
                        reJson.put("errMsg", "no used ad to destroy.");
                    }catch (Exception e){
                        Logger.e("FeedAdInstance", e.getMessage());
                    }
                    callback.callback(new Response2(Response2.CODE_GENERIC_ERROR, reJson));
                }
            }
        }
    }

    @Override
    public void destroy() {
        // A second destroy sends error 2000 rather than returning silently.
        if (isDestroyed()) {
            Logger.d("FeedAdInstance", "destroy: ad is destroyed");
            sendDestroyedError();
            return;
        }
        // The flag is set before the provider call, so any load made after destroy is refused,
        // while only expired ads for the slot are released here.
        destroyed = true;
        if (provider instanceof FeedAdDataProviderImpl) {
            ((FeedAdDataProviderImpl) this.provider).releaseExpiredAds(params.getPosId());
        }
    }

    private void sendResult(Callback2 callback, Response2 response) {
        if (callback != null) {
            callback.callback(response);
        }
    }

    private boolean isDestroyed() {
        return destroyed;
    }

    public String getAdId() {
        // Without params the id is an empty string; FeedAd passes it into its reports.
        if (params == null) {
            return "";
        } else {
            return params.getPosId();
        }
    }

    @Override
    public String getFeatureName() {
        return "service.ad.feed";
    }
}
