/*
 * Tracks recent login failures to decide when to stop login attempts and to report that once.
 * increaseLoginFailCount counts a failure and stamps the time of the first one, and
 * clearLoginFailCount resets the count, the time and the triggered flag. isLimitEnable checks
 * whether 3 or more failures fall within 5 seconds of the first and then latches a triggered flag.
 * reportAccountLimit shows a toast on the UI thread and sends a report on a background executor.
 * All state lives in atomics on a single lazily created instance, which caches the runtime's
 * activity when it is created.
 */
package com.vivo.hybrid.game.feature.account;

import android.app.Activity;
import android.widget.Toast;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GameAccountLimitManager {

    private static final String TAG = "GameAccountLimitManager";
    // 登录失败判断条件，失败次数
    public static final int GAME_ACCOUNT_FAIL_COUNT_LIMIT = 3;
    // 登录失败判断条件： 5s
    public static final int GAME_ACCOUNT_FAIL_TIME_LIMIT = 5;

    /**
     * token 过期
     */
    public static final int ERR_CODE_TOKEN_EXPIRED = 401;
    /**
     * 禁止登录，不需要账号登录
     */
    public static final int ERR_CODE_FORBIDDEN = 403;
    /**
     * 未登录或登录失败
     */
    public static final int ERR_CODE_NO_LOGIN = 405;
    /**
     * 登录解析参数异常
     */
    public static final int ERR_CODE_TOKEN_PARSE = 407;
    /**
     * 登录重试失败
     */
    public static final int ERR_CODE_LOGIN_FAILED = 409;
    /**
     * 其他异常
     */
    public static final int ERR_CODE_OTHER_EXCEPTION = 411;
    /**
     * 触发账号登录精简策略
     */
    public static final int ERR_CODE_TRIGGER_LIMIT = 413;

    /**
     * Failures counted since the window start. It is reset by clearLoginFailCount or when
     * isLimitEnable finds the window has expired.
     */
    private AtomicInteger mLoginFailCount = new AtomicInteger(0);
    /**
     * Time of the first failure in the window, or 0 when there is none. compareAndSet(0, now)
     * keeps later failures from moving it.
     */
    private AtomicLong mLoginInitTime = new AtomicLong(0);
    /**
     * Set by isLimitEnable when the limit is hit. Only clearLoginFailCount resets it; window
     * expiry does not.
     */
    private AtomicBoolean mLoginLimitTriggered = new AtomicBoolean(false);
    /**
     * Never reset, so reportAccountLimit acts at most once for the life of this instance.
     */
    private AtomicBoolean mLoginLimitReported = new AtomicBoolean(false);
    private Activity mActivity;


    private static class GameAccountLimitManagerHolder {
        private static GameAccountLimitManager instance = new GameAccountLimitManager();
    }

    public static GameAccountLimitManager getInstance() {
        return GameAccountLimitManagerHolder.instance;
    }

    private GameAccountLimitManager() {
        // Captured once at creation. If the runtime has no activity yet, this stays null and
        // reporting is skipped.
        mActivity = GameRuntime.getInstance().getActivity();
    }

    public void increaseLoginFailCount() {
        mLoginFailCount.getAndIncrement();
        mLoginInitTime.compareAndSet(0, System.currentTimeMillis());
    }

    public void clearLoginFailCount() {
        mLoginFailCount.getAndSet(0);
        mLoginInitTime.getAndSet(0);
        mLoginLimitTriggered.set(false);
    }

    /**
     * With no failure recorded, the start time is 0, the elapsed time exceeds 5 s, and the result
     * is false.
     */
    public boolean isLimitEnable() {
        // The window check comes first. With the first failure at 0 ms and a check at 6000 ms,
        // 6000 > 5000 resets the start time and returns false. The count is reset too, so the next
        // failure opens a new window with a fresh count.
        if (System.currentTimeMillis() - mLoginInitTime.get() > GAME_ACCOUNT_FAIL_TIME_LIMIT * 1000) {
            mLoginInitTime.lazySet(0);
            mLoginFailCount.set(0);
            return false;
        } else if (mLoginFailCount.get() >= GAME_ACCOUNT_FAIL_COUNT_LIMIT) {
            mLoginLimitTriggered.set(true);
            return true;
        }
        return false;
    }

    public boolean isLoginLimitTriggered() {
        return mLoginLimitTriggered.get();
    }

    public void reportAccountLimit(final boolean isNewAccount) {
        // The flag is claimed before the activity check, so a call made while the activity is null
        // still uses up the single report.
        if (!mLoginLimitReported.compareAndSet(false, true)) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        LogUtils.logWarning(TAG, "GameAccountLimit is triggered!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeVersionedToast(mActivity, R.string.game_auth_dialog_tips, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
            }
        });

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("package", GameRuntime.getInstance().getAppId());
                if (GameRuntime.getInstance().getStartSource() != null) {
                    map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
                    map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
                }
                // A logged-in account maps to "0" and a logged-out one to "1".
                map.put("is_login", GameAccountManager.checkLogin(mActivity) ? "0" : "1");
                // The count is read when the background task runs, so a clear in between can
                // change it from the value at trigger time.
                map.put("err_cnt", String.valueOf(mLoginFailCount.get()));

                // 0-1小游戏登录是新用户登录, 1-1小游戏登录是老用户
                map.put("type", isNewAccount ? "0" : "1");
                GameReportHelper.reportSingle(mActivity, "00230|068", map, false);
            }
        });
    }

}
