/*
 * Serves the game.account feature's authorize and getProfile actions for a running game.
 * invokeInner first applies the account-limit and login gates. authorize then resolves the game's
 * appId through a Hybrid getGameAccountId call and runs OAuth in one of three ways: the
 * gameCardOauth Hybrid call for game cards, OsAccountProxy in offscreen render mode, or the Oauth
 * SDK directly. getProfile resolves the appId the same way and requests user info with the
 * caller's token. Results go back through the request's callback, and authorize outcomes are
 * reported with the time elapsed since mLoginStartTime and update the login fail count.
 */
package com.vivo.hybrid.game.feature.service.account;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.account.GameAccountLimitManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.sdk.Hybrid;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAccount extends AbstractHybridFeature {
    private static final String TAG = "GameAccount";

    public static final String ERROR_MSG_FORBIDDEN = "authorize failed";
    protected static final String FEATURE_NAME = "game.account";
    protected static final String ACTION_AUTHORIZE = "authorize";
    protected static final String ACTION_GET_PROFILE = "getProfile";

    /**
     * Two minutes, passed to Hybrid.execute as the wait for the game-card OAuth reply.
     */
    private static final long CARD_ACCOUNT_CALLBACK_TIMEOUT = 2 * 60 * 1000L;

    /**
     * Overwritten on each invokeInner call and read later by callbacks and reports, so a late
     * callback uses whatever activity the latest invocation stored.
     */
    private Activity mActivity;
    /**
     * Stamped only while mIsLoginProcess is false, so a flow that passes through invokeAuth again
     * keeps its first start time. sendAuthReportMessage clears the flag, so the next flow restarts
     * the clock.
     */
    private long mLoginStartTime;
    private boolean mIsLoginProcess;

    private static final String KEY_GET_PROFILE_TOKEN = "token";
    private static final String KEY_GET_PROFILE_ID = "id";
    private static final String KEY_GET_PROFILE_OPENID = "openid";
    private static final String KEY_GET_PROFILE_UNIONID = "unionid";
    private static final String KEY_GET_PROFILE_NICKNAME = "nickname";
    private static final String KEY_GET_PROFILE_AVATAR = "avatar";

    private static final String KEY_APPID = "appId";
    private static final String KEY_AUTH_REDIRECT_URI = "redirectUri";
    private static final String KEY_AUTH_SCOPE = "scope";
    private static final String KEY_AUTH_TYPE = "type";
    private static final String KEY_AUTH_STATE = "state";
    private static final String KEY_AUTH_CODE = "code";
    private static final String KEY_AUTH_ACCESS_TOKEN = "accessToken";
    private static final String KEY_AUTH_TOKEN_TYPE = "tokenType";
    private static final String KEY_AUTH_EXPIRESIN = "expiresIn";
    private static final String KEY_ORIENTATION = "orientation";

    private static final String AUTH_ACTION_TOKEN = "token";
    private static final String AUTH_ACTION_CODE = "code";

    private static final String SCOPE_USER_INFO = "scope.baseProfile";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        GameLaunchParamManager.getInstance().setLaunchStatus(GameRuntime.getInstance().getAppId(), "7");
        // With the limit on, a 413 response is sent through the callback and the limit is reported
        // before ERROR is returned.
        if (GameAccountLimitManager.getInstance().isLimitEnable()) {
            asyncInvoke(request, new Response(413, 413));
            GameAccountLimitManager.getInstance().reportAccountLimit(false);
            return Response.ERROR;
        }

        AuditHelper.showAccountType("qg.authorize 老账号");
        mActivity = GameRuntime.getInstance().getActivity();
        final String action = request.getAction();
        if (mActivity == null) {
            return Response.ERROR;
        }
        // 授权限制已触发，且未登录，需要用户授权弹窗
        if (ACTION_AUTHORIZE.equals(action) && GameAccountLimitManager.getInstance().isLoginLimitTriggered()
                && !GameAccountManager.checkLogin(mActivity)) {
            LogUtils.logInfo(TAG, "GameAccountLimit has triggered, need user authorize!");
            // The dialog is shown on the UI thread. The method returns SUCCESS at once, and the
            // answer arrives later through onAccept or onReject.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                        @Override
                        public void onAccept() {
                            invokeAuth(request);
                        }

                        @Override
                        public void onReject() {
                            ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                            asyncInvoke(request, new Response(403, ERROR_MSG_FORBIDDEN));
                            sendAuthReportMessage(request, getAuthType(request), false, 403);
                        }
                    });
                }
            });
            return Response.SUCCESS;
        }

        // Not logged in: the action resumes from the login listener. The account page opens only
        // while the game activity is not paused; otherwise only the listener is registered.
        if (!GameAccountManager.checkLogin(mActivity)) {
            GameAccountManager.registeLoginListener(mActivity, new GameAccountManager.LoginListener() {
                @Override
                public void loginSuccess() {
                    if (ACTION_GET_PROFILE.equals(action)) {
                        // getProfile returns SUCCESS when it will answer asynchronously, so only a
                        // direct error response has to be sent here.
                        Response response = getProfile(request);
                        if (response != Response.SUCCESS) {
                            asyncInvoke(request, response);
                        }
                    } else {
                        invokeAuth(request);
                    }
                }
                @Override
                public void loginFailed() {
                    ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                    asyncInvoke(request, new Response(403, ERROR_MSG_FORBIDDEN));
                    sendAuthReportMessage(request, getAuthType(request), false, 403);
                }
            });
            if (!GameRuntime.getInstance().mIsActivityPause) {
                GameAccountManager.toVivoAccount(mActivity);
            }
            return Response.SUCCESS;
        }

        if (ACTION_AUTHORIZE.equals(action)) {
            return invokeAuth(request);
        } else if (ACTION_GET_PROFILE.equals(action)) {
            return getProfile(request);
        }
        return Response.SUCCESS;
    }

    /**
     * Asks the host through Hybrid for the game's account appId, keyed by package and a game-card
     * flag, and calls back only with a non-empty id. A non-zero code, bad JSON or an empty id
     * instead answers the request with status 200 and "Get AppId Failed!". A null activity returns
     * without answering at all.
     */
    private void getAppId(final Request request, final Action1<String> callback) {
        final String packageName = request.getApplicationContext().getPackage();
        if (mActivity == null) {
            return;
        }
        PreferenceUtils.setGameAccount(mActivity, packageName);
        com.vivo.hybrid.sdk.Request signatureRequest = new com.vivo.hybrid.sdk.Request("getGameAccountId");
        signatureRequest.addParam("pkg", packageName);
        signatureRequest.addParam("isGameCard", GameCardUtils.isGameCard(packageName));
        Hybrid.execute(mActivity.getApplicationContext(), signatureRequest, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                String appId = null;
                if (code == 0) {
                    try {
                        JSONObject result = new JSONObject(data);
                        appId = result.getString(KEY_APPID);
                    } catch (JSONException e) {
                        LogUtils.logError(TAG, "parsing error", e);
                    }
                }

                if (TextUtils.isEmpty(appId)) {
                    LogUtils.logWtf(TAG, "Get AppId Failed");
                    asyncInvoke(request, new Response(200, "Get AppId Failed!"));
                    return;
                }

                callback.call(appId);
            }
        });
    }

    /**
     * Validates the type, then starts the asynchronous flow and returns SUCCESS; the real result
     * reaches the caller through the request callback.
     */
    private Response invokeAuth(Request request) {
        try {
            if (!mIsLoginProcess) {
                mLoginStartTime = System.currentTimeMillis();
                mIsLoginProcess = true;
            }

            JSONObject params = new JSONObject(request.getRawParams());
            final String type = params.optString(KEY_AUTH_TYPE);
            // A missing or empty redirectUri falls back to a fixed default URI.
            final String redirectUri
                    = TextUtils.isEmpty(params.optString(KEY_AUTH_REDIRECT_URI)) ?
                    "https://passport.vivo.com.cn" : params.optString(KEY_AUTH_REDIRECT_URI);
            // The caller's scope is not read. user_baseinfo is always requested, and buildResponse
            // maps it back to scope.baseProfile.
            final String scope = "user_baseinfo";
            final String state = params.optString(KEY_AUTH_STATE);
            // Only "code" and "token" are accepted. Anything else reports 411 and answers both
            // through the callback and through the returned Response.
            if (!AUTH_ACTION_CODE.equals(type) && !AUTH_ACTION_TOKEN.equals(type)) {
                sendAuthReportMessage(request, type, false, 411);
                asyncInvoke(request, new Response(200, "invalid paramter type"));
                return new Response(200, "invalid paramter type");
            }

            getAppId(request, new Action1<String>() {
                @Override
                public void call(final String appId) {
                    Activity activity = request.getNativeInterface().getActivity();
                    // With no activity left, the flow stops here without answering the request.
                    if (activity == null) {
                        return;
                    }
                    LogUtils.logInfo(TAG, "gameOauth: " + activity.getClass().getSimpleName());
                    final String packageName = request.getApplicationContext().getPackage();
                    if (GameCardUtils.isGameCard(packageName)) {
                        gameCardOauth(request, appId, redirectUri, scope, type, state);
                    } else if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        // Only SCREEN_ORIENTATION_LANDSCAPE counts as landscape; any other
                        // requested orientation, sensor landscape included, is sent as portrait.
                        String orientation = "portrait";
                        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            orientation = "landscape";
                        }
                        OsAccountProxy.getInstance().launchActivity(activity, appId, redirectUri, scope, type, state,
                                orientation, new OsAccountProxy.OsAccountCallback() {
                                    @Override
                                    public void onOauthCallback(OauthResult result) {
                                        asyncInvoke(request, buildResponse(result, state, request, type));
                                    }
                                });
                    } else {
                        com.evmerel.account.oauth.Oauth oauth
                                = new com.evmerel.account.oauth.Oauth.Builder(activity).setAppID(appId).setRedirectUrl(redirectUri).setScope(scope)
                                .setSilentAuth(true)
                                .build();
                        // Same sequence as EmptyActivity: clear the old registration, then request
                        // a token for "token" or a code with the scope for "code".
                        oauth.unRegisterOauthCallback();
                        if (AUTH_ACTION_TOKEN.equals(type)) {
                            oauth.requestAccesstoken(new DefaultOauthCallback(request, state, type));
                        } else {
                            oauth.requestCode(new DefaultOauthCallback(request, state, type), scope);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, "failed to get account info", e);
            return new Response(200, "parsing error!");
        }
        return Response.SUCCESS;
    }

    /**
     * Sends the OAuth parameters to the host through the gameCardOauth Hybrid call and maps its
     * string reply. On code 0, USER_ABORT becomes a 201 response reported as 403, UNKNOW_ERROR
     * becomes 200 reported as 409, and any other text is parsed as JSON and returned with code 0.
     * A non-zero code reports 411 and returns 200 with the code as text.
     */
    private void gameCardOauth(final Request request, final String appId, final String redirectUri, final String scope, final String type, final String state) {
        final com.vivo.hybrid.sdk.Request signatureRequest = new com.vivo.hybrid.sdk.Request("gameCardOauth");
        signatureRequest.addParam(KEY_APPID, appId);
        signatureRequest.addParam(KEY_AUTH_REDIRECT_URI, redirectUri);
        signatureRequest.addParam(KEY_AUTH_SCOPE, scope);
        signatureRequest.addParam(KEY_AUTH_TYPE, type);
        signatureRequest.addParam(KEY_AUTH_STATE, state);
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity != null) {
            String orientation = "portrait";
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientation = "landscape";
            }
            // Orientation is added only when an activity exists, and it follows the same
            // landscape-or-portrait rule as the offscreen path.
            signatureRequest.addParam(KEY_ORIENTATION, orientation);
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // A null activity was captured earlier, so the call is dropped here without any
                // answer.
                if (activity == null) {
                    return;
                }
                Hybrid.execute(activity.getApplicationContext(), signatureRequest, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                        LogUtils.logInfo(TAG, "callback: " + data);
                        if (code == 0) {
                            if (EmptyActivity.USER_ABORT.equals(data)) {
                                sendAuthReportMessage(request, type, false, 403);
                                request.getCallback().callback(new Response(201, data));
                                return;
                            } else if (EmptyActivity.UNKNOW_ERROR.equals(data)) {
                                sendAuthReportMessage(request, type, false, 409);
                                request.getCallback().callback(new Response(200, data));
                                return;
                            }
                            JSONObject resultJson = null;
                            try {
                                resultJson = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendAuthReportMessage(request, type, true, 0);
                            request.getCallback().callback(new Response(0, resultJson));
                        } else {
                            sendAuthReportMessage(request, type, false, 411);
                            request.getCallback().callback(new Response(200, String.valueOf(code)));
                        }
                    }
                }, CARD_ACCOUNT_CALLBACK_TIMEOUT);
            }
        });
    }

    /**
     * Wraps one authorize request. mIsCallback lets only the first onResult answer, so a repeated
     * result from the SDK cannot invoke the request callback twice.
     */
    private class DefaultOauthCallback implements com.evmerel.account.oauth.OauthCallback {
        Request mRequest;
        String mState;
        String mType;
        AtomicBoolean mIsCallback = new AtomicBoolean(false);

        public DefaultOauthCallback(Request request, String state, String type) {
            mRequest = request;
            mState = state;
            mType = type;
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onResult(OauthResult result) {
            if (!mIsCallback.getAndSet(true)) {
                LogUtils.logInfo(TAG, "call oauth callback! result:" + result);
                asyncInvoke(mRequest, buildResponse(result, mState, mRequest, mType));
                // Any non-200 status also triggers an account check through GameAccountManager.
                if (result.getStatusCode() != 200) {
                    GameAccountManager.requestAccountCheck(mActivity, false);
                }
            }
        }

        @Override
        public void onEndLoading() {
        }
    }

    /**
     * Maps a result to a Response and reports it. Status 200 gives code 0 with the same JSON
     * fields as EmptyActivity.buildResponse. Status 12 gives 201 with USER_ABORT and is reported
     * as 403 when logged in or 405 when not. Any other status gives 200 with UNKNOW_ERROR and
     * reports that raw status, e.g. 500 is reported as 500.
     */
    private Response buildResponse(OauthResult result, String state, Request request, String type) {
        if (result.getStatusCode() == 200) {
            JSONObject data = new JSONObject();
            try {
                data.put(KEY_AUTH_STATE, nullToEmpty(state));
                data.put(KEY_AUTH_CODE, nullToEmpty(result.getCode()));
                data.put(KEY_AUTH_ACCESS_TOKEN, nullToEmpty(result.getAccesstoken()));
                data.put(KEY_AUTH_TOKEN_TYPE, "");
                data.put(KEY_AUTH_EXPIRESIN, result.getExpireIn());
                String scope = result.getScope();
                if ("user_baseinfo".equals(result.getScope())) {
                    scope = "scope.baseProfile";
                }
                data.put(KEY_AUTH_SCOPE, nullToEmpty(scope));
            } catch (JSONException e) {
            }
            sendAuthReportMessage(request, type, true, 0);
            return new Response(0, data);
        } else if (result.getStatusCode() == 12) {
            if (GameAccountManager.checkLogin(mActivity)) {
                sendAuthReportMessage(request, type, false, 403);
            } else {
                sendAuthReportMessage(request, type, false, 405);
            }
            return new Response(201, EmptyActivity.USER_ABORT);
        } else {
            sendAuthReportMessage(request, type, false, result.getStatusCode());
            return new Response(200, EmptyActivity.UNKNOW_ERROR);
        }
    }

    /**
     * tokenStr is "1" for type "token" and "0" for anything else, such as "code" or an invalid
     * type. The duration is measured from mLoginStartTime, and clearing mIsLoginProcess lets the
     * next invokeAuth restamp it. A failure increments the limit manager's login fail count, and a
     * success clears it.
     */
    private void sendAuthReportMessage(Request request, String type, boolean result, int errCode) {
        LogUtils.logInfo(TAG, "sendAuthReportMessage errCode:" + errCode);
        String tokenStr = AUTH_ACTION_TOKEN.equals(type) ? "1" : "0";

        GameLauncherReportHelper.reportGameOldAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), result, errCode, "00009|068", tokenStr, false, "",
                System.currentTimeMillis() - mLoginStartTime, ACTION_AUTHORIZE);
        mIsLoginProcess = false;
        if (!result) {
            GameAccountLimitManager.getInstance().increaseLoginFailCount();
        } else {
            GameAccountLimitManager.getInstance().clearLoginFailCount();
        }
    }

    /**
     * A null result, or an openid that is empty or the text "null", returns 200 "get user info
     * error!". Otherwise openid fills both openid and id, and unionid is always empty.
     */
    private Response buildUserInfoResponse(UserInfoResult result) {
        if (result == null || TextUtils.isEmpty(result.getOpenid()) || "null".equalsIgnoreCase(result.getOpenid())) {
            return new Response(200, "get user info error!");
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put(KEY_GET_PROFILE_OPENID, nullToEmpty(result.getOpenid()));
                data.put(KEY_GET_PROFILE_ID, nullToEmpty(result.getOpenid()));
                data.put(KEY_GET_PROFILE_UNIONID, "");
                data.put(KEY_GET_PROFILE_NICKNAME, nullToEmpty(result.getNickname()));
                data.put(KEY_GET_PROFILE_AVATAR, nullToEmpty(result.getAvatar()));
            } catch (JSONException e) {
                // Nothing to do now
            }
            return new Response(0, data);
        }
    }

    private static String nullToEmpty(String str) {
        return (str == null || "null".equalsIgnoreCase(str)) ? "" : str;
    }

    /**
     * Returns "" when the raw params are not valid JSON, and optString also gives "" when type is
     * absent.
     */
    private String getAuthType(Request request) {
        try {
            return new JSONObject(request.getRawParams()).optString(KEY_AUTH_TYPE);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A missing or empty token returns 200 "miss parameter accesstoken!" at once. Otherwise the
     * user info is requested after the appId lookup, and a report with the elapsed time is sent
     * only when a non-null result arrives.
     */
    private Response getProfile(final Request request) {
        try {
            final long getUserStartTime = System.currentTimeMillis();
            JSONObject params = new JSONObject(request.getRawParams());
            final String token = params.optString(KEY_GET_PROFILE_TOKEN);
            if (TextUtils.isEmpty(token)) {
                return new Response(200, "miss parameter accesstoken!");
            }
            getAppId(request, new Action1<String>() {
                @Override
                public void call(String appId) {
                    Activity activity = request.getNativeInterface().getActivity();
                    if (activity == null) {
                        return;
                    }
                    com.evmerel.account.oauth.Oauth oauth
                            = new com.evmerel.account.oauth.Oauth.Builder(activity).setAppID(appId).build();
                    // Clears any earlier user-info callback before the new request registers its
                    // own.
                    oauth.unRegisterUserInfoCallback();
                    oauth.requestUserInfo(token, new UserInfoCallback() {
                        @Override
                        public void onUseInfoResult(UserInfoResult result) {
                            asyncInvoke(request, buildUserInfoResponse(result));
                            if (result != null){
                                GameLauncherReportHelper.reportGameOldAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                                        GameRuntime.getInstance().getStartSource(), true, 0,
                                        "00013|068", "", true, result.getOpenid(),
                                        System.currentTimeMillis() - getUserStartTime, ACTION_GET_PROFILE);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, "failed to get profile info", e);
            return new Response(200, "parsing error!");
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private void asyncInvoke(Request request, Response response) {
        request.getCallback().callback(response);
    }

    /**
     * One-argument continuation used to resume after the asynchronous appId lookup.
     */
    private interface Action1<T> {
        void call(T t);
    }
}
