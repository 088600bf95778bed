/*
 * Process-wide ad configuration held in one lazily created instance. It holds app and channel
 * identity, debug and sandbox flags, request limits, an ad mode, free-form extras, and two maps
 * from source id to the listener registered for it. requestStrategy fetches a strategy in the
 * background, and because this object is passed as the callback, the result lands in onResult or
 * onError. Both callbacks set strategyStatus. When fresh or previously stored request data holds
 * ad items, they pass it to handleStrategyAds, which initializes the GDT SDK on the init executor.
 * applyStrategy pushes a personalization setting to the SDKs, filtered by adMode.
 */
package com.vivo.mobilead;

import android.text.TextUtils;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdTestConfig;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.dj.DJVBaseListener;
import com.vivo.mobilead.util.AdSdkHelper;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.GdtSdkHelper;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NetworkUtil;
import com.vivo.mobilead.util.PrivacyManager;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.SdkConfig;
import com.vivo.mobilead.util.SharedPrefsStore;
import com.vivo.mobilead.util.VOpenLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalConfig2 implements AdRequestTasks.SplashCallback {
    private ConcurrentHashMap<String, VideoAdListener> videoAdListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, DJVBaseListener> unifiedAds = new ConcurrentHashMap<>();
    private boolean debug = false;
    private String appId;
    private String channel = "";
    private String appName = "";
    private String sourceId = "";
    private int strategyVersion = 1;
    private VInitCallback initCallback;
    private boolean sandbox = false;
    private int strategyStatus = 0;
    private int adMode = 0;
    private HashMap<String, String> extras = new HashMap<>();
    private int requestTimeout = 2;
    private int maxCacheCount = -1;
    private int requestType = 1;

    /**
     * The holder class is only loaded on the first getInstance call, so the JVM's class
     * initialization creates the instance once, lazily and thread-safely.
     */
    private static class InstanceHolder {
        private static final GlobalConfig2 INSTANCE = new GlobalConfig2();
    }

    public static GlobalConfig2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //注册广告加载回调监听
    public void putVideoAdListener(String sourceId, VideoAdListener videoAdListener) {
        // ConcurrentHashMap rejects null keys and values, so these checks keep put from throwing;
        // an invalid registration is simply ignored. putUnifiedAd uses the same guard.
        if (!TextUtils.isEmpty(sourceId) && videoAdListener != null) {
            videoAdListeners.put(sourceId, videoAdListener);
        }
    }

    //获取注册的广告加载回调监听
    public VideoAdListener getVideoAdListener(String sourceId) {
        // Returns null both for an empty id and for an id with no registered listener.
        return TextUtils.isEmpty(sourceId) ? null : videoAdListeners.get(sourceId);
    }

    //移除注册的广告加载回调监听
    public void removeVideoAdListener(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        videoAdListeners.remove(sourceId);
    }


    public void putUnifiedAd(String sourceId, DJVBaseListener unifiedAd) {
        if (!TextUtils.isEmpty(sourceId) && unifiedAd != null) {
            unifiedAds.put(sourceId, unifiedAd);
        }
    }

    public DJVBaseListener getUnifiedAd(String sourceId) {
        return TextUtils.isEmpty(sourceId) ? null : unifiedAds.get(sourceId);
    }

    public void removeUnifiedAd(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        unifiedAds.remove(sourceId);
    }

    public void setDebug(boolean enable) {
        debug = enable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setChannel(String channel) {
        // Empty or null input leaves the previous value, which starts as an empty string.
        // setAppName and setSourceId follow the same rule, while setAppId accepts anything,
        // including null.
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName;
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setSourceId(String adSraId) {
        if (!TextUtils.isEmpty(adSraId)) {
            this.sourceId = adSraId;
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getStrategyVersion() {
        return strategyVersion;
    }

    public void setStrategyVersion(int strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public void setInitCallback(VInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public int getStrategyStatus() {
        return strategyStatus;
    }

    /**
     * Walks the last stored request data. adMode 0 applies the setting to both GDT and PARTNER
     * sources, 1 applies it only to PARTNER sources, and 2 only to GDT sources. For example, with
     * adMode 1 a GDT item is skipped and a PARTNER item gets the setting for its own appId.
     * Returns at once when no request data has been stored.
     */
    public void applyStrategy(int setting) {
        AdRequestData data = AdManagerHolder.getInstance().getLastRequestData();
        if (data == null) {
            return;
        }
        for (AdTestConfig adTestConfig : data.adItems) {
            if (adTestConfig.sourceType == AdConstants.AdType.GDT.intValue()) {
                if (adMode == 0 || adMode == 2) {
                    GdtSdkHelper.setPersonalizedState(setting);
                }
            } else if (adTestConfig.sourceType == AdConstants.AdType.PARTNER.intValue() && (adMode == 0 || adMode == 1)) {
                AdSdkHelper.setPersonalizedState(AppContextHolder.getAppContext(),adTestConfig.appId, setting);
            }
        }
    }

    public void setRequestType(int type) {
        this.requestType = type;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setMaxCacheCount(int cacheCount) {
        this.maxCacheCount = cacheCount;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }

    public int getAdMode() {
        return adMode;
    }

    public void requestStrategy() {
        // The check runs on a background task, so this method returns before any request is sent.
        // Nothing happens without a non-empty sourceId and an application context.
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    if (!TextUtils.isEmpty(sourceId) && AppContextHolder.getAppContext() != null) {
                        // A request is due when no strategy is stored, or when the stored next
                        // query time is already in the past.
                        boolean needRequestStrategy = TextUtils.isEmpty(SharedPrefsStore.getInstance().getAdStrategy()) || SharedPrefsStore.getInstance().getNextQueryTime() < System.currentTimeMillis();
                        if (needRequestStrategy && !NetworkUtil.isRequestBlocked(AppContextHolder.getAppContext())) {
                            // This object is passed as the SplashCallback, so the outcome arrives
                            // in onResult or onError.
                            TaskExecutor.executeRequest(new AdRequestTasks.SplashConfigTask(GlobalConfig2.this));
                        } else {
                            Logger.debug("SafeRunnable", "no need to request strategy now");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions inside the task are logged, not rethrown.
                    Logger.error("SafeRunnable", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onResult(final AdRequestData adRequestData) {

        // strategyStatus becomes 1 when there are ad items to apply, either from this response or
        // from the last stored request data, and 2 otherwise.
        if (adRequestData != null && adRequestData.adItems != null) {
            strategyStatus = 1;
            handleStrategyAds(adRequestData);
        } else {
            strategyStatus = 2;
            // A response without items falls back to the last stored request data.
            AdRequestData lastData = AdManagerHolder.getInstance().getLastRequestData();
            if (lastData != null && lastData.adItems != null) {
                strategyStatus = 1;
                handleStrategyAds(lastData);
            }
        }
    }

    /**
     * Reports 1 and whether a non-empty strategy is stored. Exceptions from the callback are
     * logged as warnings.
     */
    public void notifyInitFinish() {
        try {
            if (initCallback != null) {
                initCallback.onFinish(1, !TextUtils.isEmpty(SharedPrefsStore.getInstance().getAdStrategy()));
            }
        } catch (Exception e) {
            VOpenLog.w("GlobalConfig", "doRequestStrategy: " + e.getMessage());
        }
    }

    private void handleStrategyAds(final AdRequestData adRequestData) {
        // Initialization runs on the init executor, so this method returns before the SDK is set
        // up.
        TaskExecutor.executeInit(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // Only GDT items are acted on, and only when adMode is 0 or 2. If the GDT SDK is
                // absent, an error is logged instead of calling init.
                for (AdTestConfig adTestConfig : adRequestData.adItems) {
                    if (adTestConfig.sourceType == AdConstants.AdType.GDT.intValue()) {
                        if (adMode == 0 || adMode == 2) {
                            if (SdkAvailability.hasGdtSdk()) {
                                GdtSdkHelper.init(AppContextHolder.getAppContext(), adTestConfig.appId);
                            } else {
                                VOpenLog.e("SafeRunnable", "优量汇包没有引入！！！");
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onError(int errCode, String msg) {
        // Uses the same fallback as onResult without items: status 2, unless the last stored data
        // has items to apply.
        strategyStatus = 2;
        AdRequestData lastData = AdManagerHolder.getInstance().getLastRequestData();
        if (lastData != null && lastData.adItems != null) {
            strategyStatus = 1;
            handleStrategyAds(lastData);
        }
    }

    public HashMap<String, String> getExtras() {
        // Returns the live map, so a caller's changes are seen by every later reader.
        return this.extras;
    }

    public void putExtra(String key, String value) {
        try {
            // HashMap accepts null keys and values, and any exception here is swallowed.
            this.extras.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setCustomController(VCustomController customController) {
        // The same controller is handed to both SdkConfig and PrivacyManager.
        SdkConfig.getInstance().setCustomController(customController);
        PrivacyManager.getInstance().setCustomController(customController);
    }
}
