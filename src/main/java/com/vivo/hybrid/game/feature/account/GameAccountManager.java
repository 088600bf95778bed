/*
 * Runs account login, credential lookup and the consent dialogs for the game runtime, using only
 * static methods and static state. Login requests end in toVivoAccount, which picks a verify-code
 * dialog, a password-login dialog or the system login page. The popup and password-verify paths
 * record mNeedExit, mFromSource and mAccountShow before launching. Their result listeners read
 * those fields and then reset them. Credentials come from GameAccountManager2, or first from a
 * union account JSON in offscreen render mode, and game token, user info, account check and
 * app-info requests go out through HttpClientFactory or SecurityKeyDataLoader. Work posted through
 * run() executes in order on one background HandlerThread.
 */
package com.vivo.hybrid.game.feature.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.base.utils.AccountUtils;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.bean.BaseResponseBean;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.brivirel.system.GameSysOpProvider;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.game.runtime.realname.login.VerifyLoginEntity;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameThemeUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.SignatureUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.hybrid.game.utils.net.SecurityKeyDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAccountManager {

    /**
     * Used for two things: the length of the consent loading countdown, and the delay before
     * mAccountLifecycleListener reopens a login popup after the activity resumes.
     */
    private static final long COUNT_DOWN = 2000;//倒计时时间统一设为2秒
    /**
     * Foreground time between the last resume (or the dialog show) and the pause that just
     * happened; onPause adds it to sTimeCount.
     */
    private static long sCount;
    /**
     * Set when the loading dialog is shown and again on every resume, so each pause measures only
     * the latest foreground stretch.
     */
    private static long sCurrentTime;//暂停前的系统时间
    /**
     * Time left on the countdown when the activity resumes: COUNT_DOWN minus sTimeCount.
     */
    private static long sCountDown;
    /**
     * Total foreground time across pauses. Example: pause after 800 ms, then pause again 700 ms
     * after resuming, gives 1500, so the next resume starts a 500 ms timer.
     */
    private static long sTimeCount;
    private static final long PAUSE_TO_STOP_TIME_LIMIT = 500;
    /**
     * Timer driving the consent loading dialog. onResume replaces it with a timer for the
     * remaining time; the cancel button, back key and onPause cancel it.
     */
    private static CountDownTimer sCountDownTimer;
    /**
     * Pause/resume listener built for each consent loading dialog; it is removed when the dialog
     * reports onDismiss through its AuthDialogListener.
     */
    private static LifecycleListener mLifecycleListener;
    /**
     * Connectivity receiver registered after a failed account check. It is non-null exactly while
     * mIsRegister is true, because both are set together and cleared together.
     */
    private static NetworkStateReceiver mReceiver;
    /**
     * Sent as the "secret" parameter of requestGetAccountInfo and included in the string that
     * addAccountSignature signs.
     */
    public static final String PARAM_SECRET = "PLACEHOLDER_SECRET";
    /**
     * Function-case argument passed to GameAccountManager2.login by toVivoAccountSystem.
     */
    private static final String LOGIN_FUNCTION_CASE = "hybrid_system_feature";
    /**
     * Set by mPwdLifecycleListener.onStop when the activity stops without a Home press during
     * password verification. While it is true, a failed verification does not force the game to
     * exit. The result handler resets it.
     */
    private static boolean mHasStop;
    /**
     * Raised by the HomeListener callbacks; it is reset to false only when a new HomeListener is
     * created.
     */
    private static boolean sHasHomeBtn;
    /**
     * Created lazily by the password-verify entry points and reused across calls; onStop stops it
     * and clears it so the next entry point builds a fresh one.
     */
    private static HomeListener sHomeListener;
    /**
     * True after the account check answers code 20005. It turns a failed password verification
     * into a forced exit, or into a fresh account check when the activity was stopped.
     */
    private static boolean mIsAccountFreeze;
    /**
     * Gate so that mAccountPopLoginListener handles only the first accounts-change message after
     * toAccountLoginPopupWin opens a popup.
     */
    private static boolean mNeedHandleAccountMsg;
    private static String TAG = "GameAccountManager";
    /**
     * Set from the needExit argument of the popup entry points and cleared once a popup or
     * password result has been handled.
     */
    private static boolean mNeedExit;// 是否挽留以及退出游戏
    /**
     * Caller-supplied origin of the current login popup; the value 1 changes what is reported to
     * FixStateRecorder when a result arrives.
     */
    private static int mFromSource;
    /**
     * 12 h in milliseconds (43,200,000); initUserInfoAsync loads the cached game token only if it
     * was saved less than this long ago.
     */
    private static final long GAME_TOKEN_TIME_LIMIT = 12L * 60L * 60L * 1000L;
    /**
     * Set on the first requestToken failure with code 20002 outside a union game; later 20002
     * failures then return early.
     */
    private static boolean mHasUpdateAccount;
    /**
     * Lets only one game-token request run at a time; both callbacks of the request clear it,
     * including the immediate onFailure(null) that requestToken makes when credentials are
     * missing.
     */
    private static boolean mHasRequestToken;
    /**
     * MMKV keys holding the app key and app secret from queryAppInfo; when both are cached,
     * requestGetAccountInfo skips the network.
     */
    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_APP_SECRET = "appSecret";
    public static final String PARAM_KEY_TOKEN = "token";
    public static final String KEY_TOKEN = "token";

    /**
     * Values of the "stat" field in accounts-change and password-verify JSON: login success, login
     * cancelled, and logout or exit.
     */
    public static final String STAT_LOGIN_SUCCESS = "-1";
    public static final String STAT_LOGIN_CANCEL = "0";
    public static final String STAT_LOGIN_EXIT = "1";
    private static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_USERNAME = "userName";
    public static final String KEY_SMALL_AVATAR = "smallAvatar";
    public static final String KEY_BIGGER_AVATAR = "biggerAvatar";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_SK = "sk";
    public static final String KEY_OPEN_ID = "openId";
    public static final int ACCOUNT_SHOW_LOGIN_POP = 1;//已显示登录弹窗
    public static final int ACCOUNT_SHOW_TOKEN_POP = 2;//已显示快游戏密码登录弹窗
    public static final String KEY_VIVO_TOKEN = "vivoToken";
    public static final String KEY_VIVO_TOKEN_P = "vivoToken_p";
    public static final String KEY_SK_P = "sk_p";
    /**
     * Persisted consent flag read by checkAuth and written by setAuth.
     */
    public static final String KEY_AUTH_STATUS = "prefs.auth_status";
    /**
     * Written true once the consent dialog is answered either way, or when the loading countdown
     * completes.
     */
    private static final String KEY_HAS_AUTH_DIALOG_SHOWN = "prefs.has_auth_dialog_shown";
    public static final String KEY_UNION_GAME = "union_account"; // offscreen启动需取的缓存
    public static final String KEY_AVATAR_URL = "avatarUrl";
    public static final String KEY_PKGNAME = "pkgName";
    public static final String KEY_GAME_TOKEN = "gameToken";
    public static final String KEY_GAME_TOKEN_TIME = "gameTokenTime";


    /**
     * In-memory game token; it is loaded from the cache at init if still fresh, and replaced after
     * each successful requestToken.
     */
    public static String mGameToken; //游戏token
    /**
     * Also guards toGameLoginVerifyAccount and toGamePwdLoginAccount against reopening, and tells
     * mAccountLifecycleListener which popup to reopen on resume.
     */
    public static int mAccountShow = 0;//0-初始；1-已显示登录弹窗；2-已显示快游戏密码登录弹窗
    /**
     * In-memory consent checked before the persisted flag. The dialogs set it on the calling
     * thread at once, while the MMKV write is posted to the background handler, so a just-given
     * answer counts before the write lands.
     */
    private static AtomicBoolean sIsAuth = new AtomicBoolean(false);
    /**
     * requestAccountCheck sets it before sending and onRequestComplete clears it, so only one
     * account check is in flight at a time.
     */
    public static AtomicBoolean mHasTokenChecking = new AtomicBoolean(false);//是否进行帐号检查
    private static AtomicBoolean mIsRegister = new AtomicBoolean(false);//是否注册网络广播
    /**
     * Pending LoginListeners. CopyOnWriteArraySet keeps insertion order and allows iteration while
     * entries are removed, which the bulk success and failure callbacks rely on.
     */
    private static CopyOnWriteArraySet<LoginListener> mListeners = new CopyOnWriteArraySet<>();//登录监听器

    /**
     * Receives the result of the popup login window opened by toAccountLoginPopupWin. The userName
     * argument carries a JSON string with "stat" and "fromcontext". On success it refreshes
     * credentials and reports. On failure a cancel may kill the game, and other stats lead to a
     * retry dialog. The finally block resets mAccountShow and unregisters this listener, so every
     * popup needs a fresh registration.
     */
    private static final OnAccountsChangeListener mAccountPopLoginListener = new OnAccountsChangeListener() {
        @Override
        public void onAccountsChanged(String userName) {
            try {
                if (!mNeedHandleAccountMsg) {
                    return;
                }
                // Cleared before parsing, so any later message for the same popup is dropped at
                // the gate above.
                mNeedHandleAccountMsg = false;
                LogUtils.logInfo(TAG, "account change info: " + userName);
                JSONObject jsonO = new JSONObject(userName);
                String stat = jsonO.optString("stat");
                Activity activity = GameRuntime.getInstance().getActivity();
                String fromContext = jsonO.optString("fromcontext");

                // 只处理当前页面发起的登录回调
                if (!fromContext.contains(activity.getLocalClassName())) {
                    LogUtils.logInfo(TAG, "onAccountsChanged return -> fromContext:"+fromContext+" activity:"+activity.getLocalClassName());
                    return;
                }
                if (STAT_LOGIN_SUCCESS.equals(stat) && BBKAccountManager.getInstance().isLogin()) {
                    LogUtils.logInfo(TAG, "mAccountPopLoginListener login success");
                    // Popups started with fromSource 1 report onLoginResult(false); the password
                    // path instead reports mFromSource != 1.
                    if (mFromSource == 1) {
                        FixStateRecorder.getInstance().onLoginResult(false);
                    }
                    // For a forced popup, the real-name login info is re-queried. A toast is shown
                    // when login is switched on, the user is still a tourist, and the game cannot
                    // bind an account.
                    if (mNeedExit) {
                        RealNameManager.getInstance().refreshLoginRequest(info -> {
                            if (info != null) {
                                // 如果还是游客身份且当前游戏不允许游客登录则进行提示
                                if (info.isLoginSwitch() && info.isTourists() && !info.supportBindAccount()) {
                                    Context context = GameRuntime.getInstance().getContext();
                                    if (context != null) {
                                        ToastUtils.makeToast(context, R.string.realname_force_login_unreal_tips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                    // Pushes the new openid and token to the ad card manager, then re-syncs user
                    // info and the game token on the executor thread.
                    GameAdCardManager.getInstance().refreshAccountLastDevice(false, BBKAccountManager.getInstance().getOpenid(),
                            BBKAccountManager.getInstance().getvivoToken());
                    refreshUserInfoAsync(activity);
                    GameLoginVerifyCodeManager.getInstance().reportLoginVerifySuccess(true, false);
                } else {
                    GameLoginVerifyCodeManager.getInstance().reportLoginVerifySuccess(false, false);
                    LogUtils.logInfo(TAG, "mAccountPopLoginListener login failed");
                    if (activity != null) {
                        // Only a forced popup, or a true answer from handleCloseHintCount, leads
                        // to an exit or a retry; other failures just fall through to the reset
                        // below.
                        if (mNeedExit || GameLoginVerifyCodeManager.getInstance().handleCloseHintCount()) {
                            if (STAT_LOGIN_CANCEL.equals(stat)) {
                                mNeedExit = false;
                                LogUtils.logWarning(TAG, "mAccountPopLoginListener activity finish. mNeedExit:" + mNeedExit);
                                // The runtime is marked finishing before killNow, and a cancel
                                // broadcast naming the hybrid package goes to the account app
                                // package.
                                GameRuntime.getInstance().setIsFinishing();//提前标记准备退出
                                AutoKillHelper.getInstance().killNow(true);
                                Intent reportIntent = new Intent();
                                reportIntent.setPackage("com.evmerel.account");
                                reportIntent.setAction("com.evmerel.account.action.POPUP_LOGIN_CANCEL");
                                reportIntent.putExtra("loginpkgName", "com.vivo.hybrid");
                                activity.getApplication().sendBroadcast(reportIntent);
                            } else {
                                // Stats other than cancel, such as an error, get a toast and then
                                // the verify-code dialog with both flags true.
                                ToastUtils.makeToast(activity, R.string.account_popwin_enforce_exception, Toast.LENGTH_SHORT).show();
                                GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(true, true);
                            }
                        }
                    }

                }
                // Reset on both branches. The auth dialog status goes to 3 here; it was set to 1
                // when the popup opened.
                mNeedExit = false;
                mFromSource = 0;
                GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(3);
            } catch (Exception e) {
                LogUtils.logError(TAG, "parse requestToken result error", e);
            } finally {
                // The finally block also runs on the early returns above, so even a gated or
                // foreign message unregisters this listener and clears mAccountShow.
                mAccountShow = 0;
                BBKAccountManager.getInstance().unRegistOnAccountsChangeListeners(this);
            }
        }
    };

    /**
     * Listener added when a popup opens. On the next resume it removes itself, then waits
     * COUNT_DOWN ms and reopens whichever popup mAccountShow still records, with the saved
     * mNeedExit and mFromSource. If a result already reset mAccountShow to 0, nothing reopens.
     * Example: the login popup is showing, the user switches apps, and 2 s after returning the
     * popup opens again.
     */
    private static LifecycleListener mAccountLifecycleListener = new LifecycleListener() {

        @Override
        public void onResume() {
            super.onResume();
            GameRuntime.getInstance().removeLifecycleListener(this);
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked after the delay because the game may have left the foreground during
                    // those 2 seconds.
                    if (!GameRuntime.getInstance().isGameFrontRunning()) {
                        return;
                    }
                    if (mAccountShow == ACCOUNT_SHOW_LOGIN_POP){
                        // Cleared before the call; the entry point sets it again only if the popup
                        // really opens.
                        mAccountShow = 0;
                        toAccountLoginPopupWin(mNeedExit, mFromSource);
                    } else if (mAccountShow == ACCOUNT_SHOW_TOKEN_POP){
                        mAccountShow = 0;
                        toVerifyPasswordInfoByPop(GameRuntime.getInstance().getActivity(), mNeedExit, mFromSource);
                    }
                }
            }, COUNT_DOWN);
        }
    };

    /**
     * Added by the password-verify entry points and by handleRequestError. A pause unregisters the
     * network receiver. A stop records mHasStop, tears down the Home listener and removes this
     * listener.
     */
    private static LifecycleListener mPwdLifecycleListener = new LifecycleListener() {

        @Override
        public void onPause() {
            super.onPause();
            unRegisterNetStateReceiver();
        }

        @Override
        public void onStop() {
            LogUtils.logInfo(TAG, "mPwdLifecycleListener mHasStop");
            // A stop caused by the Home key is not counted. A failed verification after a Home
            // press can therefore still force an exit, while other stops suppress the forced exit.
            if (!sHasHomeBtn) {
                mHasStop = true;
            }
            if (sHomeListener != null) {
                sHomeListener.stop();
                sHomeListener = null;
            }
            super.onStop();
            GameRuntime.getInstance().removeLifecycleListener(mPwdLifecycleListener);
        }
    };
    /**
     * Handles the verifyPassword result. forceExit is true when the game's internal-purchase flag,
     * mIsAccountFreeze or mNeedExit is set. On success the listener is unregistered and the result
     * reported. A failure with forceExit and no recorded stop kills the game. A failure on a
     * frozen account without internal purchase starts a new account check without retry. The
     * listener stays registered after a failure, and the entry points unregister it before
     * registering again so it is never registered twice.
     */
    private static OnPasswordInfoVerifyListener mOnPasswordInfoVerifyListener = new OnPasswordInfoVerifyListener() {

        @Override
        public void onPasswordInfoVerifyResult(String result) {
            Activity activity = GameRuntime.getInstance().getActivity();
            // Returns before the flag reset below, so mNeedExit, mFromSource and the other flags
            // keep their values when the activity is already gone.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean loginSuccess = TextUtils.equals(STAT_LOGIN_SUCCESS, jsonObject.getString("stat"));
                LogUtils.logInfo(TAG, "onPasswordInfoVerifyResult result:" + jsonObject + " mHasStop:" + mHasStop);
                boolean internalPurchase = GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId())
                        .getBoolean("game_internal_purchase", false);
                // Example: no internal purchase, account frozen and mNeedExit false gives
                // forceExit true, so a failure while the activity never stopped calls killNow.
                boolean forceExit = internalPurchase || mIsAccountFreeze || mNeedExit;

                reportFreezeResult(loginSuccess, internalPurchase);

                if ((loginSuccess ||
                        (!mHasStop && forceExit))) {
                    if (!loginSuccess && forceExit) {
                        LogUtils.logWarning(TAG, "onPasswordInfoVerifyResult activity finish...");
                        GameRuntime.getInstance().setIsFinishing();
                        AutoKillHelper.getInstance().killNow(true);
                    } else if (loginSuccess){
                        BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(mOnPasswordInfoVerifyListener);
                        // Password results from fromSource 1 report false; any other source
                        // reports true.
                        FixStateRecorder.getInstance().onLoginResult(mFromSource != 1);
                    }
                } else if (!loginSuccess && !internalPurchase && mIsAccountFreeze) {//非强制登录的冻结账号重新检查帐号
                    // Reached when the user failed while the activity had stopped, or when the
                    // account is frozen but not forced; retry false means a 20002 answer will not
                    // open the password dialog again.
                    requestAccountCheck(activity, false);
                }
                // Every flag for this password attempt is cleared, so the next entry point starts
                // from defaults.
                mHasStop = false;
                mIsAccountFreeze = false;
                mNeedExit = false;
                mFromSource = 0;
                mAccountShow = 0;
            } catch (Exception e) {
                LogUtils.logError(TAG, "onPasswordInfoVerifyResult failed", e);
            }
        }
    };

    /**
     * Handler on a dedicated "Game-Account-Thread" started in the static initializer; everything
     * passed to run() executes there, one task at a time, in post order.
     */
    private static Handler sScheduleHandler;
    static {
        HandlerThread mScheduleThread = new HandlerThread("Game-Account-Thread");
        mScheduleThread.start();
        sScheduleHandler = new Handler(mScheduleThread.getLooper());

    }

    /**
     * Returns false only for a null runnable. Otherwise it posts the runnable and returns true
     * without checking Handler.post's result.
     */
    public static boolean run(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        sScheduleHandler.post(runnable);
        return true;
    }

    /**
     * 初始化用户信息
     */
    public static void initUserInfoAsync(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }
                    refreshUserInfo(context);
                    OnAccountsChangeListener accountsListener = new OnAccountsChangeListener() {
                        @Override
                        public void onAccountsChanged(String userName) {
                            try {
                                JSONObject jsonObject = new JSONObject(userName);
                                String stat = jsonObject.optString("stat");
                                if (STAT_LOGIN_SUCCESS.equals(stat)) {
                                    refreshUserInfoAsync(context, true);
                                    FixStateRecorder.getInstance().onLoginResult(true);
                                } else if (STAT_LOGIN_EXIT.equals(stat)) {
                                    refreshUserInfoAsync(context, true);
                                }
                            } catch (JSONException e) {
                                LogUtils.logError(TAG, "parse requestToken result error", e);
                            }
                        }
                    };
                    GameAccountManager2.getInstance(context).registerAccountsListener(accountsListener);

                    // A saved time of 0 means no token was cached. Example: a token saved 13 h ago
                    // is 46,800,000 ms old, above the 43,200,000 ms limit, so mGameToken is left
                    // as it was until asyncUpdateGameToken sets it.
                    if (GameAccountManager2.getInstance(context).getGameTokenTime() != 0 && System.currentTimeMillis() - GameAccountManager2.getInstance(context).getGameTokenTime() < GAME_TOKEN_TIME_LIMIT) {
                        mGameToken = GameAccountManager2.getInstance(context).getGameToken();
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "initUserInfo failed!");
                }
            }
        });
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo(Context context) {
        if (context == null) {
            return;
        }
        GameAccountManager2.getInstance(context).syncOpenid();
        GameAccountManager2.getInstance(context).syncVivoToken();
        GameAccountManager2.getInstance(context).syncUserName();
        GameAccountManager2.getInstance(context).syncSk();
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                asyncUpdateGameToken(context);
            }
        });
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfoAsync(final Context context) {
        refreshUserInfoAsync(context, false);
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfoAsync(final Context context, final boolean needUpdateTicket) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }
                    refreshUserInfo(context);

                    //刷新游戏票券
                    if (needUpdateTicket) {
                        GameSysOpProvider gameSysOpProxy = (GameSysOpProvider)GameProviderManager.getDefault().getProvider("gameSysop");
                        if (gameSysOpProxy != null) {
                            gameSysOpProxy.refreshTicketActivity();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "refreshUserInfo failed.", e);
                }
            }
        });
    }

    // 更新用户信息
    public static void refreshUserInfoAsync(final String openId, final String vivoToken, String userName, String sk, boolean isRealNameBiz) {
        WorkerThread.runDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "refreshUserInfoAsync...");
                    MMKVUtils.getUserInfoMMKV().writeString(KEY_OPEN_ID, openId);
                    MMKVUtils.getUserInfoMMKV().writeString(KEY_VIVO_TOKEN, vivoToken);
                    MMKVUtils.getUserInfoMMKV().writeString(KEY_USERNAME, userName);
                    MMKVUtils.getUserInfoMMKV().writeString(KEY_SK, sk);
                    if (GameRuntime.getInstance().getActivity() != null &&
                            GameAccountManager2.getInstance(GameRuntime.getInstance().getActivity()).isLogin()) {
                        GameAccountManager2.getInstance(GameRuntime.getInstance().getActivity()).updateUserInfo(null, true);
                        // Only the openid is passed here; sk and token go as empty strings.
                        GameAccountManager2.getInstance(GameRuntime.getInstance().getActivity()).saveCredentials(openId, "", "");
                    }
                    RealNameManager.getInstance().refreshLoginRequest(info -> {
                        if (info != null) {
                            if (isRealNameBiz && info.isLoginSwitch() && info.isTourists() && !info.supportBindAccount()) {
                                Context context = GameRuntime.getInstance().getContext();
                                if (context != null) {
                                    ToastUtils.makeToast(context, R.string.realname_force_login_unreal_tips, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logError(TAG, "refreshUserInfo failed.", e);
                }

            }
        }, 1000);
    }

    /**
     * 注册登录监听器
     *
     * @param loginListener 登录监听器
     */
    public static void registeLoginListener(final Activity activity, final LoginListener loginListener) {
        try {
            if (activity == null || mListeners.contains(loginListener)) {
                return;
            }
            LogUtils.logInfo(TAG, "registeLoginListener...");
            final GameAccountManager2 accountManager = GameAccountManager2.getInstance(activity);
            OnAccountsChangeListener accountsListener = new OnAccountsChangeListener() {
                @Override
                public void onAccountsChanged(String userName) {
                    try {
                        LogUtils.logInfo(TAG, "account change info: " + userName);
                        // updatePwdLoginToken or callbackLoginFailed may have already answered and
                        // cleared this listener; the message is then ignored, but finally still
                        // unregisters.
                        if (!mListeners.contains(loginListener)) {
                            return;
                        }
                        JSONObject jsonO = new JSONObject(userName);
                        String stat = jsonO.optString("stat");
                        if (STAT_LOGIN_SUCCESS.equals(stat) && accountManager.isLogin()) {
                            loginListener.loginSuccess();
                        } else {
                            loginListener.loginFailed();
                        }
                        mListeners.remove(loginListener);
                    } catch (JSONException e) {
                        LogUtils.logError(TAG, "parse requestToken result error", e);
                    } finally {
                        accountManager.unregisterAccountsListener(this);
                    }
                }
            };
            accountManager.registerAccountsListener(accountsListener);
            // Keeps at most 11 entries. Example: with 11 pending, the oldest (first in insertion
            // order) is removed, leaving 10, then the new one is added. That evicted listener gets
            // no callback from this set.
            if (mListeners.size() > 10){
                mListeners.remove(mListeners.iterator().next());
            }
            mListeners.add(loginListener);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "registeLoginListener failed.");
        }
    }

    /**
     * If the account app supports AIDL, it attaches the result, lifecycle and Home listeners and
     * then calls verifyPassword. Otherwise it falls back to toVivoAccount. Unlike the popup
     * variant it leaves mNeedExit, mFromSource and mAccountShow as they are, so the result handler
     * uses whatever values remain.
     */
    public static void toVerifyPasswordInfo(Activity activity) {
        try {
            LogUtils.logInfo(TAG, "toVerifyPasswordInfo...");
            if (GameRuntime.getInstance().mIsActivityPause || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            //判断当前账号app是否支持AIDL
            if (AccountUtils.isAccountAppSupportAIDL()) {
                BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(mOnPasswordInfoVerifyListener);
                BBKAccountManager.getInstance(activity).registeOnPasswordInfoVerifyListener(mOnPasswordInfoVerifyListener);
                GameRuntime.getInstance().removeLifecycleListener(mPwdLifecycleListener);
                GameRuntime.getInstance().addLifecycleListener(mPwdLifecycleListener);
                // The Home listener is built once and reused until onStop clears it; sHasHomeBtn
                // is reset only when a new one is built, not on each call.
                if (sHomeListener == null) {
                    sHomeListener = new HomeListener(activity);
                    sHasHomeBtn = false;
                    sHomeListener.setOnHomeBtnPressListener(new HomeListener.OnHomeBtnPressLitener() {
                        @Override
                        public void onHomeBtnPress() {
                            sHasHomeBtn = true;
                        }

                        @Override
                        public void onHomeBtnLongPress() {
                            sHasHomeBtn = true;
                        }
                    });
                }
                sHomeListener.start();
                // Called after every listener is in place, so a fast result or stop is not missed.
                GameAccountManager2.getInstance(activity).verifyPassword(activity.getPackageName(), activity);
            } else {
                toVivoAccount(activity);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "toVerifyPasswordInfo failed.", e);
        }
    }

    /**
     * Returns true only when it reached verifyPassword through the AIDL path. It returns false
     * when the activity is paused or gone, the runtime is finishing, the "enableAccountTokenPop"
     * config is off, AIDL is unsupported, or an exception occurs. On success it records needExit,
     * fromSource and mAccountShow = 2, and adds mAccountLifecycleListener so a return to the game
     * relaunches verification after 2 s.
     */
    public static boolean toVerifyPasswordInfoByPop(Activity activity, final boolean needExit, final int fromSource) {
        LogUtils.logInfo(TAG, "toVerifyPasswordInfoByPop needExit:" + needExit+" fromSource:"+fromSource);
        if (!GameRuntime.getInstance().mIsActivityPause && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                 && !GameRuntime.getInstance().isFinishing()) {
            if (GameRuntime.getInstance().mIsActivityPause) {
                return false;
            }
            try {
                if (!GameConfig.getInstance().getBoolean("enableAccountTokenPop", true)) {
                    return false;
                }
                //判断当前账号app是否支持AIDL
                if (AccountUtils.isAccountAppSupportAIDL()) {
                    BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(mOnPasswordInfoVerifyListener);
                    BBKAccountManager.getInstance(activity).registeOnPasswordInfoVerifyListener(mOnPasswordInfoVerifyListener);
                    GameRuntime.getInstance().removeLifecycleListener(mPwdLifecycleListener);
                    GameRuntime.getInstance().addLifecycleListener(mPwdLifecycleListener);
                    if (sHomeListener == null) {
                        sHomeListener = new HomeListener(activity);
                        sHasHomeBtn = false;
                        sHomeListener.setOnHomeBtnPressListener(new HomeListener.OnHomeBtnPressLitener() {
                            @Override
                            public void onHomeBtnPress() {
                                sHasHomeBtn = true;
                            }

                            @Override
                            public void onHomeBtnLongPress() {
                                sHasHomeBtn = true;
                            }
                        });
                    }
                    sHomeListener.start();
                    FixStateRecorder.getInstance().onLoginDialogShow();
                    // Stored before verifyPassword so the result listener sees this attempt's
                    // values.
                    mNeedExit = needExit;
                    mFromSource = fromSource;
                    mAccountShow = ACCOUNT_SHOW_TOKEN_POP;
                    GameAccountManager2.getInstance(activity).verifyPassword(activity.getPackageName(), activity);
                    GameRuntime.getInstance().removeLifecycleListener(mAccountLifecycleListener);
                    GameRuntime.getInstance().addLifecycleListener(mAccountLifecycleListener);
                    return true;
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "toVerifyPasswordInfo failed.", e);
            }
        }
        return false;
    }

    /**
     * 唤起VIVO帐号登录页面
     *
     */
    public static void toVivoAccount(final Activity activity) {
        LogUtils.logInfo(TAG, "toVivoAccount...");
        boolean useCheckPopAndIndependentAccount = GameConfig.getInstance().getBoolean("loginVerifyCodeAccount", true);//是否使用游戏快登弹框功能
        boolean useAccountTokenPop = GameConfig.getInstance().getBoolean("loginPwdAccount", true);//是否使用快游戏密码登录
        if (useCheckPopAndIndependentAccount && !GameAccountManager2.getInstance(activity).isLogin()) {//帐号没登录，游戏自有登录
            toGameLoginVerifyAccount();
        } else if (useAccountTokenPop && GameAccountManager2.getInstance(activity).isLogin()) {//帐号已登录，快游戏密码登录
            toGamePwdLoginAccount(false, activity);
        } else {
            toVivoAccountSystem(activity);//vivo系统登录
        }
    }

    /**
     * Skipped while the popup login window is marked as showing.
     */
    private static void toGameLoginVerifyAccount() {
        if (mAccountShow == ACCOUNT_SHOW_LOGIN_POP){
            return;
        }
        LogUtils.logInfo(TAG, "toGameLoginVerifyAccount...");
        GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(false, true);
    }

    /**
     * Opens the account app's popup login window over the game activity, with per-locale titles.
     * When needExit is true, the popup gets the enforce text and a reject-and-exit button.
     * Otherwise it gets the normal text plus the restart tip. Returns the result of
     * accountLoginPopupWin; false also when the activity is gone, paused or finishing, or
     * "enableAccountPop" is off.
     */
    public static boolean toAccountLoginPopupWin(final boolean needExit, final int fromSource) {
        LogUtils.logInfo(TAG, "toAccountLoginPopupWin needExit:" + needExit+" fromSource:"+fromSource);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                 && !GameRuntime.getInstance().isFinishing()) {
            if (GameRuntime.getInstance().mIsActivityPause) {
                return false;
            }
            if (!GameConfig.getInstance().getBoolean("enableAccountPop", true)) {
                return false;
            }
            boolean ret = false;
            Bundle loginTitle = new Bundle();
            loginTitle.putBundle("login_title", getAccountBundle(activity, R.string.account_popwin_title,false));
            loginTitle.putBundle("retain_title", getAccountBundle(activity, R.string.account_popwin_retain_title,false));
            loginTitle.putBundle("retain_content", needExit?getAccountBundle(activity, R.string.account_popwin_retain_content_enforce,false):
                    getAccountBundle(activity, R.string.account_popwin_retain_content,true));
            if (needExit) {
                loginTitle.putBundle("retain_negative", getAccountBundle(activity, R.string.reject_and_exit,false));
            }
            Bundle param = new Bundle();
            param.putBoolean("show_privacy", false);
            param.putBoolean("show_retain_popup", true);
            // The popup follows the game's orientation: sensor landscape when the game is
            // landscape, portrait otherwise.
            param.putInt("orientation", GameRuntime.getInstance().isLand() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mNeedExit = needExit;
            mFromSource = fromSource;
            // Unregister-then-register keeps exactly one registration of the shared listener.
            BBKAccountManager.getInstance().unRegistOnAccountsChangeListeners(mAccountPopLoginListener);
            BBKAccountManager.getInstance().registeOnAccountsChangeListeners(mAccountPopLoginListener);

            ret = BBKAccountManager.getInstance().accountLoginPopupWin(GameRuntime.getInstance().getActivity(),
                    "com.vivo.hybrid", GameRuntime.getInstance().getAppId(), 1, param,
                    loginTitle);
            if (ret) {
                // These fields and listeners are set only after a successful launch; on failure
                // the saved flags are cleared and the listener is removed again.
                mNeedHandleAccountMsg = true;
                mAccountShow = ACCOUNT_SHOW_LOGIN_POP;
                FixStateRecorder.getInstance().onLoginDialogShow();
                GameRuntime.getInstance().removeLifecycleListener(mAccountLifecycleListener);
                GameRuntime.getInstance().addLifecycleListener(mAccountLifecycleListener);
                GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(1);
                GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogShow(false);
            } else {
                mNeedExit = false;
                mFromSource = 0;
                BBKAccountManager.getInstance().unRegistOnAccountsChangeListeners(mAccountPopLoginListener);
            }
            return ret;
        }
        return false;
    }

    /**
     * Builds a Bundle keyed by Locale.toString(): "zh_CN", "en", "zh_TW" and "zh_HK". The "zh_HK"
     * entry reuses the Taiwan string. With isRestartTips the id is ignored and fixed HTML snippets
     * with a red span are stored as CharSequences.
     */
    private static Bundle getAccountBundle(Activity activity, int id, boolean isRestartTips) {
        Bundle loginTitle = new Bundle();

        if (isRestartTips) {
            loginTitle.putCharSequence(Locale.CHINA.toString(), "<p>如遇无法登录情况，<span style=\"color: #ff0000;\">重启可解决</span>~</p>");
            loginTitle.putCharSequence(Locale.ENGLISH.toString(), "<p>If you are unable to login,<span style=\"color: #ff0000;\">restarting can solve the problem</span>~</p>");
            loginTitle.putCharSequence(Locale.TAIWAN.toString(), "<p>如遇無法登入狀況，<span style=\"color: #ff0000;\">重啟可解決</span>~</p>");
            loginTitle.putCharSequence(new Locale("zh", "HK").toString(), "<p>如遇無法登入狀況，<span style=\"color: #ff0000;\">重啟可解決</span>~</p>");
        } else {
            loginTitle.putString(Locale.CHINA.toString(), GameThemeUtils.getStringByLocale(activity, id, Locale.CHINA));
            loginTitle.putString(Locale.ENGLISH.toString(), GameThemeUtils.getStringByLocale(activity, id, Locale.ENGLISH));
            loginTitle.putString(Locale.TAIWAN.toString(), GameThemeUtils.getStringByLocale(activity, id, Locale.TAIWAN));
            loginTitle.putString(new Locale("zh", "HK").toString(), GameThemeUtils.getStringByLocale(activity, id, Locale.TAIWAN));
        }

        return loginTitle;
    }

    /**
     * Skipped while the token popup is marked as showing. Otherwise it shows the game's
     * password-login dialog, whose callback falls back to the account app's password verification.
     */
    public static void toGamePwdLoginAccount(final boolean needExit, Activity activity) {
        if (mAccountShow == ACCOUNT_SHOW_TOKEN_POP){
            return;
        }
        LogUtils.logInfo(TAG, "toGamePwdLoginAccount...");
        GameLoginVerifyCodeManager.getInstance().showGamePwdLoginDialog(needExit, 0, new ILoginCallBack() {
            @Override
            public void callback() {
                toVerifyPasswordInfo(activity);
            }
        });
    }

    /**
     * Opens the system login page with this package name and LOGIN_FUNCTION_CASE; failures are
     * only logged.
     */
    public static void toVivoAccountSystem(Activity activity) {
        try {
            LogUtils.logInfo(TAG, "toVivoAccountSystem...");
            GameAccountManager2.getInstance(activity).login(activity.getPackageName(), LOGIN_FUNCTION_CASE, "1", activity);
        } catch (Exception e) {
            LogUtils.logError(TAG, "toVivoAccount failed.", e);
        }
    }

    /**
     * Forwards whichFlag to the account app's find-password page; failures are only logged.
     */
    public static void toAccountFindPwdSystem(int whichFlag, Activity activity) {
        try {
            GameAccountManager2.getInstance(activity).findPassword(whichFlag, false, activity);
        } catch (Exception e) {
            LogUtils.logError(TAG, "toVivoAccount failed.", e);
        }

    }

    /**
     * Takes the result of the game's own password login. It does nothing unless the activity is
     * alive and both token and sk are non-empty. It saves the credentials, refreshes the ad card
     * device and the game token, then answers every pending LoginListener with success and empties
     * the set.
     */
    public static void updatePwdLoginToken(Activity activity, VerifyLoginEntity.VerifyLoginBean data) {
        try {
            if (activity == null || activity.isDestroyed() || activity.isFinishing()|| data == null || TextUtils.isEmpty(data.vivotoken) || TextUtils.isEmpty(data.sk)) {
                return;
            }
            GameAdCardManager.getInstance().refreshAccountLastDevice(false, data.openid, data.vivotoken);
            GameAccountManager2.getInstance(activity).saveCredentials(data.openid, data.sk, data.vivotoken);
            asyncUpdateGameToken(activity);
            for (LoginListener loginListener: mListeners) {
                loginListener.loginSuccess();
            }
            mListeners.clear();
        } catch (Exception e) {
            LogUtils.logError(TAG, "updatePwdLoginToken failed.", e);
        }
    }

    /**
     * Answers every pending LoginListener with failure and empties the set; their accounts
     * listeners unregister when the next accounts message arrives.
     */
    public static void callbackLoginFailed() {
        for (LoginListener loginListener: mListeners) {
            loginListener.loginFailed();
        }
        mListeners.clear();
    }

    /**
     * Consent counts if it is held in memory, persisted, or the runtime is in offscreen render
     * mode. Even with consent, a triggered login limit makes this return false. Example: offscreen
     * mode with nothing stored passes the first check, then depends only on the limit.
     */
    public static boolean checkAuth() {
        boolean isAuth = sIsAuth.get()
                || MMKVUtils.getAuthConfigMMKV().readBoolean(KEY_AUTH_STATUS, false)
                || GameRuntime.getInstance().isOffscreenRenderMode();
        LogUtils.logInfo(TAG, "checkAuth :" + isAuth);
        if (!isAuth) { //尚未同意授权弹窗
            return false;
        }
        if (GameAccountLimitManager.getInstance().isLoginLimitTriggered()) { //触发登录限制后，不再弹窗
            return false;
        }
        return true;
    }

    /**
     * Persists the consent flag; the dialogs call it from the background handler thread through
     * run().
     */
    public static void setAuth(boolean isAuth) {
        MMKVUtils.getAuthConfigMMKV().writeBoolean(KEY_AUTH_STATUS, isAuth);
    }

    /**
     * Returns at once when checkAuth is true. Otherwise it shows a system-level consent dialog
     * that cannot be dismissed by touching outside. Confirm and cancel set sIsAuth on the click
     * thread, post the MMKV writes, report, dismiss and notify the listener. Because checkAuth is
     * false when the login limit is triggered, the dialog can show again in that case.
     */
    public static void showAuthDialog(final Activity activity, final AuthDialogClickListener listener) {
        if (checkAuth()) {
            return;
        }

        final GameAuthDialog dialog = new GameAuthDialog(activity,
                GameRuntime.getInstance().getAppInfo().getDeviceOrientation(), null);
        dialog.setCanceledOnTouchOutside(false);
        AbstractHybridFeature.setWindowAsSystemLevel(dialog.getWindow());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MMKV writes go to the account HandlerThread so the click handler does not do
                // storage work.
                run(new Runnable() {
                    @Override
                    public void run() {
                        setAuth(true);
                        MMKVUtils.getAuthConfigMMKV().writeBoolean(KEY_HAS_AUTH_DIALOG_SHOWN, true);
                    }
                });
                sIsAuth.set(true);
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                GameReportHelper.reportSingle(activity,
                        "00057|068",
                        params, false);
                dialog.dismiss();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        MMKVUtils.getAuthConfigMMKV().writeBoolean(KEY_HAS_AUTH_DIALOG_SHOWN, true);
                        setAuth(false);
                    }
                });
                sIsAuth.set(false);
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                GameReportHelper.reportSingle(activity,
                        "00058|068",
                        params, false);
                dialog.dismiss();
                if (listener != null) {
                    listener.onReject();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any path completes the "AuthDialog" task that was enqueued after
                // show.
                TaskQueue.getInstance().complete("AuthDialog");
            }
        });
        dialog.show();
        TaskQueue.getInstance().enqueue("AuthDialog", 0, false, null);
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
        GameReportHelper.reportSingle(activity, "00056|068",
                params, false);
    }

    /**
     * Same consent gate as showAuthDialog, but the dialog auto-accepts after COUNT_DOWN ms of
     * foreground time. Cancel and back report, dismiss, call onCancel and cancel the timer. A
     * pause stops the timer and a resume starts one for the remaining time. The lifecycle listener
     * is removed when the dialog reports onDismiss.
     */
    public static void showAuthLoadingDialog(final Activity activity,
                                             final GameAuthLoadingDialog.AuthLoadingDialogClickListener listener) {
        if (checkAuth()) {
            return;
        }
        final GameAuthLoadingDialog dialog = new GameAuthLoadingDialog(activity,
                GameRuntime.getInstance().getAppInfo().getDeviceOrientation(), null);
        dialog.setCanceledOnTouchOutside(false);
        AbstractHybridFeature.setWindowAsSystemLevel(dialog.getWindow());
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                GameReportHelper.reportSingle(activity,
                        "00093|068",
                        params, false);
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                if (sCountDownTimer != null) {
                    sCountDownTimer.cancel();
                }
            }
        });
        dialog.setAuthDialogListener(new GameAuthLoadingDialog.AuthDialogListener() {

            @Override
            public void onBackPressed() {
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                GameReportHelper.reportSingle(activity,
                        "00094|068",
                        params, false);
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                if (sCountDownTimer != null) {
                    sCountDownTimer.cancel();
                }
            }

            @Override
            public void onDismiss() {
                GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskQueue.getInstance().complete("AuthLoadingDialog");
            }
        });
        dialog.show();
        TaskQueue.getInstance().enqueue("AuthLoadingDialog", 0, false, null);
        //计时开始
        sCurrentTime = System.currentTimeMillis();
        sTimeCount = 0;
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
        GameReportHelper.reportSingle(activity,
                "00092|068",
                params, false);
        // Ticks every 1000 ms with an empty onTick; only onFinish matters, and it does the same
        // work as a confirm click.
        sCountDownTimer = new CountDownTimer(COUNT_DOWN, 1000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                run(new Runnable() {
                    @Override
                    public void run() {
                        setAuth(true);
                        MMKVUtils.getAuthConfigMMKV().writeBoolean(KEY_HAS_AUTH_DIALOG_SHOWN, true);
                    }
                });
                sIsAuth.set(true);
                dialog.dismiss();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        }.start();
        mLifecycleListener = new LifecycleListener() {

            @Override
            public void onResume() {
                super.onResume();
                // Example: shown at t=0 and paused at t=1500 gives sTimeCount 1500, so the resume
                // starts a 500 ms timer. If more than 2000 ms had been counted, no new timer
                // starts.
                if (sTimeCount <= COUNT_DOWN && sCountDownTimer != null) {
                    //计算剩余时间，继续计时
                    sCurrentTime = System.currentTimeMillis();
                    sCountDown = COUNT_DOWN - sTimeCount;
                    sCountDownTimer = new CountDownTimer(sCountDown, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    setAuth(true);
                                    MMKVUtils.getAuthConfigMMKV().writeBoolean(KEY_HAS_AUTH_DIALOG_SHOWN, true);
                                }
                            });
                            sIsAuth.set(true);
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onAccept();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                //计算暂停之前已经计时长
                sCount = System.currentTimeMillis() - sCurrentTime;
                sTimeCount += sCount;
                if (sTimeCount <= COUNT_DOWN && sCountDownTimer != null) {
                    sCountDownTimer.cancel();
                }
            }
        };
        GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
    }

    /**
     * Runs only after the first frame is shown and when the game's "game_internal_purchase" flag
     * is set. Without an openid it shows the forced verify-code dialog; otherwise it starts an
     * account check with retry on.
     */
    public static void handlePurchaseGameToken(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        if (!GameRuntime.getInstance().isFirstFrameShow() || !GameMMKVStore.getPlatformMMKVByContext(context, packageName).readBoolean("game_internal_purchase", false)) {
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (TextUtils.isEmpty(getOpenId(activity))) {
                GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(true, true);
            } else {
                requestAccountCheck(activity, true);
            }
        }
    }

    /**
     * Posts openid, token and package to the account-check API; it does nothing if the activity is
     * gone, a check is in flight, or the activity is paused. Code 20002 with retry opens the
     * password dialog, forced when internal purchase is set. Code 20005 reports the freeze, opens
     * the token popup and marks the account frozen. Request errors register a network receiver
     * that retries when connectivity changes.
     */
    public static void requestAccountCheck(final Activity activity, final boolean retry) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (mHasTokenChecking.get()) {
            return;
        }
        if (GameRuntime.getInstance().mIsActivityPause) {
            return;
        }
        mHasTokenChecking.set(true);
        final String token = GameAccountManager2.getInstance(activity).getVivoToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", GameAccountManager2.getInstance(activity).getOpenid2());
        params.put(KEY_VIVO_TOKEN, token);
        params.put(KEY_PKGNAME, GameRuntime.getInstance().getAppId());

        HttpClientFactory.create(activity).setMethod(3).setParams((Map) params)
                .setUrl("https://games.example/api/engine/accountCheck")
                .setParser(new GameAccountResponseParser())
                .setCallback(new SimpleRequestCallback<BaseResponseBean>() {
                    @Override
                    public void onRequestError(int code, String error) {
                        LogUtils.logWtf(TAG, "requestAccountCheck onRequestError " + error);
                        handleRequestError(activity);
                    }

                    @Override
                    public void onRequestFinish(BaseResponseBean baseResponseBean) {
                        try {
                            if (GameRuntime.getInstance().mIsActivityPause) {
                                return;
                            }
                            // The token was captured before sending; if the stored token changed
                            // meanwhile, the answer is about an old login and is dropped.
                            if (!TextUtils.equals(token, GameAccountManager2.getInstance(activity).getVivoToken())) {
                                return;
                            }
                            // Cleared before deciding, so only a 20005 answer leaves the account
                            // marked frozen.
                            mIsAccountFreeze = false;
                            boolean internalPurchase = GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId()).readBoolean("game_internal_purchase", false);
                            if (baseResponseBean.getCode() == 20002 && retry) {
                                toGamePwdLoginAccount(internalPurchase, activity);
                            } else if (baseResponseBean.getCode() == 20005) {
                                reportFreezeShow(internalPurchase);
                                toVerifyPasswordInfoByPop(activity, internalPurchase, 0);
                                // Set after the popup launches; the password result listener reads
                                // it when the user finishes.
                                mIsAccountFreeze = true;
                            }
                            // Any finished response shows the server is reachable, so the retry
                            // receiver is no longer needed.
                            unRegisterNetStateReceiver();
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "requestAccountCheck onRequestFinish failed!", e);
                        }
                    }

                    @Override
                    public void onRequestComplete() {
                        LogUtils.logInfo(TAG, "requestAccountCheck onRequestComplete ");
                        // Clears the in-flight flag after success or error, which lets the next
                        // check through.
                        mHasTokenChecking.set(false);
                    }
                }).execute();
    }

    /**
     * Registers at most one connectivity receiver, on the application context, whose callback
     * reruns the account check with retry on. mPwdLifecycleListener is attached so the next pause
     * unregisters it.
     */
    private static void handleRequestError(Context context) {
        try {
            LogUtils.logInfo(TAG, "handleRequestError");
            if (mReceiver != null || context == null || mIsRegister.get()){
                return;
            }
            LogUtils.logInfo(TAG, "registerReceiver network");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new NetworkStateReceiver(new NetworkStateReceiver.ICallBack() {
                @Override
                public void callback() {
                    requestAccountCheck(GameRuntime.getInstance().getActivity(), true);
                }
            });
            GameRuntime.getInstance().removeLifecycleListener(mPwdLifecycleListener);
            GameRuntime.getInstance().addLifecycleListener(mPwdLifecycleListener);
            context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
            mIsRegister.set(true);
        } catch (Exception e) {
            LogUtils.logError(TAG, "handleRequestError failed!", e);
        }
    }

    /**
     * Unregisters through the current activity's application context and clears both the receiver
     * and the registered flag; it does nothing if no receiver is registered.
     */
    private static void unRegisterNetStateReceiver() {
        try {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (!mIsRegister.get() || activity == null || activity.getApplicationContext() == null || mReceiver == null) {
                return;
            }
            LogUtils.logInfo(TAG, "unregisterReceiver network");
            activity.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsRegister.set(false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "unregisterReceiver failed!", e);
        }

    }

    /**
     * Starts a game-token request unless one is running or "useGameTokenNew1" is off. On success
     * it stores the "token" field of the JSON reply, if non-empty, in GameAccountManager2 and
     * mGameToken. It then separately fetches user info when token and openid exist, only logging
     * the outcome, since that request's parser updates the cached profile.
     */
    public static void asyncUpdateGameToken(Context context) {
        try {
            if (context == null) {
                return;
            }
            if (mHasRequestToken) {
                return;
            }
            if (!GameConfig.getInstance().getBoolean("useGameTokenNew1", true)) {
                return;
            }
            mHasRequestToken = true;
            requestToken(context, new DataLoader2.LoadCallback<String>() {
                @Override
                public void onSuccess(LoadResult<String> data) {
                    try {
                        mHasRequestToken = false;
                        JSONObject jsonObject = new JSONObject(data.getData());
                        String token = jsonObject.optString(KEY_TOKEN);
                        if (!TextUtils.isEmpty(token)) {
                            GameAccountManager2.getInstance(context).setGameToken(token);
                            mGameToken = token;
                        }
                    } catch (Exception e) {
                        LogUtils.logWtf(TAG, "asyncUpdateGameToken failed");
                    }
                }

                @Override
                public void onFailure(LoadResult<String> data) {
                    mHasRequestToken = false;
                    if (data != null) {
                        LogUtils.logWtf(TAG, "requestToken onFailure " + data);
                        // A 20002 failure outside a union game sets mHasUpdateAccount the first
                        // time; union games and later failures return early, and nothing else is
                        // done here.
                        if (data.getCode() == 20002) {
                            if (isUnionGame()) {
                                return;
                            }
                            if (mHasUpdateAccount) {
                                return;
                            }
                            mHasUpdateAccount = true;
                        }
                    }
                }
            });

            // Runs right after the token request is started, without waiting for its answer.
            String vivoToken = getVivoToken(context);
            String openId = getOpenId(context);
            if (TextUtils.isEmpty(vivoToken) || TextUtils.isEmpty(openId)) {
                return;
            }
            requestUserInfoByRequest(context, vivoToken, openId, new DataLoader2.LoadCallback<UserInfoBean>() {
                @Override
                public void onSuccess(LoadResult<UserInfoBean> data) {
                    LogUtils.logInfo(TAG, "requestUserInfoByRequest success");
                }

                @Override
                public void onFailure(LoadResult<UserInfoBean> data) {
                    LogUtils.logInfo(TAG, "requestUserInfoByRequest onFailure");
                }
            });

        } catch (Exception e){
            LogUtils.logError(TAG, "asyncUpdateGameToken failed", e);
        }
    }

    /**
     * Prefers the cached token and falls back to getVivoToken. It calls onFailure(null) at once
     * when the token or package name is empty or openid is null; an empty openid still goes
     * through. The request is encrypted, signed and decrypted. Errors become a LoadResult holding
     * the HTTP code and error text; replies become code 0 with the raw string.
     */
    public static void requestToken(Context context, final DataLoader2.LoadCallback<String> callback) {
        if (context == null) {
            return;
        }
        String pkgName = GameRuntime.getInstance().getAppId();
        String vivoToken = GameAccountManager2.getInstance(context).getCachedVivoToken();
        if (TextUtils.isEmpty(vivoToken)) {
            vivoToken = getVivoToken(context);
        }
        String openId = getOpenId(context);
        if (TextUtils.isEmpty(vivoToken) || TextUtils.isEmpty(pkgName) || openId == null) {
            LogUtils.logInfo(TAG, "requestToken vivoToken empty:" + TextUtils.isEmpty(vivoToken) + " openId:" + openId);
            callback.onFailure(null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(KEY_VIVO_TOKEN, vivoToken);
        params.put(KEY_OPEN_ID, openId);
        params.put(KEY_PKGNAME, pkgName);
        CommonParamManager.appendImei(context, params);

        HttpClientFactory.create(context).setEncrypt(true).setSign(true).setDecrypt(true).setMethod(3).setParams(params)
                .setUrl("https://games.example/api/quickgame/account/login")
                .setResultType(String.class)
                .setCallback(new SimpleRequestCallback<String>() {
                    @Override
                    public void onRequestError(int code, String error) {
                        LogUtils.logInfo(TAG, "requestToken onRequestError " + " code:" + code + " error:" + error);
                        LoadResult<String> result = new LoadResult<>();
                        result.setCode(code);
                        result.setData(error);
                        callback.onFailure(result);
                    }

                    @Override
                    public void onRequestFinish(String s) {
                        LogUtils.logInfo(TAG, "requestToken onRequestFinish");
                        LoadResult<String> result = new LoadResult<>();
                        result.setCode(0);
                        result.setData(s);
                        callback.onSuccess(result);
                    }
                }).execute();
    }

    /**
     * Fetches profile data when the user is logged in or any openid or token is known. Otherwise
     * it registers a LoginListener and starts the login flow; a failed login answers with code
     * 409.
     */
    public static void getUserInfo(final Activity activity, final DataLoader2.LoadCallback<UserInfoBean> callback) {
        if (checkLogin(activity) || !TextUtils.isEmpty(getOpenId(activity)) || !TextUtils.isEmpty(getVivoToken(activity))) {
            requestUserInfo(activity, callback);
        } else {
            registeLoginListener(activity, new GameAccountManager.LoginListener() {
                @Override
                public void loginSuccess() {
                    requestUserInfo(activity, callback);
                }

                @Override
                public void loginFailed() {
                    if (callback != null) {
                        LoadResult<UserInfoBean> result = new LoadResult<>();
                        result.setCode(409);
                        callback.onFailure(result);
                    }
                }
            });
            toVivoAccount(activity);
        }
    }

    /**
     * Fails with a null result when the token is empty or openid is null. Outside offscreen and
     * game-card modes, a cached nickname and both avatars answer the callback at once and a
     * background request still refreshes the cache. Otherwise the callback waits for the network
     * request.
     */
    public static void requestUserInfo(Activity activity, final DataLoader2.LoadCallback<UserInfoBean> callback) {
        String vivoToken = getVivoToken(activity);
        if (TextUtils.isEmpty(vivoToken)) {
            vivoToken = getVivoToken(activity);
        }
        String openId = getOpenId(activity);

        if (TextUtils.isEmpty(vivoToken) || openId == null) {
            callback.onFailure(null);
            return;
        }
        String nickName = GameAccountManager2.getInstance(activity).getNickName();
        String smallAvatar = GameAccountManager2.getInstance(activity).getSmallAvatar();
        String biggerAvatar = GameAccountManager2.getInstance(activity).getBiggerAvatar();
        int gender = GameAccountManager2.getInstance(activity).getGender();
        if (!GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard()
                && !TextUtils.isEmpty(nickName) &&
                !TextUtils.isEmpty(smallAvatar) && !TextUtils.isEmpty(biggerAvatar)) {
            LogUtils.logInfo(TAG, "use local UserInfo...");
            UserInfoBean info = new UserInfoBean();
            info.setNickName(nickName);
            info.setGender(gender);
            info.setOpenId(openId);
            info.setSmallAvatar(smallAvatar);
            info.setBiggerAvatar(biggerAvatar);
            LoadResult<UserInfoBean> result = new LoadResult<>();
            result.setData(info);
            callback.onSuccess(result);
            requestUserInfoByRequest(activity, vivoToken, openId, new DataLoader2.LoadCallback<UserInfoBean>() {
                @Override
                public void onSuccess(LoadResult<UserInfoBean> data) {
                    LogUtils.logInfo(TAG, "requestUserInfoByRequest success");
                }

                @Override
                public void onFailure(LoadResult<UserInfoBean> data) {
                    LogUtils.logInfo(TAG, "requestUserInfoByRequest onFailure");
                }
            });
        } else {
            requestUserInfoByRequest(activity, vivoToken, openId, callback);
        }

    }

    /**
     * Loads the user-info API with token, openid and IMEI. The parser treats a missing "code" as
     * -1. A non-zero code calls callback.onFailure directly from inside the parser and returns
     * null. For code 0 it parses "data" with fastjson, updates the cached profile for the current
     * activity, and returns the bean. org.json's getJSONObject throws JSONException when "data" is
     * missing.
     */
    public static void requestUserInfoByRequest(Context context, String vivoToken, String openId, final DataLoader2.LoadCallback<UserInfoBean> callback) {

        SecurityKeyDataLoader<UserInfoBean> loader = new SecurityKeyDataLoader<UserInfoBean>(context);
        Map<String, String> params = new HashMap<>();
        params.put(KEY_VIVO_TOKEN, vivoToken);
        params.put(KEY_OPEN_ID, openId);
        CommonParamManager.appendImei(context, params);

        loader.load("https://games.example/api/quickgame/account/userInfo", params, new JsonResultParser<UserInfoBean>() {

            @Override
            public UserInfoBean parseData(String data) throws CryptoException, JSONException {
                return parse(new JSONObject(data));
            }

            @Override
            public UserInfoBean parse(JSONObject result) throws JSONException {
                int code = -1;
                if (result.has(KEY_CODE)) {
                    code = result.getInt(KEY_CODE);
                }
                if (code != 0) {
                    LoadResult<UserInfoBean> loadResult = new LoadResult<>();
                    loadResult.setCode(code);
                    callback.onFailure(loadResult);
                    return null;
                }
                JSONObject data = result.getJSONObject(KEY_DATA);
                if (data == null) {
                    return null;
                }
                UserInfoBean info = JSON.parseObject(data.toString(), UserInfoBean.class);

                GameAccountManager2.getInstance(GameRuntime.getInstance().getActivity()).updateUserInfo(info, false);

                return info;
            }
        }, callback);

    }

    /**
     * Same login gate as getUserInfo, but it reports through getAccountInfoListener, and a failed
     * login calls failedCallback.
     */
    public static void getAccountInfo(final Activity activity, final getAccountInfoListener accountInfoListener) {
        if (checkLogin(activity) || !TextUtils.isEmpty(getOpenId(activity)) || !TextUtils.isEmpty(getVivoToken(activity))) {
            requestGetAccountInfo(activity, GameRuntime.getInstance().getAppId(), accountInfoListener);
        } else {
            registeLoginListener(activity, new LoginListener() {
                @Override
                public void loginSuccess() {
                    requestGetAccountInfo(activity, GameRuntime.getInstance().getAppId(), accountInfoListener);
                }

                @Override
                public void loginFailed() {
                    if (accountInfoListener != null) {
                        accountInfoListener.failedCallback();
                    }
                }
            });
            toVivoAccount(activity);
        }
    }

    /**
     * Runs on the account HandlerThread. If appKey and appSecret are both cached and a listener
     * exists, it goes straight to the user-info step. Otherwise it sends signed package,
     * timestamp, app package and secret parameters to queryAppInfo. It caches both values only
     * when the reply has code 0 and both are non-empty, then continues to the user-info step; any
     * other reply calls failedCallback.
     */
    public static void requestGetAccountInfo(final Activity activity, final String pkgName, final getAccountInfoListener accountInfoListener) {
        GameAccountManager.run(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(pkgName)) {
                    if (accountInfoListener != null) {
                        accountInfoListener.failedCallback();
                    }
                    return;
                }
                String appKey = MMKVUtils.getUserInfoMMKV().readString(PARAM_APP_KEY, "");
                String appSecret = MMKVUtils.getUserInfoMMKV().readString(PARAM_APP_SECRET, "");
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && accountInfoListener != null) {
                    LogUtils.logInfo(TAG, "requestGetAccountInfo cache getAccountUserInfo...");
                    getAccountUserInfo(activity, accountInfoListener);
                    return;
                }
                // A TreeMap so addAccountSignature walks the keys in sorted order.
                TreeMap<String, String> params = new TreeMap<>();
                params.put(KEY_PKGNAME, pkgName);
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                params.put("appPkgName", activity.getPackageName());
                params.put("secret", PARAM_SECRET);
                addAccountSignature(params);
                HttpClientFactory.create(activity).setEncrypt(true).setSign(true).setDecrypt(true).setMethod(3).setParams(params)
                        .setUrl("https://games.example/api/quickgame/queryAppInfo")
                        .setBeanType(AccountInfoEntity.class)
                        .setCallback(new SimpleRequestCallback<AccountInfoEntity>() {
                            @Override
                            public void onRequestError(int code, String error) {
                                LogUtils.logWtf(TAG, "requestGetAccountInfo onRequestError code：" + code);
                                if (accountInfoListener != null) {
                                    accountInfoListener.failedCallback();
                                }
                            }

                            @Override
                            public void onRequestFinish(AccountInfoEntity result) {
                                LogUtils.logInfo(TAG, "requestGetAccountInfo success:" + (result != null ? result.code : null));
                                if (result == null || result.code != 0 || result.data == null
                                        || TextUtils.isEmpty(result.data.appKey)
                                        || TextUtils.isEmpty(result.data.appSecret)) {
                                    if (accountInfoListener != null) {
                                        LogUtils.logInfo(TAG, "requestGetAccountInfo failedCallback...");
                                        accountInfoListener.failedCallback();
                                    }
                                    return;
                                }
                                MMKVUtils.getUserInfoMMKV().writeString(PARAM_APP_KEY, result.data.appKey);
                                MMKVUtils.getUserInfoMMKV().writeString(PARAM_APP_SECRET, result.data.appSecret);
                                LogUtils.logInfo(TAG, "requestGetAccountInfo getAccountUserInfo...");
                                getAccountUserInfo(activity, accountInfoListener);
                            }
                        }).execute();
            }
        });
    }

    /**
     * Adapts getUserInfo to getAccountInfoListener; a success carrying no UserInfoBean is treated
     * as a failure.
     */
    private static void getAccountUserInfo(Activity activity, getAccountInfoListener accountInfoListener) {
        if (accountInfoListener == null) {
            return;
        }
        getUserInfo(activity, new DataLoader2.LoadCallback<UserInfoBean>() {
            @Override
            public void onSuccess(LoadResult<UserInfoBean> data) {
                if (data == null || data.getData() == null) {
                    LogUtils.logInfo(TAG, "getAccountUserInfo failedCallback");
                    accountInfoListener.failedCallback();
                    return;
                }
                LogUtils.logInfo(TAG, "getAccountUserInfo successCallback");
                accountInfoListener.successCallback(data.getData());
            }

            @Override
            public void onFailure(LoadResult<UserInfoBean> data) {
                LogUtils.logInfo(TAG, "getAccountUserInfo onFailure");
                accountInfoListener.failedCallback();
            }
        });
    }

    /**
     * Joins the entries in key order as name=value pairs separated by '&', drops the trailing '&',
     * signs the string, and only then adds "signature", so the signature is not part of its own
     * input. Example: appPkgName=a, pkgName=b, secret=s, timestamp=t gives
     * "appPkgName=a&pkgName=b&secret=s&timestamp=t".
     */
    private static void addAccountSignature(TreeMap<String, String> paramMap) {
        if (paramMap == null) {
            return;
        }
        StringBuilder params = new StringBuilder();
        for (String name : paramMap.keySet()) {
            params.append(name)
                    .append("=")
                    .append(paramMap.get(name))
                    .append("&");
        }
        String sign = SignatureUtils.sign(params.substring(0, params.length() - 1));
        paramMap.put("signature", sign);
        LogUtils.logInfo(TAG, "addAccountSignature paramKeys:" + paramMap.keySet());
    }

    /**
     * Both steps, registering a forwarding LoginListener and starting toVivoAccount, run on the
     * account HandlerThread, not on the caller's thread; a dead activity stops it there.
     */
    public static void loginVivoAccount(final Activity activity, final LoginListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                registeLoginListener(activity, new LoginListener() {
                    @Override
                    public void loginSuccess() {
                        listener.loginSuccess();
                    }

                    @Override
                    public void loginFailed() {
                        listener.loginFailed();
                    }
                });
                toVivoAccount(activity);
            }
        });
    }

    /**
     * A union game in offscreen render mode counts as logged in without asking
     * GameAccountManager2.
     */
    public static boolean checkLogin(Context context) {
        if (GameRuntime.getInstance().isOffscreenRenderMode() && isUnionGame()) {
            return true;
        }
        return GameAccountManager2.getInstance(context).isLogin();
    }

    /**
     * In offscreen mode the openId comes first from the runtime's union JSON, shaped as
     * {"union_account":{"openId":...}}. Parse errors or an empty value fall through. The stored
     * openid is then synced from the account app only if it is empty while logged in.
     */
    public static String getOpenId(Context context) {
        // 离屏渲染要优先从内存中取快游戏组件传入的openId
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(GameRuntime.getInstance().getUnionAccountInfo())) {
            try {
                JSONObject jsonObject = new JSONObject(GameRuntime.getInstance().getUnionAccountInfo());
                if (jsonObject.has(KEY_UNION_GAME)) {
                    JSONObject unionAccount = jsonObject.getJSONObject(KEY_UNION_GAME);
                    if (unionAccount != null && unionAccount.has(KEY_OPEN_ID)) {
                        String openId = unionAccount.optString(KEY_OPEN_ID);
                        if (!TextUtils.isEmpty(openId)) {
                            return openId;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(GameAccountManager2.getInstance(context).getOpenid2()) &&
                GameAccountManager2.getInstance(context).isLogin()) {
            GameAccountManager2.getInstance(context).syncOpenid();
        }
        return GameAccountManager2.getInstance(context).getOpenid2();
    }

    /**
     * The token counterpart of getOpenId: the union JSON's "vivoToken" wins in offscreen mode,
     * otherwise the stored token, synced first if empty while logged in.
     */
    public static String getVivoToken(Context context) {
        // 离屏渲染要优先从内存中取快游戏组件传入的vivoToken
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(GameRuntime.getInstance().getUnionAccountInfo())) {
            try {
                JSONObject jsonObject = new JSONObject(GameRuntime.getInstance().getUnionAccountInfo());
                if (jsonObject.has(KEY_UNION_GAME)) {
                    JSONObject unionAccount = jsonObject.getJSONObject(KEY_UNION_GAME);
                    if (unionAccount != null && unionAccount.has(KEY_VIVO_TOKEN)) {
                        String vivoToken = unionAccount.optString(KEY_VIVO_TOKEN);
                        if (!TextUtils.isEmpty(vivoToken)) {
                            return vivoToken;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(GameAccountManager2.getInstance(context).getVivoToken()) &&
                GameAccountManager2.getInstance(context).isLogin()) {
            GameAccountManager2.getInstance(context).syncVivoToken();
        }
        return GameAccountManager2.getInstance(context).getVivoToken();
    }

    /**
     * Same lookup order for the "sk" value: union JSON first in offscreen mode, then the stored
     * value after a sync if it is empty while logged in.
     */
    public static String getSK(Context context) {
        // 离屏渲染要优先从内存中取快游戏组件传入的sk
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(GameRuntime.getInstance().getUnionAccountInfo())) {
            try {
                JSONObject jsonObject = new JSONObject(GameRuntime.getInstance().getUnionAccountInfo());
                if (jsonObject.has(KEY_UNION_GAME)) {
                    JSONObject unionAccount = jsonObject.getJSONObject(KEY_UNION_GAME);
                    if (unionAccount != null && unionAccount.has(KEY_SK)) {
                        String sk = unionAccount.optString(KEY_SK);
                        if (!TextUtils.isEmpty(sk)) {
                            return sk;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(GameAccountManager2.getInstance(context).getSk2()) &&
                GameAccountManager2.getInstance(context).isLogin()) {
            GameAccountManager2.getInstance(context).syncSk();
        }
        return GameAccountManager2.getInstance(context).getSk2();
    }

    /**
     * Same lookup order for "userName": union JSON first in offscreen mode, then the stored name
     * after a sync if it is empty while logged in.
     */
    public static String getUserName(Context context) {
        // 离屏渲染要优先从内存中取快游戏组件传入的userName
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(GameRuntime.getInstance().getUnionAccountInfo())) {
            try {
                JSONObject jsonObject = new JSONObject(GameRuntime.getInstance().getUnionAccountInfo());
                if (jsonObject.has(KEY_UNION_GAME)) {
                    JSONObject unionAccount = jsonObject.getJSONObject(KEY_UNION_GAME);
                    if (unionAccount != null && unionAccount.has(KEY_USERNAME)) {
                        String userName = unionAccount.optString(KEY_USERNAME);
                        if (!TextUtils.isEmpty(userName)) {
                            return userName;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(GameAccountManager2.getInstance(context).getUserName2()) &&
                GameAccountManager2.getInstance(context).isLogin()) {
            GameAccountManager2.getInstance(context).syncUserName();
        }
        return GameAccountManager2.getInstance(context).getUserName2();
    }

    /**
     * Reports that the frozen-account prompt was shown. is_compulsive_login is "1" for the forced
     * case, and source fields are added only when the start source is known.
     */
    public static void reportFreezeShow(boolean isActive) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_compulsive_login", isActive ? "1" : "0");
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00490|068", params, false);
    }

    /**
     * Reports how the frozen-account verification ended: result "1" on success, "0" on failure,
     * with the same package, source and forced fields as the show report.
     */
    public static void reportFreezeResult(boolean isSuccess, boolean isActive) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_compulsive_login", isActive ? "1" : "0");
        params.put("result", isSuccess ? "1" : "0");
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00505|068",
                params, false);
    }

    /**
     * True only in offscreen mode when union_account has both the "vivoToken" and "openId" keys.
     * It checks only that the keys exist, so empty values still count, unlike the getters, which
     * skip empty values.
     */
    public static boolean isUnionGame() {
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(GameRuntime.getInstance().getUnionAccountInfo())) {
            try {
                JSONObject jsonObject = new JSONObject(GameRuntime.getInstance().getUnionAccountInfo());
                if (jsonObject.has(KEY_UNION_GAME)) {
                    JSONObject unionAccount = jsonObject.getJSONObject(KEY_UNION_GAME);
                    if (unionAccount != null && unionAccount.has(KEY_VIVO_TOKEN) && unionAccount.has(KEY_OPEN_ID)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Answer of getAccountInfo: successCallback carries the user info, and failedCallback covers
     * failed login, failed app-info query and failed user-info load.
     */
    public interface getAccountInfoListener {
        void successCallback(UserInfoBean userInfoBean);

        void failedCallback();
    }
    /**
     * Answered either by the accounts listener that registeLoginListener creates or in bulk by
     * updatePwdLoginToken and callbackLoginFailed.
     */
    public interface LoginListener {
        void loginSuccess();

        void loginFailed();
    }
    /**
     * onAccept comes from the consent dialog's confirm button and onReject from its cancel button.
     */
    public static interface AuthDialogClickListener {
        void onAccept();
        void onReject();
    }
    /**
     * Given to the game's password-login dialog; here it falls back to the account app's password
     * verification.
     */
    public interface ILoginCallBack {
        public void callback();
    }
}
