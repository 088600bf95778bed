/*
 * Decides whether the running game may show, or accept a click on, an ad of a given type, using a
 * control config that the server sends and that is cached in MMKV. initAdControlAsync loads the
 * cached config and refreshes it from the network. getAdControlByType picks one rule for the game
 * package, open mode and launch source, choosing a time tier from today's play time. The inner
 * GameAdControler checks that rule's per-type limits against AdCounter's in-memory counters and
 * the persisted counts in GameAdControlMmkvStore. Callers must report every show and close through
 * setAdControlShowCount and setAdControlCloseCount, or later checks read stale counts.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAccountGoldBean;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAdPrivilegeTipDialog;
import com.vivo.hybrid.game.feature.ad.config.AdConfigManager;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GameAdControlManager {
    /**
     * When the config level equals this value, getAdControlByType skips rule matching and returns
     * an all-reject rule with strategy_id "-5".
     */
    public static final String AD_CONTROL_LEVEL_HARD = "3";
    /**
     * Not compared anywhere here; any level other than weak and hard, this one included, goes
     * through the package and strategy rule matching.
     */
    public static final String AD_CONTROL_LEVEL_SOFT = "2";
    /**
     * When the config level equals this value, getAdControlByType returns null with strategy_id
     * "-4". No rule then applies, so only the new-user check can block ads.
     */
    public static final String AD_CONTROL_LEVEL_WEAK = "1";
    private String TAG = "GameAdControlManager-AdFeature";
    /**
     * Last rule chosen by getAdControlByType. It is returned again on later calls while
     * isHandleAdControl is true, unless a time tier overrides it.
     */
    private GameAdControlConfig.AdControl mAdControl;
    private GameAdControlConfig mAdControlConfig;
    /**
     * Time-tier rules from the quickgame list, keyed by minutes of play. They are kept so later
     * calls can move to a higher tier as play time grows, without rescanning the config.
     */
    private HashMap<Integer, GameAdControlConfig.AdControl> mRpkTimeAdControls = new HashMap<>();
    /**
     * Time-tier rules from the strategy list, kept for the same re-evaluation. They are checked
     * after the quickgame tiers, so a strategy tier wins when both match.
     */
    private HashMap<Integer, GameAdControlConfig.AdControl> mTimeAdControls = new HashMap<>();
    /**
     * Becomes true after the first full rule scan, which enables the cached path in
     * getAdControlByType. A successful network response resets it, so the next call rescans
     * against the new config.
     */
    private boolean isHandleAdControl = false;
    /**
     * Reporting pair exprid and strategy_id, written by getAdControlByType. getAdControlParams
     * copies it into the caller's map.
     */
    private HashMap<String, String> adParams = new HashMap<>();

    /**
     * Set only when there was no cached config and the first request failed. getAdControlParams
     * then reports strategy_id "-2" instead of resolving a rule.
     */
    private boolean isFirstNetError;
    /**
     * "0" until the first reportAdShow call in this process, then "1" for the rest of the process.
     */
    private String AD_FIRST = "0";

    /**
     * Highest play time today, in ms, seen by getAdControlByTimeControl. It only rises, except for
     * the reset when the stored day time is 0, so a drop in process time cannot push the tier back
     * down.
     */
    private long mLastDayUseTime = 0L;

    private AdCounter mAdCounter = new AdCounter();

    // 本地记录数据存储的 value
    private final GameAdControlMmkvStore mmkvValueStore = GameAdControlMmkvStore.getInstance();

    private GameAdControler mGameAdControler = new GameAdControler();

    /**
     * In-memory counters for this process: shows, last show time and closes, one set per ad type.
     * The "all" counters add up every type except rewarded, box banner and box portal. Nothing
     * here is persisted, so the counters restart at zero with each process.
     */
    private class AdCounter {

        private int allProcessCount;
        private long allLastAdTime;
        private int allCloseCount;

        private int interstitialProcessCount;
        private long interstitialLastAdTime;
        private int interstitialCloseCount;

        private int bannerProcessCount;
        private long bannerLastAdTime;
        private int bannerCloseCount;

        private int rewardedProcessCount;
        private long rewardedLastAdTime;
        private int rewardedCloseCount;

        private int nativeProcessCount;
        private long nativeLastAdTime;
        private int nativeCloseCount;

        private int splashProcessCount;
        private long splashLastAdTime;
        private int splashCloseCount;

        private int newNativeProcessCount;
        private long newNativeLastAdTime;
        private int newNativeCloseCount;

        // 返回本次记录前的数量
        public int handleProcessCount(int adType, boolean isQuery) {
            if (!isQuery) {
                // Rewarded and box ads are kept out of the aggregate. This matches checkAdControl,
                // which never applies the AD_ALL rule to these types.
                if (adType != IAdType.AD_REWARDED && adType != IAdType.AD_BOX_BANNER && adType != IAdType.AD_BOX_PORTAL) {
                    allProcessCount++;
                }
            }
            switch (adType) {
                case IAdType.AD_INTERSTITIAL:
                    if (!isQuery) {
                        return interstitialProcessCount++;
                    }
                    return interstitialProcessCount;

                case IAdType.AD_BANNER:
                    if (!isQuery) {
                        return bannerProcessCount++;
                    }
                    return bannerProcessCount;

                case IAdType.AD_REWARDED:
                    if (!isQuery) {
                        return rewardedProcessCount++;
                    }
                    return rewardedProcessCount;

                case IAdType.AD_NATIVE:
                    if (!isQuery) {
                        return nativeProcessCount++;
                    }
                    return nativeProcessCount;
                case IAdType.AD_SPLASH:
                    if (!isQuery) {
                        return splashProcessCount++;
                    }
                    return splashProcessCount;
                case IAdType.AD_NEW_NATIVE:
                    if (!isQuery) {
                        return newNativeProcessCount++;
                    }
                    return newNativeProcessCount;
                case IAdType.AD_BOX_BANNER:
                    if (!isQuery) {
                        return boxBannerProcessCount++;
                    }
                    return boxBannerProcessCount;
                case IAdType.AD_BOX_PORTAL:
                    if (!isQuery) {
                        return boxPortalProcessCount++;
                    }
                    return boxPortalProcessCount;
                case IAdType.AD_CUSTOM:
                    if (!isQuery) {
                        return customProcessCount++;
                    }
                    return customProcessCount;
                // Returns the aggregate, which was built by the branch above from the other types'
                // records.
                case IAdType.AD_ALL:
                    return allProcessCount;
                default:
                    // An unknown type reads as Integer.MAX_VALUE. Any processCount limit other
                    // than -1 is then reached at once.
                    return Integer.MAX_VALUE;
            }
        }

        /**
         * Recording stamps the current time and returns that new stamp; a query returns the last
         * stamp. A type never shown returns 0, so curTime minus lastTime is larger than any
         * frequency or mis-touch window.
         */
        public long hanleLastAdTime(int adType, boolean isQuery) {
            if (!isQuery) {
                if (adType != IAdType.AD_REWARDED && adType != IAdType.AD_BOX_BANNER && adType != IAdType.AD_BOX_PORTAL) {
                    allLastAdTime = System.currentTimeMillis();
                }
            }
            switch (adType) {
                case IAdType.AD_INTERSTITIAL:
                    if (!isQuery) {
                        interstitialLastAdTime = System.currentTimeMillis();
                    }
                    return interstitialLastAdTime;

                case IAdType.AD_BANNER:
                    if (!isQuery) {
                        bannerLastAdTime = System.currentTimeMillis();
                    }
                    return bannerLastAdTime;

                case IAdType.AD_REWARDED:
                    if (!isQuery) {
                        rewardedLastAdTime = System.currentTimeMillis();
                    }
                    return rewardedLastAdTime;

                case IAdType.AD_NATIVE:
                    if (!isQuery) {
                        nativeLastAdTime = System.currentTimeMillis();
                    }
                    return nativeLastAdTime;
                case IAdType.AD_SPLASH:
                    if (!isQuery) {
                        splashLastAdTime = System.currentTimeMillis();
                    }
                    return splashLastAdTime;
                case IAdType.AD_NEW_NATIVE:

                    if (!isQuery) {
                        newNativeLastAdTime = System.currentTimeMillis();
                    }
                    return newNativeLastAdTime;
                case IAdType.AD_BOX_BANNER:
                    if (!isQuery) {
                        boxBannerLastAdTime = System.currentTimeMillis();
                    }
                    return boxBannerLastAdTime;
                case IAdType.AD_BOX_PORTAL:
                    if (!isQuery) {
                        boxPortalLastAdTime = System.currentTimeMillis();
                    }
                    return boxPortalLastAdTime;
                case IAdType.AD_CUSTOM:
                    if (!isQuery) {
                        customLastAdTime = System.currentTimeMillis();
                    }
                    return customLastAdTime;
                case IAdType.AD_ALL:
                    return allLastAdTime;
                default:
                    // Unknown types read as never shown.
                    return 0;
            }
        }

        // 返回本次记录前的数量
        public int handleCloseCount(int adType, boolean isQuery) {
            if (!isQuery) {
                if (adType != IAdType.AD_REWARDED && adType != IAdType.AD_BOX_BANNER && adType != IAdType.AD_BOX_PORTAL) {
                    allCloseCount++;
                }
            }
            switch (adType) {
                case IAdType.AD_INTERSTITIAL:
                    if (!isQuery) {
                        return interstitialCloseCount++;
                    }
                    return interstitialCloseCount;

                case IAdType.AD_BANNER:
                    if (!isQuery) {
                        return bannerCloseCount++;
                    }
                    return bannerCloseCount;

                case IAdType.AD_REWARDED:
                    if (!isQuery) {
                        return rewardedCloseCount++;
                    }
                    return rewardedCloseCount;

                case IAdType.AD_NATIVE:
                    if (!isQuery) {
                        return nativeCloseCount++;
                    }
                    return nativeCloseCount;
                case IAdType.AD_SPLASH:
                    if (!isQuery) {
                        return splashCloseCount++;
                    }
                    return splashCloseCount;
                case IAdType.AD_NEW_NATIVE:
                    if (!isQuery) {
                        return newNativeCloseCount++;
                    }
                    return newNativeCloseCount;
                case IAdType.AD_BOX_BANNER:
                    if (!isQuery) {
                        return boxBannerCloseCount++;
                    }
                    return boxBannerCloseCount;
                case IAdType.AD_BOX_PORTAL:
                    if (!isQuery) {
                        return boxPortalCloseCount++;
                    }
                    return boxPortalCloseCount;
                case IAdType.AD_CUSTOM:
                    if (!isQuery) {
                        return customCloseCount++;
                    }
                    return customCloseCount;
                case IAdType.AD_ALL:
                    return allCloseCount;
                default:
                    // An unknown type reads as Integer.MAX_VALUE, so any closeAdCount limit other
                    // than -1 blocks it.
                    return Integer.MAX_VALUE;
            }
        }

        /**
         * The box banner, box portal and custom counters are declared after the methods but work
         * like the fields above. They start at zero.
         */
        private long boxBannerLastAdTime;
        private int boxBannerProcessCount;
        private int boxBannerCloseCount;

        private long boxPortalLastAdTime;
        private int boxPortalProcessCount;
        private int boxPortalCloseCount;

        private long customLastAdTime;
        private int customProcessCount;
        private int customCloseCount;

    }

    public @interface IAdType {
        int AD_INTERSTITIAL = 1;
        int AD_BANNER = 2;
        int AD_REWARDED = 3;
        int AD_NATIVE = 4;
        int AD_SPLASH = 5;

        int AD_NEW_NATIVE = 9;

        int AD_BOX_BANNER = 7;
        int AD_BOX_PORTAL = 8;
        int AD_CUSTOM = 6;
        int AD_ALL = 10;
    }

    /**
     * Set from AdUtils.isAdsTypesScreenedTime() during init. It is sent to the server as newUser
     * "1" or "2". When no rule matches and this is true, checkAdControl blocks the ad unless
     * GameStartHelper.isPlaceAdShielded() is true.
     */
    private boolean mIsNewUser;

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private GameAdControlManager() {

    }

    /**
     * The instance is created when Hoder is first loaded, on the first call here.
     */
    public static GameAdControlManager getInstance() {
        return Hoder.INSTANCE;
    }

    public static class Hoder {
        public static GameAdControlManager INSTANCE = new GameAdControlManager();
    }

    /**
     * Runs on ExecutorThread so MMKV reads and JSON parsing stay off the caller's thread. It sets
     * up the screened-days deadline, then either fetches the config (empty cache) or uses the
     * cache at once and refreshes it in the background.
     */
    public void initAdControlAsync(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                final int screenDay = AdConfigManager.getInstance().getScreenedAdsDays();
                // -1 means no deadline has been stored yet. The deadline becomes now plus
                // screenDay days, and the first-seen time is recorded: with screenDay 3, that is
                // now + 259,200,000 ms.
                if (AdUtils.getAdsTypesScreenedTime() == -1) {
                    AdUtils.setAdsTypesScreenedTime(System.currentTimeMillis()
                        + screenDay * 24L * 60 * 60 * 1000);
                    mmkvValueStore.setAdControlFirstTime();
                } else {
                    // 刷新时间
                    if (screenDay != 1) {
                        // Recomputed from the stored first time, so a changed day count from
                        // AdConfigManager moves the deadline. For example, first time T with 5
                        // days gives T + 432,000,000 ms. When the count is 1, the stored deadline
                        // is left as it is.
                        long first = mmkvValueStore.getAdControlFirstTime();
                        AdUtils.setAdsTypesScreenedTime(first + screenDay * 24L * 60 * 60 * 1000);
                    }
                }
                mIsNewUser = AdUtils.isAdsTypesScreenedTime();
                final String todayDate = AdUtils.getTodayDate();
                String content = mmkvValueStore.getAdControlContent();
                // With an empty cache, mAdControlConfig stays null until the response arrives. The
                // request passes isFirst true, so a failure sets isFirstNetError.
                if (TextUtils.isEmpty(content)) {
                    // 请求数据
                    getNetAdControl(context, todayDate, mIsNewUser, true);
                } else {
                    // The cached JSON is installed before the refresh, so checks made while the
                    // request is in flight use the last known rules.
                    mAdControlConfig = JsonUtil.fromJson(content, GameAdControlConfig.class);
                    if (mAdControlConfig != null) {
                        LogUtils.logInfo(TAG, "mAdControlConfig :" + mAdControlConfig);
                    }
                    // 先使用本地缓存，再从后台刷新
                    getNetAdControl(context, todayDate, mIsNewUser, false);
                    mmkvValueStore.setAdControlNewUser(mIsNewUser);
                }
                mmkvValueStore.startIdelEvent();
            }
        });
    }


    /**
     * Builds a form with the openId and vivoToken from the user-info MMKV (empty strings when
     * missing) and the new-user flag. It posts with common params, encryption, caching and one
     * retry. The transformer persists the response before the callback installs it. On error an
     * existing config stays in place; isFirstNetError is set only on the no-cache path.
     */
    private void getNetAdControl(final Context context, final String todayDate, boolean isNew, final boolean isFirst) {
        MMKV userInfoMMKV = MMKVUtils.getUserInfoMMKV();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userInfoMMKV.decodeString("openId", ""));
        params.put("vivoToken", userInfoMMKV.decodeString("vivoToken", ""));
        // "1" for a new user, "2" otherwise.
        String newUser = isNew ? "1" : "2";
        params.put("newUser", newUser);
        HttpClientFactory.post(context)
           .setNeedCommonParams(true)
           .setNeedEncrypt(true)
           .setCache(true)
           .setRetryCount(1)
           .form(params)
           .url("https://quickgame.vivo.com.cn/api/engine/adConfig")
           .setResultClass(GameAdControlConfig.class)
           .setTransformer(new Transformer<GameAdControlConfig, GameAdControlConfig>() {
               @Override
               public GameAdControlConfig apply(GameAdControlConfig adControlConfig) {
                   // Stores the raw config JSON, today's date and the new-user flag. The next
                   // initAdControlAsync can then start from this copy.
                   mmkvValueStore.setAdControlContent(JsonUtil.toJson(adControlConfig));
                   mmkvValueStore.setAdControlData(todayDate);
                   mmkvValueStore.setAdControlNewUser(mIsNewUser);
                   return adControlConfig;
               }
           })
           .setCallback(new SimpleRequestCallback<GameAdControlConfig>() {
               @Override
               public void onRequestFinish(final GameAdControlConfig adControlConfig) {
                   LogUtils.logInfo(TAG, "get Ad control success. adControlConfig :" + adControlConfig);
                   // Replacing the config and clearing isHandleAdControl makes the next
                   // getAdControlByType rescan with the new rules instead of returning the cached
                   // mAdControl.
                   mAdControlConfig = adControlConfig;
                   isHandleAdControl = false;
               }

               @Override
               public void onRequestError(final int code, final String msg) {
                   LogUtils.logWtf(TAG, " get Ad control error  = " + msg + " code = " + code);
                   if (isFirst) {
                       isFirstNetError = true;
                   }

               }
           })
           .request();
    }

    /**
     * Returns the rule for this game, or null when none applies, and always updates adParams for
     * reporting. With no config the result is null and strategy_id is "-1". The weak level gives
     * null with "-4", and the hard level gives an all-reject rule with "-5". Otherwise the
     * quickgame list is matched by game package first, then the strategy list by source package or
     * all sources. In each list a reached time tier beats the timeControl 0 default. If nothing
     * matches, strategy_id is "-3".
     */
    public GameAdControlConfig.AdControl getAdControlByType(String pkg, int openMode, String sourcePkg, String source) {
        // Cached path. The stored tier maps are re-evaluated against current play time, and a
        // strategy tier overrides a quickgame tier. If neither yields a rule and mAdControl is
        // still null (for example after a weak or no-match result), it falls through to a full
        // rescan.
        if (isHandleAdControl) {
            GameAdControlConfig.AdControl adControl = getAdControlByTimeControl(mRpkTimeAdControls, pkg, false);
            if (adControl != null) {
                mAdControl = adControl;
            }
            adControl = getAdControlByTimeControl(mTimeAdControls, pkg, true);
            if (adControl != null) {
                mAdControl = adControl;
            }
            if (mAdControl != null) {
                return mAdControl;
            }
        }
        // Set before the scan, so every later call takes the cached path first.
        isHandleAdControl = true;
        if (mAdControlConfig != null) {
            // 如果为关闭，需要特殊处理下
            if (TextUtils.equals(mAdControlConfig.level, AD_CONTROL_LEVEL_WEAK)) {
                adParams.put("exprid", String.valueOf(mAdControlConfig.strategyId));
                adParams.put("strategy_id", "-4");
                return null;
            } else if (TextUtils.equals(mAdControlConfig.level, AD_CONTROL_LEVEL_HARD)) {
                // 如果禁止广告，不用判断
                // 创建一个 AdControl 用于后面的处理
                mAdControl = new GameAdControlConfig.AdControl(true);
                // The boolean constructor is given true for this case. exprid keeps the config's
                // strategyId, while strategy_id "-5" marks the hard level.
                adParams.put("exprid", String.valueOf(mAdControlConfig.strategyId));
                adParams.put("strategy_id", "-5");
                return mAdControl;
            } else {
                // Rules with timeControl above 0 go into this map, keyed by minutes. A later rule
                // with the same minutes replaces an earlier one, and the last timeControl 0 rule
                // becomes the default.
                HashMap<Integer, GameAdControlConfig.AdControl> timeAdControls = new HashMap<>();
                ArrayList<GameAdControlConfig.AdControl> quickgame = mAdControlConfig.quickgame;
                GameAdControlConfig.AdControl defAdControl = null;
                // 按游戏包名匹配
                if (quickgame != null && quickgame.size() > 0) {
                    for (int i = 0; i < quickgame.size(); i++) {
                        GameAdControlConfig.AdControl rule = quickgame.get(i);
                        // In this list the rule's sourcePkg field is compared with the game
                        // package pkg, not with the launch source package.
                        if (TextUtils.equals(rule.sourcePkg, pkg)) {
                            // An openMode of 3 on a rule matches every open mode.
                            if (rule.openMode == openMode || rule.openMode == 3) {
                                if (rule.timeControl > 0) {
                                    timeAdControls.put(rule.timeControl, rule);
                                }
                                if (rule.timeControl == 0) {
                                    defAdControl = rule;
                                }
                            }
                        }
                    }

                    // The stored map is replaced only when this scan found tiers, so an empty scan
                    // keeps the earlier map for the cached path.
                    if (timeAdControls.size() != 0) {
                        mRpkTimeAdControls = timeAdControls;
                    }
                    // A reached tier is preferred over the default. For example, with a 30-minute
                    // tier reached and a default also present, the 30-minute rule is returned.
                    GameAdControlConfig.AdControl adControl = getAdControlByTimeControl(timeAdControls, pkg, false);
                    if (adControl != null || defAdControl != null) {
                        if (adControl != null) {
                            mAdControl = adControl;
                        } else {
                            mAdControl = defAdControl;
                        }
                        adParams.put("exprid", String.valueOf(mAdControlConfig.strategyId));
                        adParams.put("strategy_id", mAdControl.id);
                        return mAdControl;
                    }
                }

                // The map is cleared for reuse by the strategy list. defAdControl must be null
                // here, because a non-null default from the first list would already have
                // returned.
                timeAdControls.clear();
                ArrayList<GameAdControlConfig.AdControl> strategy = mAdControlConfig.strategy;
                if (strategy != null && strategy.size() > 0) {
                    for (int i = 0; i < strategy.size(); i++) {
                        GameAdControlConfig.AdControl rule = strategy.get(i);
                        // pkgType 1 按来源包名匹配，3 匹配全部来源
                        if (rule.pkgType == 1 && TextUtils.equals(rule.sourcePkg, sourcePkg)) {
                            if ((rule.openMode == openMode || rule.openMode == 3) && (TextUtils.isEmpty(rule.sourceLocation) || TextUtils.equals(rule.sourceLocation, source))) {
                                if (rule.timeControl > 0) {
                                    timeAdControls.put(rule.timeControl, rule);
                                }
                                if (rule.timeControl == 0) {
                                    defAdControl = rule;
                                }
                            }
                        } else if (rule.pkgType == 3 && (rule.openMode == openMode || rule.openMode == 3) && (TextUtils.isEmpty(rule.sourceLocation) || TextUtils.equals(rule.sourceLocation, source))) {
                            if (rule.timeControl > 0) {
                                timeAdControls.put(rule.timeControl, rule);
                            }
                            if (rule.timeControl == 0) {
                                defAdControl = rule;
                            }
                        }
                    }

                    // As with the quickgame list, the stored strategy tiers are replaced only when
                    // this scan found some.
                    if (timeAdControls.size() != 0) {
                        mTimeAdControls = timeAdControls;
                    }

                    GameAdControlConfig.AdControl adControl = getAdControlByTimeControl(timeAdControls, pkg, true);
                    if (adControl != null || defAdControl != null) {
                        if (adControl != null) {
                            mAdControl = adControl;
                        } else {
                            mAdControl = defAdControl;
                        }
                        adParams.put("exprid", String.valueOf(mAdControlConfig.strategyId));
                        adParams.put("strategy_id", mAdControl.id);
                        return mAdControl;
                    }
                }

                // The config exists but no rule in either list matched, so the result is null with
                // strategy_id "-3".
                adParams.put("exprid", "-1");
                adParams.put("strategy_id", "-3");
            }
        } else {
            // No config yet, either because the cache was empty and the network has not answered
            // or because the request failed.
            adParams.put("exprid", "-1");
            adParams.put("strategy_id", "-1");
        }

        return null;
    }

    /**
     * Picks the rule for the largest minute key that today's play time has reached. Play time is
     * the stored day time for pkg plus the current process time, and it never drops below
     * mLastDayUseTime. Example: keys 10, 30 and 60 with 35 minutes played (2,100,000 ms): 10 and
     * 30 qualify, so the 30 rule is returned. The result is null for an empty or null map or when
     * no key is reached. isTotal only affects the log.
     */
    public GameAdControlConfig.AdControl getAdControlByTimeControl(HashMap<Integer, GameAdControlConfig.AdControl> timeAdControls, String pkg, boolean isTotal) {
        if (timeAdControls != null && timeAdControls.size() != 0) {
            long currentSaveTime = mmkvValueStore.getOneDayGameTime(pkg, false);
            long currentProcessTime = mmkvValueStore.getProcessTime();
            // 计算实际时间
            if (currentSaveTime == 0) {
                mLastDayUseTime = 0;
            }
            long currentTime = currentSaveTime + currentProcessTime;
            if (currentTime > mLastDayUseTime) {
                mLastDayUseTime = currentTime;
            }
            LogUtils.logInfo(TAG, "getAdControlByTimeControl  currentSaveTime :" + currentSaveTime + " currentProcessTime:" + currentProcessTime + " currentTime:" + mLastDayUseTime + "ms");
            // 取已达到使用时长（分钟）的最大时间档位
            int maxTimeControl = -1;
            Iterator<Integer> iterator = timeAdControls.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                // Each key is in minutes and is compared in ms. The key >= maxTimeControl test
                // keeps the largest reached key whatever order the HashMap iterates in.
                if (key >= maxTimeControl && mLastDayUseTime >= key * 60 * 1000) {
                    maxTimeControl = key;
                }
            }
            if (maxTimeControl != -1 && timeAdControls.containsKey(maxTimeControl)) {
                LogUtils.logInfo(TAG, "maxTimeControl:" + maxTimeControl + " appId:" + pkg + " isTotal:" + isTotal + " AdControl:" + timeAdControls.get(maxTimeControl));
                return timeAdControls.get(maxTimeControl);
            }
        }

        return null;
    }

    /**
     * Fills the caller's map with exprid and strategy_id, is_new and is_new_days. It also runs the
     * rewarded-video check, which may switch LocalVideoHelper to backup material URLs. Any
     * exception is logged and swallowed, so params may be left partly filled.
     */
    public void getAdControlParams(String pkg, HashMap<String, String> params, int openMode, String sourcePkg, String source) {
        try {
            if (isFirstNetError) {
                params.put("exprid", "-1");
                params.put("strategy_id", "-2");
            } else {
                // This is the same map that getAdControlByType writes into, so putAll copies the
                // values from this call. On the cached path those are the values left by the last
                // full scan.
                HashMap<String, String> adParams = this.adParams;
                getAdControlByType(pkg, openMode, sourcePkg, source);
                params.putAll(adParams);
            }
            params.put("is_new", String.valueOf(mIsNewUser));
            params.put("is_new_days", String.valueOf(AdConfigManager.getInstance().getScreenedAdsDays()));
            mGameAdControler.checkVideoAdControl(pkg, IAdType.AD_REWARDED, openMode, sourcePkg, source);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "getAdControlParams failed!");
        }
    }
    /**
     * Sends one show event with the game id, the launch source (empty strings when unknown), the
     * ad type, SA_time (ms since game start), ad_first, and the privilege and ad-card flags.
     * ad_first is "0" only on the first show in this process.
     */
    private void reportAdShow(Context context, int adType) {
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        params.put("source_type", source != null ? source.getType() : "");
        params.put("adType", String.valueOf(adType));
        params.put("SA_time", "" + (System.currentTimeMillis() - GameRuntime.getInstance().getGameStartTimestamp()));

        params.put("ad_first", AD_FIRST);
        params.put("is_ad_privilege", String.valueOf(GameAdPrivilegeManager.getInstance().isAdPrivilege()));
        params.put("is_ad_card", String.valueOf(GameAdCardManager.getInstance().isAdCardOpened()));
        GameReportHelper.reportSingle(context, "00212|068", params, false);
        if (TextUtils.equals(AD_FIRST, "0")) {
            // 首次展示后标记
            AD_FIRST = "1";
        }
    }

    /**
     * Updates the stored counters that the startDelayShow and oneGameStartDelayShow checks read
     * back through getAdControlStartDelay and getAdControlGameStartDelay.
     */
    public void setAdControlStartDelay(ApplicationContext applicationContext) {
        mmkvValueStore.setAdControlStartDelay();
        mmkvValueStore.setAdControlGameStartDelay(applicationContext);
    }

    /**
     * Records a close in memory (read by the closeAdCount check) and in today's stored count. The
     * ad-card manager then gets today's total closes on the MMKV worker thread, with -1 in the
     * show-count slot.
     */
    public void setAdControlCloseCount(final int adType) {
        // 内存记录关闭次数
        mAdCounter.handleCloseCount(adType, false);
        // 本地记录关闭次数
        mmkvValueStore.setAdControlDayCloseCount(adType);
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                GameAdCardManager.getInstance().handleAdCardBugTip(adType, mmkvValueStore.getAdControlDayCloseCount(IAdType.AD_ALL), -1);
            }
        });
    }

    /**
     * Fills in the current game id, open mode and launch source from GameRuntime (empty strings
     * when no source) and returns true when the click should be blocked as a likely mis-touch.
     */
    public boolean shouldControlAdClick(final int adType) {
        Source startSource = GameRuntime.getInstance().getStartSource();
        return mGameAdControler.checkAdClickControl(GameRuntime.getInstance().getApplicationContext(), GameRuntime.getInstance().getAppId(), adType, GameRuntime.getInstance().getOpenMode(), startSource != null ? startSource.getPackageName() : "", startSource != null ? startSource.getType() : "");
    }

    /**
     * Returns true when the ad must not be shown; the listener gets the first reason found.
     */
    public boolean checkAdControl(ApplicationContext applicationContext, String pkg, int adType, int openMode, String sourcePkg, String source, IAdControlListener listener) {
        return mGameAdControler.checkAdControl(applicationContext, pkg, adType, openMode, sourcePkg, source, listener);
    }

    /**
     * Returns true when backup video material was applied for this type.
     */
    public boolean checkVideoAd(String pkg, int bannerType, int openMode, String sourcePkg, String source) {
        return mGameAdControler.checkVideoAdControl(pkg, bannerType, openMode, sourcePkg, source);
    }

    /**
     * Records the show in memory, in today's stored count and as the last show time, then reports
     * it. The ad-card manager gets today's total shows with -1 in the close slot. The new last
     * show time starts the frequency and mis-touch windows for this type and for the aggregate.
     */
    public void setAdControlShowCount(final Context context, final int adType) {
        // 内存记录展示次数
        mAdCounter.handleProcessCount(adType, false);

        // 本地记录展示次数
        mmkvValueStore.setAdControlDayMaxCount(adType);

        // 内存记录展示时间
        mAdCounter.hanleLastAdTime(adType, false);

        reportAdShow(context,adType);
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                GameAdCardManager.getInstance().handleAdCardBugTip(adType, -1, mmkvValueStore.getAdControlDayMaxCount(IAdType.AD_ALL));
            }
        });
    }

    /**
     * Inner, non-static class, so its checks read the outer instance's AdCounter and MMKV store.
     * Each check returns true to block.
     */
    public class GameAdControler {
        protected static final String PARAM_KEY_ERRCODE = "errCode";
        protected static final String PARAM_KEY_ERRMSG = "errMsg";

        /**
         * The flow is: debug mode always allows; the privilege tip may be offered; a rule is
         * resolved; with no rule only the new-user case blocks; an all-reject rule blocks every
         * type. Otherwise the aggregate AD_ALL entry is checked before the type's own entry. When
         * the list holds several entries for the same type, the last one wins.
         */
        public boolean checkAdControl(ApplicationContext applicationContext, String pkg, @IAdType int adType, int openMode, String sourcePkg, String source, IAdControlListener listener) {
            LogUtils.logInfo(TAG, "checkAdControl  adType:" + adType + " sourcePkg: " + sourcePkg + " sourceType:" + source + " appId:" + pkg);

            if (DebugManager.getInstance().isDebugOpen()) {
                LogUtils.logWarning(TAG, "checkAdControl false debug or isDebugOpen");
                return false;
            }

            // 显示数量
            int hasDayShowCount = GameAdControlManager.getInstance().mmkvValueStore.getAdControlDayMaxCount(IAdType.AD_ALL);
            // 免广告特权提示开关
            int isOpen = GameConfig.getInstance().getInt("adPrivilegeTipLimit", 1);
            // "adPrivilegeTipLimit" from GameConfig is the daily show count that triggers the tip,
            // default 1; 0 or less turns the tip off. With a limit of 2, the dialog is requested
            // from the second show today onward, as long as the store says it has not been shown.
            if (isOpen > 0 && hasDayShowCount >= isOpen) {
                // 本日尚未展示过特权提示
                if (!GameAdControlManager.getInstance().mmkvValueStore.isAdPrivilegeTipsShow(GameRuntime.getInstance().getActivity(), IAdType.AD_CUSTOM)) {
                    GameAdControlManager.getInstance().showGameAdPrivilegeTipDialog(GameRuntime.getInstance().getActivity());
                }
            }
            // This also updates adParams and may move the rule to a higher time tier.
            GameAdControlConfig.AdControl adControl = GameAdControlManager.getInstance().getAdControlByType(pkg, openMode, sourcePkg, source);
            LogUtils.logInfo(TAG, "getAdControlByType adControl:" + adControl);
            // No rule applies: the weak level, no config, or no match.
            if (adControl == null) {
                // 是否新用户
                if (GameAdControlManager.getInstance().mIsNewUser && !GameStartHelper.isPlaceAdShielded()) {
                    if (listener != null) {
                        LogUtils.logInfo(TAG, " newUserControl is true");
                        listener.newUserControl();
                    }
                    return true;
                }
                return false;
            }

            // 是否屏蔽所有广告
            if (adControl.isAllReject) {
                if (listener != null) {
                    LogUtils.logInfo(TAG, " allAdControl is true");
                    listener.allAdControl();
                }
                return true;
            }

            ArrayList<GameAdControlConfig.AdConfig> mAdConfigs = adControl.adConfigs;
            GameAdControlConfig.AdConfig typeAdConfig = null;
            GameAdControlConfig.AdConfig allAdConfig = null;
            if (mAdConfigs != null) {
                for (int i = 0; i < mAdConfigs.size(); i++) {
                    GameAdControlConfig.AdConfig tempAdConfig = mAdConfigs.get(i);
                    if (tempAdConfig != null && tempAdConfig.adType == adType) {
                        typeAdConfig = tempAdConfig;
                    }
                    if (tempAdConfig != null && tempAdConfig.adType == IAdType.AD_ALL) {
                        allAdConfig = tempAdConfig;
                    }
                }
            }

            // 激励视频、盒子广告不参与全部广告的管控
            boolean allResult = false;
            // Rewarded and box types skip the aggregate entry, matching the counters they are left
            // out of. A block by the aggregate returns early, so the type's own entry is not
            // checked.
            if (allAdConfig != null
                    && adType != IAdType.AD_REWARDED
                    && adType != IAdType.AD_BOX_BANNER
                    && adType != IAdType.AD_BOX_PORTAL
            ) {
                allResult = checkAdControlWithAdType(applicationContext, pkg, allAdConfig, IAdType.AD_ALL, listener);
            }
            if (allResult) {
                return true;
            }
            // With no entry for this type the result is false and the ad is allowed.
            return checkAdControlWithAdType(applicationContext, pkg, typeAdConfig, adType, listener);
        }

        /**
         * Applies the limits in a fixed order, and the first that trips notifies the listener and
         * returns true. A value of -1 turns off a limit, except dayDelayStartShow, which has no
         * such test. The order decides which single reason the listener hears. A null entry allows
         * the ad.
         */
        public boolean checkAdControlWithAdType(ApplicationContext applicationContext, String pkg, GameAdControlConfig.AdConfig mAdConfig, @IAdType int adType, IAdControlListener listener) {
            if (mAdConfig == null)
                return false;
            LogUtils.logInfo(TAG, "checkAdControlWithAdType mAdConfig:" + mAdConfig + " adType:" + adType);

            // 广告频率
            int frequencyControl = mAdConfig.frequency;
            long curTime = System.currentTimeMillis();
            long lastTime = mAdCounter.hanleLastAdTime(adType, true);
            LogUtils.logInfo(TAG, "curTime:" + curTime + " lastTime:" + lastTime + " frequencyControl:" + frequencyControl);
            // frequency is in seconds. With 30 and a last show 20 s ago, 20,000 < 30,000, so the
            // ad is blocked. A type never shown has lastTime 0 and passes.
            if (curTime - lastTime < frequencyControl * 1000L && frequencyControl != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " frequencyControl is = " + frequencyControl);
                    listener.frequencyControl();
                }

                return true;
            }

            // 游戏处理时间
            int processTimeControl = mAdConfig.processTime;
            // 冷启动
            long def = System.currentTimeMillis() - GameRuntime.getInstance().getGameStartTimestamp();
            LogUtils.logInfo(TAG, "processTimeControl:" + processTimeControl + " def:" + def);
            // processTime is in seconds since the game started. With 60 and the game started 45 s
            // ago, the ad is blocked.
            if (def < processTimeControl * 1000 && processTimeControl != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " processTimeControl is  = " + processTimeControl);
                    listener.processTimeControl();
                }

                return true;
            }

            // 广告处理数量
            int processCount = mAdConfig.processCount;
            // Shows counted since this process started. With a limit of 3 and 3 shows so far, 3 <=
            // 3 blocks.
            int currentProcessCount = mAdCounter.handleProcessCount(adType, true);
            LogUtils.logInfo(TAG, "currentProcessCount:" + currentProcessCount + " processCount:" + processCount);
            if (processCount <= currentProcessCount && processCount != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " processCount is = " + processCount);
                    listener.processCountControl();
                }

                return true;
            }

            // 游戏初始下载天数
            int dayDelayStartShow = mAdConfig.dayDelayStartShow;
            long adControlFirstTime = mmkvValueStore.getAdControlFirstTime();
            LogUtils.logInfo(TAG, "curTime:" + curTime + " adControlFirstTime:" + adControlFirstTime + " dayDelayStartShow:" + dayDelayStartShow);
            // Days since the first-seen time stored at init. With 2 days and a first time one day
            // ago, the ad is blocked. A value of -1 gives a negative threshold, which the elapsed
            // time always exceeds, so it never blocks.
            if (curTime - adControlFirstTime < dayDelayStartShow * 24L * 60 * 60 * 1000) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " dayDelayStartShow is = " + dayDelayStartShow);
                    listener.dayDelayStartShowControl();
                }

                return true;
            }

            // 初始展示次数
            int startDelayShow = mAdConfig.startDelayShow;
            int startShowCount = mmkvValueStore.getAdControlStartDelay();
            LogUtils.logInfo(TAG, "startDelayShow:" + startDelayShow + " startShowCount:" + startShowCount);
            // Blocks until the stored start counter reaches the configured number. With 3 and a
            // counter of 2, the ad is blocked; with a counter of 3, it passes.
            if (startDelayShow > startShowCount && startDelayShow != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " startDelayShow is = " + startDelayShow);
                    listener.startDelayShowControl();
                }

                return true;
            }

            // 广告关闭次数
            int closeAdCount = mAdConfig.closeAdCount;
            int closeCurrentCount = mAdCounter.handleCloseCount(adType, true);
            LogUtils.logInfo(TAG, "closeCurrentCount:" + closeCurrentCount + " closeAdCount:" + closeAdCount);
            // Closes counted in memory since this process started. With a limit of 2 and 2 closes,
            // the ad is blocked.
            if (closeAdCount <= closeCurrentCount && closeAdCount != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " closeAdCount is = " + closeAdCount);
                    listener.closeAdCountControl();
                }

                return true;
            }

            // 单日展示次数
            int dayMaxNumberShow = mAdConfig.dayMaxNumberShow;
            int hasDayShowCount = mmkvValueStore.getAdControlDayMaxCount(adType);
            LogUtils.logInfo(TAG, "hasDayShowCount:" + hasDayShowCount + " dayMaxNumberShow:" + dayMaxNumberShow);
            // Today's stored shows for this type only, unlike the all-type total used for the
            // privilege tip.
            if (dayMaxNumberShow <= hasDayShowCount && dayMaxNumberShow != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " dayMaxNumberShow is = " + dayMaxNumberShow);
                    listener.dayMaxNumberShowControl();
                }

                return true;
            }

            // 单次游戏开始延迟展示
            int oneGameStartDelayShow = mAdConfig.oneGameStartDelayShow;
            int gameStartCount = mmkvValueStore.getAdControlGameStartDelay(applicationContext);
            LogUtils.logInfo(TAG, "gameStartCount:" + gameStartCount + " oneGameStartDelayShow:" + oneGameStartDelayShow);
            // Same rule as startDelayShow, but the counter read depends on applicationContext.
            if (oneGameStartDelayShow > gameStartCount && oneGameStartDelayShow != -1) {
                if (listener != null) {
                    LogUtils.logWtf(TAG, " oneGameStartDelayShow is = " + oneGameStartDelayShow);
                    listener.oneGameStartDelayShowControl();
                }

                return true;
            }
            return false;
        }

        /**
         * 针对单个广告类型的误触时间做点击拦截。
         */
        public boolean checkAdClickControl(ApplicationContext applicationContext, String pkg, @IAdType int adType, int openMode, String sourcePkg, String source) {
            LogUtils.logInfo(TAG, "checkAdClickControl  adType:" + adType + " sourcePkg: " + sourcePkg + " sourceType:" + source + " appId:" + pkg);

            if (DebugManager.getInstance().isDebugOpen()) {
                LogUtils.logInfo(TAG, "checkAdControl false debug or isDebugOpen");
                return false;
            }
            try {
                GameAdControlConfig.AdControl adControl = GameAdControlManager.getInstance().getAdControlByType(pkg, openMode, sourcePkg, source);
                if (adControl == null) {
                    LogUtils.logInfo(TAG, "checkAdControl false adControl is null");
                    return false;
                }

                ArrayList<GameAdControlConfig.AdConfig> mAdConfigs = adControl.adConfigs;
                GameAdControlConfig.AdConfig adConfig = null;
                if (mAdConfigs != null) {
                    for (int i = 0; i < mAdConfigs.size(); i++) {
                        GameAdControlConfig.AdConfig tempAdConfig = mAdConfigs.get(i);
                        if (tempAdConfig != null && tempAdConfig.adType == adType) {
                            adConfig = tempAdConfig;
                            break;
                        }
                    }
                }

                if (adConfig == null)
                    return false;

                // 误触时间
                int mistakeTouchMilSec = adConfig.mistakeTouchMilSec;
                long curTime = System.currentTimeMillis();
                long lastShowTimeSec = mAdCounter.hanleLastAdTime(adType, true);
                LogUtils.logInfo(TAG, "curTime:" + curTime + " lastShowTime:" + lastShowTimeSec + " mistakeTouchMilSec:" + mistakeTouchMilSec);
                if (curTime - lastShowTimeSec <= mistakeTouchMilSec && mistakeTouchMilSec != -1) {
                    LogUtils.logWtf(TAG, " mistakeTouchMilSec is = " + mistakeTouchMilSec);
                    return true;
                }
            } catch (Exception e) {
                LogUtils.logVerbose(TAG, "checkAdClickControl failed", e);
            }
            return false;
        }

        /**
         * Takes the last entry for the type. When that entry carries backup material, it passes
         * the portrait and landscape URLs to LocalVideoHelper and returns true. Exceptions are
         * logged and give false.
         */
        public boolean checkVideoAdControl(String pkg, @IAdType int adType, int openMode, String sourcePkg, String source) {
            if (DebugManager.getInstance().isDebugOpen()) {
                LogUtils.logWarning(TAG, "checkVideoAdControl false debug or isDebugOpen");
                return false;
            }
            try {
                GameAdControlConfig.AdControl adControl = GameAdControlManager.getInstance().getAdControlByType(pkg, openMode, sourcePkg, source);
                if (adControl == null) {
                    LogUtils.logInfo(TAG, "checkAdControl false adControl is null");
                    return false;
                }

                ArrayList<GameAdControlConfig.AdConfig> mAdConfigs = adControl.adConfigs;
                GameAdControlConfig.AdConfig adConfig = null;
                if (mAdConfigs != null) {
                    for (int i = 0; i < mAdConfigs.size(); i++) {
                        GameAdControlConfig.AdConfig tempAdConfig = mAdConfigs.get(i);
                        if (tempAdConfig != null && tempAdConfig.adType == adType) {
                            adConfig = tempAdConfig;
                        }
                    }
                }
                if (adConfig != null && adConfig.adBackupMaterialDetailDTO != null) {
                    LogUtils.logInfo(TAG, "checkVideoAdControl use local video...");
                    // 命中，使用本地视频
                    LocalVideoHelper.getInstance().setAdControlVideoUrl(
                            adConfig.adBackupMaterialDetailDTO.portraitMaterialUrl,
                            adConfig.adBackupMaterialDetailDTO.landscapeMaterialUrl
                    );
                    return true;
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "checkVideoAdControl failed", e);
            }
            return false;
        }
    }

    /**
     * On ExecutorThread, it queries the account for the current openid and token (3 retries), then
     * queues the dialog on TaskQueue under "GameAdPrivilege". On a pad device, as GameScreenUtils
     * reports it, with account type 3, no dialog is shown. The tip is marked as shown only after
     * the dialog is shown, so a failed request leaves it to be offered at a later check.
     */
    public void showGameAdPrivilegeTipDialog(final Activity activity) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "showGameAdPrivilegeTipDialog...");
                // The activity may already be closing by the time the executor runs this.
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return;
    
                HashMap<String, String> dapParamsMap = new HashMap<>();
                dapParamsMap.put("openid", GameAccountManager.getOpenId(activity));
                dapParamsMap.put("vivoToken", GameAccountManager.getVivoToken(activity));
    
                HttpClientFactory.post(activity)
                   .setRetryCount(3)
                   .form(dapParamsMap)
                   .url("https://quickgame.vivo.com.cn/api/quickgame/queryGoldAccount")
                   .setResultClass(GameAccountGoldBean.class)
                   .setCallback(new SimpleRequestCallback<GameAccountGoldBean>() {
                       @Override
                       public void onRequestFinish(final GameAccountGoldBean gameAccountGoldBean) {
                           try {
                               LogUtils.logInfo(TAG, "showGameAdPrivilegeTipDialog onRequestFinish scucess， " + gameAccountGoldBean);
                               // An exception here, such as a null response, is caught and logged
                               // below, and no tip is marked.
                               if (GameScreenUtils.isVivoPad() && gameAccountGoldBean.getAccountType() == 3) {
                                   LogUtils.logInfo(TAG, "showGameAdPrivilegeTipDialog is pad. ");
                                   return;
                               }
                               TaskQueue.getInstance().enqueue("GameAdPrivilege", 1, true, new Runnable() {
                                   @Override
                                   public void run() {
                                       // Checked again because the activity can end between the
                                       // response and the queued task running.
                                       if (activity == null || activity.isDestroyed() || activity.isFinishing())
                                           return;
                                       new GameAdPrivilegeTipDialog(activity, gameAccountGoldBean).show();

                                       mmkvValueStore.setAdPrivilegeTipsShow(activity, IAdType.AD_CUSTOM);
                                   }
                               });
                           } catch (Exception e) {
                               LogUtils.logError(TAG, " onRequestFinish failed!", e);
                           }
                       }

                       @Override
                       public void onRequestError(final int code, final String msg) {
                           LogUtils.logWtf(TAG, "showGameAdPrivilegeTipDialog onRequestError " + msg);
                       }
                   })
                   .request();
            }
        });
    }

    /**
     * On ExecutorThread, it posts the task ids with the account's openid and token (3 retries).
     * Success shows the success toast. An error shows the server message, or the default failure
     * text when that message is empty. Both callbacks return without UI if the activity has ended.
     */
    public void handleAdPrivilegeExchange(final Activity activity, String taskIds) {

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return;

                HashMap<String, String> dapParamsMap = new HashMap<>();
                dapParamsMap.put("openid", GameAccountManager.getOpenId(activity));
                dapParamsMap.put("vivoToken", GameAccountManager.getVivoToken(activity));
                dapParamsMap.put("taskIds", taskIds);

                HttpClientFactory.post(activity)
                   .setRetryCount(3)
                   .form(dapParamsMap)
                   .url("https://quickgame.vivo.com.cn/api/quickgame/receiveAndExchange")
                   .setResultClass(String.class)
                   .setCallback(new SimpleRequestCallback<String>() {
                       @Override
                       public void onRequestFinish(final String data) {
                           if (activity == null || activity.isFinishing() || activity.isDestroyed())
                               return;
                           LogUtils.logInfo(TAG, "handleAdPrivilegeExchange onRequestFinish");

                           String string = activity.getString(R.string.game_ad_privilege_tip_success);
                           ToastUtils.makeToast(activity, string, Toast.LENGTH_SHORT).show();
                       }

                       @Override
                       public void onRequestError(final int code, final String msg) {
                           LogUtils.logWtf(TAG, "handleAdPrivilegeExchange onRequestError " + msg);
                           if (activity == null || activity.isFinishing() || activity.isDestroyed())
                               return;

                           String resourceMsg = msg;
                           if (TextUtils.isEmpty(msg)) {
                               // 无错误信息时使用默认文案
                               resourceMsg = activity.getString(R.string.game_ad_privilege_tip_failed);
                           }

                           ToastUtils.makeToast(activity, resourceMsg, Toast.LENGTH_SHORT).show();
                       }
                   })
                   .request();
            }
        });
    }

}
