/*
 * Holds ad limit settings for the game runtime, loaded once from GameConfig when the lazily
 * created singleton is first requested. The constructor runs init, which copies seven integer
 * settings into a concurrent map, each with a compile-time default, and separately reads a days
 * value that falls back to its default when negative. Callers read values through getInstance(),
 * so later changes in GameConfig are not seen by an instance that already exists.
 */
package com.vivo.hybrid.game.feature.ad.config;

import com.vivo.hybrid.game.config.GameConfig;

import java.util.concurrent.ConcurrentHashMap;

public class AdConfigManager {

    public static final String KEY_REWARDED_AD_COMPENSATE_LIMIT_TIMES = "RewardedAdCompensatetimes";

    public static final String KEY_BANNER_AD_LIMIT_TIMES = "BannerAdtimes";

    public static final String KEY_INSERT_AD_LIMIT_TIMES = "InterstitialAdtimes";

    public static final String KEY_INSERT_AD_INTERVAL = "InterstitialAdtimeFrequency";

    public static final String KEY_INSERT_AD_FIRST_TIME = "InterstitialAdFirsttime";

    public static final String KEY_BANNER_AD_USER_CLOSE_LIMIT_TIMES = "BannerAdUserCloseLimitTimes";

    public static final String KEY_INSERT_AD_USER_CLOSE_LIMIT_TIMES = "InterstitialAdUserCloseLimitTimes";

    public static final String KEY_SOURCE_PKG = "sourcePkg";

    public static final String KEY_SOURCE_TYPE = "sourceType";

    /**
     * These defaults are used when GameConfig has no value for the matching key; each DEFAULT_
     * constant pairs with the KEY_ constant of the same suffix.
     */
    public static final int DEFAULT_REWARDED_AD_COMPENSATE_LIMIT_TIMES = 3;

    public static final int DEFAULT_BANNER_AD_LIMIT_TIMES = 20;

    public static final int DEFAULT_INSERT_AD_LIMIT_TIMES = 10;

    public static final int DEFAULT_INSERT_AD_INTERVAL = 15;

    public static final int DEFAULT_INSERT_AD_FIRST_TIME = 120;

    public static final int DEFAULT_BANNER_AD_USER_CLOSE_LIMIT_TIMES = 3;

    public static final int DEFAULT_INSERT_AD_USER_CLOSE_LIMIT_TIMES = 3;

    public static final int AD_SCENE_MINI_GAME = 6000;

    private static AdConfigManager sInstance;

    private static final int DEFAULT_SCREENED_ADS_DAYS = 1;

    // 打印信息使用的TAG
    private static final String TAG = "AdConfigManager";

    /**
     * Only init fills this map, with the seven KEY_ settings; no other code in this class writes
     * it, so its contents stay fixed after construction.
     */
    private ConcurrentHashMap<String, Integer> mAdBlockConfigs = new ConcurrentHashMap<>();

    private int mScreenedAdsDays;

    private AdConfigManager() {
        init();
    }

    private void init() {
        // 插屏广告
        mAdBlockConfigs.put(KEY_INSERT_AD_FIRST_TIME,
                GameConfig.getInstance().getInt(KEY_INSERT_AD_FIRST_TIME, DEFAULT_INSERT_AD_FIRST_TIME));
        mAdBlockConfigs.put(KEY_INSERT_AD_INTERVAL,
                GameConfig.getInstance().getInt(KEY_INSERT_AD_INTERVAL, DEFAULT_INSERT_AD_INTERVAL));
        mAdBlockConfigs.put(KEY_INSERT_AD_LIMIT_TIMES,
                GameConfig.getInstance().getInt(KEY_INSERT_AD_LIMIT_TIMES, DEFAULT_INSERT_AD_LIMIT_TIMES));
        // Banner广告
        mAdBlockConfigs.put(KEY_BANNER_AD_LIMIT_TIMES,
                GameConfig.getInstance().getInt(KEY_BANNER_AD_LIMIT_TIMES, DEFAULT_BANNER_AD_LIMIT_TIMES));
        // 激励视频广告补偿次数
        mAdBlockConfigs.put(KEY_REWARDED_AD_COMPENSATE_LIMIT_TIMES,
                GameConfig.getInstance().getInt(KEY_REWARDED_AD_COMPENSATE_LIMIT_TIMES,
                        DEFAULT_REWARDED_AD_COMPENSATE_LIMIT_TIMES));


        mAdBlockConfigs.put(KEY_BANNER_AD_USER_CLOSE_LIMIT_TIMES,
                GameConfig.getInstance().getInt(KEY_BANNER_AD_USER_CLOSE_LIMIT_TIMES,
                        DEFAULT_BANNER_AD_USER_CLOSE_LIMIT_TIMES));
        mAdBlockConfigs.put(KEY_INSERT_AD_USER_CLOSE_LIMIT_TIMES,
                GameConfig.getInstance().getInt(KEY_INSERT_AD_USER_CLOSE_LIMIT_TIMES,
                        DEFAULT_INSERT_AD_USER_CLOSE_LIMIT_TIMES));

        // A negative configured value is replaced by the default: for example -2 yields 1, while 0
        // is kept as a valid value.
        int screenedAdsDays = GameConfig.getInstance().getInt("screenedAdsDays", DEFAULT_SCREENED_ADS_DAYS);
        mScreenedAdsDays = screenedAdsDays >= 0 ? screenedAdsDays : DEFAULT_SCREENED_ADS_DAYS;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, each of which would
     * run init and read GameConfig.
     */
    synchronized public static AdConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigManager();
        }
        return sInstance;
    }

    public int getScreenedAdsDays() {
        return mScreenedAdsDays;
    }

    /**
     * The map never holds null values because init stores autoboxed ints, so the default is
     * returned only for keys that init did not load, such as a mistyped key.
     */
    public int getAdBlockConfigs(String key, int defaultValue) {
        return mAdBlockConfigs.get(key) != null ? mAdBlockConfigs.get(key) : defaultValue;
    }
}
