/*
 * Throttles ad creation per ad type and position, and reports when a limit trips.
 * controlFrequencyCreateAd keeps one AdInfo per key in mGameAdInfoMap. It counts creations inside
 * a short window and marks the entry limited once the count passes the configured cap.
 * controlFrequencyInvokeAd reads that limited flag to cut off later calls for the same key.
 * reportAdLimit sends one analytics event per limit episode, gated by mHasReportLimit, which all
 * keys share and any allowed create call clears.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameAdFrequencyManager {

    private final static String TAG = "GameAdFrequencyManager";
    protected final static String PARAM_KEY_POS_ID = "posId";
    protected final static String PARAM_KEY_AD_UNITID = "adUnitId";

    /**
     * Keyed by adType joined directly to posId, with no separator between them.
     */
    public ConcurrentHashMap<String, AdInfo> mGameAdInfoMap = new ConcurrentHashMap<>();

    /**
     * One flag for every key: once it is set, no further limit event is sent until some allowed
     * create call clears it.
     */
    private boolean mHasReportLimit;

    /**
     * Window length in seconds; it is compared with millisecond deltas after being multiplied by
     * 1000L.
     */
    private int mAdFrequencyTime;
    private int mAdFrequencyCount;
    /**
     * Cool-down in seconds after a key is limited, measured from AdInfo.limitTime.
     */
    private int mAdFrequencyLimitTime;

    private static GameAdFrequencyManager instance;

    private GameAdFrequencyManager() {
        // Defaults apply when the config lacks a key; a zero in any of the three makes both
        // control methods return false at once.
        mAdFrequencyTime = GameConfig.getInstance().getInt("adFrequencyTime", 3);
        mAdFrequencyCount = GameConfig.getInstance().getInt("adFrequencyCount", 5);
        mAdFrequencyLimitTime = GameConfig.getInstance().getInt("adFrequencyLimitTime", 30);
        LogUtils.logInfo(TAG, "controlFrequencyCreateAd mAdFrequencyTime:" + mAdFrequencyTime +
                " mAdFrequencyCount:" + mAdFrequencyCount + " mAdFrequencyLimitTime:" + mAdFrequencyLimitTime);
    }

    public static synchronized GameAdFrequencyManager getInstance() {
        if (instance == null) {
            instance = new GameAdFrequencyManager();
        }
        return instance;
    }

    /**
     * Returns true when creation must be refused. With defaults 3, 5 and 30, the first call makes
     * an entry with count 1. Calls within 3 seconds of its createTime raise the count to 2..5 and
     * pass. The sixth makes it 6 > 5, so the key is refused for 30 seconds.
     */
    public boolean controlFrequencyCreateAd(String adType, String posId) {
        if (mAdFrequencyTime == 0 || mAdFrequencyCount == 0 || mAdFrequencyLimitTime == 0) {
            return false;
        }
        String adInfoKey = adType + posId;
        LogUtils.logInfo(TAG, "controlFrequencyCreateAd adInfoKey:" + adInfoKey);
        AdInfo adInfo = mGameAdInfoMap.get(adInfoKey);
        if (adInfo == null) {
            adInfo = new AdInfo(posId, adType);
            mGameAdInfoMap.put(adInfoKey, adInfo);
            mHasReportLimit = false;
            // A fresh entry already counts this creation as 1, so it is allowed.
            return false;
        }
        // 达到创建广告次数上限，是否解除禁用
        if (adInfo.hasLimitCreate) {
            // After the cool-down the key starts a new window, with this call counted as 1.
            if (System.currentTimeMillis() - adInfo.limitTime > mAdFrequencyLimitTime * 1000L) {
                adInfo.createAdCount.set(1);
                adInfo.hasLimitCreate = false;
                adInfo.createTime = System.currentTimeMillis();
                mGameAdInfoMap.put(adInfoKey, adInfo);
                LogUtils.logInfo(TAG, "controlFrequencyCreateAd adInfo.hasLimitCreate reset...");
                mHasReportLimit = false;
                return false;
            } else {
                LogUtils.logInfo(TAG, "controlFrequencyCreateAd adInfo hasLimitCreate");
                reportAdLimit(adType, posId, false);
                return true;
            }
        }

        // createTime only moves when a window restarts, so the window is anchored at its first
        // creation rather than sliding with each call.
        long delta = System.currentTimeMillis() - adInfo.createTime;
        if (delta < mAdFrequencyTime * 1000L) {
            // 创建广告过于频繁
            int count = adInfo.createAdCount.incrementAndGet();
            if (count > mAdFrequencyCount) {
                LogUtils.logInfo(TAG, "controlFrequencyCreateAd overLimitCount...");
                adInfo.hasLimitCreate = true;
                adInfo.limitTime = System.currentTimeMillis();
                mGameAdInfoMap.put(adInfoKey, adInfo);
                reportAdLimit(adType, posId, false);
                return true;
            } else {
                LogUtils.logInfo(TAG, "controlFrequencyCreateAd createAdCount:" + adInfo.createAdCount.get());
                mGameAdInfoMap.put(adInfoKey, adInfo);
                mHasReportLimit = false;
                return false;
            }
        } else {
            LogUtils.logInfo(TAG, "controlFrequencyCreateAd createTime interval:" + delta);
            // The window has expired, so a new one starts and counts this call.
            adInfo.createAdCount.set(1);
            adInfo.createTime = System.currentTimeMillis();
            mGameAdInfoMap.put(adInfoKey, adInfo);
            mHasReportLimit = false;
        }
        return false;
    }

    /**
     * Returns true while the key is limited; returns false when control is off or no creation was
     * ever recorded for the key.
     */
    public boolean controlFrequencyInvokeAd(Request request, String adType, String posId) {
        if (mAdFrequencyTime == 0 || mAdFrequencyCount == 0 || mAdFrequencyLimitTime == 0) {
            return false;
        }

        AdInfo adInfo = mGameAdInfoMap.get(adType + posId);
        if (adInfo == null) {
            return false;
        } else if (adInfo.hasLimitCreate) {
            String action = request.getAction();
            // Only these two actions get a success answer here; other actions are refused without
            // any callback.
            if ("show".equals(action) || "onLoad".equals(action)) {
                request.getCallback().callback(Response.SUCCESS);
            }
            LogUtils.logInfo(TAG, "controlFrequencyInvokeAd  hasLimitCreate. action:" + action);
            return true;
        }
        return false;
    }

    /**
     * Does nothing without an activity, or when a report was already sent since the last allowed
     * creation. Callers in this class pass the posId as pstUuid and false for isSizeOver.
     */
    public void reportAdLimit(String adType, String pstUuid, boolean isSizeOver) {
        if (GameRuntime.getInstance().getActivity() != null && !mHasReportLimit) {
            mHasReportLimit = true;
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("package", GameRuntime.getInstance().getAppId());
            if (GameRuntime.getInstance().getStartSource() != null) {
                eventParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
                eventParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
            }
            if (GameRuntime.getInstance().getAppInfo() != null) {
                eventParams.put("package_version", String.valueOf(GameRuntime.getInstance().getAppInfo().getVersionCode()));
            }
            eventParams.put("adType", AdManager.getInstance().getAdTypeCode(adType));
            eventParams.put("pst_uuid", pstUuid);
            eventParams.put("is_size_over", String.valueOf(isSizeOver));
            GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00342|068", eventParams, false);
        }
    }

    private class AdInfo {
        public String posId;
        public String adType;
        // 上一次创建广告的时间,用于进行广告创建频率的控制
        public long createTime;
        /**
         * Starts at 1 because the entry is made for a creation that is itself counted.
         */
        public AtomicInteger createAdCount = new AtomicInteger(1);
        // 是否达到了广告创建数量创建上限
        public boolean hasLimitCreate;
        public long limitTime;

        public AdInfo(String posId, String adType) {
            this.adType = adType;
            this.posId = posId;
            createTime = System.currentTimeMillis();
        }
    }
}
