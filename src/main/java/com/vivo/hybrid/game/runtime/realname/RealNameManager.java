/*
 * Runs the real-name (identity) check for the running game. init registers a lifecycle listener:
 * each resume sends a login request to the server, and each pause sends a logout with the minutes
 * played, stops all timers and removes the network receiver. The login response is held in
 * mRealNameInfo and fed to parseRealNameInfo, which picks one path: a forced-login dialog, the
 * adult path, an account bind, forced registration, a weak prompt, or tourist timing. A
 * main-looper handler counts minutes played and posts the quit and time-up dialogs; failed logins
 * are retried, then fall back to a cached response. addRealName submits ID details and shows the
 * confirmation dialog.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evmerel.account.base.BBKAccountManager;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.realname.data.DataLoader;
import com.vivo.hybrid.game.runtime.realname.data.UnionDataParser;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.KeyUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制管理类
 */
public class RealNameManager implements IRealNameManagerStateCallBack {

    public static final String TAG = "RealName_DD";
    //每24小时重置一次标识
    private static final long SHOW_TIPS_TIME = 3600 * 24 * 1000;

    /**
     * Endpoint for the login request; its "data" object becomes mRealNameInfo, and any response
     * whose code is not 0 is treated as a failure.
     */
    private static final String URL_GAME_LOGIN = "https://account-api.example/account-event/qgame/game-login-v2";

    /**
     * Endpoint for the logout request, which carries the uuid from the last login and the minutes
     * counted in mPlayDuration.
     */
    public static final String URL_GAME_LOGOUT = "https://account-api.example/account-event/qgame/game-logout";

    /**
     * Endpoint that addRealName posts the ID number and name to.
     */
    private static final String URL_ADD_REALNAME = "https://game-api.example/api/quickgame/account/addRealName";
    public static final String URL_QUERY_REALNAME_STATUS = "https://game-api.example/api/quickgamecenter/queryRealName";
    public static final String URL_REALNAME_BIND_ACCOUNT = "https://game-api.example/api/quickgame/account/deviceToAccountRealName";
    public static final String URL_QUERY_SHIELD_APP_LIST = "https://game-api.example/api/engine/realName/queryPkgList";
    /**
     * Fallback bizId that handleRealnameH5 puts in the device URL when mRealNameInfo has no bizId
     * of its own.
     */
    private static final String DEFAULT_BIZ_ID = "YOUR_BIZ_ID";
    /**
     * Start-source type compared in postDelayed.
     */
    private static final String SOURCE_TYPE_UNION_GAME = "unionGame";
    /**
     * Latest login response, or the cached copy loaded by onUseCache. It is set to null after a
     * successful addRealName and in resetValueWhenBindVerify, so the next logout skips the network
     * call until a new login arrives.
     */
    private RealNameInfo mRealNameInfo;
    private Context mContext;
    /**
     * Minutes played in this session. MSG_UPDATE_TIME adds one every 60 s, logout() sets it back
     * to 0, and it is sent as playDuration.
     */
    private int mPlayDuration = 0;
    /**
     * Keeps the enter dialog from being requested more than once. It is cleared when a real-name
     * result is not adult and when a bind verification fails.
     */
    private boolean mHasAlreadyReminded = false;
    /**
     * Sent every minute to grow mPlayDuration; each handled message schedules the next one.
     */
    private static final int MSG_UPDATE_TIME = 1;
    /**
     * Fires when the tourist or child time runs out and shows the quit warning.
     */
    private static final int MSG_TIME_END = 2;
    /**
     * Fires when only antiAddictionRemainingTime minutes are left for a child.
     */
    private static final int MSG_CHILD_REMAIN_TIME = 3;

    private RealNamePresenter mRealNamePresenter;
    private RealNameStatusCheck mRealNameStatusCheck;

    /**
     * True only after the server accepts addRealName; every resume and pause sets it back to
     * false.
     */
    public boolean mAddRealnameSuccess;

    /**
     * 标识此刻是否已经发送网络请求
     */
    private boolean mHasRequest = false;
    private RealNameBizHelper mRealNameBizHelper;
    private NetworkStateReceiver mReceiver;
    /**
     * Atomic flag set only when handleRequestError registers mReceiver, so onPause unregisters
     * only a receiver that was actually registered.
     */
    private AtomicBoolean mIsRegister = new AtomicBoolean(false);
    /**
     * Set when a login fails; the next sendLoginRequest first replays the held mRealNameInfo
     * before sending a new request.
     */
    private boolean mIsRequestFail = false;
    /**
     * Counts login failures in a row for handleRequestError; it goes back to 0 after the fourth
     * failure.
     */
    private long mFailCount = 0;
    /**
     * Store shared with RealNameStatusCheck. It holds the per-app daily weak-prompt flags and the
     * last-shown times used by onOneDayLimitShow.
     */
    private final MMKV mStateMMKV = MMKVUtils.getRealNameStatusShowMMKV();
    /**
     * Stops a second init call from adding a second lifecycle listener.
     */
    private boolean mLifecycleRegistered = false;


    /**
     * Holder idiom: class loading creates the single instance the first time getInstance is
     * called.
     */
    private static class RealNameManagerHolder {
        private static RealNameManager instance = new RealNameManager();
    }

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        return RealNameManagerHolder.instance;
    }

    /**
     * Gate for login, logout and refresh: init must have stored a context, and the app must not be
     * on the shield list.
     */
    private boolean check() {
        return mContext != null && !ShieldAppRealNameManager.getInstance().isShieldApp();
    }

    /**
     * Keeps only the application context and builds the presenter, status check and biz helper
     * once. Unless the app is shielded or debug mode is open, every init call also sends a delayed
     * login.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        if (mRealNamePresenter == null) {
            mRealNamePresenter = new RealNamePresenter();
            mRealNameStatusCheck = new RealNameStatusCheck(mContext, mStateMMKV, mRealNamePresenter);
            mRealNameBizHelper = new RealNameBizHelper(mContext,mRealNamePresenter);
        }

        if (!ShieldAppRealNameManager.getInstance().isShieldApp() && !DebugManager.getInstance().isDebugOpen()) {
            if (!mLifecycleRegistered) {
            mLifecycleRegistered = true;
            GameRuntime.getInstance().addLifecycleListener(new LifecycleListener() {
                @Override
                public void onResume() {
                    super.onResume();
                    // Clears mHasRequest before sendLoginRequest below; otherwise the guard there
                    // would block the resume login.
                    mAddRealnameSuccess = false;
                    mHasRequest = false;
                    FaqRealNamePresenter.getInstance().reportFaqLoginRealname(context);
                    if(mRealNamePresenter != null){
                        mRealNamePresenter.dismissRealnameRegisterDialog();
                    }
                    sendLoginRequest(false,null);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    mAddRealnameSuccess =false;
                    // sendLogoutRequest copies mPlayDuration into its params right away, so
                    // logout() can set it to 0 afterwards without changing what gets sent.
                    sendLogoutRequest(null);
                    logout();
                    if(mRealNamePresenter != null){
                        mRealNamePresenter.dismissDialog();
                    }

                    //发送未注册的话，这里记得取消
                    try {
                        // The receiver exists only after a failed login; unregistering is wrapped
                        // in try because the framework throws for a receiver that is not
                        // registered.
                        if(mIsRegister.get()){
                            if(mContext != null && mReceiver != null){
                                LogUtils.logInfo(TAG,"unregisterReceiver network");
                                mContext.getApplicationContext().unregisterReceiver(mReceiver);
                                mReceiver = null;
                                mIsRegister.set(false);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG,"unregisterReceiver failed!",e);
                    }
                }
            });
            }
            // Passes isDelay true, so the response is applied through postDelayed and can wait for
            // the game launch.
            sendLoginRequest(true,null);

        }
    }

    public RealNameStatusCheck getRealNameStatusCheck(){
        return mRealNameStatusCheck;
    }

    public RealNameBizHelper getRealNameBizHelper() {
        return mRealNameBizHelper;
    }

    /**
     * Returns false when no login info is held.
     */
    private boolean isReportAdult(){
        if(mRealNameInfo != null){
            return mRealNameInfo.isReportAdult();
        }
        return false;
    }

    /**
     * Reads the per-account adult flag, keyed by the encoded openId; returns false when there is
     * no openId.
     */
    private boolean hasRealNameAdult(){
        String openid = GameAccountManager.getOpenId(mContext);
        if(!TextUtils.isEmpty(openid)){
            String key = KeyUtils.encodeKey(openid);
            return MMKVUtils.getRealNameAdultMMKV().decodeBool(key);
        }
        return false;
    }

    /**
     * Logs out first. The callback runs after the logout succeeds, fails or is skipped; it then
     * stops the timers, marks the account adult if asked, and sends a new login that bypasses the
     * mHasRequest guard.
     */
    public void refreshRealNameInfo(final boolean isAdult) {
        if (!check()) {
            LogUtils.logInfo(TAG, "RealNameManager is not init yet!!!");
            return;
        }
        sendLogoutRequest(new IRequestCallBack() {
            @Override
            public void onRequestFinish() {
                logout();
                if(isAdult){
                    String openid = GameAccountManager.getOpenId(mContext);
                    if(!TextUtils.isEmpty(openid)){
                        String key = KeyUtils.encodeKey(openid);
                        MMKVUtils.getRealNameAdultMMKV().encode(key,true);
                    }
                }
                refreshLoginRequest(null);
            }
        });
    }

    /**
     * Removes every pending handler message and post: minute ticks, time-end, child-remaining, a
     * queued mDelayRunnable retry and any delayed parse.
     */
    private void logout(){
        mHandler.removeCallbacksAndMessages(null);
        mPlayDuration = 0;
    }


    /**
     * Applies mRealNameInfo in a fixed order. The caller's callback runs first, then the two
     * forced-login checks, then the adult or unknown path, and last the tourist or minor handling.
     * Each branch that shows a dialog returns, so only one path runs per call.
     */
    private void parseRealNameInfo(final OnRealNameRequestCallback callback){
        if(mRealNameInfo == null || ShieldAppRealNameManager.getInstance().isShieldApp()){
            return;
        }
        if(callback != null){
            // The callback gets the info even when a branch below then returns early.
            callback.onRealNameRequest(mRealNameInfo);
        }
        //强制实名后登录
        boolean isNeedforceRealnameLogin = GameLoginVerifyCodeManager.getInstance().isNeedforceRealnameLogin(!mRealNameInfo.isTourists());
        LogUtils.logInfo(TAG, "isNeedforceRealnameLogin: " + isNeedforceRealnameLogin);
        if(isNeedforceRealnameLogin){
            GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(true, true);
            return;
        }

        //强制实名新用户登录服务端开关
        boolean isNeedForceNewUserLogin
          = GameLoginVerifyCodeManager.getInstance().isNeedForceNewUserLogin(mRealNameInfo.isNewUser(), mRealNameInfo.isForceAccountRealName());
        LogUtils.logInfo(TAG, "forceNewUserLogin: " + isNeedForceNewUserLogin);
        if (isNeedForceNewUserLogin) {
            GameLoginVerifyCodeManager.getInstance().showGameLoginVerifyCodeDialog(true, true);
            ToastUtils.makeToast(mContext, R.string.realname_force_login_tips,Toast.LENGTH_SHORT).show();
            return;
        }

        String openId = GameAccountManager.getOpenId(mContext);
        // Adult and unknown are treated alike: the account is marked adult in storage, the
        // periodic status check starts, and state 1 brings the menu back.
        if(mRealNameInfo.isAdult() || mRealNameInfo.isUnknown()) {
            if(!TextUtils.isEmpty(openId)){
                String key = KeyUtils.encodeKey(openId);
                MMKVUtils.getRealNameAdultMMKV().encode(key,true);
            }
            if(mRealNameStatusCheck != null){
                mRealNameStatusCheck.startCheck();
            }
            onStateChange(1);
        } else {
            // Stores the adult flag as false, so onUseCache can still apply the cached child or
            // tourist info after later failures.
            if(!TextUtils.isEmpty(openId)){
                String key = KeyUtils.encodeKey(openId);
                MMKVUtils.getRealNameAdultMMKV().encode(key,false);
            }
            //游客或者未实名
            //实名制绑定按照原来走流程
            if(mRealNameInfo.isLoginSwitch() && mRealNameInfo.isTourists()){
                // A tourist with the login switch on and bind support gets the bind dialog instead
                // of forced registration.
                if(mRealNameInfo.supportBindAccount() && mRealNamePresenter != null){
                    mRealNamePresenter.showRealNameBindAccountDialog();
                    return;
                }
            }
            // Posted to the main looper because every branch shows a dialog. The runnable reads
            // mRealNameInfo when it runs, not when it was posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With the login switch on, only forced registration is shown, and no tourist
                    // timers start.
                    if (mRealNameInfo.isLoginSwitch()) {
                        showForceRegisterDialog();
                    } else {
                        if(!mRealNameInfo.isWeakPopupSwitch()){
                            //不需要弱弹窗则直接游客流程
                            goTouristProcess();
                            return;
                        }
                        // The weak prompt shows once per app per day under the key appId plus
                        // today's date. The flag is written before the dialog, so a second call on
                        // the same day returns here and starts neither the dialog nor the tourist
                        // timers.
                        String appId = GameRuntime.getInstance().getAppId();
                        String today = AdUtils.getTodayDate();
                        boolean isRealNameShow = mStateMMKV.decodeBool(appId + today);
                        if(isRealNameShow){
                            return;
                        }
                        mStateMMKV.encode(appId + today, true);
                        showWeakRegisterDialog();
                    }
                }
            });
        }
    }
    //游客时长统计
    private void goTouristProcess() {
        RealNameInfo realNameInfo = mRealNameInfo;
        if (realNameInfo == null) {
            return;
        }

        // A timeAvailable of -1 starts no timer and no dialog.
        if(realNameInfo.getTimeAvailable() == -1){
            return;
        }
        // Zero or negative minutes left shows the quit warning at once, with no timers.
        if(mRealNameInfo.getTimeAvailable() <= 0){
            showQuitWarnDialog();
            return;
        }

        if (!mHasAlreadyReminded) {
            showRealNameModeDialog();
            mHasAlreadyReminded = true;
        }
        startPlayTimer();
        // timeAvailable is in minutes. For example, 30 minutes gives 1800 s, and MSG_TIME_END is
        // queued 1,800,000 ms later.
        long delayTime = mRealNameInfo.getTimeAvailable() * 60L;

        if (delayTime > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_TIME_END, delayTime * 1000);
        }

        if (mRealNameInfo.isChild()) {
            // The config value is in minutes, the same unit as timeAvailable. For example, 60
            // available and 10 remaining queues MSG_CHILD_REMAIN_TIME after 50*60*1000 = 3,000,000
            // ms; it is skipped when available is not larger than remaining.
            int childRemainTime = com.vivo.hybrid.game.config.GameConfig.getInstance().getInt("antiAddictionRemainingTime", 0);
            if (childRemainTime > 0 && mRealNameInfo.getTimeAvailable() > childRemainTime) {
                long msgChildTime = (mRealNameInfo.getTimeAvailable() - childRemainTime) * 60 * 1000L;
                mHandler.sendEmptyMessageDelayed(MSG_CHILD_REMAIN_TIME, msgChildTime);
            }
        }
    }

    /**
     * Tourist timing starts only once the weak prompt is dismissed.
     */
    private void showWeakRegisterDialog() {
        if(mRealNamePresenter != null) {
          mRealNamePresenter.showWeakRegisterDialog(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              goTouristProcess();
            }
          });
        }
    }

    private void showTimeUpDialog() {
        if(mRealNamePresenter != null && mRealNameInfo != null){
            mRealNamePresenter.showRealnameTimeUpDialog(mRealNameInfo.getTimeUpPrompt());
        }
    }

    /**
     * Tourists get the tourist timeout dialog; any other user gets the child timeout dialog with
     * the server's quit prompt.
     */
    private void showQuitWarnDialog() {
        if(mRealNamePresenter != null && mRealNameInfo != null){
            if(mRealNameInfo.isTourists()){
                mRealNamePresenter.showTouristsTimeoutDialog();
            } else {
                mRealNamePresenter.showChildTimeoutDialog(mRealNameInfo.getQuitWarnPrompt());
            }

        }
    }

    /**
     * Children and tourists each have their own key, so each kind of enter dialog shows at most
     * once per 24-hour window; other users get nothing.
     */
    private void showRealNameModeDialog() {
        if(mRealNamePresenter != null && mRealNameInfo != null){
            if(mRealNameInfo.isChild()){
                onOneDayLimitShow("gameRealNameIndulgingEnterLastTime", new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mRealNamePresenter.showRealnameIndulgingEnterDialog(mRealNameInfo.getEnterPrompt());
                    }
                });
            } else if(mRealNameInfo.isTourists()){
                onOneDayLimitShow("gameRealNameTouristEnterLastTime", new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mRealNamePresenter.showRealnameTouristEnterDialog(mRealNameInfo.getEnterPrompt());
                    }
                });

            }
        }
    }

    /**
     * The dismiss listener is null, so no tourist timing follows forced registration.
     */
    private void showForceRegisterDialog() {
        if(mRealNamePresenter != null && mRealNameInfo != null){
            //强制实名不需要游客时长
            mRealNamePresenter.showForceRegisterDialog(null);
        }
    }

    /**
     * Same as the full overload with isModify false, which sends newRealName=1.
     */
    public void addRealName(String idCard,String realName,final boolean isTouristTimeout,final OnRealNameCallback callback){
        addRealName(idCard,realName,false,isTouristTimeout,callback);
    }

    /**
     * Posts the ID number and name with account and device details; newRealName is 2 for a change
     * and 1 otherwise. bizId comes from mRealNameInfo, then from the status check, and is left out
     * when both are empty.
     */
    public void addRealName(final String idCard, final String realName, final boolean isModify, final boolean isTouristTimeout, final OnRealNameCallback callback){
        NetDataLoader<RealNameResult> loader = new AutoRetryDataLoader<>(mContext,0);
        Map<String, String> params = new HashMap<>();
        params.put("openid", BBKAccountManager.getInstance(mContext).getOpenid());
        String vivoToken = GameAccountManager.getVivoToken(mContext);
        params.put("token", vivoToken);
        params.put("realName", realName);
        params.put("idCard", idCard);
        params.put("newRealName", String.valueOf(isModify ? 2 :1));
        params.put("emmcid", DeviceInfo.getDeviceId());
        if(mRealNameInfo != null && !TextUtils.isEmpty(mRealNameInfo.getBizId())){
            params.put("bizId", mRealNameInfo.getBizId());
        } else if(mRealNameStatusCheck != null && !TextUtils.isEmpty(mRealNameStatusCheck.getBizId())){
            params.put("bizId", mRealNameStatusCheck.getBizId());
        }

        CommonParamManager.appendImei(mContext, params);
       // parseData only logs the raw body before the parent parser runs; parse maps the "data"
       // object to RealNameResult.
       loader.fetchAsync(URL_ADD_REALNAME, params, new UnionDataParser<RealNameResult>() {
           @Override
           public RealNameResult parseData(String data) throws CryptoException, JSONException {
               LogUtils.logInfo(TAG,"addRealName response：" + data);
               return super.parseData(data);
           }
           @Override
           public RealNameResult parse(JSONObject response) throws JSONException {
               JSONObject info = response.getJSONObject("data");
               if(info == null){
                   return null;
               }
               return JSON.parseObject(info.toString(),RealNameResult.class);
           }
       }, new DataLoader2.LoadCallback<RealNameResult>() {
           @Override
           public void onSuccess(LoadResult<RealNameResult> loadResult) {
               RealNameResult result = loadResult.getData();
               // Reports success whenever the request itself completes, even when the result is
               // null or the check was rejected.
               reportAddRealNameResult(true,0,result);
               if(result != null){

                   // On success it sets the flag and calls back, shows a welfare toast when
                   // welfareStatus is 1, refreshes ad privileges, and swaps the register dialog
                   // for the confirmation dialog.
                   if(result.isAuthSuccess()){
                       mAddRealnameSuccess= true;
                       if(null != callback){
                           callback.onRealName(true);
                       }
                       if (result.getWelfareStatus() == 1 && !TextUtils.isEmpty(result.getWelfareDec())) {
                           ToastUtils.makeToast(mContext, result.getWelfareDec(), Toast.LENGTH_SHORT).show();
                       }

                       //去请求广告特权信息
                       Activity activity = GameRuntime.getInstance().getOriginActivity();
                       if (null != activity){
                           GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(activity);
                       }
                       final boolean isAdult = result.isAdult();
                       // A result that is not adult lets the enter reminder show again once new
                       // login info is applied.
                       if(!isAdult){
                           //实名为未成年再计时
                           mHasAlreadyReminded = false;
                       }
                       FaqRealNamePresenter.getInstance().reportFaqRealnameSuccess();
                       if(mRealNamePresenter != null){
                           mRealNamePresenter.dismissRealnameRegisterDialog();
                           mRealNamePresenter.showRealnameRegisterConfirmDialog(isAdult,realName,isTouristTimeout, idCard,isModify);
                       }
                       // With no info held, logout skips the network call and bizId falls back to
                       // the status check until the next login response.
                       mRealNameInfo = null;
                   } else {
                       if(null != callback){
                           callback.onRealName(false);
                       }
                       ToastUtils.makeToast(mContext, mContext.getString(R.string.real_name_author_failed), Toast.LENGTH_SHORT).show();
                   }
               } else {
                   if(null != callback){
                       callback.onRealName(false);
                   }
               }
           }

           @Override
           public void onFailure(LoadResult<RealNameResult> loadResult) {
               if(null != callback){
                   callback.onRealName(false);
               }

               // The string from getUrl() is parsed as JSON. Its "toast" field replaces the
               // default failure text and its "code" field replaces the load code; if parsing
               // fails, both defaults stay.
               String jsonStr = loadResult.getUrl();
               int errCode = loadResult.getCode();

               String msg = null;
               try {
                   JSONObject object = new JSONObject(jsonStr);
                   msg = object.optString("toast");
                   errCode = object.optInt("code",errCode);

                   // 密码登录补充信息
                   if(errCode == 20002){
                       GameAccountManager.toVerifyPasswordInfoByPop(GameRuntime.getInstance().getActivity(),false,0);
                   }
               } catch (Exception e){
                   e.printStackTrace();
               }
               reportAddRealNameResult(false,errCode,null);
               ToastUtils.makeToast(mContext, TextUtils.isEmpty(msg)? mContext.getString(R.string.real_name_commit_failed) : msg, Toast.LENGTH_SHORT).show();
           }
       },1);
    }

    /**
     * One tick per minute; handleMessage schedules the next tick, so the count runs until logout()
     * clears it.
     */
    private void startPlayTimer() {
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 60 * 1000);
    }

    /**
     * Clears the in-flight guard so this login is always sent.
     */
    public void refreshLoginRequest(OnRealNameRequestCallback callback){
        mHasRequest = false;
        sendLoginRequest(false,callback);
    }

    public boolean isAddRealnameSuccess(){
        return mAddRealnameSuccess;
    }

    /**
     * mHasRequest allows one login at a time. It is cleared on resume, on pause (through
     * sendLogoutRequest), on failure and on refresh.
     */
    public void sendLoginRequest(final boolean isDelay, final OnRealNameRequestCallback callback) {
        if(!check()){
            LogUtils.logInfo(TAG, "RealNameManager is not init yet!!!");
            return;
        }

        if (mHasRequest) {
            return;
        }
        mHasRequest = true;

        // After a failure, any info still held (from an earlier success or the cache) is applied
        // again at once while the new request runs.
        if(mIsRequestFail && mRealNameInfo != null){
            parseRealNameInfo(null);
        }
        mIsRequestFail = false;

        LogUtils.logInfo(TAG, "sendLoginRequest isDelay:" + isDelay);

        com.vivo.hybrid.game.utils.net.NetDataLoader<RealNameInfo> loader = new com.vivo.hybrid.game.utils.net.NetDataLoader<>(GameRuntime.getInstance().getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("openId", BBKAccountManager.getInstance(mContext).getOpenid());
        params.put("gamePackage", GameRuntime.getInstance().getAppInfo().getPackage());
        CommonParamManager.appendImei(mContext, params);
        params.put("emmcid", DeviceInfo.getDeviceId());

        loader.loadData(URL_GAME_LOGIN, params, new UnionDataParser<RealNameInfo>() {
            @Override
            public RealNameInfo parseData(String data) throws CryptoException, JSONException {
                LogUtils.logInfo(TAG, "sendLoginRequest parseData:" + data);
                JSONObject object = new JSONObject(data);
                int code = object.optInt("code", -1);
                // A non-zero or missing code (read as -1) throws, so the loader reports onFailure.
                if (code != 0) {
                    throw new CryptoException("code =  " + code);
                }
                return parse(object);
            }

            @Override
            public RealNameInfo parse(JSONObject response) throws JSONException {
                JSONObject info = response.getJSONObject("data");
                if(info == null){
                    return null;
                }
                RealNameInfo realNameInfo = JSON.parseObject(info.toString(),RealNameInfo.class);
                // Only child or tourist responses are cached, so an adult response never
                // overwrites the cache onUseCache reads.
                if(realNameInfo.isChild() || realNameInfo.isTourists()){
                    MMKVUtils.getDefaultMMKV().encode("game_realname_info",info.toString());
                }
                return realNameInfo;
            }
        }, new DataLoader.DataLoadedCallback<RealNameInfo>() {
            @Override
            public void onSuccess(LoadResult<RealNameInfo> loadResult) {
                // A null payload is stored as is, and parseRealNameInfo then returns without doing
                // anything.
                mRealNameInfo = loadResult.getData();
                reportLoginRequestResult(true,0,mRealNameInfo);
                if (!isDelay) {
                    parseRealNameInfo(callback);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parseRealNameInfo(null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(LoadResult<RealNameInfo> loadResult) {
                // Clears the guard so the retry or the network receiver can send again, then
                // schedules the error handling.
                mIsRequestFail = true;
                mHasRequest = false;
                handleRequestError();
                reportLoginRequestResult(false,loadResult.getCode(),mRealNameInfo);
            }
        }, 1);
    }

    /**
     * Registers the connectivity receiver once. Failures 1 to 3 each queue a retry 10 s later; on
     * the fourth, the counter goes back to 0, the queued retry is cancelled and cached info is
     * applied.
     */
    private void handleRequestError(){
        try {
            LogUtils.logInfo(TAG,"handleRequestError");
            if(mReceiver == null && mContext != null && !mIsRegister.get()){
                LogUtils.logInfo(TAG,"registerReceiver network");
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                mReceiver = new NetworkStateReceiver();
                mContext.getApplicationContext().registerReceiver(mReceiver, filter);
                mIsRegister.set(true);
            }
            mFailCount ++;
            if(mFailCount > 3){
                mFailCount = 0;
                mHandler.removeCallbacks(mDelayRunnable);
                onUseCache();
            } else {
                mHandler.postDelayed(mDelayRunnable,10 * 1000);
            }
        } catch (Exception e){
            LogUtils.logError(TAG,"handleRequestError failed!",e);
        }
    }

    /**
     * Retry posted by handleRequestError; it goes through the normal guard in sendLoginRequest.
     */
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            sendLoginRequest(false,null);
        }
    };

    /**
     * Skipped for accounts flagged adult; with no cached child or tourist info, nothing is shown.
     */
    private void onUseCache(){
        if(!hasRealNameAdult()){
            String content = MMKVUtils.getDefaultMMKV().decodeString("game_realname_info","");
            if(TextUtils.isEmpty(content)){
                //没有本地缓存有没有弹窗
                return;
            }
            LogUtils.logInfo(TAG, "----onUseCache----");
            mRealNameInfo = JSON.parseObject(content,RealNameInfo.class);
            parseRealNameInfo(null);
        }
    }

    /**
     * Waits 3000 ms while the game launch has not yet been reported as successful; otherwise the
     * runnable is posted with no delay.
     */
    private void postDelayed(Runnable runnable){
        long delay = 0;
        if(GameRuntime.getInstance().isOffscreenRenderMode()){
            if (GameRuntime.getInstance().getStartSource() != null && SOURCE_TYPE_UNION_GAME.equals(GameRuntime.getInstance().getStartSource().getType())){
                delay = 0;
            }
        }
        if(!GameLaunchParamManager.getInstance().getGameLaunchSuccess()){
            delay = 3000;
        }
        mHandler.postDelayed(runnable,delay);
    }

    /**
     * Clears mHasRequest. The network call is skipped when there is no info or uuid, or when the
     * user is not flagged for adult reporting and has no time left. The callback still runs on
     * skip, success and failure, but not when check() fails or an exception is caught.
     */
    private void sendLogoutRequest(final IRequestCallBack callBack){
        try {
            if(!check()){
                LogUtils.logInfo(TAG, "RealNameManager is not init yet!!!");
                return;
            }

            mHasRequest = false;
            if(mRealNameInfo == null || TextUtils.isEmpty(mRealNameInfo.getUuid()) || (!isReportAdult() && mRealNameInfo.getTimeAvailable() <= 0)){
                if(callBack != null){
                    callBack.onRequestFinish();
                }
                return;
            }

            com.vivo.hybrid.game.utils.net.NetDataLoader<Void> loader = new com.vivo.hybrid.game.utils.net.NetDataLoader<>(GameRuntime.getInstance().getActivity());
            HashMap<String, String> params = new HashMap<>();
            params.put("openId", GameAccountManager.getOpenId(mContext));
            params.put("uuid", mRealNameInfo.getUuid());
            params.put("gamePackage", GameRuntime.getInstance().getAppId());
            // Whole minutes counted by MSG_UPDATE_TIME since the last logout().
            params.put("playDuration", String.valueOf(mPlayDuration));
            params.put("accountType", String.valueOf(mRealNameInfo.getAccountType()));
            CommonParamManager.appendImei(mContext, params);

            loader.loadData(URL_GAME_LOGOUT, params, new UnionDataParser<Void>() {
                @Override
                public Void parse(JSONObject response) throws JSONException {
                    return null;
                }
            }, new DataLoader.DataLoadedCallback<Void>() {
                @Override
                public void onSuccess(LoadResult<Void> loadResult) {
                    if(callBack != null){
                        callBack.onRequestFinish();
                    }
                }

                @Override
                public void onFailure(LoadResult<Void> loadResult) {
                    if(callBack != null){
                        callBack.onRequestFinish();
                    }
                }
            }, 1);
        } catch (Exception e){
            LogUtils.logError(TAG,"sendLogoutRequest failed",e);
        }
    }


    /**
     * A logged-in account opens the account-center page with accountCenterPage=1; otherwise the
     * device page opens with bizId added. Any error is only logged.
     */
    public void handleRealnameH5(Context context, String source){
        if(context == null){
            return;
        }
        try {
            String targetUrl;
            String bizId = DEFAULT_BIZ_ID;
            if(mRealNameInfo != null && !TextUtils.isEmpty(mRealNameInfo.getBizId())){
                bizId = mRealNameInfo.getBizId();
            }
            if(GameAccountManager2.getInstance(context).isLogin()){
                String baseUrl = "https://usercenter.example/realname/v2/pass/account/center/main/realName?" +
                        "deviceType=app&fromAppPage=null&authcookie=2&source=app&client_id=YOUR_CLIENT_ID&from=com.vivo.hybrid" +
                        "&fromClient=1&lang=zh_CN&isShowIDClear=1";
                Uri uri = Uri.parse(baseUrl);
                Uri newUri =  uri.buildUpon().appendQueryParameter("accountCenterPage","1").build();
                targetUrl = newUri.toString();
            } else {
                String baseUrl = "https://usercenter.example/realname/v2/pass/device/realName?" +
                        "deviceType=app&fromAppPage=null&authcookie=2&source=app&client_id=YOUR_CLIENT_ID&from=com.vivo.hybrid" +
                        "&fromClient=1&lang=zh_CN&isShowIDClear=1";
                Uri uri = Uri.parse(baseUrl);
                Uri newUri =  uri.buildUpon().appendQueryParameter("bizId",bizId).build();
                targetUrl = newUri.toString();
            }

            LogUtils.logInfo(TAG,"handleRealnameH5 :" + targetUrl);

            GameStartHelper.startHybridH5(context,targetUrl, source, true, false);
        } catch (Exception e){
            LogUtils.logVerbose(TAG,"handleRealnameH5 failed", e);
        }

    }

    public RealNameInfo getRealNameInfo() {
        return mRealNameInfo;
    }

    /**
     * Main-looper handler, so the timers, counting and dialogs all run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    mPlayDuration++;
                    startPlayTimer();
                    break;
                case MSG_TIME_END:
                    showQuitWarnDialog();
                    break;
                case MSG_CHILD_REMAIN_TIME:
                    // The time-up dialog is limited to once per 24-hour window.
                    onOneDayLimitShow("gameRealNameTimeUpLastTime", new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            showTimeUpDialog();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Always drops the held info; a failed verification also lets the enter reminder show again.
     */
    public void resetValueWhenBindVerify(boolean isSuccess){
        if(!isSuccess){
            mHasAlreadyReminded = false;
        }
        mRealNameInfo = null;
    }

    /**
     * State 1 brings back the quick-switch menu only while the game is in front; state 0 hides it;
     * other values are ignored.
     */
    @Override
    public void onStateChange(final int realNameState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (realNameState) {
                    case 1:
                        if (GameRuntime.getInstance().isGameFrontRunning()) {
                            GameFastChangeMenuManager.getInstance().resumeMenu();
                        }
                        break;
                    case 0:
                        GameFastChangeMenuManager.getInstance().hideMenu(1);
                        break;
                }
            }
        });
    }

    /**
     * Runs the listener, with a null dialog, only if 86,400,000 ms have passed since the stored
     * time. The time is written on every call, shown or not. For example, a dialog shown at T and
     * asked for again at T+23h is skipped, and the window restarts from T+23h.
     */
    public void onOneDayLimitShow(String key, final DialogInterface.OnShowListener mListener) {
        long currentTime = System.currentTimeMillis();
        long lastTime = mStateMMKV.decodeLong(key);
        if (currentTime - lastTime >= SHOW_TIPS_TIME && mListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onShow(null);
                }
            });
        }
        mStateMMKV.encode(key,currentTime);
    }

    /**
     * Reports the login outcome. The account status is -1 when there is no info or the state is
     * unknown.
     */
    private void reportLoginRequestResult(boolean success, int errCode, RealNameInfo realNameInfo) {
        if (mContext == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_success", String.valueOf(success));
        params.put("err_code", String.valueOf(errCode));
        if(realNameInfo != null && !realNameInfo.isUnknown()){
            params.put("account_satus", String.valueOf(realNameInfo.getAccountType()));
        } else {
            params.put("account_satus", "-1");
        }
        GameReportHelper.reportSingle(mContext, "00280|068", params, false);
    }

    /**
     * Reports the addRealName outcome. Only account types 0 to 3 are sent; anything else, or no
     * result, becomes -1.
     */
    private void reportAddRealNameResult(boolean success, int errCode, RealNameResult result) {
        if (mContext == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_success", String.valueOf(success));
        params.put("err_code", String.valueOf(errCode));
        if(result != null && result.getAccountType() >= 0 && result.getAccountType() <= 3){
            params.put("account_satus", String.valueOf(result.getAccountType()));
        } else {
            params.put("account_satus", "-1");
        }
        GameReportHelper.reportSingle(mContext, "00281|068", params, false);
    }

    /**
     * Receives the login info before parseRealNameInfo picks a path.
     */
    public interface OnRealNameRequestCallback{
        void onRealNameRequest(RealNameInfo realNameInfo);
    }

    /**
     * Registered only after a failed login. Any connectivity broadcast with extras sends a new
     * login, which the mHasRequest guard still limits to one at a time.
     */
    class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                sendLoginRequest(false,null);

            }
        }
    }

    /**
     * Tells refreshRealNameInfo that the logout step is over, whether it was sent, failed or
     * skipped.
     */
    private interface IRequestCallBack{

        void onRequestFinish();
    }
}
