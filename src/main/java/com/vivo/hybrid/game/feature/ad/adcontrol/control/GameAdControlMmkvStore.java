/*
 * Keeps ad-frequency and ad-privilege bookkeeping in one MMKV store, plus a single-game counter in
 * the platform MMKV and an in-memory play timer. Getters read MMKV directly. Each set, clean and
 * increment method except updateGameStartTime wraps its read-modify-write in a Runnable handed to
 * WorkerThread.runMMKV. Most keys join a fixed marker with the current account's openId, today's
 * date from AdUtils.getTodayDate() and sometimes an ad type, so counts are kept per account and
 * per day. startIdelEvent removes several date-stamped key families whose date is not today.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.control;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.KeyUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *游戏mmkv存
 */
public class GameAdControlMmkvStore {

    /**
     * Suffix joined to the openId before KeyUtils.encodeKey, shared by getAdPrivilegeType and
     * setAdPrivilegeType so both reach the same key.
     */
    public static final String KEY_AD_PRIVILEGE_TYPE = "AdPrivilegeType";

    //mmkv
    private MMKV mMmkv;

    //从启动游戏开始的时间，主要用于计算游戏进行时长
    private long mStartTime;

    /**
     * Private, so the only instance is the one built in Hoder; it binds the store returned by
     * MMKVUtils.getGameAdControlMMKV().
     */
    private GameAdControlMmkvStore() {
        mMmkv = MMKVUtils.getGameAdControlMMKV();
    }

    /**
     * 拿到当前对象
     *
     */
    public static synchronized GameAdControlMmkvStore getInstance() {
        // The holder class is initialized, and the constructor run, on first access here; JVM
        // class initialization runs it once even under concurrent calls.
        return Hoder.INSTANCE;
    }

    public static class Hoder {
        public static GameAdControlMmkvStore INSTANCE = new GameAdControlMmkvStore();
    }


    // -------------------------------------get-------------------------------------

    public MMKV getMmkv() {
        // Exposes the underlying store, so callers can read or write keys directly; such writes do
        // not go through WorkerThread.runMMKV.
        return mMmkv;
    }

    /**
     * 所有广告兜底配置获取时间
     *
     * @return
     */
    public long getAdControlFirstTime() {
        // Holds the System.currentTimeMillis() stored by setAdControlFirstTime; a key never
        // written reads as 0.
        return mMmkv.decodeLong("adControlFirstTime");
    }

    /**
     * 上一次用户是否新用户
     *
     * @return
     */
    public boolean getAdControlNewUser() {
        return mMmkv.decodeBool("lastIsNewUser");
    }

    /**
     * 拿到广告控制配置
     *
     * @return 广告控制配置内容
     */
    public String getAdControlContent() {
        return mMmkv.decodeString("adControlKey");
    }


    /**
     * 拿到广告控制时间
     *
     * @return
     */
    public String getAdControlTime() {
        // Returns an empty string, not null, until setAdControlData has stored a value under this
        // key.
        return mMmkv.decodeString("getAdControlTime", "");
    }

    /**
     * 获得广告开始展示控制次数
     *
     * @return
     */
    public int getAdControlStartDelay() {
        // The key carries today's date, so each new day starts at 0; setAdControlStartDelay
        // increments the same key and startIdelEvent removes earlier days.
        return mMmkv.decodeInt("getAdControlStartDelay" + AdUtils.getTodayDate(), 0);
    }

    /**
     * 获得单局游戏控制次数
     *
     * @param context
     * @return
     */
    public int getAdControlGameStartDelay(ApplicationContext context) {
        // Read from the platform MMKV given by GameMMKVStore.getPlatformMMKV(context, true), not
        // mMmkv. The key has no date, so daily pruning does not reset it.
        return GameMMKVStore.getPlatformMMKV(context, true).decodeInt("getAdControlOneGameStartDelay");
    }

    /**
     * 获取关闭控制次数
     *
     * @param type
     * @return
     */
    public int getAdControlDayCloseCount(int type) {
        Activity activity = GameRuntime.getInstance().getActivity();
        // Without a live activity the openId cannot be looked up, so the count is reported as 0.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return 0;
        }
        String accountId = GameAccountManager.getOpenId(activity);
        // The key is getAdControlClose + openId + today's date + type; for example, account A,
        // date D and type 5 give getAdControlCloseAD5. Type 10 holds the running total kept by
        // setAdControlDayCloseCount.
        return mMmkv.decodeInt("getAdControlClose".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type)));
    }

    /**
     * 获得每天最大展示次数控制
     *
     * @param type
     * @return
     */
    public int getAdControlDayMaxCount(int type) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return 0;
        }
        String accountId = GameAccountManager.getOpenId(activity);
        // Same layout as the close count with the marker getAdControlMixShow; startIdelEvent
        // removes these keys once their date is not today.
        return mMmkv.decodeInt("getAdControlMixShow".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type)));
    }

    /**
     * 获取广告特权时间
     *
     * @param context
     */
    public long getAdPrivilegeTime(Context context) {
        // With no openId, the event is reported with the game's app id as package and -1 is
        // returned, the same value as a missing entry.
        if (checkOpenIdEmpty(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("package", GameRuntime.getInstance().getAppId());
            GameReportHelper.reportSingle(context, "00231|068", params, true);
            return -1L;
        }
        // The openId joined with AdPrivilegeTime is passed through KeyUtils.encodeKey;
        // setAdPrivilegeTime builds its key in the same form.
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "AdPrivilegeTime");
        return mMmkv.decodeLong(key, -1L);
    }

    /**
     * 获取广告特权类型
     *
     * @param context
     */
    public long getAdPrivilegeType(Context context) {
        // Same guard and report as getAdPrivilegeTime; -1 stands for both no account and no stored
        // type.
        if (checkOpenIdEmpty(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("package", GameRuntime.getInstance().getAppId());
            GameReportHelper.reportSingle(context, "00231|068", params, true);
            return -1L;
        }
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + KEY_AD_PRIVILEGE_TYPE);
        return mMmkv.decodeLong(key, -1L);
    }

    /**
     * 当天是否已展示过该类型的特权弹窗
     *
     * @param context
     * @return
     */
    public boolean isAdPrivilegeTipsShow(Context context, int type) {
        // With no openId this answers true, so a caller that shows the tips only when this is
        // false will not show them.
        if (checkOpenIdEmpty(context)) {
            return true;
        }
        // The key includes today's date, so the flag lapses the next day and the stale key is
        // later removed by startIdelEvent.
        String key = getTipsShowDayKey(context, type);
        return mMmkv.decodeBool(key, false);
    }

    /**
     * 获取当前初始化时间
     *
     * @param context
     * @return
     */
    public long getAdPrivilegeLastInitTime(Context context) {
        // Returns 0 both for no account and for no stored time; setAdPrivilegeLastInitTime writes
        // System.currentTimeMillis().
        if (checkOpenIdEmpty(context)) {
            return 0;
        }
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "LastInitTime");
        return mMmkv.decodeLong(key, 0L);
    }

    /**
     * 获取上次弹窗类型
     *
     * @param context
     * @return
     */
    public int getAdPrivilegeTipsLastType(Context context, int defValue) {

        if (checkOpenIdEmpty(context)) {
            // The caller's default is returned for no account as well as for a missing entry.
            return defValue;
        }
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "TipsLastType");
        return mMmkv.decodeInt(key, defValue);
    }

    /**
     * 获取Guide弹窗次数
     *
     * @param context
     * @return
     */
    public int getAdPrivilegeGuideShowCount(Context context) {

        if (checkOpenIdEmpty(context)) {
            // Integer.MAX_VALUE for no account makes any check that the count is below a limit
            // fail.
            return Integer.MAX_VALUE;
        }
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "GuideShowCount");
        return mMmkv.decodeInt(key, 0);
    }

    /**
     * 获取Guide弹窗时间
     *
     * @param context
     * @return
     */
    public long getAdPrivilegeGuideShowTime(Context context) {

        if (checkOpenIdEmpty(context)) {
            return 0;
        }
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "GuideShowTime");
        return mMmkv.decodeLong(key, 0L);
    }

    /**
     * 获取当天该类型弹窗次数
     *
     * @param context
     * @param type
     * @return
     */
    public int getAdPrivilegeTipsShowCounts(Context context, int type) {
        if (checkOpenIdEmpty(context)) {
            return Integer.MAX_VALUE;
        }
        // Unlike the show-day key, this key has no date, so the count grows across days until
        // cleanAdPrivilegeTipsShowCounts resets it. The whole key, suffix included, goes through
        // KeyUtils.encodeKey.
        String key = KeyUtils.encodeKey(getTipsShowCountsKey(context, type));
        return mMmkv.decodeInt(key, 0);
    }

    // -------------------------------------set-------------------------------------


    /**
     * 设置当前弹窗时间
     *
     * @param context
     */
    public void setAdPrivilegeGuideShowTime(Context context) {
        // The Runnable is handed to WorkerThread.runMMKV, and the openId check inside it is made
        // when the Runnable runs, not at call time. The other setters below follow the same
        // pattern.
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "GuideShowTime");
                mMmkv.encode(key, System.currentTimeMillis());
            }
        });
    }

    /**
     * 设置当前初始化时间
     *
     * @param context
     */
    public void setAdPrivilegeLastInitTime(Context context) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "LastInitTime");
                mMmkv.encode(key, System.currentTimeMillis());
            }
        });
    }

    /**
     * 设置广告特权类型
     *
     * @param context
     */
    public void setAdPrivilegeType(Context context, int type) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + KEY_AD_PRIVILEGE_TYPE);
                mMmkv.encode(key, type);
            }
        });
    }

    /**
     * 标记当天已展示该类型的特权弹窗
     *
     * @param context
     */
    public void setAdPrivilegeTipsShow(Context context, int type) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = getTipsShowDayKey(context, type);
                mMmkv.encode(key, true);
            }
        });
    }


    /**
     * 获取弹窗时间key
     *
     * @param context
     * @param type
     * @return
     */
    private String getTipsShowDayKey(Context context, int type) {
        // Only openId plus type is encoded, so the TipsShowDay marker and date stay in plain text
        // where startIdelEvent matches them by substring. For example, type 1 on date D gives
        // encodeKey(openId + "1") + "TipsShowDay" + D.
        String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + type);
        return key + "TipsShowDay" + AdUtils.getTodayDate();
    }

    /**
     * 增加当天该类型弹窗次数
     *
     * @param context
     */
    public void setAdPrivilegeTipsShowCounts(Context context, int type) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(getTipsShowCountsKey(context, type));
                // Read-then-write increment: a stored 2 becomes 3. The getter re-checks the openId
                // and encodes the same key.
                mMmkv.encode(key, getAdPrivilegeTipsShowCounts(context, type) + 1);
            }
        });
    }

    /**
     * 清空 tips弹窗次数
     *
     * @param context
     */
    public void cleanAdPrivilegeTipsShowCounts(Context context) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // Only types 1 and 2 are reset; counts kept for any other type are left as they
                // are.
                List<Integer> listType = new ArrayList<>();
                listType.add(1);
                listType.add(2);
                for (int i = 0; i < listType.size(); i++) {
                    // Checked on each pass, but an empty openId ends the whole loop, so neither
                    // type is reset.
                    if (checkOpenIdEmpty(context)) {
                        return;
                    }
                    String key = KeyUtils.encodeKey(getTipsShowCountsKey(context, listType.get(i)));
                    mMmkv.encode(key, 0);
                }

            }
        });
    }

    /**
     * 获取弹窗次数key
     *
     * @param context
     * @param type
     * @return
     */
    private String getTipsShowCountsKey(Context context, int type) {
        // Plain openId + type + TipsShowCounts; for example, type 2 gives openId2TipsShowCounts.
        // Callers encode it before use.
        String key = GameAccountManager.getOpenId(context) + type;
        return key + "TipsShowCounts";
    }


    /**
     * 检查openId是否为空
     *
     * @param context
     * @return
     */
    private boolean checkOpenIdEmpty(Context context) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(GameAccountManager.getOpenId(context))) {
            return true;
        }
        return false;
    }

    /**
     * 设置上次弹窗类型
     *
     * @param context
     */
    public void setAdPrivilegeTipsLastType(Context context, int lastType) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "TipsLastType");
                mMmkv.encode(key, lastType);
            }
        });
    }

    /**
     * 增加Guide弹窗次数
     *
     * @param context
     */
    public void setAdPrivilegeGuideShowCount(Context context) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "GuideShowCount");
                // A stored 4 becomes 5. With no openId the Runnable returns first, so the getter's
                // Integer.MAX_VALUE is never incremented past the int range.
                mMmkv.encode(key, getAdPrivilegeGuideShowCount(context) + 1);
            }
        });
    }

    /**
     * 清空 Guide弹窗次数
     *
     * @param context
     */
    public void cleanAdPrivilegeGuideShowCount(Context context) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                String key = KeyUtils.encodeKey(GameAccountManager.getOpenId(context) + "GuideShowCount");
                mMmkv.encode(key, 0);
            }
        });
    }

    /**
     * 增加广告开始展示控制次数
     */
    public void setAdControlStartDelay() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // Increments today's counter: an absent key reads 0 and is stored as 1.
                mMmkv.encode("getAdControlStartDelay" + AdUtils.getTodayDate(), (getAdControlStartDelay() + 1));
            }
        });
    }

    /**
     * 设置配置
     *
     * @param content
     */
    public void setAdControlContent(String content) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                mMmkv.encode("adControlKey", content);
            }
        });
    }

    /**
     * 设置配置时间
     *
     * @param time
     */
    public void setAdControlData(String time) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                mMmkv.encode("getAdControlTime", time);
            }
        });
    }

    /**
     * 上一次用户是否新用户
     *
     * @param isNewUser
     */
    public void setAdControlNewUser(boolean isNewUser) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                mMmkv.encode("lastIsNewUser", isNewUser);
            }
        });
    }

    /**
     * 所有广告兜底配置获取时间
     */
    public void setAdControlFirstTime() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // Stores wall-clock time, read back by getAdControlFirstTime.
                mMmkv.encode("adControlFirstTime", System.currentTimeMillis());
            }
        });
    }

    /**
     * 单局游戏控制次数
     *
     * @param context
     */
    public void setAdControlGameStartDelay(ApplicationContext context) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // A null context ends the write, since getPlatformMMKV needs it.
                if (context == null) {
                    return;
                }
                // The counter lives in the platform MMKV with no date in the key; for example, 3
                // becomes 4.
                GameMMKVStore.getPlatformMMKV(context, true).encode("getAdControlOneGameStartDelay", (getAdControlGameStartDelay(context) + 1));
            }
        });
    }

    /**
     * 设置关闭控制次数
     *
     * @param type
     */
    public void setAdControlDayCloseCount(int type) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                Activity activity = GameRuntime.getInstance().getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                String accountId = GameAccountManager.getOpenId(activity);
                // Increments today's per-type counter, getAdControlClose + openId + date + type,
                // starting from the stored value or 0.
                mMmkv.encode("getAdControlClose".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type)), (mMmkv.decodeInt("getAdControlClose".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type))) + 1));
                // 类型 3、7、8 不计入总次数（类型 10）
                if (type != 3 && type != 7 && type != 8) {
                    // Also increments the type-10 total. For example, a close of type 5 bumps both
                    // ...5 and ...10, while type 7 bumps only ...7.
                    mMmkv.encode("getAdControlClose".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(10)), (mMmkv.decodeInt("getAdControlClose".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(10))) + 1));
                }
            }
        });
    }

    /**
     * 设置每天最大展示次数
     *
     * @param type
     */
    public void setAdControlDayMaxCount(int type) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                Activity activity = GameRuntime.getInstance().getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                String accountId = GameAccountManager.getOpenId(activity);
                // Same per-type increment as the close count, under the getAdControlMixShow
                // marker.
                mMmkv.encode("getAdControlMixShow".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type)), (mMmkv.decodeInt("getAdControlMixShow".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(type))) + 1));
                // 类型 3、7、8 不计入总次数（类型 10）
                if (type != 3 && type != 7 && type != 8) {
                    // The type-10 total skips types 3, 7 and 8, just as the close total does.
                    mMmkv.encode("getAdControlMixShow".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(10)), (mMmkv.decodeInt("getAdControlMixShow".concat(accountId).concat(AdUtils.getTodayDate()).concat(String.valueOf(10))) + 1));
                }
            }
        });
    }

    /**
     * 设置广告特权时间
     *
     * @param context
     * @param openId
     * @param freeTime
     */
    public void setAdPrivilegeTime(Context context, String openId, long freeTime) {

        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (checkOpenIdEmpty(context)) {
                    return;
                }
                // The guard still checks the current account's openId, so with no signed-in
                // account nothing is stored even when openId is passed. Otherwise a non-empty
                // argument chooses whose time is written.
                String queryOpenId = TextUtils.isEmpty(openId) ? GameAccountManager.getOpenId(context) : openId;
                String key = KeyUtils.encodeKey(queryOpenId + "AdPrivilegeTime");
                mMmkv.encode(key, freeTime);
            }
        });

    }

    /**
     * 清除非当天的按天计数数据
     */
    public void startIdelEvent() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // allKeys may return null, hence the check.
                String[] keys = mMmkv.allKeys();
                if (keys != null) {
                    for (int i = 0; i < keys.length; i++) {
                        String key = keys[i];
                        // Only these four markers are pruned. For example, a _gameDayTime_ key for
                        // an earlier date is removed and one with today's date stays; close-count
                        // and TipsShowCounts keys are never touched.
                        if (key.contains("getAdControlMixShow") || key.contains("getAdControlStartDelay")
                                || key.contains("TipsShowDay") || key.contains("_gameDayTime_")) {
                            if (!key.contains(AdUtils.getTodayDate())) {
                                mMmkv.remove(key);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置单日游戏时长
     *
     * @param context
     * @param time
     * @param pkg     总是设置全局单日，不为空时同时设置单个游戏单日
     */
    public void setOneDayGameTime(Context context, final long time, final String pkg) {

        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // Global daily total keyed by date; for example, a stored 30000 plus a time of
                // 5000 becomes 35000.
                String key = "_gameDayTime_" + AdUtils.getTodayDate();
                long sum = mMmkv.decodeLong(key, 0L);
                mMmkv.encode(key, sum + time);

                if (!TextUtils.isEmpty(pkg)) {
                    /**
                     * 设置单个游戏单日
                     */
                    String pkgKey = pkg + key;
                    // The per-game key is the package name put in front of the global key, pkg +
                    // _gameDayTime_ + D, so startIdelEvent prunes it too.
                    long pkgSum = mMmkv.decodeLong(pkgKey, 0L);
                    mMmkv.encode(pkgKey, pkgSum + time);
                }

            }
        });
    }

    /**
     * 获取单日的游戏时长
     *
     * @param pkg
     * @param isGlobal 是否全局
     */
    public long getOneDayGameTime(String pkg, boolean isGlobal) {
        String key = "_gameDayTime_" + AdUtils.getTodayDate();

        // With isGlobal set, pkg is ignored. Otherwise an empty pkg returns 0 without reading.
        if (!isGlobal) {   //非全局
            if (TextUtils.isEmpty(pkg)) {
                return 0;
            } else {
                key = pkg + key;
            }
        }

        return mMmkv.decodeLong(key, 0L);

    }

    /**
     * 获取当前游戏进行时长
     *
     * @return 游戏进行时长（毫秒）
     */
    public long getProcessTime() {

        // Timing starts lazily: the first call while the game runs in front records
        // SystemClock.elapsedRealtime(), which counts from boot and ignores wall-clock changes.
        // Until then the result is 0.
        long currentTime = 0L;
        /**
         * 取游戏的开始时间
         */
        if (mStartTime == 0 && GameRuntime.getInstance().isGameFrontRunning()) {
            /**
             * 只有游戏在前台运行时才开始计时
             */
            mStartTime = SystemClock.elapsedRealtime();
        }

        // For example, a start of 10000 and a current 70000 give 60000 ms. Only the start is gated
        // on the front check, so the count keeps growing after the game leaves the front.
        if (mStartTime != 0)
            currentTime = SystemClock.elapsedRealtime() - mStartTime;

        return currentTime;
    }

    /**
     * 更新游戏启动时间,主要用于控制重新更新时间
     * @param time
     */
    public void updateGameStartTime(long time){
        // Passing 0 makes the next getProcessTime restart timing once the game is in front; any
        // other value is used as an elapsedRealtime base.
        mStartTime = time;
    }
}
