/*
 * Loads the media configuration for the ad feature, serving a valid cached copy first and using
 * the network only when needed. loadAdConfig reads and parses the cached JSON on a background
 * task. It then either delivers the cached copy and stops, or posts requestRemoteConfig to the
 * main thread when the cache is invalid or its refresh interval has passed. Every outcome goes
 * through dispatchResult, which moves to the main thread, and then deliverResult, which answers
 * the listener and clears it. So when a cached copy was already delivered, a later network result
 * only refreshes the stored cache and timestamp.
 */
package com.vivo.pointsdk.core.business.outermedia.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.ConfigCache;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.MediaConfigBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.ErrorListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigLoader {
    /**
     * deliverResult sets this to null after the first result, which turns every later result into
     * a no-op.
     */
    private volatile ErrorListener listener;
    /**
     * Sent unchanged as the mediaInfo request parameter and not read anywhere else.
     */
    private final String mediaInfo;

    public AdConfigLoader(ErrorListener errorListener, String mediaInfo) {
        this.listener = errorListener;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Stores the raw response text rather than re-serialising the bean, and records the write time
     * that isIntervalElapsed compares against. An empty body writes neither, so the previous cache
     * and timestamp stay in place.
     */
    private void cacheConfig(HttpResponse<MediaConfigBean> loadResult) {
        if (loadResult == null) {
            return;
        }

        if (!TextUtils.isEmpty(loadResult.getRawData())) {
            ConfigCache.setMediaConfig(PointManager.getInstance().getContext(), loadResult.getRawData());
            ConfigCache.updateMediaConfigTime(PointManager.getInstance().getContext());
        }
    }

    /**
     * Dispatch execution result.
     *
     * @param isSuccess Success or failure.
     * @param errorDesc Error description.
     */
    private void dispatchResult(final boolean isSuccess, final int errorCode,
            final String errorDesc, final MediaConfigBean bean) {

        Logger.debug("PointAdsConfigLoader", "load ad config onCallback , isSuccess:"
                + isSuccess + " code: " + errorCode + ", msg: " + errorDesc);

        // Listener callbacks always run on the main thread: directly when already there, otherwise
        // posted. Calls from the background load task take the posted path.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            deliverResult(isSuccess, errorCode, errorDesc, bean);
        } else {
            PointExecutor.runOnMainThread(new Task() {
                @Override
                public void execute() {
                    deliverResult(isSuccess, errorCode, errorDesc, bean);
                }
            });
        }
    }

    /**
     * A config is usable only if data exists and the activity URL, template URL and template reg
     * are all non-empty. If any one is missing, a cached copy sends the loader to the network and
     * a network response becomes a -3 failure.
     */
    private boolean isValidConfig(MediaConfigBean bean) {
        if (bean == null || bean.getData() == null) {
            return false;
        }

        if (TextUtils.isEmpty(bean.getData().getMediaActivityUrl())) {
            return false;
        }

        if (TextUtils.isEmpty(bean.getData().getMediaTemplateUrl())) {
            return false;
        }

        if (TextUtils.isEmpty(bean.getData().getMediaTemplateReg())) {
            return false;
        }

        return true;
    }

    /**
     * Start loading ad configs.
     */
    private void loadAdConfig() {
        // Cache reading and JSON parsing run off the main thread; the network request is posted
        // back to the main thread.
        PointExecutor.runInBackground(new Task() {
            @Override
            public void execute() {
                //1.load from cache
                Logger.debug("PointAdsConfigLoader", "try loading ads configs.");
                //no context, return directly
                Context context = PointManager.getInstance().getContext();
                // Without a context neither the cache nor the network can be used, so the load
                // ends with code -1.
                if (context == null) {
                    Logger.info("PointAdsConfigLoader",
                            "context is null, do not load remote ad config");
                    dispatchResult(false, -1, "context is null", null);
                    return;
                }

                String confCache = ConfigCache.getMediaConfig(
                        PointManager.getInstance().getContext());
                MediaConfigBean bean = null;
                if (!TextUtils.isEmpty(confCache)) {

                    try {
                        // A cache that fails to parse leaves bean null, which falls through to the
                        // network branch below.
                        bean = new Gson().fromJson(confCache, MediaConfigBean.class);
                    } catch (JsonSyntaxException e) {
                        Logger.error("PointAdsConfigLoader",
                                "ads config load cache error. clean cache");
                        // Clearing the bad cache stops later starts from hitting the same parse
                        // error.
                        ConfigCache.setMediaConfig(PointSdk.getInstance().getContext(), "");
                    }
                }

                //valid cached config is delivered first, remote request only when interval elapsed
                if (isValidConfig(bean)) {
                    // The listener gets the cached config at once; any network result that follows
                    // finds the listener already cleared and is not delivered.
                    dispatchResult(true, 0, "", bean);
                    // While the interval has not passed, the cache is trusted and no request is
                    // made.
                    if (!isIntervalElapsed(bean)) {
                        return;
                    }

                    //continue to network request
                    PointExecutor.runOnMainThread(new Task() {
                        @Override
                        public void execute() {
                            requestRemoteConfig();
                        }
                    });

                } else {
                    //no valid cached config, network request directly
                    PointExecutor.runOnMainThread(new Task() {
                        @Override
                        public void execute() {
                            requestRemoteConfig();
                        }
                    });
                }
            }

            // Any throwable reported for the background task still answers the listener, with code
            // -4.
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dispatchResult(false, -4, "load ad config error", null);
            }
        });
    }

    /**
     * Delivers loading results.
     *
     * @param isSuccess Whether the configuration is successfully loaded.
     * @param errorDesc Error description.
     * @param bean Media configuration data
     */
    private void deliverResult(boolean isSuccess, int errorCode, String errorDesc,
            MediaConfigBean bean) {
        // A null listener means a result was already delivered or none was given, so this result
        // is ignored.
        if (listener == null) {
            return;
        }

        // Success stores the bean in PointManager before the listener's onError() is called with
        // no arguments; failures go to onErrorCode with the code and text instead.
        if (isSuccess && bean != null) {

            //1.set ads config data
            PointManager.getInstance().setMediaConfig(bean);

            listener.onError();

        } else {
            listener.onErrorCode(errorCode, errorDesc);
        }

        listener = null;
    }

    /**
     * @param bean media config with the request interval
     * @return true if the time interval is elapsed
     * default is 1 day
     */
    private boolean isIntervalElapsed(MediaConfigBean bean) {

        // 1.get last request time stamp
        long lastTimeStamp = ConfigCache.getMediaConfigTime(
                PointManager.getInstance().getContext());

        //2.get interval configuration, default is 1 day
        long interval = bean.getData().getIntervalTime();
        // An interval of 0 means none was configured, and it becomes 86,400,000 ms (24 × 60 × 60 ×
        // 1000). Example: a last write at 1,000 ms and a current time of 86,401,001 ms gives a
        // difference of 86,400,001, which is greater than 86,400,000, so a refresh is due; an
        // exactly equal difference is not.
        if (interval == 0) {
            interval = 24 * 60 * 60 * 1000;
        }

        //3.compare with current system time
        if (System.currentTimeMillis() - lastTimeStamp > interval) {
            return true;
        }

        return false;
    }

    private void requestRemoteConfig() {
        Logger.info("PointAdsConfigLoader", "load remote ad config.");
        // Runs on the main thread, because loadAdConfig posts it there.
        HttpRequest impl = new RequestSender<>(PointManager.getInstance().getContext());

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mediaInfo", mediaInfo);

        // The parser turns the JSON back into text and maps it with Gson onto MediaConfigBean.
        impl.request("https://config.example/sdk/config/media", params,
                new JsonParser() {
                    @Override
                    public MediaConfigBean parse(JSONObject jsonObject) throws JSONException {
                        return new Gson().fromJson(jsonObject.toString(), MediaConfigBean.class);
                    }
                },
                new HttpRequest.RequestCallback<MediaConfigBean>() {
                    @Override
                    public void onSuccess(HttpResponse<MediaConfigBean> loadResult) {
                        //load error
                        if (loadResult == null) {
                            dispatchResult(false, -3, "loadResult is null", null);
                            return;
                        }

                        //context gone, break directly
                        if (PointManager.getInstance().getContext() == null) {
                            Logger.info("PointAdsConfigLoader",
                                    "context is null, do not load remote ad config");
                            dispatchResult(false, -1, "context is null", null);
                            return;
                        }

                        // The body is checked with the same rule as the cache, and only a valid
                        // body is cached, so an incomplete response never replaces a good cached
                        // copy.
                        MediaConfigBean bean = loadResult.getBody();

                        if (isValidConfig(bean)) {
                            cacheConfig(loadResult);
                            dispatchResult(true, 0, "", bean);
                        } else {
                            // The HTTP code goes into the message text, while the error code
                            // reported stays -3.
                            dispatchResult(false, -3, "parse error: " + loadResult.getCode(), null);
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<MediaConfigBean> loadResult) {
                        // With no response object the failure is reported as -2; otherwise the
                        // response's own code is passed on.
                        int errorCode = -2;
                        if (loadResult != null) {
                            errorCode = loadResult.getCode();
                        }

                        dispatchResult(false, errorCode, "net load fail", null);
                    }
                }, 5, 5000);
    }

    /**
     * Start the loading process.
     */
    public void start() {
        // Each call starts a new load. Once the listener has been answered, a further call still
        // runs and may refresh the cache, but it reports nothing.
        loadAdConfig();
    }
}
