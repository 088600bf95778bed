/*
 * Counts a game's play time for each calendar day, stores it in MMKV under a per-date key, reports
 * it to a server and drives an optional on-screen widget for a timed reward activity. One instance
 * is created lazily through a holder class. bindActivity loads the cached activity config, fetches
 * a fresh one and merges the server's minute count into the local total. Host lifecycle calls
 * (onResume, onTouch, onTimerTick, onPause) advance the count through a main-looper handler, which
 * also runs the idle timeout, the midnight rollover and delayed resubmission of earlier days. Each
 * day keeps two values, the locally counted total and the last total the server accepted, and the
 * gap between them decides what gets submitted.
 */
package com.vivo.hybrid.game.activities.redpacket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.utils.ContextHolder;
import com.vivo.hybrid.common.utils.FeatureUtils;
import com.vivo.hybrid.game.activities.redpacket.helper.RedPacketDialogHelper;
import com.vivo.hybrid.game.activities.redpacket.bean.RedPacketConfigBean;
import com.vivo.hybrid.game.activities.redpacket.bean.StageTaskBean;
import com.vivo.hybrid.game.activities.redpacket.bean.SubmitTimeBean;
import com.vivo.hybrid.game.activities.redpacket.data.RedPacketState;
import com.vivo.hybrid.game.activities.redpacket.view.RedPacketView;
import com.vivo.hybrid.game.config.GameConfigManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.manager.DialogOnlyManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameAppUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.RestrictModeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields are touched from the main-looper handler, from ExecutorThread tasks and from
 * WorkerThread.runMMKV tasks; only mCurDate and mTimedOut are declared volatile or atomic.
 */
public class RedPacketManager {

    /**
     * Handler message codes. GO_ON_WORK carries a Boolean that shows or hides the widget.
     * GO_TO_REST fires after five minutes without a touch. SUBMIT_COMPENSATE is posted ten seconds
     * after a config arrives. DATE_CHANGE is scheduled for the next local midnight.
     */
    private static final int MSG_GO_ON_WORK = 1001;
    private static final int MSG_GO_TO_REST = 1002;
    private static final int MSG_SUBMIT_COMPENSATE = 1003;
    private static final int MSG_DATE_CHANGE = 1004;

    /**
     * Keys in mCacheKv. The first seven listed survive an account logout through isRemovableKey;
     * the token, login-tip and first-none-get keys and all per-date keys are removed.
     */
    private static final String KEY_RED_PACKET_CONFIG = "RED_PACKET_CONFIG";
    private static final String KEY_FIRST_FLAG = "KEY_FIRST_FLAG_1";
    private static final String KEY_CLOSE_WIDGET_TIPS_DAY = "KEY_CLOSE_WIDGET_TIPS_DAY";
    private static final String KEY_CLOSE_WIDGET_TIPS_NUM = "KEY_CLOSE_WIDGET_TIPS_NUM";
    private static final String KEY_EARNED_FLAG = "KEY_EARNED_FLAG";
    private static final String KEY_FINAL_FLAG = "KEY_FINAL_FLAG";
    private static final String KEY_OPEN_COUNT = "KEY_OPEN_COUNT";
    private static final String KEY_TOKEN_INVALID = "KEY_TOKEN_INVALID";
    private static final String KEY_LOGIN_TIPS_NUM = "KEY_LOGIN_TIPS_NUM";
    private static final String KEY_LOGIN_TIPS_DAY = "KEY_LOGIN_TIPS_DAY";
    private static final String KEY_FIRST_NONE_GET_FLAG = "KEY_FIRST_NONE_GET_FLAG";
    /**
     * Per-date prefixes joined with a yyyy-MM-dd date. The record key holds the locally counted
     * milliseconds for that day, and the result key holds the total that a successful submit
     * carried. compensateSubmit strips the record prefix with substring(14), which is its exact
     * length.
     */
    private static final String KEY_SUBMIT_RECORD_PREFIX = "submit_record_";
    private static final String KEY_SUBMIT_RESULT_PREFIX = "submit_result_";

    /**
     * The query URL serves both bindActivity's config fetch and queryFirstRedPacket.
     */
    private static final String URL_QUERY_CONFIG = "https://games.example/api/redPacket/queryTask";
    private static final String URL_SUBMIT_TIME = "https://games.example/api/redPacket/submitPlayTime";
    private static final String URL_SUBMIT_COMPENSATE = "https://games.example/api/redPacket/compensateSubmit";

    /**
     * SimpleDateFormat is not thread-safe, so formatDate and parseDate lock on this shared
     * instance. Any new direct use must take the same lock. Dates follow the device's default time
     * zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read once in the constructor. Together with a non-null mContext it gates nearly every public
     * entry through isAvailable.
     */
    private boolean enabled = false;

    /**
     * mState may come from the MMKV cache or from the server. mServerState is set only from a
     * network response, so getFirstRedAmount stays 0 until a fresh config arrives.
     */
    private RedPacketState mState = null;
    private RedPacketState mServerState = null;

    private Context mContext = null;
    /**
     * Null means "not decided yet". checkPlayTimeEnabled caches its answer here, and handleConfig
     * forces a recheck when the cached answer is false.
     */
    private AtomicBoolean mPlayTimeEnabled = null;
    private RedPacketView mView = null;
    private RedPacketDialogHelper mCrashOutManager = null;

    /**
     * mFirstStart stays true until the first onResume completes. Until then onTouch is ignored and
     * a date change does not reset the view. mStateReceived is set by applyState, so handleConfig
     * applies a server state on its own only once.
     */
    private boolean mFirstStart = true;
    private boolean mStateReceived = false;
    /**
     * The value is in minutes. handleConfig multiplies it by 60000 to compare with mLastTotalTime,
     * and submitPlayTime sends it back as lastTime.
     */
    private int mTaskTime = 0; //服务端返回的累计游戏时长
    /**
     * Volatile because executor and MMKV worker tasks read it to build keys. Local midnight
     * changes it in checkCurrentDate, and a differing server timestamp changes it in
     * updateDateByServerTime.
     */
    private volatile String mCurDate = "";
    /**
     * Set when the idle timeout fires. While it is true, ticks neither store nor submit; onTouch
     * or onResume clears it and rebases the start time.
     */
    private AtomicBoolean mTimedOut = new AtomicBoolean(false);

    /**
     * The running total is mLastTotalTime + (elapsedRealtime − mStartTime). For example, a stored
     * base of 600000 with a start at 1000000 and now at 1180000 gives 780000 ms, or 13 minutes.
     * elapsedRealtime is monotonic, so wall-clock changes do not skew the count. A value of −1
     * tells handleConfig the base was never loaded.
     */
    private long mStartTime = 0;
    private long mLastTotalTime = -1;
    /**
     * mPaused follows play-time counting and is only updated when play time is enabled.
     * mForeground follows every resume and pause, which lets handleConfig replay onResume when
     * counting becomes enabled later.
     */
    private boolean mPaused = true;
    private boolean mForeground = false;
    /**
     * Every scheduled message runs on the main thread. onPause cancels all four kinds, so nothing
     * fires while the game is backgrounded.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_ON_WORK: {
                    if (mView != null) {
                        // The Boolean comes from applyState: true is sent for the activity's start
                        // time and false for its end time.
                        if ((Boolean) msg.obj) {
                            mView.show();
                            mView.resume();
                        } else {
                            mView.pause();
                            mView.hide();
                        }
                    }
                    break;
                }
                case MSG_GO_TO_REST: {
                    // The total submitted uses the current time, so the five idle minutes before
                    // the timeout are still counted. Setting mTimedOut first stops a later onPause
                    // from submitting the same span again.
                    if (mView != null && shouldShowWidget()) {
                        mView.pause();
                    }
                    mTimedOut.set(true);
                    LogUtils.d("RedPacketManager", "execSubmit by too long no touch");
                    execSubmit(SystemClock.elapsedRealtime());
                    break;
                }
                case MSG_SUBMIT_COMPENSATE: {
                    compensateSubmit();
                    break;
                }
                case MSG_DATE_CHANGE: {
                    // Runs at local midnight. checkCurrentDate also schedules the next midnight
                    // message.
                    checkCurrentDate();
                    break;
                }
            }
        }
    };
    private MMKV mCacheKv = null;
    private MMKV mUserKv = null;

    /**
     * The order matters. Both MMKV handles must exist before initCurDate and updateStartTime read
     * them, and updateStartTime needs mCurDate for its key. enabled and mContext must be set
     * before registerAccountReceiver, whose isAvailable check needs both. If getContext throws,
     * mContext stays null and isAvailable returns false for the life of the instance.
     */
    private RedPacketManager() {
        mCacheKv = MMKVUtils.getRedPacketMMKV();
        mUserKv = MMKVUtils.getUserInfoMMKV();
        initCurDate();
        updateStartTime();
        enabled = FeatureUtils.isEnabled(ContextHolder.get());
        try {
            mContext = RuntimeApplicationDelegate.getInstance().getContext();
        } catch (Exception ignore) {
        }
        mCrashOutManager = new RedPacketDialogHelper();

        registerAccountReceiver();
    }

    /**
     * Runs only when the manager is available at construction time. A later change in availability
     * does not register the receiver.
     */
    private void registerAccountReceiver() {
        if (!isAvailable()) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter("com.evmerel.account.action.ACCOUNT_REMOVED");
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A removal broadcast is ignored if the account manager still reports a
                    // logged-in user.
                    final boolean logined = GameAccountManager2.getInstance(context).isLogin();
                    if (logined) {
                        return;
                    }
                    // Clears in-memory progress; counting restarts from zero now.
                    mTaskTime = 0;
                    mStartTime = SystemClock.elapsedRealtime();
                    // Setting 0 rather than −1 keeps handleConfig from reloading the base from the
                    // stored record, so counting restarts from nothing.
                    mLastTotalTime = 0;
                    LogUtils.d("RedPacketManager", "account logout in game process");
                    if (mView != null) {
                        mView.reset();
                    }
                    // Drops every key isRemovableKey allows, which includes all per-date records
                    // and results, the token-invalid flag, the login-tip counters and the
                    // first-none-get flag. The cached config and the widget-close counters stay.
                    String[] keys = mCacheKv.allKeys();
                    if (keys != null && keys.length > 0) {
                        for (String key : keys) {
                            if (isRemovableKey(key)) {
                                mCacheKv.remove(key);
                            }
                        }
                    }
                }
            }, filter);
        } catch (Exception e) {
            LogUtils.e("RedPacketManager", "registerReceiver failed!", e);
        }
    }

    /**
     * The holder class is initialized on the first call, so the constructor runs on whichever
     * thread calls first.
     */
    public static synchronized RedPacketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every view call in this class is null-checked, so counting and submitting work with no view
     * attached.
     */
    public void setRedPacketView(RedPacketView view) {
        mView = view;
    }

    public RedPacketView getView() {
        return mView;
    }

    /**
     * The flag lives in the default MMKV, not mCacheKv, so logout and end-of-activity cleanup
     * never touch it. Making the widget visible also clears the close counters, which restarts
     * shouldShowWidget's three-close limit.
     */
    public void setVisible(boolean visible) {
        MMKVUtils.getDefaultMMKV().encode("RED_PACKET_SET_VISIBLE", visible);
        if (mView != null) {
            if (visible) {
                mCacheKv.remove(KEY_CLOSE_WIDGET_TIPS_NUM);
                mCacheKv.remove(KEY_CLOSE_WIDGET_TIPS_DAY);
                mView.show();
                mView.resume();
            } else {
                mView.pause();
                mView.hide();
            }
        }
    }

    /**
     * Unlike shouldShowWidget, this ignores the user's visibility choice and the close-tip
     * counters. It only checks availability, restriction and whether the activity period is
     * running.
     */
    public boolean isActive() {
        if (!isAvailable()) {
            return false;
        }
        if (GameAppUtils.isLimited() || ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return false;
        }
        return mState != null && mState.duringActivity();
    }

    /**
     * Each gate returns false on its own. For example, once the widget has been closed today,
     * KEY_CLOSE_WIDGET_TIPS_DAY equals mCurDate and the result stays false until the date changes.
     * After three closes in total it stays hidden until setVisible(true).
     */
    public boolean shouldShowWidget() {
        if (!MMKVUtils.getDefaultMMKV().decodeBool("RED_PACKET_SET_VISIBLE", true)) {
            return false;
        }
        if (RestrictModeUtils.isRestricted() || ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return false;
        }
        if (GameAppUtils.isLimited()) {
            return false;
        }
        if (!isAvailable()) {
            return false;
        }
        if (mCacheKv.decodeInt(KEY_CLOSE_WIDGET_TIPS_NUM, 0) >= 3) {
            return false;
        }
        String timeStr = mCacheKv.decodeString(KEY_CLOSE_WIDGET_TIPS_DAY);
        if (mCurDate.equals(timeStr)) {
            return false;
        }
        return mState != null && mState.duringActivity();
    }

    /**
     * Runs on the MMKV worker and reads mCurDate when it runs, so the stored day is the current
     * one at that moment.
     */
    public void incrementCloseTipsCount() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                int num = mCacheKv.decodeInt(KEY_CLOSE_WIDGET_TIPS_NUM, 0);
                mCacheKv.encode(KEY_CLOSE_WIDGET_TIPS_NUM, num + 1);
                mCacheKv.encode(KEY_CLOSE_WIDGET_TIPS_DAY, mCurDate);
            }
        });
    }

    /**
     * Also requires the dialog helper to report a positive popup amount.
     */
    public boolean canCrashOut() {
        if (!isAvailable()) {
            return false;
        }

        return mState != null && mState.allowCrashOut()
                && mCrashOutManager != null && mCrashOutManager.getPopupAmount() > 0;
    }

    /**
     * bindActivity clears the cached qualification when it loads from MMKV, so only a server
     * response can make this true.
     */
    public boolean canCarveUp() {
        if (!isAvailable()) {
            return false;
        }
        if (mState == null) {
            return false;
        }
        return mState.isCarveUpQualification();
    }

    /**
     * Returning true counts as showing the tip. The tip can appear at most once per day and three
     * times in total. For example, after tips on three separate days the counter reaches 3 and
     * later calls return false. bindActivity resets the counters once a login with a valid token
     * is seen.
     */
    public boolean tryShowLoginTips() {
        if (!isAvailable()) {
            return false;
        }
        //已登录且token有效，返回
        final boolean logined = GameAccountManager2.getInstance(mContext).isLogin();
        if (logined && !mCacheKv.decodeBool(KEY_TOKEN_INVALID, false)) {
            return false;
        }
        final int loginTipsNum = mCacheKv.decodeInt(KEY_LOGIN_TIPS_NUM, 0);
        if (loginTipsNum >= 3) {
            return false;
        }
        String loginTipsDay = mCacheKv.decodeString(KEY_LOGIN_TIPS_DAY);
        if (mCurDate.equals(loginTipsDay)) {
            return false;
        }

        // Captures the date now so the stored day matches the check above even if mCurDate changes
        // before the worker runs.
        final String curDate  = mCurDate;
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                mCacheKv.encode(KEY_LOGIN_TIPS_NUM, loginTipsNum + 1);
                mCacheKv.encode(KEY_LOGIN_TIPS_DAY, curDate);
            }
        });
        return true;
    }

    /**
     * Called from the transforms of successful submit and compensate requests.
     */
    public void clearTokenInvalid() {
        if (mCacheKv.decodeBool(KEY_TOKEN_INVALID, false)) {
            mCacheKv.encode(KEY_TOKEN_INVALID, false);
        }
    }

    /**
     * This is an allow-list of keys that must survive logout. A new key that needs to persist
     * across accounts has to be added here, or the logout receiver will delete it.
     */
    public boolean isRemovableKey(String key) {
        if (KEY_RED_PACKET_CONFIG.equals(key)) {
            return false;
        }
        if (KEY_FIRST_FLAG.equals(key)) {
            return false;
        }
        if (KEY_CLOSE_WIDGET_TIPS_DAY.equals(key)) {
            return false;
        }
        if (KEY_CLOSE_WIDGET_TIPS_NUM.equals(key)) {
            return false;
        }
        if (KEY_EARNED_FLAG.equals(key)) {
            return false;
        }
        if (KEY_FINAL_FLAG.equals(key)) {
            return false;
        }
        if (KEY_OPEN_COUNT.equals(key)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the current clock even while paused or timed out, so the result is the base plus the
     * time since the last rebase.
     */
    public long getLastTotalTime() {
        long totalTime = mLastTotalTime + SystemClock.elapsedRealtime() - mStartTime;
        LogUtils.d("RedPacketManager", "getLastTotalTime totalTime:" + totalTime);
        return totalTime;
    }

    /**
     * Returns 0 until a server config has been received, even when a cached state exists.
     */
    public int getFirstRedAmount() {
        if (mServerState == null) {
            return 0;
        }
        return mServerState.getFirstRedAmount();
    }

    /**
     * Reads from mState, so a cached config is enough here.
     */
    public int getDefaultFirstRedAmount() {
        if (mState == null) {
            return 0;
        }
        return mState.getDefaultFirstRedAmount();
    }

    public RedPacketState getState() {
        return mState;
    }

    /**
     * Returns a fresh empty list when no state is loaded, so callers never get null from this
     * method.
     */
    public List<StageTaskBean> getTaskList() {
        if (mState == null) {
            return new ArrayList<>();
        }
        return mState.getTaskList();
    }

    //用户是否已登录
    public boolean isLoggedIn() {
        // Reads the stored openId and token directly, unlike GameAccountManager2.isLogin used
        // elsewhere. Both must be non-empty.
        final String userId = mUserKv.decodeString("openId");
        final String token = mUserKv.decodeString("vivoToken");
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
    }

    /**
     * Unless forced, the first answer is reused for the rest of the process. When computing, the
     * order is: unavailable means false; the remote submitPlayTime config flag means true; a state
     * inside its activity period means true; anything else is false.
     */
    private boolean checkPlayTimeEnabled(boolean force) {
        if (mPlayTimeEnabled != null && !force) {
            return mPlayTimeEnabled.get();
        }
        if (!isAvailable()) {
            mPlayTimeEnabled = new AtomicBoolean(false);
            return mPlayTimeEnabled.get();
        }
        final boolean submitPlayTime = GameConfigManager.getInstance().getBoolean("submitPlayTime", false);
        if (submitPlayTime) {
            mPlayTimeEnabled = new AtomicBoolean(true);
            return mPlayTimeEnabled.get();
        }
        if (mState != null && mState.duringActivity()) {
            mPlayTimeEnabled = new AtomicBoolean(true);
            return mPlayTimeEnabled.get();
        }
        mPlayTimeEnabled = new AtomicBoolean(false);
        return mPlayTimeEnabled.get();
    }

    /**
     * The helper's dialog is shown through DialogOnlyManager, which receives it as a Runnable.
     */
    public void showRedPacket(final Activity activity) {
        if (!isAvailable()) {
            return;
        }
        DialogOnlyManager.getInstance().showRedPacketDialog(new Runnable() {
            @Override
            public void run() {
                mCrashOutManager.showRedPacketDialog(activity);
            }
        });
    }

    /**
     * 跳转到配置的游戏，优先跳转apk，失败再跳转rpk
     * @param context context
     */
    public boolean jumpToGame(Context context) {
        // Both jump URLs must be set even though only one is used. The APK is tried only when the
        // installed version is at least the configured one, and the RPK is the fallback whenever
        // the APK is not launched.
        if (!isAvailable()) {
            return false;
        }
        if (mState == null || TextUtils.isEmpty(mState.getApkJumpUrl())
                || TextUtils.isEmpty(mState.getRpkJumpUrl())) {
            return false;
        }
        if (GameAppUtils.getVersionCode(context) >= mState.getApkVersion()) {
            if (GameAppUtils.launchApk(context, mState.getApkJumpUrl())) {
                LogUtils.d("RedPacketManager", "go to apk success");
                return true;
            }
        }

        if (GameAppUtils.launchRpk(context, mState.getRpkJumpUrl(), null)) {
            LogUtils.d("RedPacketManager", "go to rpk success");
            return true;
        }

        return false;
    }

    /**
     * Runs entirely on ExecutorThread. It restores the cached state, submits any unsent total,
     * then fetches config and merges it into the local total.
     */
    public void bindActivity(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (!isAvailable()) {
                    return;
                }
                // The cached string may be absent or malformed. A parse failure keeps whatever
                // mState already held.
                String cacheConfig = mCacheKv.decodeString(KEY_RED_PACKET_CONFIG);
                try {
                    mState = JSONObject.parseObject(cacheConfig, RedPacketState.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mState != null) {
                    // The carve-up qualification is never trusted from cache; only handleConfig
                    // can set it again.
                    mState.setCarveUpQualification(false);
                    mState.cacheResource(context);
                }
                // Sends today's stored total right away if the server is more than five minutes
                // behind, before the config request starts.
                submitWhenLaunch();
                //已登录且token有效，清除
                final boolean logined = GameAccountManager2.getInstance(context).isLogin();
                // A valid login resets the login-tip limit so tryShowLoginTips can show again
                // later.
                if (logined && !mCacheKv.decodeBool(KEY_TOKEN_INVALID, false)) {
                    mCacheKv.remove(KEY_LOGIN_TIPS_NUM);
                    mCacheKv.remove(KEY_LOGIN_TIPS_DAY);
                }
                final Map<String, String> report = buildReportParams("queryConfig");
                GameReportHelper.reportSingle(mContext, "00188|068", report, true);
                Map<String, String> params = buildRequestParams();
                if (isLoggedIn()) {
                    // The flag defaults to true until a response reports a first amount or a total
                    // amount, after which it stays false.
                    params.put("firstRedFlag", String.valueOf(mCacheKv.decodeBool(KEY_FIRST_NONE_GET_FLAG, true)));
                }
                HttpClientFactory.create(context).setRetryCount(3)
                        .setParams(params)
                        .setUrl(URL_QUERY_CONFIG)
                        .setResponseType(RedPacketConfigBean.class)
                        .transform(new Transformer<RedPacketConfigBean, RedPacketState>() {
                            @Override
                            public RedPacketState apply(RedPacketConfigBean responseData) {
                                final RedPacketState config = new RedPacketState(responseData);
                                try {
                                    String info = com.alibaba.fastjson.JSONObject.toJSONString(config);
                                    MMKVUtils.getRedPacketMMKV().encode(KEY_RED_PACKET_CONFIG, info);
                                } catch (Exception e) {
                                    LogUtils.e("RedPacketManager", "save packetState failed", e);
                                }
                                //活动结束清除缓存
                                long curTs = System.currentTimeMillis();
                                // Once the previous period has ended, every cache key except the
                                // config is removed, including per-date records, results and
                                // widget-close counters.
                                if (mState != null && curTs > mState.getEndIssueTime()
                                        && mState.getEndIssueTime() > 0) {
                                    final String[] keys = mCacheKv.allKeys();
                                    if (keys != null && keys.length > 1) {
                                        for (String key : keys) {
                                            if (!KEY_RED_PACKET_CONFIG.equals(key)) {
                                                mCacheKv.remove(key);
                                            }
                                        }
                                    }
                                }

                                // After the user has received any amount, the flag turns false, so
                                // later config queries send false and queryFirstRedPacket stops
                                // querying.
                                if (responseData.getFirstRedAmount() > 0
                                        || responseData.getUserTotalAmount() > 0) {
                                    mCacheKv.encode(KEY_FIRST_NONE_GET_FLAG, false);
                                }
                                // A server timestamp on a different day replaces mCurDate and
                                // drops the old day's record.
                                updateDateByServerTime(responseData.getTimestamp());
                                return config;
                            }
                        })
                        .setCallback(new SimpleRequestCallback<RedPacketState>() {
                            @Override
                            public void onRequestFinish(RedPacketState config) {
                                handleConfig(config);
                            }

                            @Override
                            public void onRequestError(int errorCode, String errorMsg) {
                                markTokenInvalid(errorCode);
                                report.put("is_success", String.valueOf(false));
                                report.put("err_code", String.valueOf(errorCode));
                                GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                            }

                            // Order matters here. The state is replaced first, then the widget is
                            // refreshed, then counting is enabled or applied, and last the server
                            // minutes are merged into the local total.
                            public void handleConfig(RedPacketState config) {
                                // Earlier days are resubmitted ten seconds later on the main
                                // thread, after this config has been applied.
                                mHandler.sendEmptyMessageDelayed(MSG_SUBMIT_COMPENSATE, 10000);
                                mTaskTime = config.getTaskTime();
                                final RedPacketState oldState = mState;
                                mState = config;
                                mServerState = config;
                                mState.cacheResource(context);
                                if (mState.isCarveUpQualification() && mView != null) {
                                    mView.showDivideRemind();
                                }
                                // A changed period is applied again only when a previous state
                                // existed; the first state is handled by the branch below.
                                if (config.isPeriodChanged(oldState) && oldState != null) {
                                    applyState(config);
                                }
                                if (config.isTaskListChanged(oldState)
                                        && mView != null && config.duringActivity()) {
                                    mView.updateTaskList();
                                }
                                // If counting was earlier judged disabled, it is rechecked against
                                // the new state. If the game is in the foreground, onResume runs
                                // so counting starts without waiting for the next resume.
                                if (mPlayTimeEnabled != null && !mPlayTimeEnabled.get()) {
                                    checkPlayTimeEnabled(true);
                                    if (mForeground) {
                                        onResume();
                                    }
                                } else if (!mStateReceived) {
                                    applyState(config);
                                }
                                // -1 means the base has not been loaded, so reload it from
                                // today's record before comparing.
                                if (mLastTotalTime < 0) {
                                    mLastTotalTime = mCacheKv.decodeLong(getSubmitRecordKey(mCurDate), 0L);
                                    LogUtils.d("RedPacketManager", "deal in server data mLastTotalTime:" + mLastTotalTime);
                                }
                                // Converts server minutes to milliseconds. If the server is ahead,
                                // the local total jumps up to it and is stored. For example,
                                // mTaskTime 15 gives 900000; with a local 600000 the widget
                                // advances by 300000 and the base becomes 900000. The local total
                                // is never lowered.
                                long time = mTaskTime * 60 * 1000;
                                if (mLastTotalTime < time) {
                                    if (mView != null && shouldShowWidget()) {
                                        mView.updateTotalTime(time - mLastTotalTime);
                                    }
                                    mLastTotalTime = time;
                                    mCacheKv.encode(getSubmitRecordKey(mCurDate), mLastTotalTime);
                                    LogUtils.d("RedPacketManager", "sync server data mLastTotalTime:" + mLastTotalTime);
                                }
                                report.put("is_success", String.valueOf(true));
                                report.put("err_code", "0");
                                GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                            }
                        }).execute();
            }
        });
    }

    /**
     * mForeground is recorded before the enablement check so handleConfig can replay this call
     * later.
     */
    public void onResume() {
        mForeground = true;
        if (!checkPlayTimeEnabled(false)) {
            return;
        }
        mPaused = false;
        // Clears any idle timeout and rebases from today's stored record, so time spent in the
        // background is not counted.
        if (mTimedOut.get()) {
            mTimedOut.set(false);
        }
        updateStartTime();
        // The first resume applies the cached state so the widget and its start/end message are
        // set before any server config arrives.
        if (mFirstStart) {
            applyState(mState);
        }
        if (mView != null && shouldShowWidget()) {
            mView.resume();
        }
        mFirstStart = false;
        mHandler.removeMessages(MSG_GO_TO_REST);
        // Five minutes without onTouch triggers MSG_GO_TO_REST. That pauses counting and
        // submits.
        mHandler.sendEmptyMessageDelayed(MSG_GO_TO_REST, 5 * 60 * 1000);
        // Catches a midnight passed while paused and schedules the next midnight check, since
        // onPause cancelled it.
        checkCurrentDate();
    }

    /**
     * mForeground is cleared even when counting is disabled.
     */
    public void onPause() {
        mForeground = false;
        if (!checkPlayTimeEnabled(false)) {
            return;
        }
        mPaused = true;
        // If the idle timeout already fired, that span was submitted then and is not sent again.
        if (!mTimedOut.get()) {
            LogUtils.d("RedPacketManager", "execSubmit by stopTimer");
            execSubmit(SystemClock.elapsedRealtime());
            if (mView != null && shouldShowWidget()) {
                mView.pause();
            }
        }
        // Cancels all pending work, including the compensation and midnight messages that onResume
        // or a later config will schedule again.
        mHandler.removeMessages(MSG_GO_ON_WORK);
        mHandler.removeMessages(MSG_GO_TO_REST);
        mHandler.removeMessages(MSG_SUBMIT_COMPENSATE);
        mHandler.removeMessages(MSG_DATE_CHANGE);
    }

    /**
     * Expected to be called periodically by the host. The checks repeat inside the posted Runnable
     * because pause or timeout may happen before it runs.
     */
    public void onTimerTick() {
        if (!checkPlayTimeEnabled(false)) {
            return;
        }
        if (mPaused || mTimedOut.get()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPaused || mTimedOut.get()) {
                    return;
                }
                if (!checkPlayTimeEnabled(false)) {
                    return;
                }
                // No start time means there is no base to measure from.
                if (mStartTime <= 0) {
                    return;
                }
                final long curTime = SystemClock.elapsedRealtime();
                final long totalTime = mLastTotalTime + curTime - mStartTime;
                final String curDate = mCurDate;
                LogUtils.d("RedPacketManager", "triggerTimer mLastTotalTime:" + mLastTotalTime + " curTime:" + curTime + " mStartTime:" + mStartTime);
                // Stores the running total on every tick, so a killed process loses at most the
                // time since the last tick.
                WorkerThread.runMMKV(new Runnable() {

                    @Override
                    public void run() {
                        mCacheKv.encode(getSubmitRecordKey(curDate), totalTime);
                        LogUtils.d("RedPacketManager", "triggerTimer save curDate:" + curDate + " totalTime:" + totalTime);
                    }
                });
                // After ten minutes of continuous counting, the total is submitted and the base
                // rebased without changing the total. For example, a start at 0 and now at 600000
                // submits mLastTotalTime+600000, then sets mStartTime to now and mLastTotalTime to
                // that sum.
                long thisGameTime = curTime - mStartTime;
                final long limit = 10 * 60 * 1000;
                if (thisGameTime >= limit) {
                    LogUtils.d("RedPacketManager", "execSubmit by 10 mins curTime:" + curTime + " mStartTime:" + mStartTime + " thisGameTime:" + thisGameTime);
                    execSubmit(curTime);
                    mStartTime = SystemClock.elapsedRealtime();
                    mLastTotalTime = totalTime;
                }
            }
        });
    }

    /**
     * Touches before the first resume are ignored. After a timeout, counting restarts from the
     * stored record, so idle time after the timeout is not counted.
     */
    public void onTouch() {
        if (mFirstStart) {
            return;
        }
        if (!checkPlayTimeEnabled(false)) {
            return;
        }
        if (mTimedOut.get()) {
            mTimedOut.set(false);
            updateStartTime();
            if (mView != null && shouldShowWidget()) {
                mView.resume();
            }
        }
        // Each touch pushes the five-minute idle deadline forward.
        mHandler.removeMessages(MSG_GO_TO_REST);
        mHandler.sendEmptyMessageDelayed(MSG_GO_TO_REST, 5 * 60 * 1000);
    }

    /**
     * Does not rebase mStartTime; callers that keep counting must do it themselves.
     */
    private void execSubmit(long curTime) {
        final long totalTime = mLastTotalTime + curTime - mStartTime;
        final String curDate = mCurDate;
        final GameRuntime runtime = GameRuntime.getInstance();
        Activity activity = runtime.getActivity();
        // With no live activity the record is written on this thread; otherwise it goes to the
        // MMKV worker.
        if (activity == null || activity.isFinishing()) {
            mCacheKv.encode(getSubmitRecordKey(curDate), totalTime);
        } else {
            WorkerThread.runMMKV(new Runnable() {

                @Override
                public void run() {
                    mCacheKv.encode(getSubmitRecordKey(curDate), totalTime);
                }
            });
        }
        submitPlayTime(mContext, totalTime);
        LogUtils.d("RedPacketManager", "execSubmit save curTime:" + curTime + " mLastTotalTime:" + mLastTotalTime + " mStartTime:" + mStartTime);
    }

    /**
     * Resubmits at launch only when the stored record and the last accepted total differ by five
     * minutes or more. Missing values decode as 0. For example, a record of 1500000 against a
     * result of 900000 differs by 600000, so 25 minutes are sent.
     */
    private void submitWhenLaunch() {
        final long totalTime = mCacheKv.decodeLong(getSubmitRecordKey(mCurDate));
        final long submitTime = mCacheKv.decodeLong(getSubmitResultKey(mCurDate));
        if (Math.abs(totalTime - submitTime) < 5 * 60 * 1000) {
            return;
        }
        submitPlayTime(mContext, totalTime);
        LogUtils.d("RedPacketManager", "execSubmitWhenLaunch totalTime:" + totalTime);
    }

    private static class SingletonHolder {
        private static RedPacketManager INSTANCE = new RedPacketManager();
    }

    /**
     * A zero timestamp is ignored. When the server's day differs from a non-empty mCurDate, the
     * local day's record is removed and counting rebases from the server day's record.
     */
    private void updateDateByServerTime(long serverTs) {
        if (serverTs == 0) {
            return;
        }
        try {
            final String serverDate = formatDate(new Date(serverTs));
            LogUtils.d("RedPacketManager", "updateDataByServerTime serverDate : " + serverDate + " mCurDate:" + mCurDate);
            if (TextUtils.isEmpty(mCurDate) || serverDate.equals(mCurDate)) {
                return;
            }
            final String date = mCurDate;
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    mCacheKv.remove(getSubmitRecordKey(date));
                }
            });
            //以服务端日期为准
            mCurDate = serverDate;
            // Rebases only while counting; otherwise the next resume or touch rebases.
            if (!mPaused && !mTimedOut.get()) {
                updateStartTime();
            }
            if (mView != null && !mFirstStart && checkPlayTimeEnabled(false)) {
                mView.reset();
                mView.resume();
            }
        } catch (Exception e) {
            LogUtils.i("RedPacketManager", "updateDataByServerTime failed", e);
        }
    }

    /**
     * Scans per-date records against mCurDate. Today is skipped. Future days and days more than
     * three back are deleted along with their results. Days whose result matches within one second
     * are skipped, as are days under one minute. Each remaining day adds "dayDiff:minutes". For
     * example, two days back with 1260000 ms and yesterday with 420000 ms gives "-2:21,-1:7".
     */
    private void compensateSubmit() {
        if (!isAvailable()) {
            return;
        }
        final List<String> keysToRemove = new ArrayList<>();
        final StringBuilder keyBuilder = new StringBuilder();
        try {
            final Date date = parseDate(mCurDate);
            String[] keys = mCacheKv.allKeys();
            for (String key : keys) {
                if (key.startsWith(KEY_SUBMIT_RECORD_PREFIX)) {
                    String dateStr = key.substring(14);
                    // Integer division of the millisecond gap by one day, so a day before mCurDate
                    // gives −1.
                    long dayDiff = (parseDate(dateStr).getTime()
                            - date.getTime()) / (24 * 60 * 60 * 1000);
                    String resultKey = KEY_SUBMIT_RESULT_PREFIX + dateStr;
                    if (dayDiff == 0) {
                        continue;
                    }
                    if (dayDiff < -3 || dayDiff > 0) {
                        mCacheKv.remove(key);
                        mCacheKv.remove(resultKey);
                        continue;
                    }
                    if (mCacheKv.containsKey(resultKey)) {
                        long delta = Math.abs(mCacheKv.decodeLong(resultKey) - mCacheKv.decodeLong(key));
                        if (delta < 1000) {
                            continue;
                        }
                    }
                    // Truncated minutes, so a record below 60000 ms is left in place and not sent.
                    if (toMinutes(mCacheKv.decodeLong(key)) == 0) {
                        continue;
                    }
                    if (keyBuilder.length() > 0) {
                        keyBuilder.append(",");
                    }
                    keyBuilder.append(dayDiff);
                    keyBuilder.append(":");
                    keyBuilder.append(toMinutes(mCacheKv.decodeLong(key)));
                    // Keys are queued here and removed only after a successful response, so a
                    // failed request leaves the days for the next attempt.
                    keysToRemove.add(key);
                    keysToRemove.add(resultKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing to send or no stored login, the records stay in place for a later run.
        if (keyBuilder.length() == 0) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        final Map<String, String> report = buildReportParams("compensateSubmit");
        GameReportHelper.reportSingle(mContext, "00188|068", report, true);

        LogUtils.d("RedPacketManager", "compensatePlayTime... keyBuilder:" + keyBuilder);
        Map<String, String> params = buildRequestParams();
        params.put("compensateTime", keyBuilder.toString());
        params.put("userIp", CommonHelper.getLocalIpAddress());
        // Unlike submitPlayTime, this request is sent unencrypted and retried up to three times.
        HttpClientFactory.create(mContext).setNeedLogin(true).setNeedToken(true).setEncrypted(false)
                .setRetryCount(3)
                .setParams(params)
                .setUrl(URL_SUBMIT_COMPENSATE)
                .setResponseType(NullDataBean.class)
                .transform(new Transformer<NullDataBean, NullDataBean>() {
                    @Override
                    public NullDataBean apply(NullDataBean responseData) {
                        for (String key : keysToRemove) {
                            mCacheKv.remove(key);
                        }
                        clearTokenInvalid();
                        return responseData;
                    }
                })
                .setCallback(new SimpleRequestCallback<NullDataBean>() {
                    @Override
                    public void onRequestFinish(NullDataBean bean) {
                        handleResult(bean);
                    }

                    public void handleResult(NullDataBean bean) {
                        report.put("is_success", String.valueOf(true));
                        report.put("err_code", "0");
                        GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                    }

                    @Override
                    public void onRequestError(int errorCode, String errorMsg) {
                        markTokenInvalid(errorCode);
                        report.put("is_success", String.valueOf(false));
                        report.put("err_code", String.valueOf(errorCode));

                        GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                    }
                }).execute();
    }

    /**
     * Runs only while the first-none-get flag is true. The response is used only to turn that flag
     * off.
     */
    private void queryFirstRedPacket() {
        if (RestrictModeUtils.isRestricted() || ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return;
        }
        if (!mCacheKv.decodeBool(KEY_FIRST_NONE_GET_FLAG, true)) {
            return;
        }
        Map<String, String> params = buildRequestParams();
        params.put("firstRedFlag", String.valueOf(mCacheKv.decodeBool(KEY_FIRST_NONE_GET_FLAG, true)));
        HttpClientFactory.create(mContext)
                .setParams(params)
                .setUrl(URL_QUERY_CONFIG)
                .setResponseType(RedPacketConfigBean.class)
                .transform(new Transformer<RedPacketConfigBean, RedPacketConfigBean>() {
                    @Override
                    public RedPacketConfigBean apply(RedPacketConfigBean responseData) {
                        if (responseData.getFirstRedAmount() > 0 || responseData.getUserTotalAmount() > 0) {
                            mCacheKv.encode(KEY_FIRST_NONE_GET_FLAG, false);
                        }
                        return responseData;
                    }
                })
                .setCallback(new SimpleRequestCallback<RedPacketConfigBean>() {
                    @Override
                    public void onRequestFinish(RedPacketConfigBean bean) {
                        handleResult(bean);
                    }

                    public void handleResult(RedPacketConfigBean bean) {
                    }

                    @Override
                    public void onRequestError(int errorCode, String errorMsg) {
                    }
                }).execute();
    }

    /**
     * Runs on ExecutorThread and needs a stored login. It first queries the first red packet and
     * compensates earlier days, then sends totalTime in whole minutes along with the last known
     * server minutes.
     */
    private void submitPlayTime(final Context context, final long totalTime) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (!isAvailable()) {
                    return;
                }

                if(!isLoggedIn()) {
                    return;
                }

                try {
                    queryFirstRedPacket();
                    compensateSubmit();
                    final Map<String, String> report = buildReportParams("submitPlayTime");
                    GameReportHelper.reportSingle(mContext, "00188|068", report, true);

                    final String curDate = mCurDate;
                    Map<String, String> params = buildRequestParams();
                    // Minutes are truncated: 779999 ms is sent as 12.
                    params.put("totalTime", String.valueOf(toMinutes(totalTime)));
                    params.put("userIp", CommonHelper.getLocalIpAddress());
                    params.put("lastTime", String.valueOf(mTaskTime));

                    LogUtils.d("RedPacketManager", "submitPlayTime... TOTAL_TIME:" + totalTime + " curDate:" + curDate);

                    HttpClientFactory.create(context).setNeedLogin(true).setNeedToken(true).setEncrypted(true)
                            .setParams(params)
                            .setUrl(URL_SUBMIT_TIME)
                            .setResponseType(SubmitTimeBean.class)
                            .transform(new Transformer<SubmitTimeBean, SubmitTimeBean>() {
                                @Override
                                public SubmitTimeBean apply(SubmitTimeBean responseData) {
                                    // Stores the submitted total under the date captured when the
                                    // request was built, which submitWhenLaunch and
                                    // compensateSubmit compare against the record.
                                    mCacheKv.encode(getSubmitResultKey(curDate), totalTime);
                                    clearTokenInvalid();
                                    LogUtils.d("RedPacketManager", "getSubmitResultKey... curDate: " + curDate + " time:" + totalTime);
                                    updateDateByServerTime(responseData.getTimestamp());
                                    return responseData;
                                }
                            })
                            .setCallback(new SimpleRequestCallback<SubmitTimeBean>() {
                                @Override
                                public void onRequestFinish(SubmitTimeBean bean) {
                                    handleResult(bean);
                                }

                                public void handleResult(SubmitTimeBean bean) {
                                    // The server's minute count becomes the base that handleConfig
                                    // and the next submit use.
                                    mTaskTime = bean.getTaskTime();
                                    report.put("is_success", String.valueOf(true));
                                    report.put("err_code", "0");
                                    GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                                }

                                @Override
                                public void onRequestError(int errorCode, String errorMsg) {
                                    markTokenInvalid(errorCode);
                                    report.put("is_success", String.valueOf(false));
                                    report.put("err_code", String.valueOf(errorCode));

                                    GameReportHelper.reportSingle(mContext, "00187|068", report, true);
                                }
                            }).execute();
                } catch (OutOfMemoryError e) {
                    LogUtils.w("RedPacketManager", "OutOfMemoryError failed!");
                    System.gc();
                    System.runFinalization();
                } catch (Exception e) {
                    LogUtils.w("RedPacketManager", "submitPlayTime failed");
                }
            }
        });
    }

    private String getSubmitResultKey(String date) {
        return KEY_SUBMIT_RESULT_PREFIX + date;
    }

    private String getSubmitRecordKey(String date) {
        return KEY_SUBMIT_RECORD_PREFIX + date;
    }

    /**
     * Only error code 20002 sets the flag. tryShowLoginTips and bindActivity read it, and
     * successful submits clear it.
     */
    private void markTokenInvalid(int errorCode) {
        if (errorCode == 20002) {
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    mCacheKv.encode(KEY_TOKEN_INVALID, true);
                }
            });
        }
    }

    /**
     * Truncates toward zero; 59999 ms gives 0.
     */
    private long toMinutes(final long ts) {
        return ts / 60000L;
    }

    /**
     * Locks the shared formatter so concurrent threads do not corrupt its state.
     */
    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Throws ParseException for text that does not match yyyy-MM-dd; compensateSubmit catches it.
     */
    public static Date parseDate(String text) throws ParseException {
        synchronized (dateFormat) {
            return dateFormat.parse(text);
        }
    }

    /**
     * The restriction checks are evaluated on every call; context and the feature flag are fixed
     * at construction.
     */
    private boolean isAvailable() {
        if (RestrictModeUtils.isRestricted() || ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return false;
        }

        return mContext != null && enabled;
    }

    /**
     * If formatting fails, a fixed date is used so keys are still well formed.
     */
    private void initCurDate() {
        try {
            mCurDate = formatDate(new Date());
        } catch (Exception e) {
            mCurDate = "1970-01-01";
        }
    }

    /**
     * When the local day has changed, the running total is stored under the old day (only if
     * counting and past the first start). The date then switches, counting rebases from the new
     * day's record (normally 0) and the widget is reset. The next check is always scheduled for
     * midnight.
     */
    private void checkCurrentDate() {
        try {
            final String curDate = formatDate(new Date());
            if (!curDate.equals(mCurDate)) {
                if (!TextUtils.isEmpty(mCurDate) && !mFirstStart) {
                    if (checkPlayTimeEnabled(false) && !mPaused && !mTimedOut.get()) {
                        final String date = mCurDate;
                        final long totalTime = mLastTotalTime + SystemClock.elapsedRealtime() - mStartTime;
                        WorkerThread.runMMKV(new Runnable() {
                            @Override
                            public void run() {
                                mCacheKv.encode(getSubmitRecordKey(date), totalTime);
                            }
                        });
                        LogUtils.d("RedPacketManager", "checkCurrentDate save curTime:" + SystemClock.elapsedRealtime() + " mLastTotalTime:" + mLastTotalTime + " mStartTime:" + mStartTime);
                    }
                }

                mCurDate = curDate;
                if (!mPaused && !mTimedOut.get()) {
                    updateStartTime();
                }
                if (mView != null && !mFirstStart && checkPlayTimeEnabled(false)) {
                    mView.reset();
                    mView.resume();
                }
            }
        } catch (Exception e) {
            // Falls back to the same fixed date initCurDate uses.
            mCurDate = "1970-01-01";
        }
        try {
            //距离次日零点的毫秒数
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int millisecond = calendar.get(Calendar.MILLISECOND);
            // Milliseconds left until midnight. At 23:59:30.000 this is 86400000 − 86370000 =
            // 30000.
            long delay = 86400000 - ((hour * 3600 + minute * 60 + second) * 1000 + millisecond);
            mHandler.removeMessages(MSG_DATE_CHANGE);
            mHandler.sendEmptyMessageDelayed(MSG_DATE_CHANGE, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the base from the current day's record, so any caller rebasing after a date change
     * starts from that day's stored total. If decoding throws, mStartTime may already be updated
     * while mLastTotalTime keeps its old value.
     */
    private void updateStartTime() {
        try {
            mStartTime = SystemClock.elapsedRealtime();
            mLastTotalTime = mCacheKv.decodeLong(getSubmitRecordKey(mCurDate), 0L);
            LogUtils.d("RedPacketManager", "updateStartTime mLastTotalTime:" + mLastTotalTime + " mStartTime:" + mStartTime);
        } catch (Exception e) {
            LogUtils.d("RedPacketManager", "updateStartTime failed!");
        }
    }

    /**
     * Analytics fields for each interface. A missing app id becomes an empty string.
     */
    private Map<String, String> buildReportParams(String interfaceName) {
        Map<String, String> report = new HashMap<>();
        final String value = GameRuntime.getInstance().getAppId();
        report.put("package", TextUtils.isEmpty(value) ? "" : value);
        report.put("openid", mUserKv.decodeString("openId", ""));
        report.put("interface_nm", interfaceName);
        return report;
    }

    /**
     * Request fields include the stored openId and token, which are empty strings when absent.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        final String rpkName = GameRuntime.getInstance().getAppId();
        params.put("pkgName", TextUtils.isEmpty(rpkName) ? "" : rpkName);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("userId", mUserKv.decodeString("openId", ""));
        params.put("vivoToken", mUserKv.decodeString("vivoToken", ""));
        return params;
    }

    /**
     * Shows or hides the widget for the current state, then schedules one message for the next
     * boundary. Before the start time it shows at the start; inside the period it hides at the
     * end; after the end nothing is scheduled. For example, an end 90 s away posts GO_ON_WORK with
     * false after 90000 ms.
     */
    private void applyState(RedPacketState config) {
        if (config == null) {
            return;
        }
        mStateReceived = true;
        if (mView != null) {
            if (config.duringActivity()) {
                mView.show();
                mView.resume();
            } else {
                mView.pause();
                mView.hide();
            }
        }
        // Only one boundary message is pending at a time; a newer state replaces the old schedule.
        mHandler.removeMessages(MSG_GO_ON_WORK);
        final Message workMessage = mHandler.obtainMessage(MSG_GO_ON_WORK);
        final long curTime = System.currentTimeMillis();
        if (curTime < config.getStartTime()) {
            workMessage.obj = true;
            mHandler.sendMessageDelayed(workMessage, config.getStartTime() - curTime);
        } else if (curTime < config.getEndTime()) {
            workMessage.obj = false;
            mHandler.sendMessageDelayed(workMessage, config.getEndTime() - curTime);
        }
    }

}
