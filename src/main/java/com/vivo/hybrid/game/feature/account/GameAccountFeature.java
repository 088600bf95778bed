/*
 * Handles a game's three account requests (login, getUserInfo, getAccountInfo) by putting the
 * system account service behind the JS bridge and answering each through the request's callback.
 * invokeInner first refuses every call with code 413 while the account limit is active; otherwise
 * it records the game package, marks the auth dialog and dispatches on the action name. Each
 * action takes the single permit of mRequestSemaphore, asks the user for authorization on the UI
 * thread when it is not yet granted, and then runs its Impl method. The permit goes back in
 * responseError, responseUserInfo or a token success branch. Every outcome is reported with an
 * elapsed time and raises or clears the login failure count that the limit manager keeps.
 */
package com.vivo.hybrid.game.feature.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.dialog.manager.DialogOnlyManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * game.accountManager
 */
public class GameAccountFeature extends AbstractHybridFeature {

    private static final String TAG = "GameAccountFeature";
    /**
     * Returned by getName; the bridge uses it to route game.accountManager calls to this feature.
     */
    protected static final String FEATURE_NAME = "game.accountManager";
    /**
     * The three action names below are the only values the switch in invokeInner handles.
     */
    protected static final String ACTION_LOGIN = "login";
    protected static final String ACTION_GET_USER_INFO = "getUserInfo";
    protected static final String ACTION_GET_ACCOUNT_INFO = "getAccountInfo";

    /**
     * Keys of the error body built by responseError, for example {"errMsg":"login
     * failed","errCode":405}.
     */
    protected static final String PARAM_KEY_ERRMSG = "errMsg";
    protected static final String PARAM_KEY_ERRCODE = "errCode";
    public static final String ERROR_MSG_LOGIN_FAILED = "login failed";
    public static final String ERROR_MSG_FORBIDDEN = "authorize failed";
    public static final String ERROR_MSG_PARAM_FAILED = "appKey or appSecret error";

    /**
     * Server code for an invalid token. It sends requestToken and getUserInfoImpl into the relogin
     * path instead of the generic 409 failure.
     */
    public static final int ERR_CODE_TOKEN_INVALID = 20002;

    private Activity mActivity;
    private BBKAccountManager mAccountManager;
    /**
     * One permit, so only one account request runs at a time. A second call blocks in acquire on
     * its caller's thread until responseError, responseUserInfo or a token success branch releases
     * the permit.
     */
    private Semaphore mRequestSemaphore = new Semaphore(1);
    /**
     * Set to true after a token error or a token-invalid response, and never set back to false in
     * this class. While it is true, requestToken and getUserInfoImpl call refreshUserInfo before
     * they go on.
     */
    private boolean mIsTokenValid;
    /**
     * Set to true when authorization was already granted, so no dialog was shown. The report
     * methods pass these flags as the silent flag.
     */
    private boolean mIsSilentLogin;
    private boolean mIsSilentGetUser;
    /**
     * Start times for the elapsed value in the reports. Login starting at 1000 ms and reported at
     * 1750 ms gives 750. getAccountInfo also writes mGetUserStartTime.
     */
    private long mLoginStartTime;
    private long mGetUserStartTime;

    /**
     * Takes the runtime's current activity. If there is none, the account manager is left null,
     * and invokeInner will answer ERROR until an activity exists.
     */
    public GameAccountFeature() {
        mActivity = GameRuntime.getInstance().getActivity();
        // invokeInner creates the account manager again if it is still null when a call arrives.
        if (null != mActivity)
            mAccountManager = BBKAccountManager.getInstance(mActivity);
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Without an activity no dialog, toast or account call can run, so the request fails at
        // once.
        if (null == mActivity) {
            return Response.ERROR;
        }
        /* 如果触发了账号限制弹窗，拒绝登录 */
        if (GameAccountLimitManager.getInstance().isLimitEnable()) {
            // The limit path answers 413 through the callback itself and then also returns ERROR.
            // The callback is the one that carries errMsg and errCode to the game.
            JSONObject limitObj = new JSONObject();
            limitObj.put(PARAM_KEY_ERRMSG, ERROR_MSG_LOGIN_FAILED);
            limitObj.put(PARAM_KEY_ERRCODE, 413);
            request.getCallback().callback(new Response(413, limitObj));
            // No dialog will follow, so the auth dialog mark set by an earlier call is cleared
            // here.
            clearAuthDialogMark();
            GameAccountLimitManager.getInstance().reportAccountLimit(true);
            return Response.ERROR;
        }
        // Stores the current game's package as the account's game before any action runs.
        PreferenceUtils.setGameAccount(mActivity, GameRuntime.getInstance().getAppInfo().getPackage());

        if (null == mAccountManager) {
            mAccountManager = BBKAccountManager.getInstance(mActivity);
        }
        // Sets the mark before the action starts, so that DialogOnlyManager knows an auth dialog
        // may appear. responseError, responseUserInfo and the token paths clear it again.
        markAuthDialog();
        LogUtils.logInfo(TAG, "invokeInner :" + request.getAction());
        // An action name not listed here calls no handler, takes no permit and still gets SUCCESS
        // back.
        switch (request.getAction()) {
            case ACTION_LOGIN:
                login(request);
                break;
            case ACTION_GET_USER_INFO:
                getUserInfo(request);
                break;
            case ACTION_GET_ACCOUNT_INFO:
                getAccountInfo(request);
                break;
        }
        AuditHelper.showAccountType("qg.login 新账号");
        // SUCCESS only means the action was started. The real result reaches the game later
        // through request.getCallback().
        return Response.SUCCESS;
    }


    /**
     * Login flow. It takes the permit, then either asks for authorization on the UI thread or,
     * when authorization is already granted, goes straight to loginImpl as a silent login.
     */
    private void login(final Request request) {
        try {
            // Blocks here while another account request still holds the permit, for example while
            // that request's auth dialog is open.
            mRequestSemaphore.acquire();
            mLoginStartTime = System.currentTimeMillis();
            // When authorization is missing, every dialog has to run on the UI thread. This method
            // then returns, and the result comes from the dialog callbacks.
            if (!GameAccountManager.checkAuth()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For a game card, or once the login limit has been triggered, the loading
                        // dialog is skipped and the explicit auth dialog is shown at once.
                        if (GameRuntime.getInstance().isGameCard() || GameAccountLimitManager.getInstance().isLoginLimitTriggered()) {
                            LogUtils.logInfo(TAG, "isGameCard or GameAccountLimit has triggered, need user authorize!");
                            GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                @Override
                                public void onAccept() {
                                    loginImpl(request);
                                }

                                @Override
                                public void onReject() {
                                    responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                    reportLoginFailed(403, "dialog onReject");
                                    // Font level 6 or higher picks the large-font variant of the
                                    // toast text. Level 6 gives game_auth_dialog_tips_big_font,
                                    // and level 5 gives the normal string.
                                    if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            return;
                        }
                        // The loading dialog lets login go on by accepting. Cancelling opens the
                        // full auth dialog, where the user can still accept or reject with 403.
                        GameAccountManager.showAuthLoadingDialog(mActivity, new GameAuthLoadingDialog.AuthLoadingDialogClickListener() {
                            @Override
                            public void onCancel() {
                                GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                    @Override
                                    public void onAccept() {
                                        loginImpl(request);
                                    }

                                    @Override
                                    public void onReject() {
                                        responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                        reportLoginFailed(403, "loading dialog onReject");
                                        if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                            ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAccept() {
                                LogUtils.logInfo(TAG, "login onAccept!");
                                loginImpl(request);
                            }
                        });
                    }
                });
            } else {
                // Authorization was already granted, so no dialog is shown. The flag marks the
                // report as a silent login.
                mIsSilentLogin = true;
                loginImpl(request);
            }
            GameRuntimeReportHelper.getInstance().setHasNetFlag(true);
        } catch (Exception e) {
            LogUtils.logError(TAG, "login semaphore interrupted", e);
            responseError(request, 411, ERROR_MSG_LOGIN_FAILED);
        }
        // Reports the login attempt whether the flow above succeeded, failed or is still waiting
        // on a dialog.
        GameLauncherReportHelper.reportGameNewAccount(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), "00052|068",
                false);
    }

    /**
     * Runs on GameAccountManager.run. If no system account is signed in and neither an openId nor
     * a vivo token is cached, it waits for a sign-in before asking for a token.
     */
    private void loginImpl(final Request request) {
        GameAccountManager.run(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = GameAccountManager.checkLogin(mActivity);
                LogUtils.logInfo(TAG, "loginImpl isLogin:" + isLogin);
                // 未登录
                if (!isLogin && TextUtils.isEmpty(GameAccountManager.getOpenId(mActivity))
                        && TextUtils.isEmpty(GameAccountManager.getVivoToken(mActivity))) {
                    // The listener resumes the flow. A successful sign-in goes on to requestToken,
                    // and a failed one answers 405.
                    GameAccountManager.registeLoginListener(mActivity, new GameAccountManager.LoginListener() {
                        @Override
                        public void loginSuccess() {
                            requestToken(request);
                        }

                        @Override
                        public void loginFailed() {
                            responseError(request, 405, ERROR_MSG_LOGIN_FAILED);
                            reportLoginFailed(405, "no login");
                        }
                    });
                    // Opens the account sign-in page only while the game activity is not paused.
                    // Otherwise the listener stays registered until a later sign-in event.
                    if (!GameRuntime.getInstance().mIsActivityPause) {
                        GameAccountManager.toVivoAccount(mActivity);
                    }
                } else {
                    requestToken(request);
                }
            }
        });
    }

    /**
     * Gets the game token. It uses the cached GameAccountManager.mGameToken when allowed and
     * present, and otherwise asks the server through DataLoader2.
     */
    private void requestToken(final Request request) {
        // An earlier token error set this flag, so user info is refreshed before any token is
        // used.
        if (mIsTokenValid) {
            GameAccountManager.refreshUserInfo(mActivity);
        }
        // Remote config switch for the cached-token path. It is true when the key is absent.
        boolean isUseNewGameToken = GameConfig.getInstance().getBoolean("useGameTokenNew1", true);
        String localGameToken = GameAccountManager.mGameToken;
        boolean isCommonRenderMode = !GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard();
        // The cached path needs the switch on, a non-empty cached token, and normal rendering,
        // that is neither offscreen rendering nor a game card. If any of these is missing, the
        // request goes to the server.
        if (isUseNewGameToken && !TextUtils.isEmpty(localGameToken) && isCommonRenderMode) {
            // Releases the permit before the callback, so the next account request can start as
            // soon as the game has its answer.
            mRequestSemaphore.release();
            clearAuthDialogMark();
            try {
                JSONObject obj = new JSONObject();
                obj.put("token", localGameToken);
                JSONObject resultJsonObject = new JSONObject();
                String token = obj.optString("token");
                resultJsonObject.put("data", obj);
                resultJsonObject.put("token", token);
                LogUtils.logInfo(TAG, "requestToken onSuccess local GameToken");
                // The answer holds the token twice, at the top level and inside data, in the same
                // shape as the server path below.
                request.getCallback().callback(new Response(resultJsonObject));
                obj.put("useGameToken", true);
                reportLoginSuccess(obj.toString());
                // After answering with the cached token, it asks for a new token in the background
                // and starts an account check, so a stale token can be replaced.
                GameAccountManager.asyncUpdateGameToken(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
                responseError(request, 407, ERROR_MSG_LOGIN_FAILED);
                reportLoginFailed(407, e.getMessage());
                mIsTokenValid = true;
                GameAccountManager.refreshUserInfoAsync(mActivity);
            }
            GameAccountManager.requestAccountCheck(mActivity, false);
            return;
        }
        // Server path. Both callbacks end by answering the request: success carries the token, and
        // failure gives 407, 401 or 409.
        GameAccountManager.requestToken(mActivity, new DataLoader2.LoadCallback<String>() {
            @Override
            public void onSuccess(LoadResult<String> loadResult) {
                clearAuthDialogMark();
                try {
                    JSONObject obj = new JSONObject(loadResult.getData());
                    JSONObject resultJsonObject = new JSONObject();
                    String token = obj.optString("token");
                    resultJsonObject.put("data", obj);
                    resultJsonObject.put("token", token);
                    LogUtils.logInfo(TAG, "requestToken onSuccess");
                    // A reply whose token is missing or empty counts as failure 407, and the raw
                    // reply is reported.
                    if (!TextUtils.isEmpty(token)) {
                        // Caches the new token in GameAccountManager2, so a later call may take
                        // the cached-token path.
                        GameAccountManager2.getInstance(mActivity).setGameToken(token);
                        mRequestSemaphore.release();
                        request.getCallback().callback(new Response(resultJsonObject));
                        reportLoginSuccess(obj.toString());
                    } else {
                        responseError(request, 407, ERROR_MSG_LOGIN_FAILED);
                        reportLoginFailed(407, loadResult.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseError(request, 407, ERROR_MSG_LOGIN_FAILED);
                    reportLoginFailed(407, e.getMessage());
                    mIsTokenValid = true;
                    GameAccountManager.refreshUserInfoAsync(mActivity);
                }
            }

            @Override
            public void onFailure(final LoadResult<String> loadResult) {
                LogUtils.logInfo(TAG, "requestToken onFailure");
                GameAccountManager.refreshUserInfoAsync(mActivity);
                // A null loadResult or any other code goes to the generic 409 branch. Only
                // ERR_CODE_TOKEN_INVALID starts the relogin handling.
                if (null != loadResult && loadResult.getCode() == ERR_CODE_TOKEN_INVALID) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                ToastUtils.makeToast(mActivity, R.string.game_account_token_invalid_big_font, Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeToast(mActivity, R.string.game_account_token_invalid, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Union games fail at once with 401 and get no relogin attempt.
                    if (GameAccountManager.isUnionGame()) {
                        responseError(request, 401, ERROR_MSG_LOGIN_FAILED);
                        reportLoginFailed(401, loadResult.getData());
                        return;
                    }
                    // For other games the invalid token leads to a new sign-in. On success
                    // requestToken runs again, and a failed sign-in answers 401.
                    // requestAccountCheck(…, true) starts that check.
                    GameAccountManager.registeLoginListener(mActivity, new GameAccountManager.LoginListener() {
                        @Override
                        public void loginSuccess() {
                            requestToken(request);
                        }

                        @Override
                        public void loginFailed() {
                            responseError(request, 401, ERROR_MSG_LOGIN_FAILED);
                            reportLoginFailed(401, loadResult.getData());
                        }
                    });
                    GameAccountManager.requestAccountCheck(mActivity, true);
                } else {
                    responseError(request, 409, ERROR_MSG_LOGIN_FAILED);
                    // The report text joins code and data. Code 500 with data "busy" gives
                    // "500busy", and a null loadResult gives the fixed "requestToken onFailure".
                    reportLoginFailed(409, null != loadResult
                            ? loadResult.getCode() + loadResult.getData() : "requestToken onFailure");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Same authorization flow as login, but it continues to getUserInfoImpl. Its reports use the
     * getUserInfo event and the needOpenId flag set to false.
     */
    private void getUserInfo(final Request request) {
        try {
            mRequestSemaphore.acquire();
            mGetUserStartTime = System.currentTimeMillis();
            if (!GameAccountManager.checkAuth()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GameRuntime.getInstance().isGameCard() || GameAccountLimitManager.getInstance().isLoginLimitTriggered()) {
                            LogUtils.logInfo(TAG, "isGameCard or GameAccountLimit has triggered, need user authorize!");
                            GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                @Override
                                public void onAccept() {
                                    getUserInfoImpl(request);
                                }

                                @Override
                                public void onReject() {
                                    responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                    reportGetUserInfoFailed(403, false);
                                    if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            return;
                        }
                        GameAccountManager.showAuthLoadingDialog(mActivity, new GameAuthLoadingDialog.AuthLoadingDialogClickListener() {
                            @Override
                            public void onCancel() {
                                GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                    @Override
                                    public void onAccept() {
                                        getUserInfoImpl(request);
                                    }

                                    // Unlike the direct auth dialog, a reject after the loading
                                    // dialog was cancelled answers 403 without a toast.
                                    @Override
                                    public void onReject() {
                                        responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                        reportGetUserInfoFailed(403, false);
                                    }
                                });
                            }

                            @Override
                            public void onAccept() {
                                getUserInfoImpl(request);
                            }
                        });
                    }
                });
            } else {
                mIsSilentGetUser = true;
                getUserInfoImpl(request);
            }
        } catch (InterruptedException e) {
            LogUtils.logError(TAG, "getUserInfo semaphore interrupted", e);
            responseError(request, 411, ERROR_MSG_LOGIN_FAILED);
        }
        GameLauncherReportHelper.reportGameNewAccount(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), "00054|068",
                false);
    }

    /**
     * Fetches user info off the calling thread and answers through responseUserInfo. The
     * token-invalid and other failure branches follow the same rules as requestToken.
     */
    private void getUserInfoImpl(final Request request) {
        GameAccountManager.run(new Runnable() {
            @Override
            public void run() {
                if (mIsTokenValid) {
                    GameAccountManager.refreshUserInfo(mActivity);
                }
                GameAccountManager.getUserInfo(mActivity, new DataLoader2.LoadCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(LoadResult<UserInfoBean> loadResult) {
                        LogUtils.logInfo(TAG, "getUserInfoImpl loadResult");
                        // The data may be null. responseUserInfo turns that case into error 411.
                        responseUserInfo(request, loadResult.getData(), false);
                    }

                    @Override
                    public void onFailure(LoadResult<UserInfoBean> loadResult) {
                        if (null != loadResult && loadResult.getCode() == ERR_CODE_TOKEN_INVALID) {
                            // Sets the flag, so the retry through the login listener refreshes
                            // user info before it asks again.
                            mIsTokenValid = true;
                            GameAccountManager.refreshUserInfoAsync(mActivity);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                        ToastUtils.makeToast(mActivity, R.string.game_account_token_invalid_big_font, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeToast(mActivity, R.string.game_account_token_invalid, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            if (GameAccountManager.isUnionGame()) {
                                responseError(request, 401, ERROR_MSG_LOGIN_FAILED);
                                reportGetUserInfoFailed(401, false);
                                return;
                            }
                            GameAccountManager.registeLoginListener(mActivity, new GameAccountManager.LoginListener() {
                                @Override
                                public void loginSuccess() {
                                    // A successful sign-in repeats the whole getUserInfoImpl call.
                                    // A failed sign-in answers 401 and shows the auth tip toast.
                                    getUserInfoImpl(request);
                                }

                                @Override
                                public void loginFailed() {
                                    responseError(request, 401, ERROR_MSG_LOGIN_FAILED);
                                    reportGetUserInfoFailed(401, false);
                                    if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            GameAccountManager.requestAccountCheck(mActivity, true);
                            return;
                        }
                        // Any failure other than an invalid token counts as 409 and shows the
                        // network tip toast.
                        responseError(request, 409, ERROR_MSG_LOGIN_FAILED);
                        reportGetUserInfoFailed(409, false);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                    ToastUtils.makeToast(mActivity, R.string.net_tip_text_confirm_big_font, Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeToast(mActivity, R.string.net_tip_text_confirm, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Mirrors getUserInfo, but continues to getAccountInfoImpl and reports with the last flag set
     * to true, so the openId is included in the reports.
     */
    private void getAccountInfo(final Request request) {
        try {
            mRequestSemaphore.acquire();
            mGetUserStartTime = System.currentTimeMillis();
            if (!GameAccountManager.checkAuth()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GameRuntime.getInstance().isGameCard() || GameAccountLimitManager.getInstance().isLoginLimitTriggered()) {
                            LogUtils.logInfo(TAG, "isGameCard or GameAccountLimit has triggered, need user authorize!");
                            GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                @Override
                                public void onAccept() {
                                    getAccountInfoImpl(request);
                                }

                                @Override
                                public void onReject() {
                                    responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                    reportGetUserInfoFailed(403, false);
                                    if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips_big_font, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtils.makeToast(mActivity, R.string.game_auth_dialog_tips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            return;
                        }
                        GameAccountManager.showAuthLoadingDialog(mActivity, new GameAuthLoadingDialog.AuthLoadingDialogClickListener() {
                            @Override
                            public void onCancel() {
                                GameAccountManager.showAuthDialog(mActivity, new GameAccountManager.AuthDialogClickListener() {
                                    @Override
                                    public void onAccept() {
                                        getAccountInfoImpl(request);
                                    }

                                    @Override
                                    public void onReject() {
                                        responseError(request, 403, ERROR_MSG_FORBIDDEN);
                                        reportGetUserInfoFailed(403, false);
                                    }
                                });
                            }

                            @Override
                            public void onAccept() {
                                getAccountInfoImpl(request);
                            }
                        });
                    }
                });
            } else {
                mIsSilentGetUser = true;
                getAccountInfoImpl(request);
            }
        } catch (InterruptedException e) {
            LogUtils.logError(TAG, "getUserInfo semaphore interrupted", e);
            responseError(request, 411, ERROR_MSG_LOGIN_FAILED);
        }
        GameLauncherReportHelper.reportGameNewAccount(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), "00054|068",
                true);
    }

    /**
     * Needs appKey and appSecret from the request parameters. The account info is only returned
     * when both match the pair stored in the user-info MMKV.
     */
    private void getAccountInfoImpl(final Request request) {
        String appKey = "";
        String appSecret = "";
        try {
            // If the parameters cannot be read, both values stay empty, and the check below
            // rejects the request with 411.
            JSONObject data = request.getJSONParams();
            appKey = data.optString("appKey", "");
            appSecret = data.optString("appSecret", "");
        } catch (Exception e) {
            LogUtils.logError(TAG, "getAccountInfoImpl failed", e);
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            LogUtils.logWarning(TAG, "getAccountInfoImpl appKey or appSecret is null");
            responseError(request, 411, ERROR_MSG_PARAM_FAILED);
            reportGetUserInfoFailed(411, true);
            return;
        }
        String finalAppKey = appKey;
        String finalAppSecret = appSecret;
        GameAccountManager.getAccountInfo(mActivity, new GameAccountManager.getAccountInfoListener() {
            @Override
            public void successCallback(UserInfoBean infoBean) {
                String oldKey = MMKVUtils.getUserInfoMMKV().getString("appKey", "");
                String oldSecret = MMKVUtils.getUserInfoMMKV().getString("appSecret", "");
                // A mismatch in either value fails with 411. Passed key "k2" against stored "k1"
                // is rejected even when the secret matches.
                if (!TextUtils.equals(finalAppKey, oldKey) || !TextUtils.equals(finalAppSecret, oldSecret)) {
                    LogUtils.logWarning(TAG, "getAccountInfoImpl appKey or appSecret is not equal...");
                    responseError(request, 411, ERROR_MSG_PARAM_FAILED);
                    reportGetUserInfoFailed(411, true);
                    // After a mismatch it asks for the account info again for this app id, with no
                    // listener, so the answer here is not changed.
                    GameAccountManager.requestGetAccountInfo(mActivity, GameRuntime.getInstance().getAppId(), null);
                } else {
                    responseUserInfo(request, infoBean, true);
                }
            }

            @Override
            public void failedCallback() {
                // This callback shows its toast on the thread that calls it; it is not posted to
                // the UI thread.
                responseError(request, 409, ERROR_MSG_LOGIN_FAILED);
                reportGetUserInfoFailed(409, true);
                if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                    ToastUtils.makeToast(mActivity, R.string.net_tip_text_confirm_big_font, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(mActivity, R.string.net_tip_text_confirm, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the user-info answer, releases the permit, calls back, reports success and clears the
     * dialog mark. The openId is added only when needOpenId is true.
     */
    private void responseUserInfo(Request request, UserInfoBean result, boolean needOpenId) {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // A null bean answers 411 with the parameter error text and returns through
            // responseError, which releases the permit.
            if (null == result) {
                responseError(request, 411, ERROR_MSG_PARAM_FAILED);
                reportGetUserInfoFailed(411, needOpenId);
                return;
            }
            obj.put("nickName", result.getNickName());
            obj.put("gender", result.getGender());
            obj.put("biggerAvatar", result.getBiggerAvatar());
            obj.put("smallAvatar", result.getSmallAvatar());
            // avatarUrl always carries the small avatar, the same value as smallAvatar.
            obj.put("avatarUrl", result.getSmallAvatar());
            if (needOpenId) {
                obj.put("openId", result.getOpenId());
            }
            // The same fields are repeated inside a nested data object, so the game can read them
            // at either level.
            data.put("nickName", result.getNickName());
            data.put("gender", result.getGender());
            data.put("biggerAvatar", result.getBiggerAvatar());
            data.put("smallAvatar", result.getSmallAvatar());
            data.put("avatarUrl", result.getSmallAvatar());
            if (needOpenId) {
                data.put("openId", result.getOpenId());
            }
            obj.put("data", data);
            LogUtils.logInfo(TAG, "responseUserInfo result:" + obj.toString());
        } catch (JSONException e) {
            LogUtils.logError(TAG, "json error", e);
        }
        // Runs even after a JSONException, so the game still gets whatever fields were set before
        // the error.
        mRequestSemaphore.release();
        request.getCallback().callback(new Response(obj));
        reportGetUserInfoSuccess(needOpenId);
        clearAuthDialogMark();
    }

    /**
     * Every error answer goes through here. It releases the permit, calls back with the code as
     * the response status, and clears the dialog mark.
     */
    private void responseError(Request request, int code, String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PARAM_KEY_ERRMSG, message);
            obj.put(PARAM_KEY_ERRCODE, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The release comes before the callback, so a request that is already waiting can go ahead
        // without waiting for the callback.
        mRequestSemaphore.release();
        request.getCallback().callback(new Response(code, obj));
        clearAuthDialogMark();
    }

    /**
     * Reports a successful login with the elapsed time since mLoginStartTime. The token argument
     * carries the token JSON.
     */
    private void reportLoginSuccess(String token) {
        GameLauncherReportHelper.reportGameNewAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), true, 0,
                "00053|068", mIsSilentLogin, System.currentTimeMillis() - mLoginStartTime, ACTION_LOGIN, token, false);
        //清除账号限制次数
        GameAccountLimitManager.getInstance().clearLoginFailCount();
    }

    /**
     * Reports a failed login with its error code. The token argument carries the detail text.
     */
    private void reportLoginFailed(int errCode, String token) {
        LogUtils.logInfo(TAG, "reportLoginFailed errCode:" + errCode);
        GameLauncherReportHelper.reportGameNewAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), false, errCode,
                "00053|068", mIsSilentLogin, System.currentTimeMillis() - mLoginStartTime, ACTION_LOGIN, token, false);
        //增加账号限制次数
        GameAccountLimitManager.getInstance().increaseLoginFailCount();
    }

    /**
     * The getAccountInfo paths also report here, with needOpenId set to true, under the
     * getUserInfo action name.
     */
    private void reportGetUserInfoSuccess(boolean needOpenId) {
        GameLauncherReportHelper.reportGameNewAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), true, 0,
                "00055|068", mIsSilentGetUser,
                System.currentTimeMillis() - mGetUserStartTime, ACTION_GET_USER_INFO, "", needOpenId);
        //清除账号限制次数
        GameAccountLimitManager.getInstance().clearLoginFailCount();
    }

    private void reportGetUserInfoFailed(int errCode, boolean needOpenId) {
        LogUtils.logInfo(TAG, "reportGetUserInfoFailed errCode:" + errCode);
        GameLauncherReportHelper.reportGameNewAccountResult(mActivity, GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), false, errCode,
                "00055|068", mIsSilentGetUser,
                System.currentTimeMillis() - mGetUserStartTime, ACTION_GET_USER_INFO, "", needOpenId);
        //增加账号限制次数
        GameAccountLimitManager.getInstance().increaseLoginFailCount();
    }

    /**
     * Marks a pending auth dialog only when authorization is missing and the game is not a game
     * card. Those are the cases in which login and getUserInfo show the loading dialog.
     */
    private void markAuthDialog() {
        if (GameAccountManager.checkAuth()) {
            return;
        }
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        DialogOnlyManager.getInstance().markAuthDialog();
    }

    /**
     * The mark is cleared only in normal rendering, neither offscreen nor game card. Otherwise
     * this call does nothing.
     */
    private void clearAuthDialogMark() {
        if (!GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard()) {
            DialogOnlyManager.getInstance().clearAuthDialogMark();
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
