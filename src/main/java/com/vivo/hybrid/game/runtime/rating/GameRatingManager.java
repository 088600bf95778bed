/*
 * Keeps one per-process record of the running game's rating and drives both fetching it and
 * submitting the player's up or down vote. init must run first: it stores the activity and package
 * that every later call reads, fetches the current rating, retries any score cached after an
 * earlier failed submit, and schedules a one-time check for showing the rating dialog. Votes from
 * the dialog come back through mRatingReportCallback into reportRating, which may log the player
 * in before posting to the server. Results land in mRatingResult and mHasScore, which the
 * accessors and the dialog check read. destroy clears the activity, after which most paths return
 * early through isActive.
 */
package com.vivo.hybrid.game.runtime.rating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.SecurityKeyDataLoader;
import com.vivo.logging.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRatingManager {
    private static final String TAG = "RatingManager";
    private static final String RATING_TIME = "rating_time";
    /**
     * Score values sent to the server in the score parameter; reportRating receives them from
     * mRatingReportCallback or the cache.
     */
    public static final String SCORE_DOWN = "0";
    public static final String SCORE_UP = "1";
    private static final String URL_REQUEST_RATING = "https://game-service.example/api/grade/userScore";
    private static final String URL_REPORT_RATING = "https://game-service.example/api/grade/report";
    private static final String KEY_USER_ID  = "userId";
    private static final String KEY_VIVO_TOKEN  = "vivotoken";
    private static final String KEY_SCORE = "score";
    private static final String KEY_PKG_NAME = "pkgName";
    private static final int MSG_SHOW_RATING_DLG = 1;
    /**
     * 2 * 60 * 1000 = 120,000 ms, so the dialog check runs two minutes after init.
     */
    private static final long SHOW_RATING_DLG_DELAY = 2 * 60 * 1000;
    /**
     * The long literal keeps the product in long arithmetic: 604,800,000 ms.
     */
    private static final long FORBIDDEN_EXPIRE_TIME = 7 * 24 * 60 * 60 * 1000L; // 7天

    /**
     * Server status codes read by reportRatingToServer; any other code is ignored.
     */
    private static final int CODE_RATING_SUCCESS = 0;
    private static final int CODE_RATING_INVALID = 20002;


    static final String FORBIDDEN_RATING_TIME = "forbidden_rating_time";

    private static final int DEFAULT_RATING_LIMIT_DAYS = 3;

    // 标识是否已评分
    static final String GAME_HAS_RATING = "game_has_rating";
    static final String GAME_HAS_RATING_BACK = "game_has_rating_back";

    @Retention(RetentionPolicy.SOURCE)
    @interface ScoreType {
    }

    /**
     * Turns the presenter's boolean vote into SCORE_UP or SCORE_DOWN and reports it with autoLogin
     * true, so a logged-out player voting from the dialog is asked to log in.
     */
    private RatingCallback mRatingReportCallback = new RatingCallback() {
        @Override
        public void onRate(boolean isGoodRating, ReportCallback callback) {
            String score = isGoodRating ? SCORE_UP : SCORE_DOWN;
            reportRating(score, callback, true);
        }
    };

    public interface RatingCallback {
        void onRate(boolean score, ReportCallback callback);
    }

    public interface RequestCallback {
        void onSuccess(RatingResult result);
    }
    public interface ReportCallback {
        void onSuccess();
        void onLoginFail();
        void onLoginSuccess();
    }

    private Activity mActivity;
    private String mPkgName;
    private boolean mHasScore;
    private RatingResult mRatingResult;
    private GameRatingPresenter mRatingPresenter;

    /**
     * The instance is created once, when getInstance first touches this holder class and the JVM
     * initializes it.
     */
    private static class RatingManagerHolder {
        private static GameRatingManager instance = new GameRatingManager();
    }

    public static GameRatingManager getInstance() {
        return RatingManagerHolder.instance;
    }

    private GameRatingManager() {}

    /**
     * Order matters: mActivity and mPkgName must be set before requestRating reads them, and
     * mRatingPresenter must exist before the delayed dialog check, which needs it to be non-null.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mPkgName = GameRuntime.getInstance().getAppId();
        mRatingPresenter = new GameRatingPresenter(mRatingReportCallback);
        requestRating(null);
        // A logged-out player gets a fresh fetch after login, because the first fetch went out
        // without the player's id.
        if (!GameAccountManager2.getInstance(mActivity).isLogin()) {
            requestRatingWhenLogin();
        }
        // Resends a score kept from an earlier failed or rejected submit, with autoLogin false, so
        // startup never prompts for login.
        reportCacheRating();
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_RATING_DLG, SHOW_RATING_DLG_DELAY);
    }

    /**
     * Bails out on a finishing or destroyed activity and swallows any exception after logging it,
     * so a broken cache cannot stop init.
     */
    private void reportCacheRating() {
        try {
            if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                return;
            }
            String score = PreferenceUtils.getRatingScore(mActivity, mPkgName);
            if (!z.a(score)) {
                reportRating(score, null, false);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportCacheRating failed");
        }
    }

    private void requestRatingWhenLogin() {
        GameAccountManager.run(new Runnable() {
            @Override
            public void run() {
                // Only login success matters here; a failed login leaves the earlier result in
                // place.
                GameAccountManager.registeLoginListener(mActivity, new GameAccountManager.LoginListener() {
                    @Override
                    public void loginSuccess() {
                        requestRating(null);
                    }
                    @Override
                    public void loginFailed() {

                    }
                });
            }
        });

    }

    /**
     * 上报评分
     * @param score 评分，SCORE_UP 或 SCORE_DOWN
     * @param autoLogin 未登录时是否自动去登录
     */
    public void reportRating(final String score, final ReportCallback reportCallback, final boolean autoLogin) {
        // The flag is set before the login or network outcome is known, so it stays true even when
        // the submit later fails.
        MMKVUtils.getInstance().putBoolean(GAME_HAS_RATING, true);
        // Login happens first only when the player is logged out and autoLogin is true. Otherwise
        // the submit goes straight to reportRatingToServer, which silently drops it if the player
        // is still logged out.
        if (!GameAccountManager2.getInstance(mActivity).isLogin() && autoLogin) {
            GameAccountManager.loginVivoAccount(mActivity, new GameAccountManager.LoginListener() {
                @Override
                public void loginSuccess() {
                    if (reportCallback != null) {
                        reportCallback.onLoginSuccess();
                    }
                    // The login callback may arrive after the activity is gone, so the submit is
                    // skipped unless the runtime and activity are still live.
                    if (GameRuntime.getInstance() != null && isActive()) {
                        GameRuntime.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportRatingToServer(score, reportCallback, autoLogin);
                            }
                        });
                    }
                }

                @Override
                public void loginFailed() {
                    if (reportCallback != null) {
                        reportCallback.onLoginFail();
                    }
                }
            });
        } else {
            reportRatingToServer(score, reportCallback, autoLogin);
        }
    }

    /**
     * Posts the package and the player's id and parses the response's data object into a
     * RatingResult. On success it stores the result, and a userScore other than -1 counts as the
     * player having rated. The callback fires only for a non-null result; a failure is only
     * logged.
     */
    public void requestRating(final RequestCallback requestCallback) {
        if (!isActive()) {
            return;
        }
        String userId = GameAccountManager.getOpenId(mActivity);
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PKG_NAME, mPkgName);
        params.put(KEY_USER_ID, userId);

        new SecurityKeyDataLoader<RatingResult>(mActivity).load(URL_REQUEST_RATING, params, new JsonResultParser<RatingResult>() {
            @Override
            public RatingResult parse(JSONObject jsonObject) throws JSONException {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject == null) {
                    return null;
                }
                return JSON.parseObject(dataObject.toString(), RatingResult.class);
            }
        }, new DataLoader2.LoadCallback<RatingResult>() {
            @Override
            public void onSuccess(LoadResult<RatingResult> result) {
                LogUtils.logDebug(TAG, "getRating onSuccess:" + result.getUrl());
                mRatingResult = result.getData();
                if (mRatingResult != null) {
                    if (mRatingResult.getUserScore() != -1) {
                        mHasScore = true;
                        MMKVUtils.getInstance().putBoolean(GAME_HAS_RATING, true);
                    }
                    if (requestCallback != null) {
                        requestCallback.onSuccess(mRatingResult);
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<RatingResult> result) {
                LogUtils.logDebug(TAG, "getRating onFailure");
            }
        });
    }

    /**
     * Needs a live activity and a logged-in player; otherwise it returns without caching the
     * score, so the vote is lost.
     */
    private void reportRatingToServer(final String score, final ReportCallback reportCallback, final boolean autoLogin) {
        if (!isActive()) {
            return;
        }
        if (!GameAccountManager2.getInstance(mActivity).isLogin()) {
            return;
        }
        String userId = GameAccountManager.getOpenId(mActivity);
        String vivoToken = GameAccountManager.getVivoToken(mActivity);

        String pkgName = GameRuntime.getInstance().getAppId();

        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_USER_ID, userId);
        params.put(KEY_VIVO_TOKEN, vivoToken);
        params.put(KEY_PKG_NAME, pkgName);
        params.put(KEY_SCORE, score);

        new SecurityKeyDataLoader<Integer>(mActivity).load(URL_REPORT_RATING, params, new JsonResultParser<Integer>() {
            // Reads the code field from the whole response body, so the loaded data is the server
            // status code rather than a payload.
            @Override
            public Integer parseData(String data) throws JSONException {
                return parse(new JSONObject(data));
            }

            @Override
            public Integer parse(JSONObject jsonObject) throws JSONException {
                return jsonObject != null ? jsonObject.getInt("code") : -1;
            }
        }, new DataLoader2.LoadCallback<Integer>() {
            @Override
            public void onSuccess(LoadResult<Integer> result) {
                if (!isActive()) {
                    return;
                }
                if (result != null && result.getData() != null) {
                    int code = result.getData();
                    LogUtils.logDebug(TAG, String.format("report rating onSuccess %d", code));
                    // Code 0 marks the vote as accepted. Code 20002 shows a toast, caches the
                    // score for the next init, and, for dialog votes, opens the account page.
                    if (code == CODE_RATING_SUCCESS) {
                        onReportRatingSuccess(score, reportCallback);
                    } else if (code == CODE_RATING_INVALID) {
                        ToastUtils.makeToast(mActivity, R.string.rating_fail_invalid, Toast.LENGTH_SHORT).show();
                        PreferenceUtils.setRatingScore(mActivity, mPkgName, score);
                        if (autoLogin) {
                            GameAccountManager.toVivoAccount(mActivity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<Integer> result) {
                // A network failure caches the score, and reportCacheRating resends it on the next
                // init.
                LogUtils.logDebug(TAG, String.format("report rating onFailure %d", result.getCode()));
                if (mActivity != null) {
                    PreferenceUtils.setRatingScore(mActivity, mPkgName, score);
                }
            }
        });
    }

    /**
     * Refetches so the average and total include the new vote, then replaces the cached score for
     * this package because the server now holds it.
     */
    private void onReportRatingSuccess(String score, ReportCallback callback) {
        mHasScore = true;
        GameRatingManager.getInstance().requestRating(null);
        if (callback != null) {
            callback.onSuccess();
        }
        PreferenceUtils.setRatingScore(mActivity, mPkgName, "");
    }

    /**
     * Example: with the default 3 days the window is 259,200,000 ms after the stored RATING_TIME.
     * The cast to long matters for larger configured values: 25 days would be 2,160,000,000 ms,
     * which overflows int.
     */
    private boolean isEnoughTopRatingShowTime() {
        int ratingLimitDays = GameConfig.getInstance().getInt("ratingLimitDays", DEFAULT_RATING_LIMIT_DAYS);
        return System.currentTimeMillis() >
                (long)ratingLimitDays * 24 * 60 * 60 * 1000 + MMKVUtils.getInstance().getLong(RATING_TIME);
    }

    /**
     * True once more than 7 days have passed since the time stored under FORBIDDEN_RATING_TIME.
     */
    private boolean isForbiddenTopRatingShowTime() {
        return System.currentTimeMillis() >
                FORBIDDEN_EXPIRE_TIME + MMKVUtils.getInstance().getLong(FORBIDDEN_RATING_TIME);
    }

    public RatingResult getRatingResult() {
        return mRatingResult;
    }

    /**
     * Returns 0 until a rating has been fetched.
     */
    public double getScore() {
        if (mRatingResult == null) {
            return 0;
        }
        return mRatingResult.getAverageScore();
    }

    /**
     * Returns null until a rating has been fetched.
     */
    public String getScoreNum() {
        if (mRatingResult == null) {
            return null;
        }
        return mRatingResult.getTotal();
    }

    /**
     * True when nothing has been fetched yet or the player's stored score is 1, matching SCORE_UP.
     */
    public boolean getLastScoreResult() {
        return mRatingResult == null || 1 == mRatingResult.getUserScore();
    }

    public boolean isHasScore() {
        return mHasScore;
    }

    private boolean isActive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * Clearing the activity makes isActive false. From then on requestRating,
     * reportRatingToServer, the submit success path and the scheduled dialog check all stop early;
     * mHandler keeps its pending message.
     */
    public void destroy() {
        mActivity = null;
    }

    /**
     * Bound to the main looper. It handles the single delayed message queued by init, which is
     * never queued again, so each init checks the dialog at most once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_RATING_DLG) {
                // 后台线程检查是否需要弹框
                ExecutorThread.execute(new CommonAsyncTask<Boolean>() {
                    @Override
                    protected Boolean doInBackground() {
                        // Every condition must hold: a live activity and presenter, the
                        // ScoreSwitch config on (default off), no rating prompt today for this
                        // package, the configured interval since the last prompt, more than 7 days
                        // since the forbidden time, and no existing score.
                        if (isActive() && mRatingPresenter != null
                                && GameConfig.getInstance().getBoolean("ScoreSwitch", false)
                                && !PreferenceUtils.getRatingToday(mActivity, mPkgName)
                                && isEnoughTopRatingShowTime() // 离上次弹框间隔足够天数
                                && isForbiddenTopRatingShowTime() // 禁用离上次弹框7天以上
                                && !mHasScore) {
                            // The prompt time is recorded before the dialog shows, so
                            // isEnoughTopRatingShowTime measures the next interval from this
                            // attempt.
                            MMKVUtils.getInstance().putLong(RATING_TIME, System.currentTimeMillis());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            //弹框
                            mRatingPresenter.showRatingDlg();
                        }
                    }
                });
            }
        };
    };
}
