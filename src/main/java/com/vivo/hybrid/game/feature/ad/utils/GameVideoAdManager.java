/*
 * Keeps process-wide state for rewarded video ads in a lazily created singleton: the current ad
 * info, whether the ad card is in use, and counters that decide when to switch to a local backup
 * video or stop waiting for a load. Limits come from GameConfig and are read once on a background
 * thread when the instance is built. isNeedShowLocalVideo and isCanReturnClose both change shared
 * counters, so the order and number of calls drive their answers. Shortcut helpers decide whether
 * to offer a shortcut and record when it was shown. The nested info class wraps the video ad
 * object and picks which show call to make.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.config.shortcut.GameShortcutManager;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.video.VivoVideoAd;

import java.util.HashMap;

/**
 * @Description: for video ad info
 */
public class GameVideoAdManager {

    private static final String TAG = "RewardedAdFeature-VideoAdManager";

    // 游戏卡片当前使用广告卡片
    private boolean mIsAdCardUse;

    /**
     * Holder idiom: the instance is created only when getInstance first touches this class, and
     * JVM class initialization makes sure exactly one is built.
     */
    private static class InnerClass {
        private static GameVideoAdManager gameAdManager = new GameVideoAdManager();
    }

    private GameVideoAdManager(){
        // Config is read on an executor thread, so until this task has run the int limits are 0
        // and the booleans false. For example, a 0 show-click limit makes showButNotClick return
        // false.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // The second argument of each getInt call is the default used when the key is
                // absent. For instance, reveal window 3 s, reveal count 2, close count 5 and
                // show-click window 5000 ms.
                mRewardRevealTimeLimit = GameConfig.getInstance().getInt("rewardRevealTimeLimit", 3);

                // 失败两次后不显示非兜底激励视频广告，请使用兜底激励视频广告
                mRewardRevealCountLimit = GameConfig.getInstance().getInt("rewardRevealCountLimit", 2);

                // 连续5次closeAd返回失败后直接回调
                mRewardReturnCloseCount = GameConfig.getInstance().getInt("rewardReturnCloseCount", 5);

                mShowClickTimeLimit = GameConfig.getInstance().getInt("adShowClickTimeLimit", 5000);

                LogUtils.logInfo(TAG, "mRewardRevealTimeLimit:" + mRewardRevealTimeLimit +
                    " mRewardRevealCountLimit:" + mRewardRevealCountLimit +
                    " mRewardReturnCloseCount:" + mRewardReturnCloseCount);
                mShortcutDayLimit = GameConfig.getInstance().getInt("shortcutRewardDayLimit", 30);
                // Keys are suffixed with the app id, so each game keeps its own stored shortcut
                // day and install time.
                mShowShortcutDay = MMKVUtils.getInstance().getString("gameRewardShortcutShowDay" + GameRuntime.getInstance().getAppId(), "");
                mInstallShortcutTime = MMKVUtils.getInstance().getLong("gameRewardShortcutInstallTime" + GameRuntime.getInstance().getAppId(), 0L);
                mHasShowShortcut = ShortcutManager.hasShortcutInstalled(GameRuntime.getInstance().getActivity(),
                    GameRuntime.getInstance().getAppId());
                mIsShortcutEnable = GameConfig.getInstance().getBoolean("rewardShortcutEnable", true);
            }
        });
    }

    public static GameVideoAdManager getInstance(){
        return InnerClass.gameAdManager;
    }

    /**
     * The only field read and written under this object's lock, through the synchronized accessors
     * below.
     */
    private VivoVideoAdInfo mVivoVideoAdInfo;
    /**
     * Maps a non-local ad id to the time in ms of its last recorded failure window start. It is
     * used to tell whether a new failure falls inside the reveal time window.
     */
    private HashMap<String, Long> mRewardAdFailRecordMap = new HashMap<>();
    /**
     * One counter shared by all ad ids, not kept per id.
     */
    private int mRewardAdFailCount = 0;
    /**
     * Consecutive load checks that found no ready video; isCanReturnClose resets it to 0 on a
     * ready video or on reaching the limit.
     */
    private int mLoadVideoFailCount = 0;
    private int mRewardRevealTimeLimit;
    private int mRewardRevealCountLimit;
    private int mRewardReturnCloseCount;
    private int mShowClickTimeLimit;
    private final static long ONE_DAY_INTERVAL = 24 * 60 * 60 * 1000L;
    // 快捷方式展示天数信息
    private int mShortcutDayLimit;
    private String mShowShortcutDay;
    private long mInstallShortcutTime;
    // 快捷方式是否已安装
    private boolean mHasShowShortcut;
    private boolean mIsShortcutEnable;

    public synchronized VivoVideoAdInfo getVideoAdInfo() {
        return mVivoVideoAdInfo;
    }

    public synchronized void setVideoAdInfo(VivoVideoAdInfo mVivoVideoAdInfo) {
        this.mVivoVideoAdInfo = mVivoVideoAdInfo;
    }

    public boolean isAdCardUse() {
        return mIsAdCardUse;
    }

    public void setAdCardUse(boolean adCardUse) {
        mIsAdCardUse = adCardUse;
    }

    /**
     * Returns true when the ad counts as shown without a recent user touch. Offscreen render mode,
     * game cards and a 0 limit always give false.
     */
    public boolean showButNotClick(){
        if(mShowClickTimeLimit == 0 || GameRuntime.getInstance().isOffscreenRenderMode() ||
                GameRuntime.getInstance().isGameCard()){
            return false;
        }
        long time = GameRuntime.getInstance().getTouchTime();
        // A touch time of 0 means no touch was recorded. Otherwise, with a 5000 ms limit, a touch
        // 6000 ms ago gives true and one 3000 ms ago gives false.
        return time == 0 || System.currentTimeMillis() - time > mShowClickTimeLimit;
    }

    /**
     * 判断是否需要使用本地兜底视频
     */
    public boolean isNeedShowLocalVideo(String nonLocalVideoAdId){
        // 防止AdId为空时返回true，导致调用到本地视频
        if(TextUtils.isEmpty(nonLocalVideoAdId)){
            LogUtils.logInfo(TAG, "isNeedShowLocalVideo mVivoVideoAdInfo is null ");
            return false;
        }
        // A count limit of -1 from config turns the local fallback off entirely.
        if(mRewardRevealCountLimit == -1){
            LogUtils.logInfo(TAG, "mRewardRevealCountLimit is -1，no local video.");
            return false;
        }

        if(GameConfig.isInList("disableLocalVideoList",
                "", GameRuntime.getInstance().getAppId())){
            LogUtils.logInfo(TAG, "disableLocalVideo is in list.");
            return false;
        }
        // A limit of 1 means the first failure already switches to the local video, without
        // touching the map or counter.
        if(mRewardRevealCountLimit == 1){
            LogUtils.logInfo(TAG, "mRewardRevealCountLimit is 1");
            return true;
        }
        try{
            long currentTimeMillis = System.currentTimeMillis();
            // Trace with limit 2 and a 3 s window: the first call for id "A" stores the time and
            // sets the count to 1, returning false. The next call for "A" raises the count to 2,
            // which meets the limit, so it restarts the window, zeroes the count and returns true.
            if(mRewardAdFailRecordMap.containsKey(nonLocalVideoAdId)){
                // Computed before the count changes. It compares the ms since the stored time with
                // the window converted from seconds to ms.
                boolean isOverTime = (currentTimeMillis - mRewardAdFailRecordMap.get(nonLocalVideoAdId) > (mRewardRevealTimeLimit * 1000L));
                mRewardAdFailCount = mRewardAdFailCount + 1;
                LogUtils.logInfo(TAG, "isNeedShowLocalVideo mRewardAdFailCount:" + mRewardAdFailCount);
                // Reaching the limit restarts the id's window so the next fallback needs a fresh
                // run of failures.
                if (mRewardAdFailCount >= mRewardRevealCountLimit) {
                    mRewardAdFailRecordMap.put(nonLocalVideoAdId, currentTimeMillis);
                    mRewardAdFailCount = 0;
                    LogUtils.logInfo(TAG, "mRewardAdFailCount:" + mRewardAdFailCount
                            + " mRewardRevealCountLimit: " + mRewardRevealCountLimit);
                    return true;
                } else {
                    //超时
                    if (isOverTime) {
                        mRewardAdFailRecordMap.put(nonLocalVideoAdId, currentTimeMillis);
                        //超时后 会把失败次数置1
                        mRewardAdFailCount = 1;
                        LogUtils.logInfo(TAG, "isNeedShowLocalVideo isOverTime");
                    }
                }
                // Reached only when the count equals exactly 100 after the branch above; it then
                // resets and allows the fallback.
                if (mRewardAdFailCount == 100) {
                    LogUtils.logInfo(TAG, "mRewardAdFailCount is 100,can return true.");
                    mRewardAdFailCount = 0;
                    return true;
                }
            }else {
                // First failure seen for this id: start its window and count it, but never fall
                // back on this call.
                mRewardAdFailRecordMap.put(nonLocalVideoAdId, currentTimeMillis);
                mRewardAdFailCount = mRewardAdFailCount + 1;
                LogUtils.logInfo(TAG, "isNeedShowLocalVideo put map. mRewardAdFailCount:" + mRewardAdFailCount);
            }
        }catch (Exception e){
            LogUtils.logVerbose(TAG, "isNeedShowLocalVideo failed", e);
        }

        return false;
    }

    /**
     * 连续N次没有video loaded的时候需要完成激励
     */
    public boolean isCanReturnClose(boolean isVideoAdReady){
        // Returns true while load failures are below the configured count. With a limit of 5,
        // failures 1 to 4 return true and the 5th returns false and resets the counter; -1 turns
        // the check off.
        if(mRewardReturnCloseCount == -1){
            LogUtils.logInfo(TAG, "mRewardReturnCloseCount is -1");
            return false;
        }
        // A ready video breaks the run of failures, so counting starts again from zero.
        if(isVideoAdReady){
            LogUtils.logInfo(TAG, "loadResult is true mLoadVideoFailCount is 0");
            mLoadVideoFailCount = 0;
            return false;
        }else {
            mLoadVideoFailCount = mLoadVideoFailCount + 1;
            LogUtils.logInfo(TAG, "mLoadVideoFailCount is " + mLoadVideoFailCount);
            if(mLoadVideoFailCount < mRewardReturnCloseCount){
                return true;
            }
        }

        LogUtils.logInfo(TAG, "mLoadVideoFailCount is 0");
        // Reached once the run hits the limit, so the next failure starts a new cycle at 1.
        mLoadVideoFailCount = 0;
        return false;
    }

    /**
     * 判断是否需要弹出快捷方式二弹
     */
    public boolean isNeedShowShortcut() {
        // Debug and restricted modes never offer the shortcut, whatever the config says.
        if (DebugManager.getInstance().isDebugMode() || GameStartHelper.isRestrictedMode()) {
            return false;
        }
        if (!mIsShortcutEnable) {
            return false;
        }
        if (GameRuntime.getInstance().getActivity() == null ||
            TextUtils.isEmpty(GameRuntime.getInstance().getAppId())) {
            return false;
        }
        // Checked live on each call instead of relying on the value cached in the constructor, so
        // a shortcut added since start-up is seen.
        boolean installed = ShortcutManager.hasShortcutInstalled(GameRuntime.getInstance().getActivity(),
            GameRuntime.getInstance().getAppId());
        if (installed) {
            return false;
        }
        // The final timing decision is left to GameShortcutManager once all local checks pass.
        return GameShortcutManager.getInstance().shouldShowShortcutRewardDialog();
    }

    /**
     * 更新快捷方式最近展示时间
     */
    public void updateShortcutShowTime() {
        // The write runs on the executor thread, so the time is stored some time after this method
        // returns.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (GameRuntime.getInstance().getActivity() == null ||
                    TextUtils.isEmpty(GameRuntime.getInstance().getAppId())) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // The time in ms goes into the per-app platform store, which needs both a live
                // activity and a non-empty app id.
                GameMMKVStore.getPlatformMMKVByContext(GameRuntime.getInstance().getActivity(),
                    GameRuntime.getInstance().getAppId())
                    .putLong("show_shortcut_reward_time", currentTimeMillis);
            }
        });
    }

    /**
     * Wraps one video ad object with its ready flag and class string. The base class adds the play
     * state, post id and object id.
     */
    public static class VivoVideoAdInfo extends VivoBaseAdInfo{
        private VivoVideoAd vivoVideoAd;
        private boolean isVideoAdReady;
        private String videoCls;

        public VivoVideoAd getVivoVideoAd() {
            return vivoVideoAd;
        }

        public void setVivoVideoAd(VivoVideoAd vivoVideoAd) {
            this.vivoVideoAd = vivoVideoAd;
        }

        public boolean isVideoAdReady() {
            return isVideoAdReady;
        }

        public void setIsVideoAdReady(boolean videoAdReady) {
            isVideoAdReady = videoAdReady;
        }

        /**
         * Does nothing when no ad object is set. When the ad card reward-times check passes, it
         * delegates to the two-argument overload with the manager's shared ad-card flag; otherwise
         * it uses the one-argument show call.
         */
        public void showAd(Activity activity){
            if(vivoVideoAd != null){
                if(GameAdCardManager.getInstance().isAdCardRewardTimes()){
                    LogUtils.logInfo(TAG, "showAd AdCardRewardTimes:"
                            + GameAdCardManager.getInstance().getAdCardRewardTimes()
                            + " isAdCardUse:" + GameVideoAdManager.getInstance().isAdCardUse());
                    showAd(activity, GameVideoAdManager.getInstance().isAdCardUse());
                } else {
                    LogUtils.logInfo(TAG, "showAd old...");
                    vivoVideoAd.showAd(activity);
                }
            }
        }

        /**
         * Passes the caller's ad-card choice straight through, ignoring the manager's flag.
         */
        public void showAd(Activity activity, boolean isUseAdCard){
            if(vivoVideoAd != null){
                vivoVideoAd.showAd(activity, isUseAdCard);
            }
        }

        public void setVideoCls(String cls){
            this.videoCls = cls;
        }

        public String getVideoCls(){
            return  videoCls;
        }
    }
}
