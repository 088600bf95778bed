/*
 * Runs the phone login and real-name dialogs for the game runtime. It decides whether a forced
 * login is needed, opens the verify-code or password login dialog through VerifyCodePresenter,
 * sends get-code, risk-check, verify and password-login requests, and routes each server result
 * code back to the presenter. One shared instance keeps the phone number, password, session
 * sequence number, current step and login type between calls, and these choose each request's
 * endpoint and parameters. A typical order is: show a dialog, then getCode or pwdLogin, then
 * onRiskResult if a slide check was demanded, then verifyCode; after success, invokeSystemAccount
 * hands the credentials to the account app by broadcast. The report methods build analytics events
 * from the same state.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameLoginVerifyCodeManager {
    private static final String TAG = "GameLoginVerifyCodeManager";

    /**
     * 账号应用包名
     */
    public static final String ACCOUNT_PKG = "com.evmerel.account";

    /**
     * Lazily created single instance. Its instance fields are initialised when it is built, so the
     * activity and orientation below come from GameRuntime at the first getInstance call.
     */
    private static GameLoginVerifyCodeManager sGameLoginVerifyCodeManager;
    private GameLoginVerifyCodeManager() {
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances with separate state.
     */
    public static synchronized GameLoginVerifyCodeManager getInstance() {
        if (sGameLoginVerifyCodeManager == null) {
            sGameLoginVerifyCodeManager = new GameLoginVerifyCodeManager();
        }
        return sGameLoginVerifyCodeManager;
    }

    /**
     * Read once when the singleton is built; every later dialog, request and toast uses this same
     * activity.
     */
    private Activity mActivity = GameRuntime.getInstance().getActivity();
    private String mOrientation = GameRuntime.getInstance().isLand() ? "landscape" : "portrait";

    /**
     * Built with the same activity and orientation; every dialog change and result notification in
     * this class goes through this presenter.
     */
    private VerifyCodePresenter mPresenter = new VerifyCodePresenter(
                mActivity, mOrientation);
    // 当前操作状态, 1-登录, 2-获取验证码, 3-校验验证码
    private int mCurrentState = 1;

    // 当前手机号
    private String mPhoneNum;

    /**
     * Password kept from pwdLogin so that later getCode, onRiskResult and verifyCode calls in
     * password mode can send it again.
     */
    private String mPwdStr;

    // 获取验证码session
    private String mSeqNo;

    //上报所用-错误码
    private int mResultCode;

    //上报所用-后台返回描述
    private String mResultMsg;

    // 登录类型， 1为手机号验证码登录，2为手机号密码登录
    private int mIsLoginType;

    //上报所用-判断登录成功，失败
    private boolean mIsLoginSuccess;

    //true 实名，false 登录；
    private boolean mIsRealNameTrigger;

    //弹框关闭次数
    private int mCloseCount;

    /**
     * Returns false whenever an account is logged in or a login here has already succeeded.
     * Otherwise the config level forceRealnameLogin (default 0) decides: with bFileld true only
     * level 2 forces a login, and with bFileld false any non-zero level does. For example, level 1
     * with no login gives true for false and false for true.
     */
    public boolean isNeedforceRealnameLogin(boolean bFileld){
        boolean isLogin = GameAccountManager.checkLogin(mActivity);

        int level = GameConfig.getInstance().getInt("forceRealnameLogin",0);

        if(isLogin)
            return false;

        if(bFileld)
            return (level==2) && !mIsLoginSuccess;
        else
            return (level!=0) && !mIsLoginSuccess;
    }


    /**
     * 是否需要强制新用户登录
     * @param isLogin
     * @param nedforceNewLogin
     * @return
     */
    public boolean isNeedForceNewUserLogin(boolean isLogin, boolean nedforceNewLogin) {
        // True only when both flags are set, no login has succeeded through this manager, and the
        // account manager reports no logged-in account.
        return isLogin && nedforceNewLogin && !mIsLoginSuccess && !GameAccountManager.checkLogin(mActivity);
    }

    /**
     * Sets the auth dialog status to 1 before posting to the main thread, waiting 2000 ms when
     * needDelay is set, and then always opens from page 0.
     */
    public void showGameLoginVerifyCodeDialog(final boolean isRealname,boolean needDelay) {
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(1);

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameLoginVerifyCodeDialog(isRealname, 0);
            }
        },needDelay ? 2000L : 0L);

    }

    public void showGameLoginVerifyCodeDialog(final boolean isRealname,final int fromPage) {
        // When the account manager shows its own login popup instead, this method does nothing
        // more and the presenter is left untouched.
        if(GameAccountManager.toAccountLoginPopupWin(isRealname,fromPage)){
            LogUtils.logWarning(TAG, "use toAccountLoginPopupWin...");
            return;
        }
        if(isRealname){
            mPresenter.dismissVerifyQuitHintDialog();
        }
        boolean isshow = mPresenter.isDialogShow();
        // The real-name flag is updated when no dialog is showing, or when the request is
        // real-name even if one is showing. A real-name call can therefore switch an open login
        // dialog into real-name mode without opening it again.
        if(!isshow || isRealname){
            mPresenter.setIsRealName(isRealname);
            mIsRealNameTrigger = isRealname;
        }
        // dialog正在显示不需要再显示dialog
        if(isshow) {
            LogUtils.logInfo(TAG, "showGameLoginVerifyCodeDialog failed, dialog is showing");
            return;
        }
        // Login type 1 makes later requests go to the verify-code endpoint and send the phone
        // number as the account.
        mIsLoginType = 1;
        mPresenter.showGameLoginVerifyCodeDialog(false, fromPage);
    }

    /**
     *弹出密码登录框前的验证
     * @param isEnforce 是否强制
     * @param fromSource 来源
     * @param loginCallBack 登录回调
     */
    public void showGamePwdLoginDialog(final boolean isEnforce, final int fromSource, final GameAccountManager.ILoginCallBack loginCallBack) {
        // Same delegation as above: if the account manager handles password verification with its
        // own popup, nothing is requested here.
        if(GameAccountManager.toVerifyPasswordInfoByPop(mActivity,isEnforce,fromSource)){
            LogUtils.logWarning(TAG, "use toVerifyPasswordInfoByPop...");
            return;
        }
        // The masked phone lookup starts on a worker thread. If the activity is already gone, the
        // callback fires at once so the caller is not left waiting.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                    if (loginCallBack != null) {
                        loginCallBack.callback();
                    }
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("openid", GameAccountManager.getOpenId(mActivity));
                params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));

                HttpClientFactory.create(mActivity).setMethod(3)
                        .setParams(params).setUseCache(false)
                        .setUrl("https://quickgame.example/api/engine/queryMaskPhone")
                        .setResponseType(String.class).setCallback(new SimpleRequestCallback<String>() {
                    @Override
                    public void onRequestError(int statusCode, String errorInfo) {
                        LogUtils.logWtf(TAG, "showGamePwdLoginDialog onRequestError " + errorInfo);
                        if (loginCallBack != null) {
                            loginCallBack.callback();
                        }
                    }

                    @Override
                    public void onRequestFinish(String result) {
                        try {
                            LogUtils.logInfo(TAG, "showGamePwdLoginDialog onRequestFinish scucess，" +
                                    " " + result);
                            // dialog正在显示不需要再显示dialog
                            boolean isDialogShow = mPresenter.isDialogShow();
                            // If a dialog is already showing, this returns without calling
                            // loginCallBack.
                            if (isDialogShow) {
                                return;
                            }
                            // An empty response counts as a failure: the callback is invoked and
                            // no dialog is shown.
                            if (TextUtils.isEmpty(result)) {
                                LogUtils.logInfo(TAG, "showGamePwdLoginDialog failed, dialog is showing");
                                if (loginCallBack != null) {
                                    loginCallBack.callback();
                                }
                                return;
                            }
                            // Login type 2 makes later requests go to the password endpoint with
                            // openid, token and password. The response text is handed to the
                            // presenter for the dialog.
                            mIsLoginType = 2;
                            mPresenter.showGamePwdLoginDialog(isEnforce, fromSource,result);
                        } catch (Exception e) {
                            LogUtils.logError(TAG, " onRequestFinish failed!", e);
                        }
                    }
                }).execute();
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNum
     */
    public void getCode(String phoneNum, boolean pwdLogin) {
        //如果点击获取验证码，说明新的获取流程开始，需要将seqNo置为null
        if(!pwdLogin)
            mSeqNo = null;

        // Stored so that onRiskResult and verifyCode can send the same account later. Password
        // mode ignores it, which lets the 12105 handler pass an empty string.
        mPhoneNum = phoneNum;
        // Step 2 is passed to the presenter with failures and reported as current_status.
        mCurrentState = 2;
        HashMap<String, String> params = new HashMap<>();

        params.put("requestType", "0");
        // Password mode keeps the existing seqNo, so a repeated code request stays in the same
        // session, and it sends the stored password in place of a phone number.
        if(pwdLogin) {
            params.put("seqNo", mSeqNo);
            params.put("openid", GameAccountManager.getOpenId(mActivity));
            params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));
            params.put("pwd", mPwdStr);
        }else{
            params.put("account", mPhoneNum);
        }
        requestLoginVerifyCode(mActivity, params);
    }

    /**
     * 1为手机号验证码登录，2为手机号密码登录
     * @param loginType
     */
    public void setIsLoginType(int loginType) {
        mIsLoginType = loginType;
    }

    /**
     * 风控校验结果回调
     * @param riskTicket
     * @param constId
     */
    public void onRiskResult(final String riskTicket, final String constId) {
        // A missing ticket or id means the slide check failed; the presenter is told and no
        // request is sent.
        if (TextUtils.isEmpty(riskTicket) || TextUtils.isEmpty(constId)) {
            mPresenter.onRiskResult();
            LogUtils.logWtf(TAG, "verify failed");
            return;
        }

        LogUtils.logInfo(TAG, "verify success");
        HashMap<String, String> params = new HashMap<>();
        // Repeats the code request with requestType 1 in the same session and adds the risk ticket
        // and const id from the slide check.
        params.put("seqNo", mSeqNo);
        if(mIsLoginType == 2){
            params.put("openid", GameAccountManager.getOpenId(mActivity));
            params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));
            params.put("pwd", mPwdStr);
        }else {
            params.put("account", mPhoneNum);
        }
        params.put("riskTicket", riskTicket);
        params.put("constId", constId);
        params.put("requestType", "1");
        requestLoginVerifyCode(mActivity, params);

    }

    /**
     * 校验验证码
     *
     * @param verifyCode
     */
    public void verifyCode(String verifyCode) {
        // Step 3, so any failure from this request is reported as a verification failure.
        mCurrentState = 3;
        HashMap<String, String> params = new HashMap<>();

        params.put("seqNo", mSeqNo);
        if(mIsLoginType == 2){
            params.put("openid", GameAccountManager.getOpenId(mActivity));
            params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));
            params.put("pwd", mPwdStr);
        }else {
            params.put("account", mPhoneNum);
        }
        params.put("smsVerifyCode", verifyCode);
        params.put("requestType", "2");

        // The IMEI is added only to this verification request, not to the code requests.
        CommonParamManager.appendImei(mActivity, params);
        requestLoginVerifyCode(mActivity, params);
    }

    /**
     * 登录
     *
     * @param pwdStr
     */
    public void pwdLogin(String pwdStr) {
        // Clearing seqNo lets the first response of this login start a new session, since
        // requestLoginVerifyCode only stores a seqNo when none is held. The password endpoint is
        // used only if mIsLoginType is already 2.
        mCurrentState = 1;
        mSeqNo = null;
        mPwdStr = pwdStr;
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", mPwdStr);
        params.put("requestType", "0");
        params.put("openid", GameAccountManager.getOpenId(mActivity));
        params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));
        requestLoginVerifyCode(mActivity, params);
    }

    /**
     * 获取手机号
     * @return
     */
    public String getPhoneNum() {
        return mPhoneNum;
    }

    private void requestLoginVerifyCode(final Context context, HashMap<String,
            String> params) {
        // A null map is ignored silently, and no presenter callback follows.
        if (params == null)
            return;
        String url;
        // The endpoint comes from the stored login type, not from the caller, so setIsLoginType or
        // a dialog opener must run first.
        if(mIsLoginType == 2)
            url = "https://quickgame.example/api/quickgame/login/pwdLogin";
        else
            url = "https://quickgame.example/api/quickgame/login/verCodeLogin";

        // Common request parameters for this app id are merged into the body. putAll overwrites
        // any key the caller had already set.
        Map<String, String> heads = GameLoginVerifyCodeContants.getRequestParams(context, GameRuntime.getInstance().getAppId());
        params.putAll(heads);
        // The body is encrypted, no cached response is used, and LoginVerifyCodeResponseParser
        // turns the reply into a VerifyLoginEntity.
        HttpClientFactory.create(context).setMethod(3)
                .setEncrypt(true)
                .setParams(params).setUseCache(false)
                .setUrl(url).setResponseParser(new LoginVerifyCodeResponseParser())
                .setCallback(new SimpleRequestCallback<VerifyLoginEntity>() {
            @Override
            public void onRequestError(int statusCode, String errorInfo) {
                // An error with no text is dropped: the presenter is not notified and the report
                // fields keep their earlier values.
                if (errorInfo == null)
                    return;
                //上报所用
                mResultCode = statusCode;
                mResultMsg = errorInfo;
                LogUtils.logWtf(TAG, "request error: " + errorInfo);
                mPresenter.onFailure(statusCode, errorInfo, mCurrentState);
            }

            @Override
            public void onRequestFinish(VerifyLoginEntity data) {
                try {
                    //上报所用
                    mResultCode = data.code;
                    mResultMsg = data.msg;
                    // A seqNo is only taken when none is held, so the first response of a session
                    // fixes it. getCode in phone mode and pwdLogin clear it to start a new one.
                    if(data.data!=null && !TextUtils.isEmpty(data.data.seqNo)
                            && TextUtils.isEmpty(mSeqNo)) {
                        mSeqNo = data.data.seqNo;
                    }
                    switch (mResultCode) {
                        case 0://登录成功
                            // Once set, this flag makes both force-login checks return false for
                            // the rest of the session.
                            mIsLoginSuccess = true;
                            mPresenter.onLoginSuccess(data, (mIsLoginType == 2));
                            break;
                        case 10110://风控需要
                            // The server demands a slide check; the presenter shows it with the
                            // returned SDK url and params, and the outcome comes back through
                            // onRiskResult.
                            mPresenter.showRiskSlideDialog(data.data.sdkUrl, data.data.sdkParams);
                            break;
                        case 10147:
                        case 10209:
                            // Both codes mean the SMS code was sent; the server message is shown
                            // to the user.
                            mPresenter.onGetCodeSuccess(mResultMsg);
                            LogUtils.logInfo(TAG, "code send finish:" + mResultCode);
                            break;
                        case 12105://重新获取验证码
                            // The failure is shown first, then a new code is requested in password
                            // mode, which keeps the current seqNo, and the presenter moves back to
                            // code entry.
                            mPresenter.onFailure(mResultCode, mResultMsg, mCurrentState);
                            getCode("",true);
                            mPresenter.onVerifyCode();
                            break;
                        default:
                            mPresenter.onFailure(mResultCode, mResultMsg, mCurrentState);
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "onRequestFinish failed.", e);
                    mPresenter.onFailure(mResultCode, mResultMsg, mCurrentState);
                }
            }
        }).execute();
    }

    public void handleServerMsg(String message) {
        // A toast is shown only for a non-empty message while the activity is still alive.
        if(!TextUtils.isEmpty(message) && mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()){
            LogUtils.logWarning(TAG,"handleServerMsg : " + message);
            ToastUtils.makeToast(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 统计弹框关闭次数，达到2次后返回true
     */
    public boolean handleCloseHintCount(){
        // 统计关闭次数
        if(mCloseCount>=2){
            // Counts close attempts. The first call goes from 0 to 1 and returns false; the second
            // shows the hint toast, reaches 2 and returns false; every later call returns true
            // without counting further.
            return true;
        }else if(mCloseCount==1){
            ToastUtils.makeToast(mActivity, R.string.login_close_count, Toast.LENGTH_SHORT).show();
        }
        mCloseCount++;
        return false;
    }

    /**
     * 通知系统账号登录
     */
    public void invokeSystemAccount(Context context, VerifyLoginEntity.VerifyLoginBean verifyLoginBean) {
        // Nothing is sent unless both openid and token are present.
        if (verifyLoginBean != null && !TextUtils.isEmpty(verifyLoginBean.openid)
                && !TextUtils.isEmpty(verifyLoginBean.vivotoken)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("openid", verifyLoginBean.openid);
            map.put("vivotoken", verifyLoginBean.vivotoken);
            map.put("loginpkgName", context.getPackageName());
            map.put("time", String.valueOf(System.currentTimeMillis()));

            try {
                String info = JsonMapUtils.mapToJson(map);
                // Reads the newDecrypt metadata value from the account app. If that app is missing
                // or has no metadata, the exception is caught below and no broadcast is sent.
                int newDecryptState = context.getPackageManager().getApplicationInfo(ACCOUNT_PKG, PackageManager.GET_META_DATA).
                        metaData.getInt("newDecrypt");

                String encodeInfo = "";
                // A value of 0 selects the encryptAccountInfo path; any other value uses the
                // SDK-based encryption. The value also goes into the intent as encryptVersion.
                if (newDecryptState == 0) {
                    encodeInfo = AccountHelpers.encryptAccountInfo(info);
                    LogUtils.logInfo(TAG, "invokeSystemAccount:Original");
                } else {
                    encodeInfo = AccountHelpers.encryptAccountInfoFromSdk(context, info);
                    LogUtils.logInfo(TAG, "invokeSystemAccount:sdk");
                }

                Intent intent = new Intent();
                // Limiting the broadcast to the account package means only that app receives the
                // login data.
                intent.setPackage(ACCOUNT_PKG);
                intent.setAction("vivo.com.bbk.account.AUTO_LOGIN_ACTION");
                intent.putExtra("encryptVersion", newDecryptState);
                intent.putExtra("encodeInfo", encodeInfo);
                context.sendBroadcast(intent);
                // The local user info refresh runs only after the broadcast has been sent; the
                // real-name flag tells it what triggered the login.
                GameAccountManager.refreshUserInfoAsync(
                        verifyLoginBean.openid,
                        verifyLoginBean.vivotoken,
                        verifyLoginBean.name,
                        verifyLoginBean.sk,
                        mIsRealNameTrigger);
            } catch (Exception e) {
                // Encryption, metadata and broadcast failures are only logged, and the caller gets
                // no signal.
                LogUtils.logInfo(TAG, "Send broadcast error." + e);
            }
        }
    }
    /**
     * Dialog-shown event. pop_scene is 0 for a real-name trigger and 1 for a plain login, and type
     * tells which login framework showed the dialog.
     */
    public void reportLoginVerifyDialogShow(boolean isReplaceFramework) {
        Map<String,String> params = new HashMap<>();
        //应用appid
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            //跳转来源的包名
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            //跳转来源类型
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        //弹框触发type
        params.put("pop_scene", mIsRealNameTrigger ? "0" : "1");
        params.put("type", isReplaceFramework ? "com.vivo.hybrid" : "com.evmerel.account");

        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00289|068", params, false);
    }

    /**
     * Click event. is_put_phonenum is taken from isTrigger and is_write_code from isPhoneNum, so
     * callers must pass the flags in that order.
     */
    public void reportLoginVerifyDialogClick(String clickTpye, boolean isSuccess, boolean isTrigger, boolean isPhoneNum) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            //跳转来源的包名
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            //跳转来源类型
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        //弹框触发type
        params.put("pop_scene", mIsRealNameTrigger ? "0" : "1");
        //用户点击的区域
        params.put("click_position", clickTpye);
        //验证码是否已发送
        params.put("is_code_send", isSuccess ? "1" : "0");
        //是否已输入手机号码
        params.put("is_put_phonenum", isTrigger ? "1" : "0");
        //是否已输入验证码
        params.put("is_write_code", isPhoneNum ? "1" : "0");

        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00290|068", params, false);
    }

    /**
     * Result event. It carries the code, message and step from the most recent request, so it
     * should be sent after that request has completed.
     */
    public void reportLoginVerifySuccess(boolean isSuccess, boolean isReplaceFramework) {
        Map<String,String> params = new HashMap<>();
        //应用appid
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            //跳转来源的包名
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            //跳转来源类型
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        //弹框出发type
        params.put("pop_scene", mIsRealNameTrigger ? "0" : "1");
        //服务器错误错误码
        params.put("error_code", String.valueOf(mResultCode));
        //服务器提示错误的msg
        params.put("error_message", mResultMsg);
        // 当前操作状态, 1-登录, 2-获取验证码, 3-校验验证码
        params.put("current_status", String.valueOf(mCurrentState));
        //用户是否登录成功状态
        params.put("is_login_success", isSuccess ? "1" : "0");
        params.put("type", isReplaceFramework ? "com.vivo.hybrid" : "com.evmerel.account");


        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00291|068", params, false);
    }

    /**显示账号登录方式用户回调，仅上报**/
    public void reportOtherLoginResult(){
        // Reports the result of the account's own login screen. Success is read from the account
        // manager at call time, not from mIsLoginSuccess.
        Map<String,String> params = new HashMap<>();
        //应用appid
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            //跳转来源的包名
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            //跳转来源类型
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        //用户是否登录成功状态
        params.put("is_login_success", GameAccountManager.checkLogin(GameRuntime.getInstance().getActivity()) ? "1" : "0");
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00576|068", params, false);
    }
}
