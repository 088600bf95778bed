/*
 * Exposes a game ranking bridge feature that answers three script actions: reporting a score,
 * reading the player's own rank, and reading a rank list. invokeInner checks for an activity and a
 * logged-in account, then routes by action name to a handler. Each handler reads the JSON params,
 * builds a form map with the open id and app id, and posts it through sendRequest. The server
 * reply, or a JSON error object, goes back through the request callback. The handlers share state:
 * a static last-reported key that drops repeated reports, a cached own-rank reply invalidated by
 * higher scores, and per-dimension timestamps that throttle rank-list fetches.
 */
package com.vivo.hybrid.game.feature.rank;

import android.app.Activity;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.utils.net.SecurityKeyDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRankFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.rank";

    static final String ACTION_REPORT_USER_SCORE = "reportUserScore";
    static final String ACTION_GET_USER_RANK_INFO = "getUserRankInfo";
    static final String ACTION_GET_USER_RANK_LIST = "getUserRankList";

    public static final String URL_REPORT_USER_SCORE = "https://quickgame.example/api/quickgame/rank/reportUserScore";
    public static final String URL_GET_USER_RANK_INFO = "https://quickgame.example/api/quickgame/rank/userRankInfo";
    public static final String URL_GET_USER_RANK_LIST = "https://quickgame.example/api/quickgame/rank/userRankList";

    private String TAG = "GameRankFeature";

    private static final java.lang.String KEY_OPEN_ID = "openId";
    private static final java.lang.String KEY_PKG_NAME = "pkgName";
    private static final String KEY_SCORE = "score";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_SORTTYPE = "sortType";
    private static final String KEY_VIVO_TOKEN = "vivoToken";
    private static final String KEY_DIMENSION = "dimension";
    private static final String KEY_ERR_CODE = "errCode";
    private static final String KEY_ERR_MSG = "errMsg";

    /**
     * Rank time dimensions
     */
    private static final String RANK_TIME_DIMENSION_EVER = "4";
    private static final String RANK_TIME_DIMENSION_MONTH = "3";
    private static final String RANK_TIME_DIMENSION_WEEK = "2";
    private static final String RANK_TIME_DIMENSION_DAY = "1";

    /**
     * Error codes and messages are sent to the game by callbackError inside a JSON object with
     * errCode and errMsg keys.
     */
    private static final int ERR_CODE_NOT_LOGIN = 20001;
    private static final int ERR_CODE_FETCH_TOO_OFTEN = 20009;

    private static final String ERR_MSG_NOT_LOGIN = "user not login";
    private static final String ERR_MSG_FETCH_TOO_OFTEN = "fetch rank list too often";

    private static final java.lang.String ERR_MSG_WRONG_PARAMS = "bad params";
    private static final int ERR_CODE_WRONG_PARAMS = 20000;

    /**
     * Captured once at construction; when it is null, every action fails in invokeInner.
     */
    private Activity mActivity;
    /**
     * Last own-rank reply. getUserRankInfo serves it again while mLocalUserRankDimension matches
     * the requested dimension and mIsScoreUpdated is false.
     */
    private JSONObject mLocalUserRankInfo;
    private String mLocalUserRankDimension;
    /**
     * Time in milliseconds of the last allowed rank-list fetch for each dimension. Zero means
     * never fetched, which isFetchTooOften allows because the elapsed time is then the whole clock
     * value.
     */
    private long mLastEverFetchTime = 0;
    private long mLastMonthFetchTime = 0;
    private long mLastWeekFetchTime = 0;
    private long mLastDayFetchTime = 0;
    /**
     * Minimum milliseconds between rank-list fetches of one dimension, read from config key
     * getUserRankListInterval, or 60000 by default.
     */
    private long mGetUserRankListInterval;
    /**
     * Best score known locally, seeded from the server rank info and raised by successful reports;
     * a report only invalidates the cache when it beats this value.
     */
    private int mLocalBestScore = 0;
    /**
     * Starts true so the first getUserRankInfo call always goes to the server.
     */
    private boolean mIsScoreUpdated = true;
    /**
     * Static, so every instance shares it. Holds the open id concatenated with the score of the
     * report in flight or last sent; for example, open id abc and score 12 give abc12.
     */
    public static String lastReportScore = "";

    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private static final long GET_USER_RANK_LIST_INTERVAL_LIMIT = 1 * 60 * 1000;

    /**
     * Reads the activity and the throttle interval once. GameAccountManager2 is obtained here with
     * the activity, ahead of the isLogin check in invokeInner.
     */
    public GameRankFeature() {
        mActivity = GameRuntime.getInstance().getOriginActivity();
        mGetUserRankListInterval = GameConfig.getInstance().getLong("getUserRankListInterval", GET_USER_RANK_LIST_INTERVAL_LIMIT);
        if (mActivity != null) {
            GameAccountManager2.getInstance(mActivity);
        }
    }


    /**
     * Checks run in order: a missing activity answers Response.ERROR through the callback, then a
     * logged-out account answers errCode 20001. Known actions reply later through the callback, so
     * the SUCCESS returned here only means the action was dispatched; an unknown action returns
     * ERROR.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {

        if (mActivity == null) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }

        if (!GameAccountManager2.getInstance(mActivity).isLogin()) {
            callbackError(request, ERR_CODE_NOT_LOGIN, ERR_MSG_NOT_LOGIN);
            return Response.ERROR;
        }

        String action = request.getAction();
        switch (action) {
            case ACTION_REPORT_USER_SCORE: {
                reportUserScore(request);
                break;
            }
            case ACTION_GET_USER_RANK_INFO: {
                getUserRankInfo(request);
                break;
            }
            case ACTION_GET_USER_RANK_LIST: {
                getUserRankList(request);
                break;
            }
            default: {
                return Response.ERROR;
            }
        }

        return Response.SUCCESS;
    }

    /**
     * Sends the score with its sort type and unit. optInt turns a missing score or sort type into
     * 0, and a missing unit is sent as null.
     */
    private void reportUserScore(final Request request) {
        JSONObject params;
        try {
            params = request.getJSONParams();
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }

        if (null == params) {
            callbackError(request, ERR_CODE_WRONG_PARAMS, ERR_MSG_WRONG_PARAMS);
            return;
        }

        final int score = params.optInt(KEY_SCORE);
        final String unit = params.optString(KEY_UNIT, null);
        final int sortType = params.optInt(KEY_SORTTYPE);

        final String openId = GameAccountManager.getOpenId(mActivity);
        final String pkgName = GameRuntime.getInstance().getAppId();
        String vivoToken = GameAccountManager.getVivoToken(mActivity);

        // Skips the send when the same openId and score were already reported. In that case the
        // request is answered with success. The key is recorded before sending and cleared if
        // that report fails, so a failed score can be sent again.
        if (lastReportScore.equals(openId + score)) {
            request.getCallback().callback(Response.SUCCESS);
            return;
        } else {
            lastReportScore = openId + score;
        }

        HashMap<String, String> dictionary = new HashMap<>();
        dictionary.put(KEY_OPEN_ID, openId);
        dictionary.put(KEY_PKG_NAME, pkgName);
        dictionary.put(KEY_VIVO_TOKEN, vivoToken);
        dictionary.put(KEY_SCORE, String.valueOf(score));
        dictionary.put(KEY_UNIT, unit);
        dictionary.put(KEY_SORTTYPE, String.valueOf(sortType));
        // On success the server data is passed back. A score above mLocalBestScore marks the
        // cached rank info stale, so the next getUserRankInfo fetches again.
        sendRequest(mActivity, URL_REPORT_USER_SCORE, dictionary, new DataLoader2.LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(LoadResult<JSONObject> result) {
                LogUtils.logInfo(TAG, "reportUserScore onSuccess: ");
                request.getCallback().callback(new Response(Response.CODE_SUCCESS, result.getData()));

                if (score > mLocalBestScore) {
                    mLocalBestScore = score;
                    mIsScoreUpdated = true;
                }
            }

            @Override
            public void onFailure(LoadResult<JSONObject> result) {
                LogUtils.logInfo(TAG, "reportUserScore onFailure: ");
                // Clears the key only if it still belongs to this report, so a newer report
                // started in the meantime keeps its own key.
                if (lastReportScore.equals(openId + score)) {
                    lastReportScore = "";
                }
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result.getUrl()));
            }
        });

        // The analytics event carrying the open id is sent whenever the score request is sent,
        // whatever its outcome; a repeated score returns earlier and logs nothing.
        HashMap<String, String> data = new HashMap<>();
        data.put("openId", openId);
        GameReportHelper.reportSingle(mActivity, "00091|068", data, false);
    }

    /**
     * The dimension defaults to 4, the all-time rank, when absent. A cache hit answers without any
     * network call.
     */
    private void getUserRankInfo(final Request request) {
        JSONObject params = null;
        try {
            params = request.getJSONParams();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == params) {
            callbackError(request, ERR_CODE_WRONG_PARAMS, ERR_MSG_WRONG_PARAMS);
            return;
        }
        final String dimension = params.optString(KEY_DIMENSION, RANK_TIME_DIMENSION_EVER);

        // The cache is served only for the dimension it was stored for, as long as no higher
        // score has been reported since it was stored.
        if (mLocalUserRankInfo != null && !mIsScoreUpdated && dimension.equals(mLocalUserRankDimension)) {
            request.getCallback().callback(new Response(Response.CODE_SUCCESS, mLocalUserRankInfo));
            return;
        }

        final String openId = GameAccountManager.getOpenId(mActivity);
        final String pkgName = GameRuntime.getInstance().getAppId();

        HashMap<String, String> dictionary = new HashMap<>();
        dictionary.put(KEY_OPEN_ID, openId);
        dictionary.put(KEY_PKG_NAME, pkgName);
        dictionary.put(KEY_DIMENSION, dimension);
        sendRequest(mActivity, URL_GET_USER_RANK_INFO, dictionary, new DataLoader2.LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(LoadResult<JSONObject> result) {
                LogUtils.logInfo(TAG, "getUserRankInfo onSuccess: ");
                request.getCallback().callback(new Response(Response.CODE_SUCCESS, result.getData()));

                // Caches the reply for this dimension and takes its score as the local best.
                // Clearing mIsScoreUpdated lets later calls for the same dimension be answered
                // from the cache; asking for another dimension fetches again and replaces the
                // cache.
                mLocalUserRankInfo = result.getData();
                mLocalUserRankDimension = dimension;
                mLocalBestScore = result.getData().optInt(KEY_SCORE);
                mIsScoreUpdated = false;
            }

            @Override
            public void onFailure(LoadResult<JSONObject> result) {
                JSONObject jsonObject = null;
                LogUtils.logInfo(TAG, "getUserRankInfo onFailure: ");
                // If z.a returns true for the failure text, only the result code is passed back.
                // Otherwise the text is parsed as a JSON object and returned with a generic error
                // code; when it does not parse, it is returned as a raw string.
                if (z.a(result.getUrl())) {
                    request.getCallback().callback(new Response(result.getCode(), null));
                    return;
                } else {
                    try {
                        jsonObject = new JSONObject(result.getUrl());
                    } catch (JSONException e) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result.getUrl()));
                        e.printStackTrace();
                        return;
                    }
                    request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, jsonObject));
                }
            }
        });
    }

    /**
     * Rank-list replies are never cached. Each dimension is throttled separately, so a week
     * request followed by a day request within the interval both go out.
     */
    private void getUserRankList(final Request request) {
        JSONObject params = null;
        try {
            params = request.getJSONParams();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == params) {
            callbackError(request, ERR_CODE_WRONG_PARAMS, ERR_MSG_WRONG_PARAMS);
            return;
        }

        final String dimension = params.optString(KEY_DIMENSION, RANK_TIME_DIMENSION_EVER);
        final String openId = GameAccountManager.getOpenId(mActivity);
        final String pkgName = GameRuntime.getInstance().getAppId();

        HashMap<String, String> dictionary = new HashMap<>();
        dictionary.put(KEY_OPEN_ID, openId);
        dictionary.put(KEY_PKG_NAME, pkgName);
        dictionary.put(KEY_DIMENSION, dimension);

        // The throttle is checked after the form map is built but before sending. A rejected call
        // answers errCode 20009 and leaves the timestamp unchanged.
        if (isFetchTooOftenByType(dimension)) {
            callbackError(request, ERR_CODE_FETCH_TOO_OFTEN, ERR_MSG_FETCH_TOO_OFTEN);
            return;
        }
        sendRequest(mActivity, URL_GET_USER_RANK_LIST, dictionary, new DataLoader2.LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(LoadResult<JSONObject> result) {
                LogUtils.logInfo(TAG, "getUserRankList onSuccess: ");
                request.getCallback().callback(new Response(Response.CODE_SUCCESS, result.getData()));
            }

            @Override
            public void onFailure(LoadResult<JSONObject> result) {
                LogUtils.logInfo(TAG, "getUserRankListonFailure: ");
                JSONObject jsonObject = null;
                // Same failure handling as getUserRankInfo: a code-only answer, a parsed JSON
                // object, or the raw text.
                if (z.a(result.getUrl())) {
                    request.getCallback().callback(new Response(result.getCode(), null));
                    return;
                } else {
                    try {
                        jsonObject = new JSONObject(result.getUrl());
                    } catch (JSONException e) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result.getUrl()));
                        e.printStackTrace();
                        return;
                    }
                    request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, jsonObject));
                }
            }
        });
    }

    /**
     * Wraps a code and a message into a JSON error answer sent with CODE_GENERIC_ERROR.
     */
    private void callbackError(final Request request, int errCode, String errMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_ERR_CODE, errCode);
            result.put(KEY_ERR_MSG, errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result));
    }

    /**
     * Picks the timestamp for the dimension. When the call is allowed, it stamps that dimension
     * with the current time before the network request is made, so a failed fetch still counts
     * toward the interval. A dimension outside 1 to 4 is checked against the all-time timestamp
     * but records no time.
     */
    private boolean isFetchTooOftenByType(String dimension) {
        long lastTime = mLastEverFetchTime;

        if (RANK_TIME_DIMENSION_EVER.equals(dimension)) {
            lastTime = mLastEverFetchTime;
        } else if (RANK_TIME_DIMENSION_MONTH.equals(dimension)) {
            lastTime = mLastMonthFetchTime;
        } else if (RANK_TIME_DIMENSION_WEEK.equals(dimension)) {
            lastTime = mLastWeekFetchTime;
        } else if (RANK_TIME_DIMENSION_DAY.equals(dimension)) {
            lastTime = mLastDayFetchTime;
        }

        boolean isFetchTooOften = isFetchTooOften(lastTime);

        if (!isFetchTooOften) {
            if (RANK_TIME_DIMENSION_EVER.equals(dimension)) {
                mLastEverFetchTime = System.currentTimeMillis();
            } else if (RANK_TIME_DIMENSION_MONTH.equals(dimension)) {
                mLastMonthFetchTime = System.currentTimeMillis();
            } else if (RANK_TIME_DIMENSION_WEEK.equals(dimension)) {
                mLastWeekFetchTime = System.currentTimeMillis();
            } else if (RANK_TIME_DIMENSION_DAY.equals(dimension)) {
                mLastDayFetchTime = System.currentTimeMillis();
            }
        }

        return isFetchTooOften;
    }

    /**
     * A fetch is too often when 0 < now - lastTime < interval. With the default 60000: a last
     * fetch at 1,000,000 and now 1,030,000 gives 30000, which is rejected; now 1,070,000 gives
     * 70000, which is allowed. A zero or negative gap, as after the clock moves back, is allowed.
     */
    private boolean isFetchTooOften(long lastTime) {
        long logInBetween = System.currentTimeMillis() - lastTime;
        if (logInBetween < mGetUserRankListInterval && logInBetween > 0) {
            return true;
        }

        return false;
    }

    /**
     * Each call creates a new SecurityKeyDataLoader for the activity. The parser returns the JSON
     * reply unchanged, so the callbacks receive the server object as it is.
     */
    private void sendRequest(Activity activity, String url, HashMap<String, String> map, DataLoader2.LoadCallback<JSONObject> callback) {
        SecurityKeyDataLoader<JSONObject> contentDataLoader = new SecurityKeyDataLoader<>(activity);
        contentDataLoader.load(url, map, new JsonResultParser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) {
                return jsonObject;
            }
        }, callback);
    }

    /**
     * The bridge exposes the three actions under this name.
     */
    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
